/*
 * Renders a layered avatar on a SurfaceView by drawing the parts list, in list order, from tile
 * grids that tileCache holds under each part's toString(), over a checkerboard when drawn on
 * screen. A RenderThread started in surfaceCreated watches needsRedraw and calls draw. Missing
 * grids are handed to TileLoader tasks, which fill tileCache and set needsRedraw again.
 * loadingKeys, shared with those loaders, holds the file names being decoded and is checked before
 * a key is queued. Save, share and wallpaper exports run as one SaveTask subclass at a time
 * through pendingTask, which each task clears when it finishes.
 */
package com.apps.away.avatarmaker.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.apps.away.avatarmaker.MainActivity;
import com.apps.away.avatarmaker.R;
import com.apps.away.avatarmaker.core.ServiceRegistry;
import com.apps.away.avatarmaker.cache.BitmapMemoryCache;
import com.apps.away.avatarmaker.cache.TileGrid;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.valdabex.avatars.parts.AvatarPart;

public class AvatarView extends SurfaceView implements SurfaceHolder.Callback {
    MainActivity activity;
    /**
     * Side in source pixels of each region TileLoader cuts from an asset before scaling it to
     * screen size.
     */
    final int tileSize = 256;
    BitmapFactory.Options decodeOptions;
    // running save, share or wallpaper task; null while idle
    SaveTask pendingTask = null;
    /**
     * Written by the UI thread, the loaders and the render thread, and read by the render thread
     * on every loop pass, so it is volatile.
     */
    public volatile boolean needsRedraw = true;
    /**
     * Stays 480 until onMeasure replaces it with the smaller measured side; export bitmaps and the
     * scaled tile width are both derived from it.
     */
    int canvasSize = 480;
    /**
     * A copy-on-write list, so the render thread can iterate while the UI thread adds or removes
     * parts; setNewPart also swaps in a freshly sorted list.
     */
    CopyOnWriteArrayList<AvatarPart> parts = new CopyOnWriteArrayList();
    /**
     * Keyed by AvatarPart.toString(), not by file name, while the shared memory cache and
     * loadingKeys use file names.
     */
    ConcurrentHashMap<String,TileGrid> tileCache = new ConcurrentHashMap<>();
    /**
     * A concurrent set of file names currently inside a TileLoader, read by draw, drawLayer and
     * setNewPart.
     */
    Set<String> loadingKeys = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /**
     * Shared by every drawLayer call, which sets or clears its colour filter each time, so one
     * part's tint does not leak into the next.
     */
    Paint paint = new Paint();
    /**
     * Checkerboard tile decoded in surfaceCreated; draw(true) reads its width, so on-screen
     * drawing needs the surface to have been created first.
     */
    Bitmap tileBitmap;
    private RenderThread renderThread;

    /**
     * Each constructor registers the view as its own surface callback; without that surfaceCreated
     * never fires and the render thread never starts.
     */
    public AvatarView(Context context) {
        super(context);
        getHolder().addCallback(this);

    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getHolder().addCallback(this);
    }

