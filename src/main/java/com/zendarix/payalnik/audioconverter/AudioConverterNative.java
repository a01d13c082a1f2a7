/*
 * Converts one audio file to another format through a native transcoder and reports the outcome as
 * a ConvertResult. Callers chain setters for format, encoder library, output folder, file name and
 * callback, then call convert. convert validates the input, picks a free destination path, calls
 * transcode and parses its reply. Output folder, file name and encoder are instance state, and a
 * successful conversion clears the file name.
 */
package com.zendarix.payalnik.audioconverter;

import app.encoder.AbiDetector;
import app.encoder.ConvertResult;
import app.encoder.ConversionCallback;
import app.encoder.codec.AudioFormat;
import app.encoder.codec.Codec;
import app.encoder.codec.EncoderLibrary;
import player.app.core.ui.common.AppState;
import player.app.core.ui.convert.ConvertScreen;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import com.zendarix.payalnik.MyApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AudioConverterNative {
    public boolean removeOriginalFileAfterConversion = false;
    public String outputFolder;
    public String outputFilename;
    public String LOG_TAG = AudioConverterNative.class.getSimpleName();

    public File audioFile;
    public Context context;
    public ConversionCallback processCallback;
    public Codec encoder;

    static {
        // Runs once when the class is initialised. A missing library fails that initialisation,
        // and transcode cannot be called.
        System.loadLibrary("transcode");
    }

    /**
     * The application context is kept for copy, which opens content URIs through its resolver.
     */
    public AudioConverterNative() {
        context = MyApp.Companion.getAppContext();
        encoder = new EncoderLibrary();
    }

    public void removeOriginalFileAfterConversion(boolean remove) {
        this.removeOriginalFileAfterConversion = remove;
    }

    public AudioConverterNative setFFmpegCallback(ConversionCallback ccb) {
        processCallback = ccb;
        return this;
    }

    public AudioConverterNative setFormat() {
        encoder = new EncoderLibrary();
        return this;
    }

    /**
     * Only the format with ordinal 0 builds a fresh encoder, which drops settings made earlier
     * through setMP3EncoderLib. Any other format leaves the encoder unchanged.
     */
    public AudioConverterNative setFormat(AudioFormat mformat) {
        if (mformat.ordinal() == 0) {
            encoder = new EncoderLibrary();
        }
        return this;
    }

    /**
     * Works only while the encoder has the default format id; it then stores the library name and
     * re-reads the quality. Call it after setFormat, which replaces the encoder.
     */
    public AudioConverterNative setMP3EncoderLib(String lib) {
        if (isMP3EncoderInit()) {
            encoder.libraryName = lib;
            encoder.quality = encoder.getQuality();
        }

        return this;
    }

    private boolean isMP3EncoderInit() {
        return encoder.formatId == EncoderLibrary.DEFAULT_FORMAT_ID;
    }

    public AudioConverterNative setOutputFolder(String path) {
        outputFolder = path;
        return this;
    }

    /**
     * An empty name is ignored and the previous one kept. Otherwise a dot and the format name are
     * appended unless the name already ends with it. The extension comes from the current encoder,
     * so set the format first.
     */
    public AudioConverterNative setOutputFilename(String filename) {
        if (!filename.isEmpty()) {
            if (!filename.endsWith(getExtension())) {
                filename += "." + getExtension();
            }

            outputFilename = filename;
        }

        return this;
    }

    /**
     * Returns null when conversion may proceed; otherwise it returns the reason that convert puts
     * into the result message. Checks run in this order: existence, readability, output folder,
     * file name.
     */
    private String isValidInputData(File file) {
        if (file != null && file.exists()) {
            if (!file.canRead()) {
                return "FILE IS NOT READABLE";
            } else if (outputFolder == null || outputFolder.isEmpty()) {
                return "WRONG OUTPUT FOLDER";
            } else if (outputFilename == null || outputFilename.isEmpty()) {
                return "WRONG OUTPUT FILE";
            } else {
                return null;
            }
        } else {
            return "FILE DOESN'T EXISTS";
        }
    }

    private ConvertResult startConversion() {
        ConvertResult info = new ConvertResult();

        // The folder is joined without a separator, so outputFolder must end with one.
        String outputPath = outputFolder + outputFilename;

        // pick a free "(n)"-prefixed file name when the target is taken
        if (audioFile.getAbsolutePath().equals(outputPath) || new File(outputPath).exists()) {
            // For "(3)song.mp3" the group is "(3)", suffix becomes 4 and the stored name becomes
            // "song.mp3", so the first try is "(4)song.mp3".
            Pattern pattern = Pattern.compile("(^\\(\\d+\\))");
            Matcher matcher = pattern.matcher(outputFilename);

            int suffix = 1;
            if (matcher.find()) {
                try {
                    String str = matcher.group(1);
                    int len_str = str.length();
                    suffix = 1 + Integer.parseInt(str.substring(1, len_str - 1));
                    outputFilename = outputFilename.substring(len_str);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            File test;
            test = new File(outputFolder + "(" + suffix + ")" + outputFilename);
            // Counts up until a free name is found. With no existing counter the first try is
            // "(1)" plus the name.
            while (test.exists()) {
                suffix = 1 + suffix;
                test = new File(outputFolder + "(" + suffix + ")" + outputFilename);
            }
            outputPath = test.getPath();
        }

        final long time = System.currentTimeMillis();
        final long file_size = audioFile.length();

        String logInfo = "abi: " + new AbiDetector().detectAbi() + ", original_path: " + audioFile.getPath()
                + ", destination_path: " + outputPath + ", encoder: " + encoder.getFormatName()
                + ", quality: " + encoder.getQuality() + ", library: " + encoder.libraryName
                + ", filesize: " + file_size;


        if(file_size==10000000) {
            logInfo += "   ?1?1?:" +audioFile.getPath();
        } else if(file_size < 1024) {
            logInfo += "   ?2?2?:" +audioFile.getPath();
            try {

                FileReader fr = new FileReader(audioFile);
                char [] chars = new char[(int) file_size];
                fr.read(chars);
                fr.close();

                logInfo += "\n" + new String(chars);
            } catch (Exception e) { }
        }

        AppState.INSTANCE.onConversionStart();

        // The reply is a status, then "__,__", then a message. A status of zero or more becomes
        // status 1.
        String java_result = transcode(
                audioFile.getPath(),
                encoder.getQuality(),
                encoder.libraryName,
                encoder.getFormatName(),
                outputPath
        );


        try {
            String[] result = java_result.split("__,__");

            // A missing separator makes result[1] throw after the status is set; the catch then
            // returns the info without a message.
            info.status = Integer.parseInt(result[0]) >= 0? 1 : -1;
            info.message = result[1];

            // outputFilename is cleared here, so the next convert fails validation unless
            // setOutputFilename is called again.
            if (info.status > 0) {
                if (removeOriginalFileAfterConversion) {
                    audioFile.delete();
                }
                outputFilename = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }

    /**
     * Stores the file as audioFile before validating it. Any exception is caught and its message
     * becomes the result message.
     */
    public ConvertResult convert(File file) {
        audioFile = file;
        ConvertResult info = new ConvertResult();
        String NotValidReason = isValidInputData(audioFile);
        try {
            if (NotValidReason == null)
                info = startConversion();
            else
                info.message = NotValidReason;
        } catch (Exception e) {
            e.printStackTrace();
            info.message = e.getMessage();
        }

        return info;
    }

    public String getExtension(){
        return encoder.getFormatName();
    }

    public void setProgress(int progress) {
        setProgress(progress, null);
    }

    /**
     * A set callback must be a ConvertScreen.ConvertTask.ProgressCallback because of the cast.
     * Without a callback, progress is dropped.
     */
    public void setProgress(int progress, String message) {
        ConversionCallback callback = processCallback;
        if (callback != null) {
            ((ConvertScreen.ConvertTask.ProgressCallback) callback).onProgress(progress, message);
        }
    }


    //HELPERs
    public int copy(File src, DocumentFile dst, File dstStd) throws IOException {
        // Writes through the content resolver when dst is given, else to dstStd. Returns 1 after a
        // copy, or -1 when there is no output stream. Both streams close in finally blocks.
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out;
            if (dst!=null) {
                out = context.getContentResolver().openOutputStream(dst.getUri());
            }
            else if(dstStd!=null) {
                out = new FileOutputStream(dstStd);
            }
            else {
                out=null;
            }

            if(out!=null) {
                try {
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                }
                finally {
                    out.close();
                }
                return 1;
            }
        }
        finally {
            in.close();
        }

        return -1;
    }
    public native String transcode(String src, int quality, String libName, String fromTo, String fullDstPath);
}
