/*
 * Applies the download stream to the update dialog's views: each progress value updates the bar
 * and percent label, an error switches to the retry state, and completion shows the install
 * status.
 */
package app.update.ui;

import android.view.View;

import com.gdg.app.dialog.UpdateDialog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class ProgressObserver implements Observer {
    public final UpdateDialog.Builder holder;

    public ProgressObserver(UpdateDialog.Builder holder) {
        this.holder = holder;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(Object progress) {
        // The cast requires Integer values; a progress of 42 shows as "42%".
        holder.progressBar.setProgress((Integer) progress);
        holder.percentText.setText(progress + "%");
    }

    @Override
    public void onError(Throwable e) {
        holder.actionLayout.setVisibility(View.GONE);
        holder.cancelView.setVisibility(View.GONE);
        holder.statusText.setHint("更新出错,请重新更新...");
        holder.actionButton.setText("重新更新");
        holder.progressLayout.setVisibility(View.VISIBLE);
        // Makes the action button clickable again after its text is changed.
        holder.actionButton.setClickable(true);
    }

    @Override
    public void onComplete() {
        // Sets downloading to true on completion; DownloadCallback is the one that clears it on a
        // stall.
        holder.downloading = true;
        holder.statusText.setText("更新完成,正在安装...");
        holder.progressLayout.setVisibility(View.GONE);
        // Posts message 1 to the builder's handler one second after the status text and layouts
        // have been switched.
        holder.handler.sendEmptyMessageDelayed(1, 1000);
    }
}
