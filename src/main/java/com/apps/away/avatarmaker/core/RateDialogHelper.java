/*
 * Counts launches in the "ocenshick_softa" preferences and shows a rate dialog from the third call
 * on, once two days have passed since the first recorded call. It keeps doing so until markRated
 * sets "nedostavat". checkRateDialog must run before showRateDialog or RateButtonListener, because
 * it fills the static appName and packageName they read.
 */
package com.apps.away.avatarmaker.core;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.apps.away.avatarmaker.R;

public class RateDialogHelper {

    static String packageName;
    private static SharedPreferences.Editor editor;
    private static String appName;

    public static void checkRateDialog(Context context) {
        appName = context.getResources().getString(R.string.app_name);
        packageName = context.getApplicationContext().getPackageName();

        final SharedPreferences prefs = context.getSharedPreferences("ocenshick_softa", Context.MODE_PRIVATE);
        editor = prefs.edit();

        // Once "nedostavat" is true, nothing is counted, stored or shown.
        if (prefs.getBoolean("nedostavat", false) == false) {

            long launch_count = prefs.getLong("zapuskov_count", 0) + 1;
            editor.putLong("zapuskov_count", launch_count);

            // A stored 0 means no first launch was recorded yet, so this call's time becomes the
            // first launch.
            Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
            if (date_firstLaunch == 0) {
                date_firstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", date_firstLaunch);
            }

            if (launch_count >= 3) {
                // 2 * 24 * 60 * 60 * 1000 is 172,800,000 ms, which fits in an int; a third call
                // one day after the first shows nothing, and every call after two days shows the
                // dialog.
                if (System.currentTimeMillis() >= date_firstLaunch +
                        (2 * 24 * 60 * 60 * 1000)) {
                    showRateDialog(context, null, editor);
                }
            }
            // Commits the count and first date after the dialog is shown, so they are saved
            // whether or not the user answers.
            editor.commit();
        }
    }

    public static void showRateDialog(final Context context, final Intent intent, final SharedPreferences.Editor editor) {
        // The rate button gets its own new editor for the same preferences file.
        final SharedPreferences.Editor edit = context.getSharedPreferences("ocenshick_softa", Context.MODE_PRIVATE).edit();
        final Dialog dialog = new Dialog(context);
        dialog.setTitle(context.getResources().getString(R.string.rate) + " " + appName);
        LinearLayout ll = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.rate_window, null);
        Button b1 = (Button) ll.findViewById(R.id.rate_app);
        b1.setText(context.getResources().getString(R.string.rate) + " " + appName);
        b1.setOnClickListener(new RateButtonListener(context, edit, dialog));
        ((Button) ll.findViewById(R.id.no_rate_app)).setOnClickListener(new DialogIntentListener(dialog, intent, context));
        dialog.setContentView(ll);
        dialog.show();
    }

    /**
     * Writes both flags and commits only when an editor is given, then closes the dialog if it is
     * still open.
     */
    public static void markRated(final Context context, final SharedPreferences.Editor edit, final Dialog dialog) {
        if (edit != null) {
            edit.putBoolean("nedostavat", true);
            edit.putBoolean("ocenil", true);
            edit.commit();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
