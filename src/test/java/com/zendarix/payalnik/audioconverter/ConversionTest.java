package com.zendarix.payalnik.audioconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.encoder.ConvertResult;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AudioConverterNative's failures (the conversion itself: YouTubeTest's download). */
@RunWith(RobolectricTestRunner.class)
public class ConversionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Counts the calls that reach the native library. */
    private final AtomicInteger nativeCalls = new AtomicInteger();

    @Test
    public void unreadableInputFailsAndKeepsTheOriginal() throws Exception {
        File input = folder.newFile("clip.webm");
        // Text content that the library must reject as audio.
        Files.write(input.toPath(), "not audio".getBytes(StandardCharsets.UTF_8));
        ConvertResult result = converter().convert(input);
        assertEquals(-1, result.status);
        assertEquals("unsupported input format", result.message);
        // Exactly one call: the library was reached and reported the failure.
        assertEquals(1, nativeCalls.get());
        // The original is kept on failure even though removal after conversion is switched on.
        assertTrue(input.exists());
        // No partial output is left where the converter writes clip.mp3.
        assertFalse(new File(folder.getRoot(), "clip.mp3").exists());
    }

    @Test
    public void missingInputIsRefusedBeforeTheLibrary() {
        ConvertResult result = converter().convert(new File(folder.getRoot(), "gone.webm"));
        assertEquals(-1, result.status);
        assertEquals("FILE DOESN'T EXISTS", result.message);
        // A missing file is refused without any native call.
        assertEquals(0, nativeCalls.get());
    }

    private AudioConverterNative converter() {
        // Counts each transcode call, then lets the real conversion run.
        AudioConverterNative converter = new AudioConverterNative() {
            @Override
            public String transcode(String src, int quality, String libName, String fromTo, String dst) {
                nativeCalls.incrementAndGet();
                return super.transcode(src, quality, libName, fromTo, dst);
            }
        };
        converter.removeOriginalFileAfterConversion(true);
        // With this folder and name, the output would be clip.mp3 in the temp folder's root.
        converter.setOutputFolder(folder.getRoot().getPath() + File.separator);
        converter.setOutputFilename("clip");
        return converter;
    }
}
