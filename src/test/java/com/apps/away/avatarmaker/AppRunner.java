package com.apps.away.avatarmaker;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts MainActivity from the manifest, running the app's AsyncTasks inline so that each step is
 * complete once the main looper is idle.
 */
final class AppRunner {
    static ActivityController<MainActivity> controller;

    static MainActivity start() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
