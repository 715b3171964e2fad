package app.update.ui;

import android.view.View;

import com.gdg.app.dialog.UpdateDialog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Renders download events into the dialog's views; onNext expects Integer values, and any other
 * type fails the cast.
 */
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
        UpdateDialog.Builder uh = holder;
        uh.progressBar.setProgress((Integer) progress);
        uh.percentText.setText(progress + "%");
    }

    @Override
    public void onError(Throwable e) {
        // On error the progress area stays visible and the action button becomes clickable again,
        // so the user can start a retry.
        UpdateDialog.Builder uh = holder;
        uh.actionLayout.setVisibility(View.GONE);
        uh.cancelView.setVisibility(View.GONE);
        uh.statusText.setHint("更新出错,请重新更新...");
        uh.actionButton.setText("重新更新");
        uh.progressLayout.setVisibility(View.VISIBLE);
        uh.actionButton.setClickable(true);
    }

    @Override
    public void onComplete() {
        UpdateDialog.Builder uh = holder;
        // Completion hands off to the handler one second later (message 1), leaving time for the
        // status text to show before that step.
        uh.downloading = true;
        uh.statusText.setText("更新完成,正在安装...");
        uh.progressLayout.setVisibility(View.GONE);
        uh.handler.sendEmptyMessageDelayed(1, 1000);
    }
}
