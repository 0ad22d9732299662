package norvirio.apps.rtvonline;

public class GlobalState {
    /**
     * One process-wide count; it restarts at 0 with each new process.
     */
    public static  int selectedFeed=0;

}
