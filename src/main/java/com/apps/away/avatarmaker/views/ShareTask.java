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

/**
 * Writes the avatar to cache/images and shares it through a FileProvider content URI.
 */
class ShareTask extends SaveTask {
    final AvatarView view2;
    /**
     * These are separate fields, since SaveTask's fileName and failed are private.
     */
    String fileName;
    private boolean failed2 = false;
    private Intent chooser;

    ShareTask(AvatarView v) {
        super(v);
        this.view2 = v;
    }


    @Override
    protected Void runInBackground(Void... params) {
        Void localVoid = null;
        try {
            Bitmap tempImg = Bitmap.createBitmap(view2.canvasSize, view2.canvasSize, Bitmap.Config.ARGB_8888);
            Canvas tempCanvas = new Canvas(tempImg);
            this.view2.draw(false, tempCanvas);

            File saveFolderFile = new File(this.view2.activity.getCacheDir(), "images");
            saveFolderFile.mkdirs();

            File exportFile = new File(saveFolderFile, fileName);

            FileOutputStream fos = new FileOutputStream(exportFile, false);
            tempImg.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();

        } catch (IOException e) {
            e.printStackTrace();
            failed2 = true;
        }
        return localVoid;
    }

    @Override
    protected void onResult(Void localVoid) {

        if (failed2) {
            view2.showToast(view2.getContext().getString(R.string.share_error));
        } else {
            this.view2.activity.startActivity(chooser);
        }
        // There is no success toast; only failures are reported.
        view2.pendingTask = null;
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
        // Set here because runInBackground builds the path from it, and onPreExecute runs first on
        // the UI thread.
        fileName = "Temp-Avatar-" + this.view2.parts.hashCode() + "-" + System.currentTimeMillis() + ".png";
        File imagePath = new File(this.view2.getContext().getCacheDir(), "images");
        File newFile = new File(imagePath, fileName);
        // The authority must match the app's FileProvider declaration and the file must lie under
        // one of its configured roots, or getUriForFile throws.
        Uri contentUri = FileProvider.getUriForFile(this.view2.activity, "com.apps.away.avatarmaker.fileprovider", newFile);

        ShareCompat.IntentBuilder shareIntentBuilder = ShareCompat.IntentBuilder.from(view2.activity);
        Intent shareIntent = shareIntentBuilder.
                setType("image/png").
                setStream(contentUri).
                getIntent();

        // The chooser starts once the background write has finished.
        chooser = Intent.createChooser(shareIntent, "Choose an app");
        this.view2.activity.showInterstitial();
    }
}
