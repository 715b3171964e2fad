package app.data;

/**
 * The install data as the server answered it.
 */
public class DataRecord {
    /**
     * Raw answer text, parsed only when handed to a listener.
     */
    public final String data;

    public DataRecord(String data) {
        this.data = data;
    }
}
