/*
 * Renders part preview bitmaps off the UI thread for PartPreviewAdapter. doInBackground hands the
 * parts to loadParts, which stores each result in both of the adapter's caches and then clears its
 * pending key. The progress and completion callbacks, which AsyncTask runs on the UI thread,
 * refresh the grid.
 */
package com.apps.away.avatarmaker.adapters;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.apps.away.avatarmaker.core.AvatarBitmaps;
import com.apps.away.avatarmaker.cache.BitmapEntry;

import ru.valdabex.avatars.parts.AvatarPart;

class PreviewLoadTask extends AsyncTask<AvatarPart, Integer, Void> {
    final PartPreviewAdapter adapter;

    PreviewLoadTask(PartPreviewAdapter partPreviewAdapter) {
        adapter = partPreviewAdapter;
    }

    protected Void loadParts(AvatarPart... parts)
    {
        // All keys are marked pending before rendering starts, so while the first part loads,
        // getView does not queue new tasks for later parts of the same batch.
        for(AvatarPart part : parts) {
            if(part == null || part.getFileName() == null) continue;

            adapter.pendingKeys.add(part.getFileName() + "_little");
        }

        int n = 0;
        for(AvatarPart part : parts) {
            if(part == null || part.getFileName() == null) continue;

            System.out.println("Start load " + part.getFileName());

            Bitmap renderedBitmap = AvatarBitmaps.getPartBitmap(part, adapter.activity);
            String littleKey = part.getFileName() + "_little";

            if(renderedBitmap == null) {
                System.err.println("Can't load " + part.getFileName());
                // A failed load is replaced by a 1x1 bitmap so the part still gets cache entries
                // and is not requested again on every redraw.
                renderedBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
            }
            adapter.bitmapCache.put(part.getFileName(), renderedBitmap);

            BitmapEntry smallEntry = new BitmapEntry(renderedBitmap);
            adapter.imageCache.put(littleKey, smallEntry);

            System.out.println("Finish load " + part.getFileName());

            // n counts only parts actually processed; null parts and parts without a file name are
            // skipped and do not count.
            n++;
            adapter.pendingKeys.remove(littleKey);
            publishProgress(n);
        }

        return null;
    }

    protected void onLoadFinished(Void aVoid) {
        super.onPostExecute(aVoid);
        adapter.notifyDataSetChanged();
    }

    protected void onProgress(Integer... progressValue) {
        super.onProgressUpdate(progressValue);
        // Refreshes on every fourth part: loading 10 parts redraws after parts 4 and 8, and
        // onLoadFinished redraws once more at the end.
        if( progressValue[0] % 4 == 0){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected Void doInBackground(AvatarPart... parts) {
        return loadParts(parts);
    }

    @Override
    protected void onPostExecute(Void result) {
        onLoadFinished(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        onProgress(values);
    }
}
