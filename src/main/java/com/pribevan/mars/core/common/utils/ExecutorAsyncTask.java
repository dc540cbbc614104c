/*
 * Runs a one-shot job in three phases: onPreExecute on the activity's UI thread, doInBackground on
 * a new single-thread executor, then onPostExecute back on the UI thread. A CountDownLatch makes
 * the worker thread wait until onPreExecute has returned or thrown before doInBackground starts.
 * The status field goes from PENDING to RUNNING (set on the UI thread just before onPreExecute) to
 * FINISHED (set just after onPostExecute), and execute throws once it reads RUNNING or FINISHED.
 */
package com.pribevan.mars.core.common.utils;

import com.pribevan.mars.core.MarsMain;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ExecutorAsyncTask<Params, Progress, Result> {
    /**
     * Starts at PENDING; only the runnables posted by execute change it.
     */
    Status status = Status.PENDING;

    /**
     * Indicates the current status of the task.
     */
    public enum Status {
        PENDING,
        RUNNING,
        FINISHED,
    }

    protected void onPreExecute() {

    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {

    }

    public final Status getStatus() {
        return status;
    }

    public void execute(final Params... params) {
        if (status != Status.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)");
            }
        }

        status = Status.PENDING;

        // A count of one is released by a single countDown, placed in a finally block so
        // doInBackground still runs if onPreExecute throws.
        final CountDownLatch preExecuted = new CountDownLatch(1);

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    status = Status.RUNNING;
                    onPreExecute();
                } finally {
                    preExecuted.countDown();
                }
            }
        };

        MarsMain.Instance().GetActivity().runOnUiThread(runnable);

        // A new executor is made for each call; shutdown below still lets the one submitted task
        // run, and its thread ends once that task returns.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    preExecuted.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                final Result result = doInBackground(params);

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                        // Set only after onPostExecute returns, so a callback that reads getStatus
                        // still sees RUNNING.
                        status = Status.FINISHED;
                    }
                };

                MarsMain.Instance().GetActivity().runOnUiThread(runnable);
            }
        });
        executor.shutdown();
    }
}
