/*
 * Click handler for the rate button: RateDialogHelper.markRated saves the rated flags and closes
 * the dialog, then a view intent opens the market details page for the app's package.
 */
package com.apps.away.avatarmaker.core;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

final class RateButtonListener implements View.OnClickListener {
    final Context context;
    final SharedPreferences.Editor editor;
    final Dialog dialog;

    RateButtonListener(Context context, SharedPreferences.Editor editor, Dialog dialog) {
        this.context = context;
        this.editor = editor;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        RateDialogHelper.markRated(context, editor, dialog);
        // packageName is a static set only by checkRateDialog, so that call must come before this
        // click.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + RateDialogHelper.packageName)));
    }
}
