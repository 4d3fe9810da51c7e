/*
 * Plain data holder pairing a team's numeric ID with its name.
 */
package prilatix.com.volleycoach;

public class Team {
    public long team_ID;
    public String name;
}
