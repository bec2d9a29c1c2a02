package io.pelradex.sdk.utils.dialog.internal;

/**
 * The dialog button that was pressed.
 */
public enum DialogAction {
    /**
     * Builder.bind maps the AlertDialog's three buttons to these values.
     */
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
