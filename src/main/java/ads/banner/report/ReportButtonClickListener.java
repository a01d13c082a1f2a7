/*
 * Opens the confirm dialog when the report button is tapped, preferring an activity context from
 * the banner context, since dialogs need an activity window.
 */
package ads.banner.report;

import sdk.ads.core.activity.ActivityContextProvider;

import android.content.Context;
import android.view.View;

public class ReportButtonClickListener implements View.OnClickListener {

    public final AddReportButtonTask addButtonTask;

    public ReportButtonClickListener(AddReportButtonTask task) {
        this.addButtonTask = task;
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        // Falls back to the button's own context when the banner context provides no activity.
        if (addButtonTask.reportView.bannerContext instanceof ActivityContextProvider) {
            context = ((ActivityContextProvider) addButtonTask.reportView.bannerContext).getActivityContext();
        }
        addButtonTask.reportView.showConfirmDialog(context);
    }
}
