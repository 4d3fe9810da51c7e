/*
 * Holds one Configuration table row: its SQL table and column names, row id, nullable last session
 * id and tutorial flag.
 */
package prilatix.com.volleycoach;

public class Configuration {
    public static final String TABLE = "Configuration";
    public static final String KEY_ID = "id";
    public static final String KEY_lastSessionId = "lastSessionId";
    public static final String KEY_ShowTutorial = "showTutorial";

    public long configuration_ID;
    public Long last_session_ID;
    public  boolean show_tutorial;
}