    /**
     * Draws one part's grid, and draws nothing for a null grid. color is multiplied into
     * every tile, or -1 for none.
     */
    private void drawLayer(Canvas canvas, TileGrid grid, int color){

        if (grid != null) {
            int columns = grid.getRows();
            int rows = grid.getColumns();
            int tileWidth = grid.getTileWidth();
            // -1 is also opaque white as an ARGB int, and multiplying by white would leave the
            // tile unchanged anyway.
            if (color != -1) {
                PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);

                paint.setColorFilter(filter);
            } else {
                paint.setColorFilter(null);
            }
            // The first index passed to getTile sets the x offset and the second sets the y
            // offset.
            for (int i = 0; i < columns; i++) {

                for (int j = 0; j < rows; j++) {
                    Bitmap tile = grid.getTile(i, j);
                    // A missing or recycled tile is skipped for this frame and its whole grid key
                    // is queued for reload, unless that key is already being loaded.
                    if (tile == null || tile.isRecycled()){
                        String key = grid.getKey();
                        if (!this.loadingKeys.contains(key)) {

                            new TileLoader(this).execute(key);

                        }
                    } else {
                        // Each tile is offset by its indices times the tile width.
                        canvas.drawBitmap(tile, i * tileWidth, j * tileWidth, paint);
                    }
                }
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Decoded before the thread starts, because the first on-screen draw divides by this
        // bitmap's width.
        tileBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.transparency_tile);
        // The thread holds the view only weakly, and it ends its loop when that reference is
        // cleared.
        renderThread = new RenderThread(getHolder(), new WeakReference<AvatarView>(this));
        renderThread.setRunning(true);
        // запускаем поток
        renderThread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops the loop, then joins again after each interrupt until the thread has exited, so no
        // frame is drawn once this callback returns.
        boolean retry = true;
        renderThread.setRunning(false);
        while (retry) {
            try {
                renderThread.join();
                retry = false;
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * True if any listed part has both this name and this file name; TileLoader uses it to check
     * that a part is still present before registering its grid.
     */
    boolean matchesPart(String name, String partName) {

        for (AvatarPart part : parts) {
            if (part.getName().equals(name) && part.getFileName().equals(partName)) {
                return true;
            }

        }
        return false;
    }
    /**
     * Uses the application context with LENGTH_LONG, so the toast does not tie itself to the view.
     */
    final void showToast(String toast){
        Context context = this.getContext().getApplicationContext();
        int duration = Toast.LENGTH_LONG;
        Toast toastObj = Toast.makeText(context, toast, duration);
        toastObj.show();
    }

    /**
     * Returns the first part whose file name equals fileName, or null.
     */
    public AvatarPart findPart(String fileName) {
        for (AvatarPart p: parts) {
            if (p.getFileName().equals(fileName)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Only one export runs at a time: while pendingTask is set, a second request only shows a
     * toast, and the task clears the field in its result step.
     */
    public void saveToGallery(){
        if (this.pendingTask == null) {
            this.pendingTask = new SaveTask(this);
            this.pendingTask.execute();
        } else {
            showToast(getContext().getString(R.string.already_saving));
        }
    }


    /**
     * Fills parts with the siblings of each given part, not the given parts themselves, sorted in
     * AvatarPart's natural order. It must run before any TileLoader starts, since loaders read
     * activity and decodeOptions.
     */
    public void initialize(MainActivity activity, ArrayList<AvatarPart> list) {
        this.activity=activity;
        LinkedList<AvatarPart> llist = new LinkedList();
        for (AvatarPart part : list) {
            for (AvatarPart sibling : part.getSiblings()) {
                llist.add(sibling);
            }
        }

        Collections.sort(llist);
        this.parts.clear();
        for (AvatarPart l : llist) {
            this.parts.add(l);
        }
        this.decodeOptions=new BitmapFactory.Options();
        // A sample size of 1 decodes regions at full resolution; tiles are scaled down afterwards.
        this.decodeOptions.inSampleSize = 1;

    }

    /**
     * Recolours every part with this label. color becomes the multiply filter.
     */
    public void setPartColor(String label, int color) {
        for (AvatarPart part : this.parts) {
            if (part.getLabel().equals(label)) {
                part.setColor(color);
            }
        }
        // The render thread sees this flag on its next pass and redraws with the new colour
        // filters.
        this.needsRedraw = true;
    }

    /**
     * Compares only the first sibling's file name against the listed parts; a part with no
     * siblings gives false.
     */
    public boolean containsPart(AvatarPart part) {

        AvatarPart[] arr = part.getSiblings();
        if (0 < arr.length) {
            AvatarPart child = arr[0];
            Iterator localIterator = this.parts.iterator();
            while (localIterator.hasNext()) {
                AvatarPart current = (AvatarPart)localIterator.next();
                if (current.getFileName().equals(child.getFileName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns false when grids had to be queued, and sets needsRedraw again in that case;
     * RenderThread then skips its sleep and draws again straight away.
     */
    public boolean draw(boolean forScreen, Canvas canvas) {
        this.needsRedraw = false;
        // Clearing to transparent removes the previous frame; for exports it leaves uncovered
        // areas transparent.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // The checkerboard is drawn only on screen, so exported images keep their transparency.
        if (forScreen) {
            // Tiles per side, rounded up and used for both axes: a 480 canvas with a 64-pixel tile
            // gives ceil(7.5) = 8.
            int xCount = (int) Math.ceil((float) this.canvasSize / this.tileBitmap.getWidth());
            int tileW = this.tileBitmap.getWidth();
            for (int i = 0; i < xCount; i++) {
                for (int j = 0; j < xCount; j++) {
                    canvas.drawBitmap(this.tileBitmap, i * tileW, j * tileW, null);
                }
            }
        }
        if (this.parts != null) {
            ArrayList<String> listToLoad = new ArrayList();

            // Each part looks up its grid by toString(). A part whose file is not loading and has
            // no grid is queued, and it is still passed to drawLayer, which draws nothing for a
            // null grid.
            for (AvatarPart part:parts) {
                String key = part.getFileName();
                TileGrid img = this.tileCache.get(part.toString());
                if (!this.loadingKeys.contains(key)) {
                    if (img == null) {
                        listToLoad.add(key);
                        System.out.println(key+" "+part.toString()+" null "+tileCache.size());
                    }
                }
                drawLayer(canvas, img, part.getColor());
            }
            if (listToLoad.size() > 0) {
                this.needsRedraw = true;
                // All missing keys go to one loader started with execute(), unlike setNewPart,
                // which uses the thread-pool executor.
                new TileLoader(this).execute(listToLoad.toArray(new String[listToLoad.size()]));
                return false;
            }
        }

        return true;
    }

    public void shareAvatar() {
        if (this.pendingTask == null) {
            this.pendingTask = new ShareTask(this);
            this.pendingTask.execute();
        } else {
            showToast(getContext().getString(R.string.already_saving));
        }
    }


    public void setAsWallpaper() {
        if (this.pendingTask == null) {
            this.pendingTask = new WallpaperTask(this);
            this.pendingTask.execute();

        } else {
            showToast(getContext().getString(R.string.already_saving));
        }
    }


    /**
     * Returns a new list holding the parts as they are now; later edits to parts do not change it.
     */
    public ArrayList<AvatarPart> getCurrentAvatarList() {
        ArrayList ret = new ArrayList();
        Iterator localIterator = this.parts.iterator();
        while (localIterator.hasNext()) {
            AvatarPart part = (AvatarPart)localIterator.next();
            ret.add(part);
        }
        return ret;
    }
    /**
     * Forces a square view: a 1080 by 1500 measurement gives 1080 by 1080 and sets canvasSize to
     * 1080.
     */
    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // call default implementation
        super.onMeasure(widthSpec, heightSpec);
        int avatarCanvasWidth = getMeasuredWidth();
        int avatarCanvasHeight = getMeasuredHeight();
        int avatarCanvasSize = Math.min(avatarCanvasWidth, avatarCanvasHeight);
        this.canvasSize = avatarCanvasSize;
        setMeasuredDimension(avatarCanvasSize, avatarCanvasSize);
    }

    /**
     * Swaps in the siblings of selectedPart, drops the parts they replace and loads their tiles. A
     * multiselect part replaces only parts with the same name and index. Otherwise every same-name
     * part is dropped, and colours carry over by label.
     */
    public void setNewPart(AvatarPart selectedPart) {
        // The shared memory cache, keyed by file name, is checked before a loader is started for a
        // sibling.
        BitmapMemoryCache cache = ServiceRegistry.get(BitmapMemoryCache.class);
        LinkedList<AvatarPart> listToRemove = new LinkedList();
        AvatarPart[] children = selectedPart.getSiblings();
        // set once every sibling has replaced a same-index part
        boolean isLoaded = false;
        // Counts siblings that replaced a part with the same index; a single sibling, or all
        // siblings matched, sets isLoaded.
        int counter = 0;
        for (AvatarPart childPart:children) {
            if (!selectedPart.isMultiselect()) {
                for (AvatarPart part : parts) {
                    // Colour carries over from any listed part with the same label as the new
                    // sibling.
                    if (part.getLabel().equals(childPart.getLabel())) {
                        childPart.setColor(part.getColor());
                    }
                    if (part.getName().equals(childPart.getName())) {
                        selectedPart.setColor(part.getColor());

                        System.out.println("listToRemove " + part);

                        // childPart is queued for removal too, so it is added below and then
                        // dropped by removeAll; picking a nullable part at an index already in use
                        // leaves neither the old part nor the new one.
                        if (selectedPart.isNullable() && part.getIndex() == childPart.getIndex()) {
                            listToRemove.add(part);
                            // a restored part is another object than the grid's own
                            listToRemove.add(childPart);
                            counter++;
                            if (selectedPart.getSiblings().length <= 1 || selectedPart.getSiblings().length == counter) {
                                isLoaded = true;
                            }
                        } else if (!selectedPart.isNullable() && part.getIndex() == childPart.getIndex()) {
                            // A selected part that is not nullable stops at the first same-index
                            // match. Later siblings are not added, nothing queued is removed, and
                            // only a redraw is requested.
                            needsRedraw = true;
                            return;
                        } else {
                            // A same-name part at another index is dropped and replaced by the new
                            // sibling.
                            listToRemove.add(part);
                        }
                    }
                }
            } else {
                // Multiselect parts coexist with same-name parts at other indices; only a
                // same-name, same-index match is removed, together with the new sibling, as in the
                // nullable case.
                for (AvatarPart part : this.parts) {
                    if (part.getName().equals(childPart.getName()) && part.getIndex() == childPart.getIndex()) {
                        listToRemove.add(part);
                        listToRemove.add(childPart);
                        counter++;
                        if (selectedPart.getSiblings().length <= 1 || selectedPart.getSiblings().length == counter) {
                            isLoaded = true;
                        }
                    }
                }
            }
            // New siblings and the selected part are locked here; parts that end up removed are
            // unlocked below.
            childPart.setLocked(true);
            selectedPart.setLocked(true);
            String key = childPart.getFileName();
            // A key already loading is left to its loader. A cache hit goes straight into
            // tileCache, and a miss starts a loader on the thread pool so it runs alongside other
            // loads.
            if (!this.loadingKeys.contains(key)){
                TileGrid img = (TileGrid) cache.get(key);
                if (img == null) {
                    TileLoader loader = new TileLoader(this);
                    loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,key);
                } else {
                    this.tileCache.put(childPart.toString(), img);
                }
            }
            // Added before removals are applied, so removeAll can also take out siblings queued
            // above.
            this.parts.add(childPart);
        }

        for (AvatarPart part : listToRemove) {
            part.setLocked(false);
            // Drops each removed part's grid under its toString() key so draw does not find a
            // stale grid.
            this.tileCache.remove(part.toString());
        }
        this.needsRedraw = true;
        this.parts.removeAll(listToRemove);

        this.invalidate();
        if (isLoaded) {
            System.out.println("currentAvatar.size()  " + parts.size());
        }
        // Rebuilds the list in sorted order and swaps the reference; a render pass already
        // iterating keeps the old list until its next pass.
        AvatarPart[] arrayForSortList = new AvatarPart[parts.size()];
        counter = 0;
        for (AvatarPart p : parts) {
            arrayForSortList[counter]=p;
            counter++;
        }
        Arrays.sort(arrayForSortList);
        CopyOnWriteArrayList<AvatarPart> list = new CopyOnWriteArrayList<>();
        for (int i = 0; i < arrayForSortList.length; i++) {
            list.add(arrayForSortList[i]);
        }
        this.parts = list;
    }
}
