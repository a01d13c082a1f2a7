/*
 * Defines the listener that receives a track together with an integer status, plus one shared
 * holder of fixed negative status codes. Each event-named getter in the holder returns the value
 * of a numbered getter, so changing a numbered value also changes its named alias.
 */
package app.playback.events;

import app.model.Track;

public interface PlaybackCallback {

    /**
     * Both constants refer to the same singleton, so code can use either name. Fields declared in
     * an interface are implicitly public, static and final.
     */
    StatusCodes Companion = StatusCodes.INSTANCE;
    StatusCodes statusCodes = StatusCodes.INSTANCE;

    void onTrackEvent(Track item, int status);

    // Fixed negative status code values
    final class StatusCodes {
        /**
         * The class has no state, so this one instance is enough and every getter returns a
         * constant.
         */
        public static final StatusCodes INSTANCE = new StatusCodes();

        public final int getCodeMinus1() {
            return -1;
        }

        public final int getCodeMinus2() {
            return -2;
        }

        public final int getCodeMinus3() {
            return -3;
        }

        public final int getCodeMinus4() {
            return -4;
        }

        public final int getCodeMinus5() {
            return -5;
        }

        public final int getCodeMinus6() {
            return -6;
        }

        public final int getCodeMinus7() {
            return -7;
        }

        public final int getCodeMinus8() {
            return -8;
        }

        /**
         * This code, -111, sits far from the -1 to -8 run, so it cannot be confused with them.
         */
        public final int getCodeMinus111() {
            return -111;
        }

        // The same codes by the event they stand for (PlayerView reads these names, MainActivity
        // the numbers): -7 (a downloaded file that can't be played any more) has no name.
        public final int getPaused() {
            return getCodeMinus1();
        }

        public final int getStarted() {
            return getCodeMinus2();
        }

        public final int getTrackChanged() {
            return getCodeMinus3();
        }

        public final int getTrackLoaded() {
            return getCodeMinus4();
        }

        public final int getResumed() {
            return getCodeMinus5();
        }

        /**
         * The ignored event shares -6 with getCodeMinus6, and nothing else maps to that value.
         */
        public final int getIgnored() {
            return getCodeMinus6();
        }

        public final int getStopped() {
            return getCodeMinus8();
        }

        public final int getClosed() {
            return getCodeMinus111();
        }
    }
}
