/*
 * Starts the init chain when created and, as its result callback, keeps the UpdateInfo and opens
 * the update dialog only when hasUpdate is set; a failure message is shown as a toast.
 */
package com.gdg.app;

import android.app.Activity;
import android.os.Bundle;

import app.download.listener.ResultCallback;
import app.init.ApiRepository;
import app.model.UpdateInfo;
import app.update.ssl.AppUtils;

import com.gdg.app.dialog.UpdateDialog;

/**
 * The launcher: runs the init chain and shows the update dialog when an update is offered.
 */
public class MainActivity extends Activity implements ResultCallback<UpdateInfo> {
    public UpdateInfo updateInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ApiRepository(this, this).init();
    }

    @Override
    public void onSuccess(UpdateInfo info) {
        // Kept even when no update is offered.
        updateInfo = info;
        if (info.hasUpdate) {
            new UpdateDialog.Builder(this, info).show();
        }
    }

    @Override
    public void onFailure(String msg) {
        AppUtils.reportError(msg, this);
    }
}
