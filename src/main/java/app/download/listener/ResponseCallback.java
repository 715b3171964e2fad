package app.download.listener;

import app.model.Params;

/**
 * Receives a server's JSON answer, or the failure, with the code the caller gave the request.
 */
public interface ResponseCallback {
    void onSuccess(int code, Params params);

    /**
     * msg is "time_out" for a socket timeout, else the exception's message, which may be null.
     */
    void onFailure(int code, String msg);
}
