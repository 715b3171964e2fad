package app.task;

import app.download.listener.ResultCallback;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Runs a request on the executor, waits at most timeout seconds for it and hands its answer or
 * failure to the handler.
 */
public class TaskWorker implements Runnable {
    public final ExecutorService executor;
    public final Callable<String> request;
    public final ResultCallback<String> handler;
    /**
     * In seconds. Set it before run.
     */
    public long timeout = 10;

    public TaskWorker(ExecutorService executor, Callable<String> request, ResultCallback<String> handler) {
        this.executor = executor;
        this.request = request;
        this.handler = handler;
    }

    @Override
    public void run() {
        Future<String> future = executor.submit(request);
        String answer;
        try {
            answer = future.get(timeout, TimeUnit.SECONDS);
        } catch (Exception e) {
            // cancel(true) interrupts the request, which ends a latch wait. A timeout reports as
            // "java.util.concurrent.TimeoutException".
            future.cancel(true);
            handler.onFailure(e.toString());
            return;
        }
        // Outside the try, so a handler exception is not reported as a failure.
        handler.onSuccess(answer);
    }
}
