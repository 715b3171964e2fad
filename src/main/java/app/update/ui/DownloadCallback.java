/*
 * Turns download listener events into an RxJava stream for the update dialog. Progress values go
 * out through onNext, and a downloaded APK path is saved on the dialog builder before the stream
 * completes. Download errors, stalls with nothing read and an empty path all end the stream with
 * the same error message.
 */
package app.update.ui;

import android.text.TextUtils;

import app.download.listener.DownloadListener;

import com.gdg.app.dialog.UpdateDialog;

import io.reactivex.ObservableEmitter;

public class DownloadCallback implements DownloadListener {
    public final UpdateDialog.Builder holder;
    public final ObservableEmitter emitter;

    public DownloadCallback(UpdateDialog.Builder updateHolder, ObservableEmitter e) {
        this.holder = updateHolder;
        this.emitter = e;
    }

    @Override
    public void onDownloadProgress(int progress) {
        emitter.onNext(progress);
    }

    @Override
    public void onDownloadError() {
        emitter.onError(new Throwable("更新出错,请重新更新..."));
    }

    @Override
    public void onDownloadStalled(long read) {
        // Every stall clears downloading, but only a stall with nothing read (read below 1) errors
        // the stream; otherwise the stream stays open.
        holder.downloading = false;
        if (read < 1) {
            emitter.onError(new Throwable("更新出错,请重新更新..."));
        }
    }

    @Override
    public void onDownloadSuccess(String apkPath) {
        if (TextUtils.isEmpty(apkPath)) {
            emitter.onError(new Throwable("更新出错,请重新更新..."));
        } else {
            holder.downloadedPath = apkPath;
            emitter.onComplete();
        }
    }
}
