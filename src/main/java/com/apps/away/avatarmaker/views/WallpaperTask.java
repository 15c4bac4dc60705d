/*
 * Sets the rendered avatar as the device wallpaper. It shows an interstitial first, then in the
 * background draws the view without the checkerboard into a canvasSize square bitmap and passes it
 * to WallpaperManager. On the UI thread it toasts success or an error and clears pendingTask. It
 * reuses SaveTask's constructor and view, with its own failed field.
 */
package com.apps.away.avatarmaker.views;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.apps.away.avatarmaker.MainActivity;
import com.apps.away.avatarmaker.R;

import java.io.IOException;

class WallpaperTask extends SaveTask {
    /**
     * Set only when WallpaperManager.setBitmap throws IOException; read in onResult on the UI
     * thread.
     */
    private boolean failed = false;

    WallpaperTask(AvatarView v) {
        super(v);

    }


    @Override
    protected Void runInBackground(Void... params) {
        Bitmap tempImg = Bitmap.createBitmap(this.view.canvasSize, this.view.canvasSize, Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(tempImg);
        this.view.draw(false, tempCanvas);
        try {

            // Uses the application context, so the manager does not hold on to the activity.
            WallpaperManager wallManager = WallpaperManager.getInstance(view.activity.getApplicationContext());
            wallManager.setBitmap(tempImg);
        } catch (IOException e) {
            e.printStackTrace();
            failed = true;
        }
        return null;
    }

    @Override
    protected void onResult(Void result) {

        if (failed) {
            view.showToast(view.getContext().getString(R.string.wallpaper_error));
        }
        else{
            view.showToast(view.getContext().getString(R.string.wallpaper_updated));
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

        ((MainActivity) view.getContext()).showInterstitial();
    }
}
