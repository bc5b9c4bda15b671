/*
 * AsyncTask that waits three seconds on its background thread and then runs the
 * BlankPageController's callback on that same thread. Any exception, including an interrupt during
 * the wait, is printed and the task returns null.
 */
package com.velsator.reader;

import android.os.AsyncTask;

final class DelayedRefreshTask extends AsyncTask<Void, Void, Void>  {

    private BlankPageController dest;

    DelayedRefreshTask(BlankPageController c) {
        dest = c;
    }

    @Override
    protected final Void doInBackground(Void... v) {
        try {
            Thread.sleep(3000);
            dest.callback.run();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected final void onProgressUpdate(Void... v) {
        // do nothing
    }

}
