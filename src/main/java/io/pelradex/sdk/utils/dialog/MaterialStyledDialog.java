/*
 * Builds the SDK's dialog in two steps: the Builder's setters only record values, and show() turns
 * them into an AlertDialog whose custom title is a vertical header with the image above the title
 * text. After showing, it replaces each button's click listener with one that runs the caller's
 * callback and then closes the dialog only if autoDismiss is on. The returned MaterialDialog wraps
 * the same AlertDialog, so both the caller and the callbacks can close it later.
 */
package io.pelradex.sdk.utils.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.pelradex.sdk.R;
import io.pelradex.sdk.utils.dialog.internal.DialogAction;

/**
 * An AlertDialog with a header image above the title. Buttons run their callback and, unless
 * autoDismiss(false) was set, then close the dialog.
 */
public class MaterialStyledDialog {

    /**
     * The SDK's dialog header: a drawable named permission_header_custom in the app replaces the
     * default one.
     */
    public static int getDefaultHeader(Context context) {
        // getIdentifier returns 0 when the app has no such drawable, so the app's resource is used
        // only if it exists; with none, the result is R.drawable.permission_header.
        int headerId = context.getResources().getIdentifier("permission_header_custom", "drawable", context.getPackageName());
        return headerId != 0 ? headerId : R.drawable.permission_header;
    }

    public static class Builder {
        private Context context;
        private String title;
        private String description;
        private int headerDrawable;
        /**
         * On by default; with it off, a button only runs its callback and the caller must dismiss
         * the dialog itself.
         */
        private boolean autoDismiss = true;
        /**
         * Off by default, so show() sets the window animation style to 0 unless
         * withDialogAnimation(true) was called.
         */
        private boolean dialogAnimation;
        private String positiveText;
        private String negativeText;
        private String neutralText;
        private MaterialDialog.SingleButtonCallback onPositive;
        private MaterialDialog.SingleButtonCallback onNegative;
        private MaterialDialog.SingleButtonCallback onNeutral;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setHeaderDrawable(int headerDrawable) {
            this.headerDrawable = headerDrawable;
            return this;
        }

        public Builder autoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder withDialogAnimation(boolean dialogAnimation) {
            this.dialogAnimation = dialogAnimation;
            return this;
        }

        public Builder setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder setNeutralText(String neutralText) {
            this.neutralText = neutralText;
            return this;
        }

        public Builder onPositive(MaterialDialog.SingleButtonCallback onPositive) {
            this.onPositive = onPositive;
            return this;
        }

        public Builder onNegative(MaterialDialog.SingleButtonCallback onNegative) {
            this.onNegative = onNegative;
            return this;
        }

        public Builder onNeutral(MaterialDialog.SingleButtonCallback onNeutral) {
            this.onNeutral = onNeutral;
            return this;
        }

        /**
         * Must run on the UI thread.
         */
        public MaterialDialog show() {
            LinearLayout header = new LinearLayout(context);
            header.setOrientation(LinearLayout.VERTICAL);
            ImageView image = new ImageView(context);
            image.setImageResource(headerDrawable);
            image.setAdjustViewBounds(true);
            header.addView(image);
            TextView titleView = new TextView(context);
            titleView.setText(title);
            // The size is in sp but the padding below is in pixels, so the gap around the title
            // does not scale with screen density.
            titleView.setTextSize(20);
            titleView.setPadding(48, 32, 48, 0);
            header.addView(titleView);

            // The buttons get null listeners here because bind attaches the real ones; AlertDialog
            // does not show a button whose text stays null.
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setCustomTitle(header)
                    .setMessage(description)
                    .setPositiveButton(positiveText, null)
                    .setNegativeButton(negativeText, null)
                    .setNeutralButton(neutralText, null)
                    .create();
            // Done before show() so the setting is in place when the dialog first appears.
            if (!dialogAnimation) {
                alertDialog.getWindow().setWindowAnimations(0);
            }
            // Wrapped before show() so that a single MaterialDialog is both returned and handed to
            // every button callback.
            MaterialDialog dialog = new MaterialDialog(alertDialog);
            alertDialog.show();

            // Set after show(), when the buttons exist; these listeners replace the AlertDialog's
            // own, which would always dismiss.
            bind(dialog, AlertDialog.BUTTON_POSITIVE, DialogAction.POSITIVE, onPositive);
            bind(dialog, AlertDialog.BUTTON_NEGATIVE, DialogAction.NEGATIVE, onNegative);
            bind(dialog, AlertDialog.BUTTON_NEUTRAL, DialogAction.NEUTRAL, onNeutral);
            return dialog;
        }

        /**
         * The listener runs the callback first and dismisses afterwards, so the callback still
         * sees an open dialog; a null callback makes the button only dismiss, or do nothing when
         * autoDismiss is off. autoDismiss is read from the builder at click time, so a later
         * autoDismiss call on the same builder also changes dialogs already shown.
         */
        private void bind(final MaterialDialog dialog, int button, final DialogAction which, final MaterialDialog.SingleButtonCallback callback) {
            dialog.alertDialog.getButton(button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onClick(dialog, which);
                    }
                    if (autoDismiss) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
