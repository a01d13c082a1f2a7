package player.app.core.ui.convert;

import app.encoder.ConversionCallback;

/**
 * The conversion screen's task and the callback through which a conversion reports its progress.
 */
public final class ConvertScreen {

    public static final class ConvertTask {

        /**
         * Adds reports of a progress number and a message to what a ConversionCallback already
         * receives.
         */
        public interface ProgressCallback extends ConversionCallback {
            void onProgress(int progress, String message);
        }
    }
}
