package app.net;

public class ApiHosts {
    /**
     * The attribution server's host and port; MyApplication sets it.
     */
    public static String secondaryHost;
}
