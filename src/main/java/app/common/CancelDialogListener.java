/*
 * Shared, stateless click handler that cancels the dialog only when its negative button is
 * pressed.
 */
package app.common;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener {

    public static final CancelDialogListener instance = new CancelDialogListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Positive, neutral and any other button codes fall through without effect.
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            dialog.cancel();
        }

    }
}
