/*
 * Polling draw loop for AvatarView's surface. While running, it redraws whenever the view's
 * needsRedraw flag is set, calls draw while holding the holder's monitor, and posts whatever
 * canvas it locked. After each pass it sleeps 500 ms unless draw returned false because tiles were
 * queued, in which case it loops again at once. setRunning(false) followed by join stops it.
 */
package com.apps.away.avatarmaker.views;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import java.lang.ref.WeakReference;

class RenderThread extends Thread {
    /**
     * Written from the UI thread in surfaceDestroyed and read here on every iteration, so it is
     * volatile.
     */
    private volatile boolean running = false;
    private SurfaceHolder holder;
    /**
     * When the weak reference is cleared, get() returns null and the dereference throws
     * NullPointerException, which the outer catch turns into the end of run.
     */
    WeakReference<AvatarView> viewRef;

    public RenderThread(SurfaceHolder holder, WeakReference<AvatarView> viewWeak) {
        this.holder = holder;
        viewRef = viewWeak;
    }
    public void setRunning(boolean run) {
        // флаг окончания работы потока
        running = run;
    }

    @Override
    public void run() {
        boolean needSleep;
        Canvas canvas;
        try {
            while (running) {

                needSleep = true;
                if (this.viewRef.get().needsRedraw) {
                    canvas = null;
                    try {

                        // lockCanvas may return null when the surface is not ready; then nothing
                        // is drawn and needSleep stays true.
                        canvas = holder.lockCanvas(null);

                        synchronized (holder) {
                            if (canvas != null) {
                                // перерисовка
                                needSleep = this.viewRef.get().draw(true, canvas);
                            }
                        }
                    } finally {
                        // Posting in finally returns the locked canvas to the surface even when
                        // draw throws.
                        if (canvas != null) {
                            // отрисовка
                            holder.unlockCanvasAndPost(canvas);
                        }
                    }
                }
                if (needSleep) {
                    try {
                        System.out.println("Start sleep");
                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

}
