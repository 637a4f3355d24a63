/*
 * Runs doInBackground through TaskRunner and hands its result or its thrown error to onPostExecute
 * or onError on the main thread, through a Handler bound to the main Looper. execute stores the
 * params and creates the handler before handing the task off, because run posts through that
 * handler. Subclasses supply doInBackground and may override the two empty callbacks.
 */
package mobi.oneway.sdk.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Arrays;

import mobi.oneway.sdk.utils.Logger;
import mobi.oneway.sdk.utils.TaskRunner;

public abstract class BaseTask<Param, Result> extends Thread {
    private Param[] params;
    private Handler handler;

    public void execute(Param... params) {
        try {
            this.params = params;
            // The handler is bound to the main Looper, so callbacks run on the main thread.
            handler = new MessageHandler(this);
            TaskRunner.execute(this);
        } catch (Throwable e) {
            onError(e);
        }
    }

    // Message codes: 100 delivers the result, 101 delivers the failure.
    @Override
    public void run() {
        try {
            postMessage(100, doInBackground(params));
        } catch (Throwable e) {
            postMessage(101, e);
        }
    }

    private void postMessage(int what, Object obj) {
        handler.obtainMessage(what, obj).sendToTarget();
    }

    protected abstract Result doInBackground(Param... params);


    protected void onPostExecute(Result result) {

    }

    private void logUnhandledMessage(int what, Object... objs) {
        Logger.error("BaseTask not handled Message: what=" + what + ", params: " + Arrays.toString(objs));
    }

    protected void onError(Throwable e) {

    }

    private static class MessageHandler extends Handler {
        private BaseTask task;

        MessageHandler(BaseTask task) {
            super(Looper.getMainLooper());
            this.task = task;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // msg.obj is passed unchecked through the raw task type; it is the Result that
                    // run posted.
                    task.onPostExecute(msg.obj);
                    break;
                case 101:
                    task.onError((Throwable) msg.obj);
                    break;
                default:
                    task.logUnhandledMessage(msg.what, new Object[]{msg.obj});
                    break;
            }
        }
    }


}
