/*
 * Background decoder that turns asset images, named by file-name keys, into TileGrids for
 * AvatarView. For each key it marks the key in loadingKeys, reuses a grid from the shared
 * BitmapMemoryCache or cuts the asset into tileSize squares scaled to canvasSize, and caches new
 * grids. It then puts the grid into the view's tileCache under the part's toString() when a part
 * with that file is still listed, and removes the key from loadingKeys. On completion it sets
 * needsRedraw so RenderThread draws the result.
 */
package com.apps.away.avatarmaker.views;

import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.apps.away.avatarmaker.core.ServiceRegistry;
import com.apps.away.avatarmaker.cache.BitmapMemoryCache;
import com.apps.away.avatarmaker.cache.TileGrid;

import java.io.IOException;
import java.io.InputStream;

import rapid.decoder.BitmapDecoder;
import rapid.decoder.BitmapLoader;

import ru.valdabex.avatars.parts.AvatarPart;

class TileLoader extends AsyncTask<String, Void, Void> {

    private final AvatarView owner;


    TileLoader(AvatarView avatarView) {
        this.owner = avatarView;
    }

    /**
     * The loop runs once per key, so one loader can handle every key that draw queued in a frame.
     */
    protected Void loadTiles(String... keys) {
        System.gc();
        for (String key : keys) {
            this.owner.loadingKeys.add(key);
            BitmapMemoryCache cache = ServiceRegistry.get(BitmapMemoryCache.class);
            TileGrid img = (TileGrid) cache.get(key);

            if (img == null) {
                try (InputStream asset = this.owner.activity.getAssets().open(key)) {
                    BitmapRegionDecoder reader = BitmapRegionDecoder.newInstance(asset, false);
                    // Tiles per side come from the width alone and are used for both axes; integer
                    // division drops remainders, so 1024 gives 4 and 1000 gives 3.
                    int xCount = reader.getWidth()/this.owner.tileSize;
                    // On-screen tile side: with canvasSize 480 and a 1024-wide asset, 480 / 1024 *
                    // 256 = 120, and 4 tiles of 120 fill 480.
                    int tileW = (int) (((float)this.owner.canvasSize/reader.getWidth()) *this.owner.tileSize);

                    img = new TileGrid(key, xCount, xCount, tileW);
                    for (int i = 0; i < xCount; i++) {
                        for (int j = 0; j < xCount; j++) {
                            Bitmap tile = reader.decodeRegion(new Rect(i * this.owner.tileSize,
                                                            j * this.owner.tileSize,
                                                            (i + 1) * this.owner.tileSize,
                                                            (j + 1) * this.owner.tileSize),
                                                   this.owner.decodeOptions);
                            // Scaling to tileW matches drawLayer, which places tile i at i times
                            // the grid's tile width.
                            tile = Bitmap.createScaledBitmap(tile, tileW, tileW, true);
                            img.setTile(i,j, tile);
                        }
                    }
                    reader.recycle();
                    cache.put(key, img);
                } catch (IOException e) {
                    e.printStackTrace();
                    // fall back to RapidDecoder on the asset URI
                    try {

                        BitmapLoader rapidDecoder = BitmapDecoder.from(this.owner.activity, "file:///android_asset/" + key);
                        int xCount = rapidDecoder.sourceWidth()/this.owner.tileSize;
                        int tileW = (int) (((float)this.owner.canvasSize/rapidDecoder.sourceWidth()) *this.owner.tileSize);


                        img = new TileGrid(key, xCount, xCount, tileW);

                        for (int i = 0; i < xCount; i++) {
                            for (int j = 0; j < xCount; j++) {
                                Bitmap tile = rapidDecoder.mutable(true).region((i * this.owner.tileSize), (j * this.owner.tileSize), ((i + 1) * this.owner.tileSize), ((j + 1) * this.owner.tileSize)).scale(tileW, tileW).decode();
                                rapidDecoder.reset();
                                img.setTile(i, j, tile);
                            }
                        }
                            cache.put(key, img);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } finally {
                    // Runs even when decoding fails, so draw can queue the key again on a later
                    // pass.
                    this.owner.loadingKeys.remove(key);

                }
            }

            // The grid is registered only if a part using this file is still listed; otherwise it
            // stays only in the memory cache.
            AvatarPart part = this.owner.findPart(key);
            if (part != null) {
                if (this.owner.matchesPart(part.getName(), part.getFileName()) && img != null) {
                    this.owner.tileCache.put(part.toString(), img);
                }
            }
            this.owner.loadingKeys.remove(key);
        }
        return null;
    }

    /**
     * Runs on the UI thread after loading; setting needsRedraw makes the render thread draw the
     * new grids on its next pass.
     */
    protected void onLoaded(Void result) {
        super.onPostExecute(result);
        this.owner.needsRedraw = true;

    }

    @Override
    protected Void doInBackground(String[] objects) {
        return loadTiles(objects);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        onLoaded(aVoid);
        this.owner.invalidate();
    }
}
