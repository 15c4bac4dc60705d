/*
 * Shows avatar part previews in a grid, filling images in as PreviewLoadTask renders them in the
 * background. Rendered bitmaps are kept in two places: bitmapCache, keyed by the part's file name,
 * and the shared BitmapMemoryCache, keyed by file name plus "_little". pendingKeys holds the
 * "_little" keys of parts that a task is still loading, so getView does not queue a second load
 * for them. Until a preview is ready its cell stays blank, and the task's notifyDataSetChanged
 * makes the grid redraw with the new bitmaps.
 */
package com.apps.away.avatarmaker.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.apps.away.avatarmaker.MainActivity;
import com.apps.away.avatarmaker.R;
import com.apps.away.avatarmaker.core.ServiceRegistry;
import com.apps.away.avatarmaker.views.SquareImageView;
import com.apps.away.avatarmaker.cache.BitmapEntry;
import com.apps.away.avatarmaker.cache.BitmapMemoryCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import ru.valdabex.avatars.parts.AvatarPart;

public class PartPreviewAdapter extends BaseAdapter {
    /**
     * A concurrent set, since PreviewLoadTask adds and removes keys on a background thread while
     * getView reads it on the UI thread.
     */
    Set pendingKeys = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /**
     * Written by PreviewLoadTask's background thread, hence a ConcurrentHashMap.
     */
    ConcurrentHashMap bitmapCache = new ConcurrentHashMap();
    BitmapMemoryCache imageCache;
    MainActivity activity;
    private ArrayList parts = null;
    private GridView gridView;

    public PartPreviewAdapter(Context context, ArrayList parts, GridView gridView){
        super();
        this.activity = (MainActivity)context;
        imageCache = ServiceRegistry.get(BitmapMemoryCache.class);
        this.gridView = gridView;
        setParts(parts);
    }

    /**
     * Replacing the list starts one task that renders every part in it; parts must be non-null
     * because it is copied into an array here.
     */
    public void setParts(ArrayList parts){
        this.parts = parts;
        PreviewLoadTask task = new PreviewLoadTask(this);
        task.execute((AvatarPart[])parts.toArray(new AvatarPart[parts.size()]));
    }

    @Override
    public int getCount() {
        return parts.size();
    }

    @Override
    public Object getItem(int position) {
        return parts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private Bitmap getPartBitmap(AvatarPart part) {
        String key = part.getFileName() + "_little";
        BitmapEntry bitmapEntry = null;
        BitmapMemoryCache memCache = ServiceRegistry.get(BitmapMemoryCache.class);
        if(memCache.get(key) != null) bitmapEntry = (BitmapEntry)memCache.get(key);

        // An entry whose bitmap has been recycled counts as missing and is loaded again.
        if(bitmapEntry == null || bitmapEntry.getBitmap().isRecycled() ){
            // A task is started only when no running task has claimed this key yet.
            if(!pendingKeys.contains(part.getFileName() + "_little")){
                new PreviewLoadTask(this).execute(part);
            }
            // Null leaves the cell empty; the task's notifyDataSetChanged brings the grid back
            // here once the bitmap is cached.
            return null;
        } else {
            return bitmapEntry.getBitmap();
        }
    }

    @Override
    public View getView(int position, View currentView, ViewGroup parent){
        long start = System.currentTimeMillis();

        ImageView imageView;
        if (currentView == null) {
            imageView = new SquareImageView(activity);
            imageView.setPadding(10,10,10,10);
        }
        else {
            imageView = (SquareImageView) currentView;
        }

        AvatarPart part = ((AvatarPart) getItem(position));
        System.out.println(parts);
        System.out.println(part + " " + position);

        // Clears any image left by a recycled cell before the lookup, so a cell with no ready
        // bitmap never shows another part's preview.
        imageView.setImageBitmap(null);

        // The adapter's own map is checked first; the shared memory cache is the fallback and the
        // place where a missing preview triggers loading.
        Bitmap bitmap = (Bitmap)bitmapCache.get(part.getFileName());
        if(bitmap != null && !bitmap.isRecycled()){
            System.out.println("btmp1");
            imageView.setImageBitmap(bitmap);
        } else {
            bitmap = getPartBitmap(part);
            if(bitmap != null && !bitmap.isRecycled()) {
                System.out.println("btmp2");
                imageView.setImageBitmap(bitmap);
            }
        }

        // Parts already on the avatar get the menu button color as background; other cells are
        // cleared to no color.
        if(activity.getAvatarView().containsPart(part)){
            imageView.setBackgroundColor(activity.getResources().getColor(R.color.ColorMenuButton_normal));
        } else {
            imageView.setBackgroundColor(0);
        }
        imageView.invalidate();

        System.out.println("Get View Time: " + (System.currentTimeMillis() - start));
        return imageView;
    }
}
