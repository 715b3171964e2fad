/*
 * Adapts a Boolean ResultCallback to an RxJava emitter: each success value is emitted through
 * onNext without completing the stream, and a failure becomes onError carrying the message.
 */
package app.init;

import app.download.listener.ResultCallback;

import io.reactivex.ObservableEmitter;

public class BooleanResultEmitter implements ResultCallback<Boolean> {

    public final ObservableEmitter emitter;

    public BooleanResultEmitter(ApiRepository repo, ObservableEmitter e) {
        this.emitter = e;

    }


    @Override
    public void onSuccess(Boolean aBoolean) {
        emitter.onNext(aBoolean);
    }

    @Override
    public void onFailure(String msg) {
        emitter.onError(new Throwable(msg));
    }
}
