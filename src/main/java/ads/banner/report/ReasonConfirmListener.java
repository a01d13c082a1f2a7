/*
 * Handles OK in the reason dialog. It reads the label of the chosen radio button, or a "not
 * specified" resource string when none is checked. That reason goes to sendReport together with
 * the context the dialog was built with, which ends the report flow by starting the email intent.
 */
package ads.banner.report;

import sdk.ads.core.BackgroundTask;
import sdk.ads.core.ResStrings;

import android.content.DialogInterface;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class ReasonConfirmListener implements DialogInterface.OnClickListener {

    public final ShowReasonDialogTask dialogTask;
    public final RadioGroup reasonGroup;

    public ReasonConfirmListener(ShowReasonDialogTask dialogTask, RadioGroup reasonGroup) {
        this.dialogTask = dialogTask;
        this.reasonGroup = reasonGroup;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new BackgroundTask() {
            @Override
            public Object doInBackground() throws Exception {
                int checkedRadioButtonId = reasonGroup.getCheckedRadioButtonId();
                String reason;
                // RadioGroup reports -1 when no button is checked.
                if (checkedRadioButtonId != -1) {
                    RadioButton radio = ((RadioButton) reasonGroup.findViewById(checkedRadioButtonId));
                    // The button's visible label is what gets sent as the reason text.
                    reason = radio.getText().toString();
                } else {
                    reason = dialogTask.reportView.getContext().getString(ResStrings.report_ad_reason_not_specified);
                }
                dialogTask.reportView.sendReport(dialogTask.context, reason);
                return null;
            }
        }.execute();
    }
}
