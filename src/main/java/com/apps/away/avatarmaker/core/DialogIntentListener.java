/*
 * Click handler that dismisses its dialog if it is still showing and then starts the intent from
 * the stored context when one was given; with a null intent, as checkRateDialog passes, it only
 * closes.
 */
package com.apps.away.avatarmaker.core;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

final class DialogIntentListener implements View.OnClickListener {
    final Dialog dialog;
    final Intent intent;
    final Context context;

    DialogIntentListener(Dialog dialog, Intent intent, Context context) {
        this.dialog = dialog;
        this.intent = intent;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (intent != null) {
            context.startActivity(intent);
        }
    }
}
