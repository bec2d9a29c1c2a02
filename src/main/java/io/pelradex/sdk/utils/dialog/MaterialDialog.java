/*
 * Wraps the AlertDialog that MaterialStyledDialog.Builder creates, so that button callbacks get
 * one handle to close it; the builder fills alertDialog before showing and binds the buttons
 * afterwards.
 */
package io.pelradex.sdk.utils.dialog;

import android.app.AlertDialog;

import androidx.annotation.NonNull;

import io.pelradex.sdk.utils.dialog.internal.DialogAction;

/**
 * A shown SDK dialog; MaterialStyledDialog.Builder creates it.
 */
public class MaterialDialog {

    public interface SingleButtonCallback {
        void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which);
    }

    final AlertDialog alertDialog;

    MaterialDialog(AlertDialog alertDialog) {
        this.alertDialog = alertDialog;
    }

    public void dismiss() {
        alertDialog.dismiss();
    }
}
