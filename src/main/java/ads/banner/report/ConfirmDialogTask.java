/*
 * Shows a cancelable yes/no dialog asking the user to confirm reporting the ad. Yes hands over to
 * SendReportClickListener, which opens the reason dialog, while no or cancel only dismisses it.
 */
package ads.banner.report;

import sdk.ads.core.BackgroundTask;
import sdk.ads.core.ResStrings;

import android.app.AlertDialog;
import android.content.Context;

public class ConfirmDialogTask extends BackgroundTask {

    public final ReportableBannerView reportView;
    /**
     * Used to build the dialog and passed on to the reason dialog and the report intent.
     */
    public final Context context;

    public ConfirmDialogTask(ReportableBannerView reportView, Context context) {
        this.reportView = reportView;
        this.context = context;
    }

    @Override
    public Object doInBackground() throws Exception {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setMessage(ResStrings.report_ad_message);
        b.setCancelable(true);
        b.setPositiveButton(ResStrings.yes, new SendReportClickListener(this));
        b.setNegativeButton(ResStrings.no, null);
        b.show();
        return null;
    }
}
