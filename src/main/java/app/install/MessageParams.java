package app.install;

/**
 * What a message to InstallClient carries: its data, the callback and a timeout in seconds.
 */
public class MessageParams {
    public Object data;
    public Object callback;
    /**
     * Seconds. Only getInstall passes a nonzero value.
     */
    public long timeout;
}
