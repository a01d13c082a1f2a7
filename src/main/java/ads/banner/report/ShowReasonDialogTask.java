/*
 * Shows the dialog in which the user picks a report reason from inflated radio buttons. OK passes
 * the group to ReasonConfirmListener, which reads the choice and sends the report, while cancel
 * only dismisses the dialog.
 */
package ads.banner.report;

import sdk.ads.core.BackgroundTask;
import sdk.ads.core.ResLayouts;
import sdk.ads.core.ResStrings;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RadioGroup;

public class ShowReasonDialogTask extends BackgroundTask {

    public final ReportableBannerView reportView;
    public final Context context;

    public ShowReasonDialogTask(ReportableBannerView reportView, Context context) {
        this.reportView = reportView;
        this.context = context;
    }

    @Override
    public Object doInBackground() throws Exception {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(ResStrings.report_ad_title_reason);

        // Inflated with no parent, so the layout's root must itself be the RadioGroup or the cast
        // throws.
        final RadioGroup reasonGroup = (RadioGroup) LayoutInflater.from(context).inflate(ResLayouts.report_ad_radios, null);
        builder.setView(reasonGroup);
        // The listener keeps this task for its banner and context, and the group so it can read
        // the checked button when OK is pressed.
        builder.setPositiveButton(android.R.string.ok, new ReasonConfirmListener(this, reasonGroup));
        builder.setNegativeButton(android.R.string.cancel, null);

        builder.show();
        return null;
    }
}
