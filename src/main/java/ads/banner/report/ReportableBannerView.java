/*
 * WebView that shows an ad and carries a report flow reached by swiping. BannerTouchListener
 * counts alternating horizontal swipes; CollapseTask attaches the report button after ten and
 * detaches it once swipes bring the count back to zero. A tap on the button runs
 * ConfirmDialogTask, then ShowReasonDialogTask, and finally sendReport, which emails ad details
 * and a screenshot. The view also sends click tracking at most once and forwards real visibility
 * changes to a BannerVisibilityAdapter state. Shared state lives in public fields that the task
 * classes read and write directly.
 */
package ads.banner.report;

import app.util.TextUtils2;
import sdk.ads.core.AdData;
import sdk.ads.core.BackgroundTask;
import sdk.ads.core.BannerContext;
import sdk.ads.core.banner.AdResponse;
import sdk.ads.core.banner.visibility.BannerVisibilityAdapter;
import sdk.ads.core.banner.visibility.BannerVisibilityState;
import sdk.ads.core.banner.net.tracking.ClickUrlTask;
import sdk.ads.core.format.AdFormat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class ReportableBannerView extends WebView {


    /**
     * Supplies ad settings, the animator handler, the current package and banner state; an
     * instance that also implements ActivityContextProvider gives the dialogs an activity context.
     */
    public BannerContext bannerContext;
    /**
     * Cast to AdResponse wherever tracking URLs, session id, markup or click and redirect URLs are
     * read, so it must be an AdResponse.
     */
    public AdData adData;

    /**
     * Created lazily by AddReportButtonTask and kept for reuse after being detached.
     */
    public ImageView reportButton;
    /**
     * True while the report button is in the view tree; decides whether swipes count up or down.
     */
    public boolean buttonAttached = false;
    /**
     * Set by ExpandClickTask on the first handled click; tracking URLs are fired only while it is
     * false.
     */
    public boolean userClicked = false;
    /**
     * Set by the first sendClickTracking call that has ad data, so later calls return early.
     */
    public boolean reportSend;
    /**
     * Last visibility seen by onVisibilityChanged, used to drop repeated notifications; starts
     * false.
     */
    public boolean visible;

    public VisibilityListener visibilityListener;

    public ReportableBannerView(Context context, AdData adData, BannerContext bannerContext) {
        super(context);
        this.bannerContext = bannerContext;
        this.adData = adData;
        // buttonAttached is still false at this point
        if (buttonAttached) {
            new AddReportButtonTask(this).execute();
        }
        // The listener keeps the swipe count in its own fields, so each banner view has its own
        // count.
        setOnTouchListener(new BannerTouchListener(this, context, bannerContext, adData));
    }

    public final void showReportButton() {
        // On KITKAT and older, the animator message is posted 500 ms later through the view's own
        // queue; newer versions send it at once.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendBannerAnimatorMessage();
                }
            }, 500);
        } else {
            sendBannerAnimatorMessage();
        }

    }

    public boolean isUserClicked() {
        return userClicked;
    }

    public final void sendBannerAnimatorMessage() {
        Message msg = bannerContext.getBannerAnimatorHandler().obtainMessage(101);
        bannerContext.getBannerAnimatorHandler().sendMessage(msg);
    }

    public Uri getScreenShotUri() {
        return (Uri) new BackgroundTask() {
            @Override
            public Object doInBackground() throws Exception {
                // The bitmap covers the full content height at the current zoom, not only the
                // visible area: content height 300 at scale 2.0 gives a 600-pixel-tall bitmap.
                // createBitmap throws if the width or that height is 0.
                float webviewScale = getScale();
                int offscreenHeight = (int) (getContentHeight() * webviewScale);
                Bitmap bitmap = Bitmap.createBitmap(getWidth(), offscreenHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                ReportableBannerView.this.draw(canvas);

                // Saved to the shared media store under a title ending in the current time in
                // milliseconds; insertImage returns null on failure, which yields a null Uri.
                String insertImage = MediaStore.Images.Media.insertImage(ReportableBannerView.this.getContext().getContentResolver(), bitmap, TextUtils2.prefix("sBitmapDrawableBitmapDrawablecreenshot").append(System.currentTimeMillis()).toString(), null);
                return insertImage != null ? Uri.parse(insertImage) : null;
            }
        }.execute();
    }



    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        boolean newVisible = visibility == View.VISIBLE;
        // VISIBLE counts as visible and both INVISIBLE and GONE as not, so a switch between those
        // two is ignored.
        if (newVisible == visible) {
            return;
        }
        visible = newVisible;
        if (visibilityListener != null) {
            // The listener must be a BannerVisibilityAdapter or the cast throws; its state is told
            // only when its own flag differs, which avoids duplicate callbacks.
            BannerVisibilityState state = ((BannerVisibilityAdapter) visibilityListener).state;
            if (state.bannerVisible != visible) {
                state.onVisibilityChanged(visible);
            }
        }
    }

    public void setButtonAttached(boolean buttonAttached) {
        this.buttonAttached = buttonAttached;
    }

    public void setOnVisibilityChangedListener(VisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    public void setUserClicked(boolean userClicked) {
        this.userClicked = userClicked;
    }

    public static void showReasonDialogFor(ReportableBannerView bannerView, Context context) {
        bannerView.showReasonDialog(context);
    }

    public static void runBannerAnimator(ReportableBannerView bannerView) {
        bannerView.sendBannerAnimatorMessage();
    }

    /**
     * Returns the value just assigned; AddReportButtonTask and CollapseTask use it to flip the
     * flag.
     */
    public static boolean setButtonAttachedState(ReportableBannerView bannerView, boolean b) {
        return bannerView.buttonAttached = b;
    }

    public final void addReportButton() {

        new AddReportButtonTask(this).execute();

    }


    public final void showReasonDialog(Context context) {
        new ShowReasonDialogTask(this, context).execute();
    }


    public void showConfirmDialog(Context context) {
        new ConfirmDialogTask(this, context).execute();
    }

    public void sendReport(final Context context, final String reason) {
        new BackgroundTask() {
            @Override
            public Object doInBackground() throws Exception {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // The context may not be an activity, and starting an activity from a non-activity
                // context requires FLAG_ACTIVITY_NEW_TASK.
                emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"adquality@reports.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Ad Report");

                // Only the time of day is formatted, in GMT, so the report carries no date.
                DateFormat format = DateFormat.getTimeInstance();
                format.setTimeZone(TimeZone.getTimeZone("gmt"));
                String myDate = format.format(new Date());

                // The body lists the publisher, ad space and session ids and the time, then the
                // message template with @REASON replaced by the chosen reason.
                String extraText = TextUtils2.prefix("Publisher Id : ").append(bannerContext.getAdSettings().publisherId)
                        .append("\nAdSpace Id : ").append(bannerContext.getAdSettings().adSpaceId)
                        .append("\nSession Id : ").append(((AdResponse) adData).sessionId)
                        .append("\nTime : ").append(myDate).append("\n")
                        .append(("I'm reporting this ad for the following reason: @REASON. Thanks for taking care. " +
                                "\nPlease find all info below : \n").replace("@REASON",reason)).toString();

                // ordinal 2 is the rich media ad type
                if (((AdResponse) adData).adType.ordinal() != 2) {
                    extraText = TextUtils2.appendWithLabel(extraText, "Text Ad Click Url : ").append(((AdResponse) adData).clickUrl).toString();
                } else {
                    extraText = TextUtils2.appendWithLabel(extraText, "Rich Media Tag : ").append(((AdResponse) adData).markup).toString();
                }

                emailIntent.putExtra(Intent.EXTRA_TEXT, extraText);

                // The screenshot Uri is taken at send time and is null when saving the image
                // failed.
                emailIntent.putExtra(Intent.EXTRA_STREAM, getScreenShotUri());
                emailIntent.setType("plain/text");

                context.startActivity(emailIntent);
                return null;
            }
        }.execute();

    }


    public void sendClickTracking(AdFormat adFormat, String redirUrl) {
        Handler handler = null;

        try {
            // A null adData returns before the flag is set, so a later call can still send once
            // data exists.
            if (adData == null || reportSend) {
                return;
            }
            // The flag is set before anything is built, so an exception below is swallowed and
            // still blocks later calls.
            reportSend = true;

            final List<String> redirectUrls = new ArrayList<String>();

            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("adspace", String.valueOf(bannerContext.getAdSettings().adSpaceId));
            params.put("publisher", String.valueOf(bannerContext.getAdSettings().publisherId));
            params.put("sdk", "sdkandroid_9-1-7");
            // Null response fields are sent as empty strings.
            params.put("admarkup", ((AdResponse) adData).markup != null ? ((AdResponse) adData).markup : "");

            // A non-null redirUrl overrides the response's redirect URL, and the chosen value is
            // also the only entry in redirectUrls.
            if (redirUrl != null) {
                params.put("redirecturl", redirUrl);
            } else {
                params.put("redirecturl", ((AdResponse) adData).redirectUrl != null ? ((AdResponse) adData).redirectUrl : "");
            }
            params.put("clickurl", ((AdResponse) adData).clickUrl != null ? ((AdResponse) adData).clickUrl : "");
            params.put("type", adFormat.toString());

            redirectUrls.add(params.get("redirecturl"));
            params.put("sci", ((AdResponse) adData).sci != null ? ((AdResponse) adData).sci : "");

            // ClickUrlTask is created and executed on the main thread through a main-looper
            // handler, whatever thread calls this method.
            handler = new Handler(Looper.getMainLooper());

            handler.post(new Runnable() {
                @Override
                public void run() {
                    ClickUrlTask clickUrlTask = new ClickUrlTask(((AdResponse) adData).sessionId);
                    clickUrlTask.redirectUrls = redirectUrls;
                    clickUrlTask.execute(params);
                }
            });

        } catch (Exception e) {

        }
    }

    /**
     * Empty marker type; onVisibilityChanged casts the stored listener to BannerVisibilityAdapter.
     */
    public interface VisibilityListener {

    }

    /**
     * Base listener that owns the GestureDetector; its gesture callbacks cast the outer instance
     * to BannerTouchListener, so that subclass is the one they work with.
     */
    public static abstract class SwipeTouchListener implements View.OnTouchListener {

        public GestureDetector gestureDetector;

        public SwipeTouchListener(Context ctx) {
            gestureDetector = new GestureDetector(ctx, new SwipeGestureListener());
        }

        public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

            /**
             * In pixels, compared with the scroll distance of a single callback.
             */
            private static final int SWIPE_MIN_DISTANCE = 50;
            /**
             * Becomes 1 after a counted leftward step and -1 after a rightward one, and starts at
             * 0; it is never reset, so it carries across gestures.
             */
            public int ScrollDirection = 0;

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                try {
                    // both swipe directions change the count the same way
                    if (distanceX > SWIPE_MIN_DISTANCE && ScrollDirection <= 0) {
                        // The cast fails for any other subclass; the catch below turns that into a
                        // false return without counting.
                        BannerTouchListener listener = (BannerTouchListener) SwipeTouchListener.this;
                        if (listener.reportView.buttonAttached) {
                            listener.swipeCount--;
                        } else {
                            listener.swipeCount++;
                        }
                        listener.scheduleCollapse();
                        ScrollDirection = 1;
                    } else if (distanceX < -SWIPE_MIN_DISTANCE && ScrollDirection >= 0) {
                        BannerTouchListener listener = (BannerTouchListener) SwipeTouchListener.this;
                        if (listener.reportView.buttonAttached) {
                            listener.swipeCount--;
                        } else {
                            listener.swipeCount++;
                        }
                        listener.scheduleCollapse();
                        ScrollDirection = -1;
                    }
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        }


    }
}
