/*
 * Reacts to an earlier step's stream by starting the init request at most once per repository. A
 * "time_out" error is handed to the retry task, and any other error is reported.
 */
package app.init;

import android.text.TextUtils;

import app.callback.Task;
import app.update.ssl.AppUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class RetryInitObserver implements Observer {
    public final ApiRepository repository;
    public final Task retryHandler;

    public RetryInitObserver(ApiRepository repo, Task retryHandler) {
        this.repository = repo;
        this.retryHandler = retryHandler;
    }


    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(Object aBoolean) {
        // The initialized flag is set before the request starts, so further values on this stream
        // do not start a second one. The fetch runs on the io scheduler, and its result reaches
        // ConfigObserver on the main thread.
        if (!repository.initialized) {
            this.repository.initialized = true;
            Observable.create(emitter -> {
                repository.fetchInitData(emitter);
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ConfigObserver(repository));
        }
    }


    @Override
    public void onError(Throwable e) {
        if (TextUtils.equals("time_out", e.getMessage())) {
            retryHandler.onComplete();
        } else {
            AppUtils.reportError(e.getMessage(), repository.application);
        }
    }

    @Override
    public void onComplete() {

    }
}
