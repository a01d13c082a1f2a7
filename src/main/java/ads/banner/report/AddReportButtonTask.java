/*
 * Attaches the report button to the banner. A single ImageView is created once per banner and
 * wrapped in a fresh RelativeLayout as a 20 dp square. It gets a click listener that opens the
 * confirm dialog, and the banner is then flagged as having the button attached. CollapseTask runs
 * this once enough swipes have been counted and undoes it by detaching the button and clearing the
 * flag.
 */
package ads.banner.report;

import sdk.ads.core.BackgroundTask;
import sdk.ads.core.ResDrawables;
import sdk.ads.core.banner.util.DensityHelper;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class AddReportButtonTask extends BackgroundTask {

    public final ReportableBannerView reportView;

    public AddReportButtonTask(ReportableBannerView reportView) {
        this.reportView = reportView;
    }

    @Override
    public Object doInBackground() throws Exception {
        Context context = reportView.getContext();
        int scale = DensityHelper.getInstance().dpToPx(20);

        // The button is reused across attach cycles. It has no parent here because CollapseTask
        // detaches it when clearing the attached flag, and addView would throw for a child that
        // already has a parent.
        if (reportView.reportButton == null) {

            reportView.reportButton = new ImageView(context);
            reportView.reportButton.setImageResource(ResDrawables.ic_report_ad_20dp);
        }

        // square button pinned to the bottom right corner
        RelativeLayout layout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(scale, scale);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layout.addView(reportView.reportButton, layoutParams);
        reportView.reportButton.setOnClickListener(new ReportButtonClickListener(this));
        reportView.addView(layout);
        // With the flag set, later swipes count down instead of up.
        ReportableBannerView.setButtonAttachedState(reportView, true);
        return null;
    }
}
