/*
 * Handles the yes button of the confirm dialog by opening the reason dialog for the same banner
 * with the same context.
 */
package ads.banner.report;

import android.content.DialogInterface;

public class SendReportClickListener implements DialogInterface.OnClickListener {

    public final ConfirmDialogTask dialogTask;

    public SendReportClickListener(ConfirmDialogTask dialogTask) {
        this.dialogTask = dialogTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ReportableBannerView.showReasonDialogFor(dialogTask.reportView, dialogTask.context);
    }
}
