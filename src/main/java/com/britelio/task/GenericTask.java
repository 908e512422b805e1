/*
 * Runs a TaskCallback's three stages on the AsyncTask threads: processInit on the UI thread after
 * the optional ProgressDialog is shown, processRun on a worker thread, then processCompleted on
 * the UI thread after the dialog is dismissed. A null dialog or a null callback is skipped at
 * every stage.
 */
package com.britelio.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.britelio.utils.TaskCallback;

public class GenericTask extends AsyncTask<Void, Integer, Boolean> {

    private TaskCallback mCallback;
    private ProgressDialog mProgress;
    private Context mContext;
    private Boolean wakeUpTask;
    public GenericTask(Context mContext, ProgressDialog mProgress, TaskCallback mCallback){
        this.mProgress=mProgress;
        this.mCallback=mCallback;
        this.mContext=mContext;
    }
    /**
     * Runs on the UI thread after progress is published; values[0] becomes the dialog's progress,
     * so at least one value must be passed.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        if(this.mProgress != null ){
            mProgress.setMessage("Processing image...");
            mProgress.setProgress(values[0]);
        }
    }


    @Override
    protected Boolean doInBackground(Void... params) {
        // Raises the worker thread to foreground priority for the callback's work.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
        if(mCallback != null){
            mCallback.processRun();
        }
        return true;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(mProgress != null ){
            mProgress.show();
        }
        if(mCallback != null){
            mCallback.processInit();
        }

    }

    @Override
    protected void onPostExecute(Boolean b) {
        super.onPostExecute(b);
        if(mProgress != null ){
            mProgress.dismiss();
        }
        if(mCallback != null){
            mCallback.processCompleted();
        }
    }


}
