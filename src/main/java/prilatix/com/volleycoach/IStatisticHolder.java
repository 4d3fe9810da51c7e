/*
 * Tells whether statistics are ready and gives an int per stat type and action result.
 */
package prilatix.com.volleycoach;

public interface IStatisticHolder {
    boolean isReadyToGiveStats();
    int getStatisticValue(Statistic.StatType statType, Statistic.ActionResult actionResult);
}
