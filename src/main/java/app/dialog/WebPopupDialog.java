/*
 * Shows a popup whose body is a WebView above a bottom bar with a "Got it" label and a checkbox.
 * The inherited constructor calls buildContent first, which builds these views and wires the
 * buttons: left dismisses, right opens linkUrl. Only then does this constructor's body fill in the
 * fields and load content as a URL or as HTML data. On dismiss, a ticked checkbox saves messageId
 * under "UMID" in AppPrefs.
 */
package app.dialog;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.common.AppPrefs;
import app.SecureConstants;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.belorusskyi.gambit.R;
import com.zendarix.payalnik.MainActivity;

public class WebPopupDialog extends PendingCallback {
    /**
     * None of these fields has an initializer, so values that buildContent assigns during super()
     * survive; adding "= null" to webView or dontShowAgain would wipe them afterwards.
     */
    public MainActivity linkActivity;
    public CheckBox dontShowAgain;
    public String linkUrl;
    public String content;
    public WebView webView;
    public int messageId;

    @Override
    public void buildContent(MainActivity activity) {
        View.OnClickListener onClickListener;
        dataHolder.setVisibility(View.VISIBLE);
        this.webView = new WebView(activity);
        RelativeLayout relativeLayout = new RelativeLayout(activity);
        relativeLayout.setPadding(4, 4, 4, 4);
        // Id 7 lets the web view be placed above this bar by RelativeLayout rule 2, ABOVE.
        relativeLayout.setId(7);
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(-1, 60);
        // Rule 12 is ALIGN_PARENT_BOTTOM, so the 60-pixel bar is pinned to the bottom of the data
        // holder.
        layoutParams3.addRule(12);
        layoutParams3.rightMargin = 10;
        layoutParams3.topMargin = 10;
        this.dataHolder.addView(relativeLayout, layoutParams3);
        LinearLayout linearLayout = new LinearLayout(activity);
        // 0xFF000000 is opaque black; with height 1 this draws a one-pixel divider along the bar's
        // bottom.
        linearLayout.setBackgroundColor(-16777216);
        RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(-1, 1);
        layoutParams4.addRule(12);
        layoutParams4.topMargin = 5;
        relativeLayout.addView(linearLayout, layoutParams4);
        TextView textView = new TextView(activity);
        textView.setTextColor(-16777216);
        textView.setText("Got it");
        textView.setTypeface(null, 3);
        RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(-2, -2);
        // Rule 9 is ALIGN_PARENT_LEFT and rule 15 CENTER_VERTICAL; the checkbox below uses rule
        // 11, ALIGN_PARENT_RIGHT.
        layoutParams5.addRule(9);
        layoutParams5.addRule(15);
        layoutParams5.leftMargin = 20;
        layoutParams5.bottomMargin = 1;
        relativeLayout.addView(textView, layoutParams5);
        this.dontShowAgain = new AppCompatCheckBox(activity, null);
        RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams(-2, -2);
        layoutParams6.addRule(11);
        layoutParams6.rightMargin = 40;
        layoutParams6.bottomMargin = 1;
        relativeLayout.addView(this.dontShowAgain, layoutParams6);
        RelativeLayout.LayoutParams layoutParams7 = new RelativeLayout.LayoutParams(-2, -2);
        // Rule 10 is ALIGN_PARENT_TOP, so the web view fills the space from the top down to the
        // bar.
        layoutParams7.addRule(10);
        layoutParams7.addRule(2, 7);
        this.dataHolder.addView(this.webView, layoutParams7);
        // The link is checked on click, since it is only set after this method runs.
        onClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                if (WebPopupDialog.this.linkUrl != null) {
                    try {
                        // If starting the view activity throws, for example when no app handles
                        // the link, a toast is shown; either way the dialog is dismissed.
                        Intent intent = new Intent("android.intent.action.VIEW").setData(Uri.parse(WebPopupDialog.this.linkUrl));
                        WebPopupDialog.this.linkActivity.startActivity(intent);
                        WebPopupDialog.this.dismiss();
                    } catch (Exception e) {
                        Toast.makeText(WebPopupDialog.this.linkActivity, "Activity not available", Toast.LENGTH_SHORT).show();
                        WebPopupDialog.this.dismiss();
                    }
                } else {
                    WebPopupDialog.this.dismiss();
                }
            }
        };
        // This constructor always passes two button ids, so buttons exists: left is cancel, right
        // opens the link.
        if (this.buttons != null) {
            this.buttons[0].setOnClickListener(new CloseClickListener(this));
            this.buttons[1].setOnClickListener(onClickListener);
        }
    }

    public WebPopupDialog(MainActivity activity, String linkUrl, String content, int messageId, int type, boolean hideDontShowAgain) {
        // Type 1 and 3 pass through, type 4 becomes -2 for the dynamic-size layout, and any other
        // type becomes 2.
        super(activity, new int[]{R.string.button_cancel, R.string.button_ok}, null, null, type == 1 ? 1 : type == 3 ? 3 : type == 4 ? -2 : 2);
        // If buildContent failed or content is null, nothing below runs, and messageId, linkActivity and
        // linkUrl keep their defaults.
        if (!this.failed) {
            WebView webView = this.webView;
            if (!(webView == null || content == null)) {
                this.messageId = messageId;
                this.linkActivity = activity;
                this.content = content;
                this.linkUrl = linkUrl;

                String loadedContent = this.content;
                String urlPrefix = SecureConstants.shared.get().HTTP;
                // Content starting with the HTTP prefix loads as a URL. Anything else is
                // rendered as data, with htmlContentType as the MIME type.
                if (loadedContent.startsWith(urlPrefix)) {
                    webView.loadUrl(this.content);
                }
                else {
                    webView.loadDataWithBaseURL(null, this.content, SecureConstants.shared.get().htmlContentType, SecureConstants.shared.get().encoding, null);
                }
                // Colour 0 is fully transparent, so the dialog background shows behind the page.
                webView.setBackgroundColor(0);
                // This hides the checkbox's parent, the whole bottom bar, so the label and divider
                // go with it.
                if (hideDontShowAgain) {
                    CheckBox checkBox = this.dontShowAgain;
                    if (checkBox != null) {
                        ViewParent parent = checkBox.getParent();
                        if (!(parent == null || !(parent instanceof ViewGroup))) {
                            ((ViewGroup) parent).setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void dismiss() {
        // This requires buildContent to have created dontShowAgain.
        if (this.dontShowAgain.isChecked()) {
            // Prefs are reloaded before writing. If the constructor skipped its field setup, the
            // stored messageId is 0.
            AppPrefs.instance.reload();
            AppPrefs.prefs.edit().putInt("UMID", this.messageId).apply();
        }
        super.dismiss();
    }
}
