/*
 * Builds a popup over the main screen from one of two layouts, with optional button labels, an
 * optional bold-italic title and an optional HTML message. It also sets up four animations that
 * ShowDialogTask and dismiss share: scale in and out for the dialog, fade in and out for the
 * overlay. When the hide animation reaches its end, pendingAction runs once on the UI thread.
 * Subclasses supply the body by overriding buildContent, which the constructor calls last, and may
 * extend dismiss.
 */
package app.dialog;

import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.belorusskyi.gambit.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zendarix.payalnik.MainActivity;
import com.zendarix.payalnik.MyApp;

/**
 * This is the base popup inside main_frame. The constructor builds the views and calls buildContent, and
 * any exception from buildContent only sets failed. ShowDialogTask attaches the views to the screen;
 * dismiss removes them.
 */
public class PendingCallback {
    public MainActivity activity;
    public ConstraintLayout rootLayout;
    /**
     * This is null unless buttonIds was given; otherwise it holds exactly two buttons, left then
     * right.
     */
    public Button[] buttons;
    public DisplayMetrics metrics;
    public LinearLayout overlay;
    public View closeButton;
    public View dialogView;
    public RelativeLayout dataHolder;
    public Animation showAnimation;
    public Animation hideAnimation;
    public Animation fadeInAnimation;
    public Animation fadeOutAnimation;
    /**
     * When set, this runs after hideAnimation ends and is then cleared, so each assignment runs at
     * most once.
     */
    public Runnable pendingAction = null;
    /**
     * The layout selector passed as id: -2 chooses the dynamic-size layout and any other value the
     * fixed-size one.
     */
    public int dialogType;
    public boolean failed = false;

    public void buildContent(MainActivity activity) {
        // The base dialog has no body of its own; subclasses build it.
        throw null;
    }

