/*
 * Runs a DeviceFactory in an Android AsyncTask and reports the created GartaRiaDevice through
 * ICallback from the UI-thread hooks. onPreExecute signals onStart. doInBackground catches any
 * Throwable and stores it in the error field instead of letting it escape. onPostExecute then
 * reports a non-null device through onSuccess, and a null one through onError with that stored
 * error.
 */
package com.gartaria.android.device.device.impl.factory;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.gartaria.android.device.device.impl.DeviceFactory;
import com.gartaria.android.device.device.impl.GartaRiaDevice;

public class AsyncDeviceFactoryTask extends AsyncTask<DeviceFactory, Object, GartaRiaDevice> {
    private static final String TAG = "AsyncDeviceFactoryTask";

    /**
     * Context
     */
    private final Context context;

    /**
     * Task callback
     */
    private ICallback callback;

    /**
     * Task error if available
     */
    private Throwable error;

    /**
     * Create a task with a valid android context
     */
    public AsyncDeviceFactoryTask(Context context) {
        super();
        this.context = context;
    }

    /**
     * Create a task with a valid android context and a callback
     */
    public AsyncDeviceFactoryTask(Context context, ICallback callback) {
        super();
        this.context = context;
        this.callback = callback;
    }

    /**
     * Set a callback
     */
    public AsyncDeviceFactoryTask setCallback(ICallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (callback != null)
            callback.onStart();
    }

    @Override
    protected GartaRiaDevice doInBackground(DeviceFactory... params) {
        // Only the first factory passed to execute is used. The cast to GartaRiaDevice sits inside
        // the try, so a wrong type is caught like any other failure.
        final DeviceFactory factory = params[0];
        try {
            if (context == null)
                throw new IllegalStateException("Context is null");
            return (GartaRiaDevice) factory.create(context);
        } catch (Throwable e) {
            Log.e(TAG, e.getMessage(), e);
            this.setError(e);
        }
        return null;
    }

    /**
     * A null device goes to onError with whatever error doInBackground stored; that error is null
     * when the factory itself returned null.
     */
    @Override
    protected void onPostExecute(GartaRiaDevice device) {
        if (this.isCancelled()) {
            Log.w(TAG, "Task has been cancelled. Do not call callbacks");
            if (this.error != null && this.callback != null)
               this.callback.onError(this.error);
            return;
        }
        if (this.callback == null) {
            Log.w(TAG, "Not callback has been defined");
            return;
        }
        if (device != null)
            callback.onSuccess(device);
        else
            callback.onError(this.error);

    }

    /**
     * Set from the background thread so onPostExecute can pass the failure to the callback.
     */
    public void setError(Throwable error) {
        this.error = error;
    }

    public Throwable getError() {
        return this.error;
    }

    /**
     * True while AsyncTask reports RUNNING, that is, after execute and before the task finishes.
     */
    public boolean isRunning() {
        return getStatus().equals(Status.RUNNING);
    }

    public interface ICallback {
        void onStart();
        void onSuccess(GartaRiaDevice gartaRiaDevice);
        void onError(Throwable error);
    }
}
