/*
 * Puts a PendingCallback on screen when run. It adds the overlay first and then the dialog view to
 * the root layout, so the dialog sits above the overlay. It then plays the scale-in animation, and
 * the overlay fade-in only when animateFadeIn is set.
 */
package app.dialog;

import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

public class ShowDialogTask implements Runnable {
    public final boolean animateFadeIn;
    public final PendingCallback dialog;
    public final RelativeLayout.LayoutParams overlayParams;
    public final ConstraintLayout.LayoutParams dialogParams;

    public ShowDialogTask(PendingCallback dialog, RelativeLayout.LayoutParams overlayParams, ConstraintLayout.LayoutParams dialogParams, boolean animateFadeIn) {
        this.dialog = dialog;
        this.overlayParams = overlayParams;
        this.dialogParams = dialogParams;
        this.animateFadeIn = animateFadeIn;
    }

    @Override
    public void run() {
        // Both views must have no parent yet; running this twice for one dialog makes addView
        // throw IllegalStateException.
        this.dialog.rootLayout.addView(this.dialog.overlay, this.overlayParams);
        this.dialog.rootLayout.addView(this.dialog.dialogView, this.dialogParams);
        this.dialog.dialogView.startAnimation(this.dialog.showAnimation);
        if (this.animateFadeIn) {
            this.dialog.overlay.startAnimation(this.dialog.fadeInAnimation);
        }
    }
}
