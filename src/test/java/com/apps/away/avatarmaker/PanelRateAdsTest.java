/*
 * Covers the sliding quick-actions panel, the rate dialog's launch and day rules, and the ad
 * layout on phones and tablets. launch starts a fresh activity and reports only a dialog that this
 * start itself showed. daysSinceFirstLaunch moves the stored first-launch time, so days can pass
 * between launches without waiting.
 */
package com.apps.away.avatarmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Quick-actions panel, rate dialog, ads stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanelRateAdsTest {
    /**
     * One day in milliseconds, the unit of the time stored under date_firstlaunch.
     */
    static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void panelSlidesOutAndBack() {
        MainActivity activity = AppRunner.start();
        View panel = activity.findViewById(R.id.fastFunctionsView);
        View button = activity.findViewById(R.id.fastFunctionsButton);
        button.performClick();
        // A full second covers the slide animation, so the translation read next is its end value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Shifted by its own width, the panel sits fully to the side.
        assertEquals(panel.getWidth(), panel.getTranslationX(), 0.5f);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, panel.getTranslationX(), 0.5f);
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("ocenshick_softa", 0);
    }

    /** A launch; the rate dialog it shows, or null. */
    static Dialog launch() {
        Dialog before = ShadowDialog.getLatestDialog();
        AppRunner.start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog counts only if it is new since this launch began and still showing; if none
        // exists before or after, both are null and the result is null.
        return dialog != before && dialog.isShowing() ? dialog : null;
    }

    static void daysSinceFirstLaunch(long days) {
        long first = prefs().getLong("date_firstlaunch", 0);
        // Moving the first launch back by days makes that many days seem past; a negative count
        // moves it forward again.
        prefs().edit().putLong("date_firstlaunch", first - days * DAY).commit();
    }

    @Test
    public void rateDialogFromTheThirdLaunchAndTwoDays() {
        assertNull(launch());
        daysSinceFirstLaunch(3);
        // The second launch comes three days on and the third after the date is moved back to zero
        // days; neither shows the dialog.
        assertNull(launch());
        daysSinceFirstLaunch(-3);
        assertNull(launch());
        daysSinceFirstLaunch(2);
        // The fourth launch, two days on, shows it.
        Dialog dialog = launch();
        assertEquals("Rate Avatar Maker", shadowOf(dialog).getTitle());

        // the other button only closes it, and it comes back
        dialog.findViewById(R.id.no_rate_app).performClick();
        // Declining closes the dialog without starting the store, and the next launch shows it
        // again.
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(AppRunner.controller.get()).getNextStartedActivity());
        dialog = launch();
        Button rate = (Button) dialog.findViewById(R.id.rate_app);
        assertEquals("Rate Avatar Maker", rate.getText().toString());
        rate.performClick();
        assertFalse(dialog.isShowing());
        // Rating sets both flags under their stored names and opens the store page.
        assertTrue(prefs().getBoolean("nedostavat", false) && prefs().getBoolean("ocenil", false));
        Intent store = shadowOf(AppRunner.controller.get()).getNextStartedActivity();
        assertEquals("market://details?id=com.apps.away.avatarmaker", store.getDataString());
        // After rating, later launches never show the dialog.
        assertNull(launch());
    }

    @Test
    @Config(qualifiers = "xlarge-port")
    public void tabletInPortraitGetsTheReadyBanner() {
        ViewGroup ads = (ViewGroup) AppRunner.start().findViewById(R.id.addLayout);
        assertEquals(1, ads.getChildCount());
        float density = ads.getResources().getDisplayMetrics().density;
        // In portrait a fixed 728-dp banner is placed, rounded to whole pixels: at density 2 that
        // is 1456 px.
        assertEquals(Math.round(728 * density), ads.getChildAt(0).getWidth());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletInLandscapeGetsOneBannerAsWideAsTheContainer() {
        MainActivity activity = AppRunner.start();
        ViewGroup ads = (ViewGroup) activity.findViewById(R.id.addLayout);
        // A fresh layout pass and an idle let the banner be sized to the laid-out container.
        ads.requestLayout();
        AppRunner.idle();
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof AdView);
        float density = ads.getResources().getDisplayMetrics().density;
        // The widths may differ by up to one dp.
        assertEquals(ads.getWidth(), ads.getChildAt(0).getWidth(), density);
    }

    @Test
    public void phoneHidesTheBannerAndInterstitialsShowBeforeEachAction() {
        final MainActivity activity = AppRunner.start();
        // Phones hide the banner container entirely.
        assertEquals(View.GONE, activity.findViewById(R.id.addLayout).getVisibility());
        assertTrue(activity.interstitialAd.isLoaded());
        final int[] closed = {0};
        // A subclass of the app's listener counts closes; calling super keeps the app's own
        // handling of each close.
        activity.interstitialAd.setAdListener(new InterstitialListener(activity) {
            @Override
            public void onAdClosed() {
                closed[0]++;
                super.onAdClosed();
            }
        });
        // Reset and random come from the options menu, and save, share and wallpaper from their
        // buttons.
        activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.reset, 0);
        activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.random, 0);
        for (int id : new int[] {R.id.saveButton, R.id.shareButton, R.id.wallpaperButton}) {
            activity.findViewById(id).performClick();
            AppRunner.idle();
        }
        // Five actions give five closed interstitials: one is shown before each action.
        assertEquals(5, closed[0]);
        // A new interstitial is loaded again after the last close.
        assertTrue(activity.interstitialAd.isLoaded());
    }
}
