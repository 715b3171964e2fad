package app.download.listener;

/**
 * Receives the result of a step, or the message of its failure.
 */
public interface ResultCallback<T> {
    void onSuccess(T result);

    /**
     * A failure carries only text, so callers cannot tell causes apart by type.
     */
    void onFailure(String msg);
}
