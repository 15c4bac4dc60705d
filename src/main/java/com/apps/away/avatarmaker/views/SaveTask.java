/*
 * Saves the current avatar as a PNG in a folder under external Pictures. Before running, it shows
 * an interstitial and a toast. In the background it draws the view without the checkerboard into a
 * canvasSize square bitmap, writes it and asks the media scanner to index it. On the UI thread it
 * toasts the outcome and clears view.pendingTask so another export can start. doInBackground and
 * onPostExecute forward to runInBackground and onResult, which ShareTask and WallpaperTask
 * override.
 */
package com.apps.away.avatarmaker.views;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;

import com.apps.away.avatarmaker.MainActivity;
import com.apps.away.avatarmaker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

class SaveTask extends AsyncTask<Void, Integer, Void> {
    private String fileName;
    /**
     * Set only during the background step and read in onResult, which AsyncTask runs on the UI
     * thread after the background step ends.
     */
    private boolean failed = false;
    final AvatarView view;

    SaveTask(AvatarView v) {
        this.view = v;

    }

    protected Void runInBackground(Void... params) {
        Bitmap tempImg = Bitmap.createBitmap(this.view.canvasSize, this.view.canvasSize, Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(tempImg);
        this.view.draw(false, tempCanvas);
        fileName="";
        try {
            Resources resources = view.activity.getResources();
            // A copy of the configuration forced to English, so the folder name comes from the
            // English app_name whatever the device language.
            Configuration config = new Configuration(resources.getConfiguration());
            config.locale = Locale.ENGLISH;
            Resources res = new Resources(resources.getAssets(), resources.getDisplayMetrics(), config);
            String folderName = res.getString(R.string.app_name);
            // ": " is replaced before ":", so "A: B" becomes "A-B" rather than "A--B".
            fileName = folderName.replace(": ", "-");
            fileName = fileName.replace((":"), "-");
            File saveFolderFile = new File(Environment .getExternalStorageDirectory() + "/Pictures/" + fileName + "/");
            saveFolderFile.mkdirs();
            // Time and the parts list's hash code go into the name, so repeated saves do not
            // overwrite each other.
            File exportFile = new File(saveFolderFile, "Avatar-" + System.currentTimeMillis() + "-" + this.view.parts.hashCode() + ".png");
            FileOutputStream fos = new FileOutputStream(exportFile,false);
            tempImg.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();

            if (exportFile.exists()) {
                if (exportFile == null && view.activity != null) {
                    failed=true;
                } else {
                    // The media scanner registers the new file so gallery apps can list it.
                    MediaScannerConnection.scanFile(this.view.activity,
                            new String[]{exportFile.getAbsolutePath()}, null, null);
                }
            } else {
                failed = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            failed = true;
        }
        return null;
    }

    protected void onResult(Void result) {
        if (failed) {
            view.showToast(view.getContext().getString(R.string.saved_error));
        }else{
            view.showToast(view.getContext().getString(R.string.saved_in) +fileName);
        }
        // Clearing this re-enables saveToGallery, shareAvatar and setAsWallpaper.
        view.pendingTask = null;
        super.onPostExecute(result);
    }

    @Override
    protected Void doInBackground(Void[] objects) {
        return runInBackground(objects);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        onResult(aVoid);
    }

    @Override
    protected void onPreExecute() {
        ((MainActivity) view.getContext()).showInterstitial();
        view.showToast(view.getContext().getString(R.string.saving_started));

    }
}
