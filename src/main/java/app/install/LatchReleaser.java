/*
 * Runnable that counts down the owner's initState latch once per run, releasing waiting threads
 * when that count reaches zero.
 */
package app.install;

public class LatchReleaser implements Runnable {
    public final InstallClient owner;

    public LatchReleaser(InstallClient installClient) {
        this.owner = installClient;
    }

    @Override
    public void run() {
        owner.initState.latch.countDown();
    }
}
