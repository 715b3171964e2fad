/*
 * Builder fills a dialog from UpdateInfo, downloads the APK and opens the package installer. show
 * wires the views and buttons; download switches to the progress layout and streams updateUrl into
 * files/update.apk. HttpUtil events go through DownloadCallback to a ProgressObserver on the main
 * thread, and the builder's handler launches the installer for downloadedPath.
 */
package com.gdg.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.download.HttpUtil;
import app.model.UpdateInfo;
import app.update.ui.DownloadCallback;
import app.update.ui.ProgressObserver;

import com.gdg.app.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

/**
 * Offers an update, downloads it with progress and hands the APK to the package installer.
 */
public class UpdateDialog extends Dialog {

    public UpdateDialog(Context context) {
        super(context);
    }

    public static class Builder {
        public final Context context;
        public final UpdateInfo info;
        public ProgressBar progressBar;
        public TextView percentText;
        public View actionLayout;
        public View cancelView;
        public TextView statusText;
        public Button actionButton;
        public View progressLayout;
        public boolean downloading;
        /**
         * Must be set before a message reaches the handler, since the installer intent builds its
         * file from it.
         */
        public String downloadedPath;
        public final Handler handler;

        public Builder(Context context, UpdateInfo info) {
            this.context = context;
            this.info = info;
            // Message 1 starts the installer on the downloaded APK.
            this.handler = new Handler(Looper.getMainLooper(), msg -> {
                // The callback ignores msg.what and returns true, so any message sent to this
                // handler starts the installer.
                Intent intent = new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(Uri.fromFile(new File(downloadedPath)), "application/vnd.android.package-archive")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            });
        }

        public UpdateDialog show() {
            UpdateDialog dialog = new UpdateDialog(context);
            dialog.setContentView(R.layout.dialog_update);
            ((TextView) dialog.findViewById(R.id.update_content)).setText(info.updateContent);
            // Views are looked up only after setContentView, since before it findViewById finds
            // none of them.
            progressBar = dialog.findViewById(R.id.progress_bar);
            percentText = dialog.findViewById(R.id.percent_text);
            actionLayout = dialog.findViewById(R.id.action_layout);
            cancelView = dialog.findViewById(R.id.cancel_view);
            statusText = dialog.findViewById(R.id.status_text);
            actionButton = dialog.findViewById(R.id.action_button);
            progressLayout = dialog.findViewById(R.id.progress_layout);
            // A mandatory update can't be put off.
            cancelView.setVisibility(info.mandatoryUpdate ? View.GONE : View.VISIBLE);
            dialog.setCancelable(!info.mandatoryUpdate);
            cancelView.setOnClickListener(v -> dialog.dismiss());
            // The start view and the action button both call download.
            dialog.findViewById(R.id.start_view).setOnClickListener(v -> download());
            actionButton.setOnClickListener(v -> download());
            dialog.show();
            return dialog;
        }

        /**
         * Downloads the update into the app's files, unless it is already complete.
         */
        public void download() {
            // Returns early while downloading is true; this method only reads the flag and never
            // sets it.
            if (downloading) {
                return;
            }
            actionLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.update_downloading);
            // Made unclickable as well, so the button can't start another download while one runs.
            actionButton.setClickable(false);
            // Always the same file, so each download overwrites the previous one.
            File file = new File(context.getFilesDir(), "update.apk");
            // HttpUtil.download blocks, so subscribeOn(io) keeps it off the main thread, and
            // observeOn delivers progress to the observer on the main thread, where views may be
            // changed.
            Observable.create(e -> HttpUtil.download(info.updateUrl, file, new DownloadCallback(this, e)))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ProgressObserver(this));
        }
    }
}
