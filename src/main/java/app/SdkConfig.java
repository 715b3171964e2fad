/*
 * Holds the app key that InstallSdk.init passes to the client.
 */
package app;

public class SdkConfig {
    public final String appKey;

    public SdkConfig(String appKey) {
        this.appKey = appKey;
    }
}
