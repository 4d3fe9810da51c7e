/*
 * Holds one player's action counters for one session, with the table and column names used to
 * store them. changeStat and getValue pick one of ten counters from a StatType and an
 * ActionResult, giving each kind of action a success count and a fail count. MergeStatistics sums
 * several records into one and keeps an id only when every input shares it. The nested enums carry
 * integer codes that fromInteger maps back, and StatType also supplies an Android string resource
 * id for its label.
 */
package prilatix.com.volleycoach;

import java.util.ArrayList;

public class Statistic {

    //	Table name
    public static final String TABLE = "Statistics";
    //	Columns names
    public static final String KEY_ID = "id";
    /**
     * Column names match the counter field names; KEY_ID is stored in statistic_ID.
     */
    public static final String KEY_playerId = "playerId";
    public static final String KEY_sessionId = "sessionId";
    public static final String KEY_receptionSuccessCount = "receptionSuccessCount";
    public static final String KEY_receptionFailCount = "receptionFailCount";
    public static final String KEY_passeSuccessCount = "passeSuccessCount";
    public static final String KEY_passeFailCount = "passeFailCount";
    public static final String KEY_attackSuccessCount = "attackSuccessCount";
    public static final String KEY_attackFailCount = "attackFailCount";
    public static final String KEY_serviceSuccessCount = "serviceSuccessCount";
    public static final String KEY_serviceFailCount = "serviceFailCount";
    public static final String KEY_counterSuccessCount = "counterSuccessCount";
    public static final String KEY_counterFailCount = "counterFailCount";
    /**
     * Ten counters, one success and one fail per StatType; they are plain ints with no lower
     * bound.
     */
    public int attackFailCount;
    public int attackSuccessCount;
    public int counterFailCount;
    public int counterSuccessCount;
    public int passeFailCount;
    public int passeSuccessCount;
    // reference to a player object id
    public long player_ID;
    public int receptionFailCount;
    public int receptionSuccessCount;
    public int serviceFailCount;
    public int serviceSuccessCount;
    // reference to a session object id
    public long session_ID;
    /**
     * Row id; MergeStatistics sets it to -1 when merged records have different ids.
     */
    public long statistic_ID;

    // constructor
    public Statistic() {

    }

    /**
     * deltaValue is added as given, so a negative delta lowers the counter; e.g. 1 then -1 on
     * Service and Success leaves serviceSuccessCount where it was. A null actionResult matches
     * neither branch and changes nothing, and a null statType makes the switch throw
     * NullPointerException.
     */
    public void changeStat(int deltaValue, StatType statType, ActionResult actionResult) {

        switch (statType) {
            case Service:
                if (actionResult == ActionResult.Success) {
                    serviceSuccessCount += deltaValue;
                } else if (actionResult == ActionResult.Failed) {
                    serviceFailCount += deltaValue;
                }
                break;
            case Reception:
                if (actionResult == ActionResult.Success) {
                    receptionSuccessCount += deltaValue;
                } else if (actionResult == ActionResult.Failed) {
                    receptionFailCount += deltaValue;
                }
                break;
            case Passe:
                if (actionResult == ActionResult.Success) {
                    passeSuccessCount += deltaValue;
                } else if (actionResult == ActionResult.Failed) {
                    passeFailCount += deltaValue;
                }
                break;
            case Attaque:
                if (actionResult == ActionResult.Success) {
                    attackSuccessCount += deltaValue;
                } else if (actionResult == ActionResult.Failed) {
                    attackFailCount += deltaValue;
                }
                break;
            case Contre:
                if (actionResult == ActionResult.Success) {
                    counterSuccessCount += deltaValue;
                } else if (actionResult == ActionResult.Failed) {
                    counterFailCount += deltaValue;
                }
                break;

            default:
                throw new Error("Unexpected statType '" + statType + "' found");
        }
    }

    /**
     * Reads the same counter that changeStat would change for this pair; a null actionResult
     * matches neither branch and returns 0.
     */
    public int getValue(StatType statType, ActionResult actionResult) {
        int value = 0;

        switch (statType) {
            case Service:
                if (actionResult == ActionResult.Success) {
                    value = serviceSuccessCount;
                } else if (actionResult == ActionResult.Failed) {
                    value = serviceFailCount;
                }
                break;
            case Reception:
                if (actionResult == ActionResult.Success) {
                    value = receptionSuccessCount;
                } else if (actionResult == ActionResult.Failed) {
                    value = receptionFailCount;
                }
                break;
            case Passe:
                if (actionResult == ActionResult.Success) {
                    value = passeSuccessCount;
                } else if (actionResult == ActionResult.Failed) {
                    value = passeFailCount;
                }
                break;
            case Attaque:
                if (actionResult == ActionResult.Success) {
                    value = attackSuccessCount;
                } else if (actionResult == ActionResult.Failed) {
                    value = attackFailCount;
                }
                break;
            case Contre:
                if (actionResult == ActionResult.Success) {
                    value = counterSuccessCount;
                } else if (actionResult == ActionResult.Failed) {
                    value = counterFailCount;
                }
                break;

            default:
                throw new Error("Unexpected statType '" + statType + "' found");
        }

        return value;
    }

