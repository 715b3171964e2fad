package app.install.model;

/**
 * The channel and the data that the server tied to an install or a link.
 */
public class InstallData {
    /**
     * Both fields start null; the setters only store.
     */
    private String channel;
    private String data;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
