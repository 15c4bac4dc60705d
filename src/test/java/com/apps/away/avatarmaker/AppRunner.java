/*
 * Drives the real MainActivity as a user would, and each helper returns only after queued
 * main-thread work has run. start must come first: it resets shared state, builds the activity
 * through its whole lifecycle and stores the controller that tests later pause, destroy or
 * recreate. page, pick and render all idle the looper after acting. at maps a point of a 512-pixel
 * part image onto a rendered avatar.
 */
package com.apps.away.avatarmaker;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.GridView;

import com.apps.away.avatarmaker.views.AvatarView;
import com.example.android.common.view.SlidingTabLayout;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

/**
 * Starts MainActivity from the manifest, running the app's AsyncTasks inline so that each step is
 * complete once the main looper is idle, and taps the app's views as a user does.
 */
final class AppRunner {
    /**
     * Holds the controller of the most recently started activity; each start replaces it.
     */
    static ActivityController<MainActivity> controller;

    static MainActivity start() {
        // With this executor, a task's background work runs on the thread that executes it instead
        // of a pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // support-v4's FileProvider keeps the first test's cache folder; each test has its own
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling once more lets work queued during setup finish before the activity is handed
        // back.
        idle();
        return controller.get();
    }

    static void idle() {
        // Advances the paused main looper's clock by 50 ms and runs every message due by then;
        // anything posted with a longer delay stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Taps the tab and returns the page's view. */
    static View page(MainActivity activity, int tab) {
        ((SlidingTabLayout) activity.findViewById(R.id.tabs)).getChildAt(tab).performClick();
        idle();
        return activity.adapter.getItem(tab).getView();
    }

    /** Taps a preview on a part tab. */
    static void pick(MainActivity activity, int tab, int position) {
        GridView grid = (GridView) page(activity, tab).findViewById(R.id.gridListView);
        // getChildAt reaches only rows already laid out, so the position must be on screen; the
        // position doubles as the item id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
    }

    /** The avatar as an export draws it, once its tiles have loaded. */
    static Bitmap render(AvatarView avatar) {
        Bitmap bitmap = Bitmap.createBitmap(avatar.getWidth(), avatar.getHeight(), Bitmap.Config.ARGB_8888);
        // draw returns false while tiles are still loading; each idle lets the loading tasks
        // deliver.
        while (!avatar.draw(false, new Canvas(bitmap))) {
            idle();
        }
        return bitmap;
    }

    /** The colour at a point of a 512-px part image, as the avatar shows it. */
    static int at(Bitmap avatar, int x, int y) {
        // Both axes scale by the width, which fits a square avatar: on a 1024-px avatar, point
        // (80, 200) reads pixel (160, 400).
        return avatar.getPixel(x * avatar.getWidth() / 512, y * avatar.getWidth() / 512);
    }
}
