/*
 * Audio format kinds; EncoderLibrary refers only to MP3.
 */
package app.encoder.codec;

public enum AudioFormat {
    MP3, AAC, WMA, WAV, FLAC
}
