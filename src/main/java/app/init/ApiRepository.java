package app.init;

import android.app.Application;
import android.content.Context;

import app.download.listener.ResultCallback;
import app.model.UpdateInfo;

import com.gdg.app.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs the init chain: the channel from the APK, the app map, then the init data once, whose
 * UpdateInfo goes to the source; a "time_out" runs the chain again.
 */
public class ApiRepository {
    public final ResultCallback<UpdateInfo> source;
    public final Application application;
    public final AppInitializer initializer = new AppInitializer();
    /**
     * Volatile so a write from one of the chain's threads is seen by the others.
     */
    public volatile boolean initialized;

    public ApiRepository(Context context, ResultCallback<UpdateInfo> source) {
        this.application = (Application) context.getApplicationContext();
        this.source = source;
    }

    /**
     * RetryInitObserver calls this again, and each run rebuilds the whole chain from the channel
     * step.
     */
    public void init() {
        // The app map check runs only after the channel step emits. The work runs on io and
        // results arrive on the main thread.
        Observable.create(e -> initializer.loadChannelFromApk(application, new BooleanResultObserver(this, e)))
                .flatMap(loaded -> Observable.create(e -> initializer.checkAppMap(
                        application.getString(R.string.app_domain), new BooleanResultEmitter(this, e))))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RetryInitObserver(this, this::init));
    }

    /**
     * The emitter gets the result through ConfigResultEmitter.
     */
    public void fetchInitData(ObservableEmitter emitter) {
        initializer.fetchInitData(application, new ConfigResultEmitter(this, emitter));
    }
}
