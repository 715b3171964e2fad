/*
 * Adapts a Boolean ResultCallback to an RxJava emitter that ends after one result: success emits
 * the value and then completes.
 */
package app.init;

import app.download.listener.ResultCallback;

import io.reactivex.ObservableEmitter;

public class BooleanResultObserver implements ResultCallback<Boolean> {


    public final ObservableEmitter emitter;

    public BooleanResultObserver(ApiRepository repo, ObservableEmitter e) {
        this.emitter = e;

    }


    @Override
    public void onSuccess(Boolean aBoolean) {
        emitter.onNext(aBoolean);
        emitter.onComplete();
    }

    @Override
    public void onFailure(String msg) {

        // On failure, subscribers receive false in onNext before the error carrying the message.
        emitter.onNext(false);
        emitter.onError(new Throwable(msg));
        emitter.onComplete();
    }
}
