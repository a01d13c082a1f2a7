package com.zendarix.payalnik.audioconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;
import app.download.notification.DownloadNotifications;
import app.encoder.ConvertResult;
import app.model.Track;
import com.zendarix.payalnik.MainActivity;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import stubs.servers.JamendoRelay;

/** Issue #8: a downloaded non-MP3 file becomes MP3 through AudioConverterNative. */
@RunWith(RobolectricTestRunner.class)
public class ConversionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Counts the calls that reach the native library. */
    private final AtomicInteger nativeCalls = new AtomicInteger();

    @Test
    public void webmDownloadEndsAsMp3AndTheOriginalGoes() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try (JamendoRelay relay = new JamendoRelay();
             ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            Track track = new Track(3, "1002", "Rain Dance", relay.url() + "audio/1002.wav");
            track.setExtension(".webm");
            DownloadNotifications.instance.startDownload(track);
            long end = System.currentTimeMillis() + 10_000;
            while (track.state != 2 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
            File mp3 = new File(music, "Rain Dance.mp3");
            assertEquals(mp3.getPath(), track.localPath);
            assertMp3(mp3);
            assertFalse(new File(music, "Rain Dance.webm").exists());
        }
    }

    @Test
    public void unreadableInputFailsAndKeepsTheOriginal() throws Exception {
        File input = folder.newFile("clip.webm");
        Files.write(input.toPath(), "not audio".getBytes(StandardCharsets.UTF_8));
        ConvertResult result = converter().convert(input);
        assertEquals(-1, result.index);
        assertEquals("unsupported input format", result.label);
        assertEquals(1, nativeCalls.get());
        assertTrue(input.exists());
        assertFalse(new File(folder.getRoot(), "clip.mp3").exists());
    }

    @Test
    public void missingInputIsRefusedBeforeTheLibrary() {
        ConvertResult result = converter().convert(new File(folder.getRoot(), "gone.webm"));
        assertEquals(-1, result.index);
        assertEquals("FILE DOESN'T EXISTS", result.label);
        assertEquals(0, nativeCalls.get());
    }

    private AudioConverterNative converter() {
        AudioConverterNative converter = new AudioConverterNative() {
            @Override
            public String transcode(String src, int quality, String libName, String fromTo, String dst) {
                nativeCalls.incrementAndGet();
                return super.transcode(src, quality, libName, fromTo, dst);
            }
        };
        converter.removeOriginalFileAfterConversion(true);
        converter.setOutputFolder(folder.getRoot().getPath() + File.separator);
        converter.setOutputFilename("clip");
        return converter;
    }

    /** An MPEG audio frame header (11 sync bits, layer III) at the start, after any ID3 tag. */
    private static void assertMp3(File file) throws Exception {
        byte[] data = Files.readAllBytes(file.toPath());
        int at = 0;
        if (data.length > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            at = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
        }
        assertTrue("a frame header", data.length > at + 4 && (data[at] & 0xff) == 0xff
                && (data[at + 1] & 0xe0) == 0xe0 && (data[at + 1] & 0x06) == 0x02);
    }
}
