/*
 * Base for audio encoders. The constructor sets libraryName to libmp3lame before calling the
 * subclass's getQuality, so the quality is derived from that library.
 */
package app.encoder.codec;

public abstract class Codec {
    public String libraryName;
    public int formatId;
    public int quality;

    public Codec(int formatId) {
        String tag = getClass().getSimpleName();
        this.formatId = formatId;
        // Only the MP3 encoder is expected to extend this class.
        EncoderLibrary encoder = (EncoderLibrary) this;
        libraryName = "libmp3lame";
        quality = getQuality();
    }

    public abstract int getQuality();

    public abstract String getFormatName();

    public abstract int getBitrate();
}
