/*
 * Bridges an UpdateInfo ResultCallback to an RxJava emitter: a result is emitted once and the
 * stream completes, while a failure message becomes an onError Throwable.
 */
package app.init;

import app.download.listener.ResultCallback;
import app.model.UpdateInfo;

import io.reactivex.ObservableEmitter;

public class ConfigResultEmitter implements ResultCallback<UpdateInfo> {


    public final ObservableEmitter emitter;

    public ConfigResultEmitter(ApiRepository repo, ObservableEmitter e) {
        this.emitter = e;

    }


    @Override
    public void onSuccess(UpdateInfo update) {
        emitter.onNext(update);
        emitter.onComplete();
    }


    @Override
    public void onFailure(String msg) {
        emitter.onError(new Throwable(msg));
    }
}
