package org.cocos2dx.lib.linecocos.http;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

/**
 * A background task like AsyncTask, but every task runs at once on the shared thread pool
 * (AsyncTask runs its tasks one at a time). onPostExecute runs on the main thread.
 */
public abstract class AsyncTaskEx<Params, Progress, Result> {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final void execute(final Params... params) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
    }
}