    /**
     * Null or empty input returns null, and a single element returns that same object, not a copy,
     * so changes to the result also change the list element. With two or more elements a new
     * Statistic is built.
     */
    public static Statistic MergeStatistics(ArrayList<Statistic> statistics){

        if(statistics == null || statistics.size() == 0){
            return null;
        }

        if(statistics.size() == 1){
            return statistics.get(0);
        }

        Statistic resultStatistic = new Statistic();

        // Ids start from the first element and become -1 once any element differs; e.g. records
        // for player 5 in sessions 10 and 11 give player_ID 5 and session_ID -1, with all counts
        // summed.
        resultStatistic.statistic_ID = statistics.get(0).statistic_ID;
        resultStatistic.player_ID = statistics.get(0).player_ID;
        resultStatistic.session_ID = statistics.get(0).session_ID;

        // Fields of a new object are already 0; setting them states the starting point of the
        // sums.
        resultStatistic.receptionSuccessCount = 0;
        resultStatistic.receptionFailCount = 0;
        resultStatistic.passeSuccessCount = 0;
        resultStatistic.passeFailCount = 0;
        resultStatistic.attackSuccessCount = 0;
        resultStatistic.attackFailCount = 0;
        resultStatistic.serviceSuccessCount = 0;
        resultStatistic.serviceFailCount = 0;
        resultStatistic.counterSuccessCount = 0;
        resultStatistic.counterFailCount = 0;

        // The first element is compared with itself, which never changes an id, and once an id is
        // -1 every later comparison leaves it at -1.
        for(Statistic stat : statistics){
            if(stat.statistic_ID != resultStatistic.statistic_ID){
                resultStatistic.statistic_ID = -1;
            }
            if(stat.player_ID != resultStatistic.player_ID){
                resultStatistic.player_ID = -1;
            }
            if(stat.session_ID != resultStatistic.session_ID){
                resultStatistic.session_ID = -1;
            }

            //  Add all stats
            resultStatistic.receptionSuccessCount += stat.receptionSuccessCount;
            resultStatistic.receptionFailCount += stat.receptionFailCount;
            resultStatistic.passeSuccessCount += stat.passeSuccessCount;
            resultStatistic.passeFailCount += stat.passeFailCount;
            resultStatistic.attackSuccessCount += stat.attackSuccessCount;
            resultStatistic.attackFailCount += stat.attackFailCount;
            resultStatistic.serviceSuccessCount += stat.serviceSuccessCount;
            resultStatistic.serviceFailCount += stat.serviceFailCount;
            resultStatistic.counterSuccessCount += stat.counterSuccessCount;
            resultStatistic.counterFailCount += stat.counterFailCount;
        }

        return resultStatistic;
    }

    //  Return a single int value as signed text (ex: +1, -1)
    public static String getValueText(int value, ActionResult actionResult){
        // The sign comes from actionResult, not from value: Failed always gives zero or less, and
        // any other result, null included, gives zero or more.
        int shownValue;
        if(actionResult == ActionResult.Failed){
            shownValue = Math.abs(value) * -1;
        }
        else{
            shownValue = Math.abs(value);
        }

        String text = String.valueOf(shownValue);
        // Only positive numbers get a plus sign; e.g. (3, Failed) gives -3, (-2, Success) gives
        // +2, and (0, Failed) gives 0.
        if(shownValue > 0){
            text = "+" + text;
        }
        return text;
    }

    //  Return True if any of the action (ex: reception, pass) are not zero
    public boolean containsData(){
        // Only != 0 is tested, so negative counters also count as data.
        return this.receptionSuccessCount != 0 || this.receptionFailCount != 0 || this.passeSuccessCount != 0 ||
                this.passeFailCount != 0 || this.attackSuccessCount != 0 || this.attackFailCount != 0 ||
                this.serviceSuccessCount != 0 || this.serviceFailCount != 0 || this.counterSuccessCount != 0 ||
                this.counterFailCount != 0;
    }

    /**
     * Codes 1 to 5 are held in value, and fromInteger maps each code back to its constant.
     */
    public enum StatType {
        Service(1),
        Reception(2),
        Passe(3),
        Attaque(4),
        Contre(5);

        public int value;

        private StatType(int value) {
            this.value = value;
        }

        /**
         * Any code outside 1 to 5 throws Error instead of returning null.
         */
        public static StatType fromInteger(int x) {
            switch (x) {
                case 1:
                    return Service;
                case 2:
                    return Reception;
                case 3:
                    return Passe;
                case 4:
                    return Attaque;
                case 5:
                    return Contre;
            }

            throw new Error("Unexpected Stat Type value '" + x + "'");
        }

        /**
         * Returns an Android string resource id, not text; it has to be resolved through the app's
         * resources to get the label.
         */
        public int getDisplayText(){
            switch (this){
                case Service:
                    return R.string.stat_service;
                case Reception:
                    return R.string.stat_reception;
                case Passe:
                    return R.string.stat_passe;
                case Attaque:
                    return R.string.stat_attaque;
                case Contre:
                    return R.string.stat_contre;
                default:
                    throw new Error("Unexpected Stat Type value '" + this + "'");
            }
        }
    }

    /**
     * Codes 1 and 2 map back through fromInteger; any other code throws Error.
     */
    public enum ActionResult {
        Success(1),
        Failed(2);

        private int value;

        private ActionResult(int value) {
            this.value = value;
        }

        public static ActionResult fromInteger(int x) {
            switch (x) {
                case 1:
                    return Success;
                case 2:
                    return Failed;
            }

            throw new Error("Unexpected ActionResult value '" + x + "'");
        }
    }

}
