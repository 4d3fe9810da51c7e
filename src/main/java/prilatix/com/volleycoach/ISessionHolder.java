/*
 * Exposes the id of the session its holder works with.
 */
package prilatix.com.volleycoach;

public interface ISessionHolder {
    long getSessionId();
}
