package app.text.util;

import android.view.View;

/**
 * Tells whether a touch point, in the view's own coordinates (MotionEvent.getX/getY of a touch
 * delivered to that view), lies within the view's bounds.
 */
public final class ViewHitTester {

    private static final ViewHitTester instance = new ViewHitTester();

    public static ViewHitTester getInstance() {
        return instance;
    }

    public boolean isInside(View view, float x, float y) {
        // Inclusive on every side: a point exactly at the width or the height still counts as
        // inside.
        return x >= 0 && y >= 0 && x <= view.getWidth() && y <= view.getHeight();
    }
}
