/*
 * Stand-in for the app's native "transcode" library (libtranscode.so, JNI for
 * com.zendarix.payalnik.audioconverter.AudioConverterNative.transcode), which is not in the
 * sources. It does the real work for one input kind: PCM WAV (8/16-bit, mono or stereo) is
 * encoded to MP3 with Debian's libmp3lame at the VBR quality it is given. Any other input
 * answers a negative code. The answer is "code__,__message", as the Java side parses it.
 */
#include <jni.h>
#include <lame/lame.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static int read_u32(FILE *f, unsigned *v) {
    unsigned char b[4];
    if (fread(b, 1, 4, f) != 4) return 0;
    *v = b[0] | (b[1] << 8) | (b[2] << 16) | ((unsigned) b[3] << 24);
    return 1;
}

/* Finds the "fmt " and "data" chunks; returns 0 unless the file is PCM WAV. */
static int open_wav(FILE *f, int *channels, int *rate, int *bits, unsigned *data_size) {
    char id[4];
    unsigned size;
    if (fread(id, 1, 4, f) != 4 || memcmp(id, "RIFF", 4) != 0) return 0;
    if (!read_u32(f, &size) || fread(id, 1, 4, f) != 4 || memcmp(id, "WAVE", 4) != 0) return 0;
    int have_fmt = 0;
    while (fread(id, 1, 4, f) == 4 && read_u32(f, &size)) {
        if (memcmp(id, "fmt ", 4) == 0) {
            unsigned char fmt[16];
            if (size < 16 || fread(fmt, 1, 16, f) != 16) return 0;
            if ((fmt[0] | (fmt[1] << 8)) != 1) return 0; /* PCM only */
            *channels = fmt[2] | (fmt[3] << 8);
            *rate = fmt[4] | (fmt[5] << 8) | (fmt[6] << 16) | (fmt[7] << 24);
            *bits = fmt[14] | (fmt[15] << 8);
            fseek(f, (long) (size - 16 + (size & 1)), SEEK_CUR);
            have_fmt = 1;
        } else if (memcmp(id, "data", 4) == 0) {
            *data_size = size;
            return have_fmt && (*channels == 1 || *channels == 2) && (*bits == 8 || *bits == 16);
        } else {
            fseek(f, (long) (size + (size & 1)), SEEK_CUR);
        }
    }
    return 0;
}

static jstring answer(JNIEnv *env, int code, const char *message) {
    char buf[512];
    snprintf(buf, sizeof buf, "%d__,__%s", code, message);
    return (*env)->NewStringUTF(env, buf);
}

static jstring encode(JNIEnv *env, const char *src, int quality, const char *dst) {
    FILE *in = fopen(src, "rb");
    if (!in) return answer(env, -1, "cannot open input");
    int channels = 0, rate = 0, bits = 0;
    unsigned data_size = 0;
    if (!open_wav(in, &channels, &rate, &bits, &data_size)) {
        fclose(in);
        return answer(env, -2, "unsupported input format");
    }
    FILE *out = fopen(dst, "wb");
    if (!out) {
        fclose(in);
        return answer(env, -3, "cannot open output");
    }
    lame_global_flags *lame = lame_init();
    lame_set_num_channels(lame, channels);
    lame_set_in_samplerate(lame, rate);
    lame_set_VBR(lame, vbr_default);
    lame_set_VBR_quality(lame, (float) (quality < 0 ? 0 : quality > 9 ? 9 : quality));
    if (lame_init_params(lame) < 0) {
        lame_close(lame);
        fclose(in);
        fclose(out);
        remove(dst);
        return answer(env, -4, "encoder rejected the input parameters");
    }
    enum { FRAMES = 4096 };
    short pcm[FRAMES * 2];
    unsigned char raw[FRAMES * 2 * 2];
    unsigned char mp3[FRAMES * 2 * 5 / 4 + 7200];
    int bytes_per_frame = channels * bits / 8;
    unsigned left = data_size;
    while (left > 0) {
        size_t want = left < sizeof raw ? left : sizeof raw;
        want -= want % bytes_per_frame;
        if (want == 0) break;
        size_t got = fread(raw, 1, want, in);
        int frames = (int) (got / bytes_per_frame);
        if (frames == 0) break;
        for (int i = 0; i < frames * channels; i++)
            pcm[i] = bits == 16 ? (short) (raw[2 * i] | (raw[2 * i + 1] << 8)) : (short) ((raw[i] - 128) << 8);
        int n = channels == 2 ? lame_encode_buffer_interleaved(lame, pcm, frames, mp3, sizeof mp3)
                              : lame_encode_buffer(lame, pcm, pcm, frames, mp3, sizeof mp3);
        if (n < 0) break;
        fwrite(mp3, 1, (size_t) n, out);
        left -= (unsigned) got;
        if (got < want) break;
    }
    int n = lame_encode_flush(lame, mp3, sizeof mp3);
    if (n > 0) fwrite(mp3, 1, (size_t) n, out);
    lame_close(lame);
    fclose(in);
    fclose(out);
    return answer(env, 0, "converted");
}

JNIEXPORT jstring JNICALL Java_com_zendarix_payalnik_audioconverter_AudioConverterNative_transcode(
        JNIEnv *env, jobject self, jstring src, jint quality, jstring lib, jstring from_to, jstring dst) {
    (void) self;
    (void) lib;
    (void) from_to;
    const char *s = (*env)->GetStringUTFChars(env, src, NULL);
    const char *d = (*env)->GetStringUTFChars(env, dst, NULL);
    jstring result = encode(env, s, quality, d);
    (*env)->ReleaseStringUTFChars(env, src, s);
    (*env)->ReleaseStringUTFChars(env, dst, d);
    return result;
}