    public PendingCallback(MainActivity activity, int[] buttonIds, final String title, final String message, int id) {
        MyApp.Companion.getContext();
        this.activity = activity;
        this.dialogType = id;
        this.metrics = this.activity.getResources().getDisplayMetrics();
        this.rootLayout = (ConstraintLayout) activity.findViewById(R.id.main_frame);
        this.overlay = new LinearLayout(activity);
        this.overlay.setClickable(true);
        // The view is inflated with rootLayout only to supply its layout params and is not
        // attached; ShowDialogTask adds it later.
        this.dialogView = LayoutInflater.from(activity).inflate(activity.getResources().getLayout(id == -2 ? R.layout.invenio_dialog_dynamic_size : R.layout.invenio_dialog_fixed_size), this.rootLayout, false);
        this.dialogView.setId(98345681);
        this.dataHolder = (RelativeLayout) this.dialogView.findViewById(R.id.dialog_data_view_holder);
        // Pivot type 1 is Animation.RELATIVE_TO_SELF, so with 0.5 on each axis the dialog grows
        // from its own centre over 400 ms; hideAnimation shrinks it the same way.
        this.showAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, 1, 0.5f, 1, 0.5f);
        this.showAnimation.setDuration(400);
        this.fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        this.fadeInAnimation.setDuration(600);
        this.hideAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, 1, 0.5f, 1, 0.5f);
        this.hideAnimation.setDuration(400);
        this.hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                if (PendingCallback.this.pendingAction != null) {
                    PendingCallback.this.activity.runOnUiThread(PendingCallback.this.pendingAction);
                    PendingCallback.this.pendingAction = null;
                }
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        this.fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        this.fadeOutAnimation.setDuration(600);
        String tag = getClass().getSimpleName();
        // Layouts without a close_dialog view simply get no close handler.
        this.closeButton = this.dialogView.findViewById(R.id.close_dialog);
        View view = this.closeButton;
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    PendingCallback.this.dismiss();
                }
            });
        }
        // When non-null, buttonIds must hold at least two string ids; only the first two are read,
        // and the buttons bar is made visible.
        if (buttonIds != null) {
            this.buttons = new Button[2];
            this.buttons[0] = (Button) this.dialogView.findViewById(R.id.left_dialog_button);
            this.buttons[1] = (Button) this.dialogView.findViewById(R.id.right_dialog_button);
            ((RelativeLayout) this.dialogView.findViewById(R.id.videobuttonslayout)).setVisibility(View.VISIBLE);
            int index = 0;
            while (true) {
                Button[] buttonArr = this.buttons;
                if (index >= buttonArr.length) {
                    break;
                }
                buttonArr[index].setText(MyApp.Companion.getContext().getString(buttonIds[index]));
                index++;
            }
        }
        if (title != null) {
            TextView textView = (TextView) this.dialogView.findViewById(R.id.dialog_title_text);
            // Style 3 is Typeface.BOLD_ITALIC. Unit 0 is pixels, so a 42 px title becomes 46 px.
            textView.setTypeface(null, 3);
            textView.setTextSize(0, textView.getTextSize() + 4.0f);
            textView.setText(title);
            textView.setVisibility(View.VISIBLE);
        } else if (this.dialogView != null) {
            RelativeLayout relativeLayout = (RelativeLayout) this.dialogView.findViewById(R.id.dialog_title);
            if (relativeLayout != null) {
                // The title bar takes no space when there is no title.
                relativeLayout.setVisibility(View.GONE);
            }
        }
        if (message != null) {
            Spanned fromHtml = Html.fromHtml(message);
            TextView textView2 = new TextView(this.activity);
            // LinkMovementMethod makes links in the HTML message clickable.
            textView2.setMovementMethod(LinkMovementMethod.getInstance());
            textView2.setText(fromHtml);
            // Unit 2 is scaled pixels, so the message is shown at 14 sp.
            textView2.setTextSize(2, 14.0f);
            // Long messages get wrapped in a scroll view.
            ScrollView scrollView = null;
            // The limit counts raw HTML characters, tags included, so a 401-character source
            // scrolls even if little text is visible.
            if (message.length() > 400) {
                scrollView = new ScrollView(this.activity);
                // ScrollView is a FrameLayout, so the text needs FrameLayout params: -1 is
                // MATCH_PARENT, -2 WRAP_CONTENT and gravity 1 is horizontal centring.
                textView2.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
                textView2.setGravity(1);
                scrollView.addView(textView2);
            }
            if (scrollView == null) {
                textView2.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
                textView2.setGravity(1);
                this.dataHolder.addView(textView2);
            } else {
                this.dataHolder.addView(scrollView);
            }
            this.dataHolder.setVisibility(View.VISIBLE);
        }
        // buildContent runs before any subclass constructor body. The base buildContent throws, so a plain
        // PendingCallback always ends with failed set to true.
        try {
            buildContent(this.activity);
        } catch (Exception e) {
            this.failed = true;
        }
    }

    public void dismiss() {
        boolean fadeOverlay;
        this.activity.setAdsState(false, null);
        // Ads are turned off and the hide animation is started before the views are taken out of
        // the root layout.
        this.dialogView.startAnimation(this.hideAnimation);
        // The overlay fades out only when the device's total memory exceeds this threshold.
        if (this.activity.getTotalMemory() > 840000000L) {
            fadeOverlay = true;
        } else {
            fadeOverlay = false;
        }
        if (fadeOverlay) {
            this.overlay.startAnimation(this.fadeOutAnimation);
        }
        // Both views are detached at once, without waiting for the hide animation to end.
        this.rootLayout.removeView(this.dialogView);
        this.rootLayout.removeView(this.overlay);
        // If the root layout holds the search button, it is shown again.
        FloatingActionButton floatingActionButton = (FloatingActionButton) this.rootLayout.findViewById(R.id.fab_search);
        if (floatingActionButton != null) {
            floatingActionButton.show();
        }
    }
}
