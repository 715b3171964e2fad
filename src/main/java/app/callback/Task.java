package app.callback;

/**
 * Work to run again once the caller is done, such as a retry of the init chain.
 */
public interface Task {
    /**
     * Takes and returns nothing, so the task carries its own state.
     */
    void onComplete();
}
