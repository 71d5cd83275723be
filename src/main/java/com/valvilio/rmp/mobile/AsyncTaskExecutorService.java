/*
 * Runs doInBackground on a single daemon worker thread and delivers its result to onPostExecute on
 * the main looper, in the manner of AsyncTask. Each instance owns its executor, so once cancelled
 * or shut down it accepts no more work. Submission is itself posted to the main thread, so task
 * stays null until that post has run, and get returns null until then.
 */
package com.valvilio.rmp.mobile;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class AsyncTaskExecutorService<Params, Progress, Result> {

    /**
     * Worker threads are daemons, so a pending task does not keep the JVM alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r);
        t.setDaemon(true);
        return t;
    });

    private Future<Result> task;
    private Handler handler;

    protected AsyncTaskExecutorService() {
    }

    public Handler getHandler() {
        if (handler == null) {
            synchronized (AsyncTaskExecutorService.class) {
                handler = new Handler(Looper.getMainLooper());
            }
        }
        return handler;
    }

    protected abstract Result doInBackground(Params... params);

    protected abstract void onPostExecute(Result result);

    public void publishProgress(Progress progress) {
        // progress is not delivered; only an empty task is posted to the main thread
        getHandler().post(() -> {
        });
    }

    public AsyncTaskExecutorService<Params, Progress, Result> execute() {
        // Passes no array at all, so doInBackground receives null. An Object array would fail the
        // cast to a subclass's own parameter array type, such as Void[].
        return execute((Params[]) null);
    }

    @SafeVarargs
    public final AsyncTaskExecutorService<Params, Progress, Result> execute(Params... params) {
        // The worker returns the result through the Future and also posts it, so get and
        // onPostExecute see the same value.
        getHandler().post(() -> task = executor.submit(() -> {
            Result res = doInBackground(params);
            getHandler().post(() -> onPostExecute(res));
            return res;
        }));
        return this;
    }

    public Result get() throws InterruptedException, ExecutionException {
        if (task == null) return null;
        return task.get();
    }

    public Result get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        if (task == null) return null;
        return task.get(timeout, unit);
    }

    public void cancel(boolean mayInterruptIfRunning) {
        // Passing true interrupts a running task through shutdownNow. Passing false lets it finish
        // but rejects any new submission.
        if (mayInterruptIfRunning) shutDown();
        else executor.shutdown();
    }

    public void shutDown() {
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    public boolean isCancelled() {
        // Reports true after either kind of shutdown, not only after an interrupt.
        return executor == null || executor.isTerminated() || executor.isShutdown();
    }
}
