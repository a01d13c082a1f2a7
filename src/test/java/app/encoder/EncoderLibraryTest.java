package app.encoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Build;
import app.encoder.codec.EncoderLibrary;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EncoderLibraryTest {

    private static void abi(String abi) {
        // Replaces Build.SUPPORTED_ABIS with a single entry by reflection.
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{abi});
    }

    @Test
    public void arm64ForcesLameOtherAbisChooseByMethod() {
        // On arm64-v8a, method 1 still gives libmp3lame. On x86_64, method 0 gives libmp3lame and
        // method 1 gives libshine.
        abi("arm64-v8a");
        assertEquals("libmp3lame", EncoderLibrary.selectLibrary(1));
        abi("x86_64");
        assertEquals("libmp3lame", EncoderLibrary.selectLibrary(0));
        assertEquals("libshine", EncoderLibrary.selectLibrary(1));
        abi("mips");
        // An ABI outside the detector's list gives null.
        assertNull(new AbiDetector().detectAbi());
    }
}
