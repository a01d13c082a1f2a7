package testsupport;

import android.view.View;

/** The screen the tests lay views out on, as a phone's would. */
public final class Screen {
    private Screen() {
    }

    /** Measures and lays the view out at 1080 x 1920, so a list binds its rows. */
    public static void layout(View view) {
        // EXACTLY fixes the size whatever the view asks, so the list gets a phone-sized area.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
