package norvirio.apps.rtvonline;

public class GlobalState {
    /**
     * The video feed that a slide tap picks, by number; it restarts at 0 with each new process.
     */
    public static  int selectedFeed=0;

}
