/*
 * Receives the UpdateInfo produced by the init request and passes it to the repository's source.
 * Errors are reported through AppUtils.reportError with the repository's application, and
 * completion needs no action.
 */
package app.init;

import app.model.UpdateInfo;
import app.update.ssl.AppUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class ConfigObserver implements Observer {


    public final ApiRepository repository;

    public ConfigObserver(ApiRepository repository) {
        this.repository = repository;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(Object o) {
        // The cast requires the upstream to emit only UpdateInfo objects.
        UpdateInfo info = (UpdateInfo) o;
        repository.source.onSuccess(info);
    }


    @Override
    public void onError(Throwable e) {
        AppUtils.reportError(e.getMessage(), repository.application);
    }

    @Override
    public void onComplete() {
    }
}
