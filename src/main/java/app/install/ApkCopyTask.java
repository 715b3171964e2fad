/*
 * Runnable that copies the file at sourcePath to targetPath and reports the outcome through its
 * FileCallback. On success the callback gets the target File; if the copy throws IOException it
 * gets null. The copy runs on whatever thread executes the task, which InstallClient makes its
 * dispatch executor.
 */
package app.install;

import app.install.callback.FileCallback;
import app.update.ssl.AppUtils;

import java.io.File;
import java.io.IOException;

public class ApkCopyTask implements Runnable {
    public final FileCallback callback;
    public final String sourcePath;
    public final String targetPath;

    public ApkCopyTask(InstallClient client, String sourcePath,
                       String targetPath, FileCallback listener) {
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
        this.callback = listener;
    }

    @Override
    public void run() {
        try {
            File source = new File(sourcePath);
            File target = new File(targetPath);
            AppUtils.copyFile(null,source,target);
            callback.onFile(target);
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFile(null);
        }
    }
}
