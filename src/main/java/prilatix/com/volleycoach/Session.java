/*
 * Holds one coaching session row: its team, date, description, court orientation and up to six
 * nullable player ids, one per court position, plus the table and column names that SessionDao
 * uses to read and write it. getDisplayText shows the description, or a formatted date when there
 * is none. getSplitGroundPlayers matches the six ids against a given player list and splits that
 * list into players on court and the rest. setPlayerAtPosition changes one slot and reports
 * whether its value actually changed.
 */
package prilatix.com.volleycoach;

import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.Date;

public class Session {

    //	Table name
    public static final String TABLE = "Session";
    //	Columns names
    public static final String KEY_ID = "id";
    public static final String KEY_teamId = "teamId";
    public static final String KEY_date = "date";
    public static final String KEY_description = "description";
    public static final String KEY_playgroundOrientation = "playgroundOrientation";
    public static final String KEY_playgroundPlayer1Id = "playgroundPlayer1Id";
    public static final String KEY_playgroundPlayer2Id = "playgroundPlayer2Id";
    public static final String KEY_playgroundPlayer3Id = "playgroundPlayer3Id";
    public static final String KEY_playgroundPlayer4Id = "playgroundPlayer4Id";
    public static final String KEY_playgroundPlayer5Id = "playgroundPlayer5Id";
    public static final String KEY_playgroundPlayer6Id = "playgroundPlayer6Id";
    public Date date;
    public String description;
    public PlaygroundOrientation playgroundOrientation;
    /**
     * Each slot id is null when that position is empty; slots 1 to 6 are the positions 1 to 6
     * taken by setPlayerAtPosition.
     */
    public Long playgroundPlayer1Id;
    public Long playgroundPlayer2Id;
    public Long playgroundPlayer3Id;
    public Long playgroundPlayer4Id;
    public Long playgroundPlayer5Id;
    public Long playgroundPlayer6Id;
    /**
     * Row id; as a primitive it stays 0 until SessionDao.insert writes back the id the database
     * assigned.
     */
    public long session_ID;
    // reference to a team object id
    public long team_Id;

    // constructor
    public Session() {
    }

    public String getDisplayText(){
        // A null or empty description falls back to the date text, so date must be set whenever
        // the description is blank.
        return (description != null && !description.isEmpty()) ? description : getDisplayTextWhenNoDescription();
    }

    public String getDisplayTextWhenNoDescription(){
        // Uses Android's DateFormat pattern letters; only the date field is read.
        return DateFormat.format("yyyy-MM-dd kk:mm:ss", date).toString();
    }

    public boolean containsAtLeast1PlayerPosition(){
        //  True if at least one of the positions is not null
        return playgroundPlayer1Id != null || playgroundPlayer2Id != null || playgroundPlayer3Id != null
                || playgroundPlayer4Id != null || playgroundPlayer5Id != null || playgroundPlayer6Id != null;
    }

    /**
     * Slot players come first, in position order 1 to 6, skipping empty slots and ids with no
     * match in allPlayers; touchGroundPlayers then keeps every other player in allPlayers order.
     * E.g. slots 1=4, 2=null, 3=9 over players 4, 7, 9 give playgroundPlayers [4, 9] and
     * touchGroundPlayers [7]. An id used in two slots puts that player in playgroundPlayers twice.
     */
    public GroundPlayers getSplitGroundPlayers(ArrayList<Player> allPlayers){
        GroundPlayers splitted = new GroundPlayers();

        Player playgroundPlayer1 = findPlayer(this.playgroundPlayer1Id, allPlayers);
        Player playgroundPlayer2 = findPlayer(this.playgroundPlayer2Id, allPlayers);
        Player playgroundPlayer3 = findPlayer(this.playgroundPlayer3Id, allPlayers);
        Player playgroundPlayer4 = findPlayer(this.playgroundPlayer4Id, allPlayers);
        Player playgroundPlayer5 = findPlayer(this.playgroundPlayer5Id, allPlayers);
        Player playgroundPlayer6 = findPlayer(this.playgroundPlayer6Id, allPlayers);

        if(playgroundPlayer1 != null){ splitted.playgroundPlayers.add(playgroundPlayer1); }
        if(playgroundPlayer2 != null){ splitted.playgroundPlayers.add(playgroundPlayer2); }
        if(playgroundPlayer3 != null){ splitted.playgroundPlayers.add(playgroundPlayer3); }
        if(playgroundPlayer4 != null){ splitted.playgroundPlayers.add(playgroundPlayer4); }
        if(playgroundPlayer5 != null){ splitted.playgroundPlayers.add(playgroundPlayer5); }
        if(playgroundPlayer6 != null){ splitted.playgroundPlayers.add(playgroundPlayer6); }

        //  Browse all players and load them in touchGroundPlayers if they are not already in the playgroundPlayers list
        for(Player player : allPlayers){
            // contains uses Player equality; findPlayer returns the very objects from allPlayers,
            // so on-court players are recognised here even under identity equality.
            if(splitted.playgroundPlayers.contains(player) == false){
                splitted.touchGroundPlayers.add(player);
            }
        }

        return splitted;
    }

    /**
     * Linear scan that returns the first player whose player_ID matches; a null id or no match
     * yields null, which the caller treats as an empty slot.
     */
    private static Player findPlayer(Long playerId, ArrayList<Player> allPlayers){
        if(playerId != null){
            for(Player p : allPlayers){
                if(p.player_ID == playerId) {
                    return p;
                }
            }
        }
        return null;
    }

    //  Compare two nullable ids by value
    private static boolean sameId(Long first, Long second){
        // Long.equals compares values, whereas == on two Long objects would compare references;
        // two nulls count as the same id.
        return first == null ? second == null : first.equals(second);
    }

    //  Return true if a new value was set
    public boolean setPlayerAtPosition(int position, Long playerId) {
        // Each case reads the old value before overwriting it; e.g. slot 3 holding 7 set to 7
        // returns false, while set to null it returns true.
        boolean hasDifferentValue;

        switch (position){
            case 1:
                hasDifferentValue = !sameId(this.playgroundPlayer1Id, playerId);
                this.playgroundPlayer1Id = playerId;
                break;
            case 2:
                hasDifferentValue = !sameId(this.playgroundPlayer2Id, playerId);
                this.playgroundPlayer2Id = playerId;
                break;
            case 3:
                hasDifferentValue = !sameId(this.playgroundPlayer3Id, playerId);
                this.playgroundPlayer3Id = playerId;
                break;
            case 4:
                hasDifferentValue = !sameId(this.playgroundPlayer4Id, playerId);
                this.playgroundPlayer4Id = playerId;
                break;
            case 5:
                hasDifferentValue = !sameId(this.playgroundPlayer5Id, playerId);
                this.playgroundPlayer5Id = playerId;
                break;
            case 6:
                hasDifferentValue = !sameId(this.playgroundPlayer6Id, playerId);
                this.playgroundPlayer6Id = playerId;
                break;

            default:
                // Positions outside 1 to 6 throw Error, which a catch of Exception does not
                // intercept, and leave every slot unchanged.
                throw new Error("Unexpected player position '" + position + "'");
        }

        return hasDifferentValue;
    }

    /**
     * Result holder for getSplitGroundPlayers; both lists start empty and are package-private.
     */
    public static class GroundPlayers{
        ArrayList<Player> playgroundPlayers = new ArrayList<Player>();
        ArrayList<Player> touchGroundPlayers = new ArrayList<Player>();
    }
}
