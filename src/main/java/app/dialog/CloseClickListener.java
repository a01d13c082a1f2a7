/*
 * Click listener that dismisses the given dialog; WebPopupDialog uses it for its cancel button.
 */
package app.dialog;

import android.view.View;

public class CloseClickListener implements View.OnClickListener {
    public final PendingCallback dialog;

    public CloseClickListener(PendingCallback dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
