/*
 * Holds MP3 encoder settings. Construction through Codec leaves libraryName as libmp3lame and
 * quality as 9. getBitrate turns library and quality into a number, and selectLibrary picks lame
 * or shine from the ABI and a method flag.
 */
package app.encoder.codec;

import app.encoder.AbiDetector;

public class EncoderLibrary extends Codec {
    /**
     * Enum hashCode is the inherited identity hash, so this id is stable only within one process.
     */
    public static final int DEFAULT_FORMAT_ID = AudioFormat.MP3.hashCode();
    public final int[] bitrates = new int[]{
            128,
            160,
            256,
            320
    };

    public EncoderLibrary() {
        super(DEFAULT_FORMAT_ID);
        final String[] qualityRanges = {
                "220-260",
                "190-250",
                "170-210",
                "150-195",
                "140-185",
                "120-150",
                "100-130",
                "80-120",
                "70-105",
                "45-85"
        };
    }

    public static String selectLibrary(int method) {
        String abi = new AbiDetector().detectAbi();
        // detectAbi returns its own interned literal, so on arm64-v8a the method flag is ignored;
        // elsewhere 0 gives libmp3lame and any other value libshine.
        boolean isArm64 = abi == "arm64-v8a";
        if (isArm64)
            return "libmp3lame";

        switch (method) {
            case 0:
                return "libmp3lame";
            default:
                return "libshine";
        }

    }

    @Override
    public int getQuality() {
        switch (libraryName) {
            case "libmp3lame":
                return 9;
            case "libshine":
                return 2;
        }
        return 9;
    }

    @Override
    public String getFormatName() {
        return AudioFormat.MP3.name().toLowerCase();
    }


    @Override
    public int getBitrate() {
        switch (libraryName) {
            case "libmp3lame":
                // With quality 9 from getQuality this gives 0; for libshine, quality 2 indexes
                // bitrates to 256.
                return 9 - quality;
            case "libshine":
                return bitrates[quality];
            default:
                return 0;
        }
    }
}
