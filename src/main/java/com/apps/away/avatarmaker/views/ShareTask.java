/*
 * Shares the avatar through an app chooser. onPreExecute picks a cache file name, turns that path
 * into a FileProvider content URI, builds the chooser intent and shows an interstitial. The
 * background step then renders and writes the PNG to that same path, and onResult starts the
 * chooser or toasts an error before clearing pendingTask. It reuses SaveTask's constructor and
 * view field but has its own fileName and failed fields.
 */
package com.apps.away.avatarmaker.views;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;

import com.apps.away.avatarmaker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class ShareTask extends SaveTask {
    /**
     * Set in onPreExecute on the UI thread before the background step reads it; the URI and the
     * written file both depend on it.
     */
    String fileName;
    private boolean failed = false;
    private Intent chooser;

    ShareTask(AvatarView v) {
        super(v);
    }


    @Override
    protected Void runInBackground(Void... params) {
        try {
            Bitmap tempImg = Bitmap.createBitmap(view.canvasSize, view.canvasSize, Bitmap.Config.ARGB_8888);
            Canvas tempCanvas = new Canvas(tempImg);
            this.view.draw(false, tempCanvas);

            // Writes under the images folder in the cache directory, the same folder whose URI
            // onPreExecute built.
            File saveFolderFile = new File(this.view.activity.getCacheDir(), "images");
            saveFolderFile.mkdirs();

            File exportFile = new File(saveFolderFile, fileName);

            FileOutputStream fos = new FileOutputStream(exportFile, false);
            tempImg.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();

        } catch (IOException e) {
            e.printStackTrace();
            failed = true;
        }
        return null;
    }

    @Override
    protected void onResult(Void result) {

        if (failed) {
            view.showToast(view.getContext().getString(R.string.share_error));
        } else {
            this.view.activity.startActivity(chooser);
        }
        view.pendingTask = null;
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
        fileName = "Temp-Avatar-" + this.view.parts.hashCode() + "-" + System.currentTimeMillis() + ".png";
        File imagePath = new File(this.view.getContext().getCacheDir(), "images");
        File newFile = new File(imagePath, fileName);
        // getUriForFile requires this authority to match a FileProvider registered for the app
        // whose paths cover this folder; the URI can be made before the file exists.
        Uri contentUri = FileProvider.getUriForFile(this.view.activity, "com.apps.away.avatarmaker.fileprovider", newFile);

        ShareCompat.IntentBuilder shareIntentBuilder = ShareCompat.IntentBuilder.from(view.activity);
        Intent shareIntent = shareIntentBuilder.
                setType("image/png").
                setStream(contentUri).
                getIntent();

        // The chooser starts once the background write has finished.
        chooser = Intent.createChooser(shareIntent, "Choose an app");
        this.view.activity.showInterstitial();
    }
}
