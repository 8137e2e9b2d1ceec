package com.brisanor.android.cmn.network;

/**
 * A request that runs in the background and reports back on the main looper.
 */
public interface INetworkRequest {

    void runWithCompletionHandler(CompletionHandler completionHandler);

    interface CompletionHandler {
        /**
         * The result is typed as Object, so the handler casts it to what the request produces.
         */
        void onSuccess(Object result);

        void onError(Exception exception);
    }

    interface ProgressHandler {
        void onProgress(int bytesRead, int bytesTotal);
    }
}
