/*
 * Runs the activity's avatar save on a background thread; when it finishes it clears the
 * activity's task field, so startAutoSave can launch the next save.
 */
package com.apps.away.avatarmaker;

import android.os.AsyncTask;

class AutoSaveTask extends AsyncTask<Void, Void, Void> {
    final MainActivity activity;

    AutoSaveTask(final MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            activity.saveAvatar();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(final Void result) {
        activity.autoSaveTask = null;
        super.onPostExecute(result);
    }
}
