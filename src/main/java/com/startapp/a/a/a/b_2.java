package com.startapp.a.a.a;

import java.io.Serializable;

// Bit set of fixed size, stored in pages of 4096 words.
public class b_2 implements Serializable {
    // Number of words.
    public int e;
    // Number of pages.
    public final int f;
    // The pages of words.
    public final long[][] d;

    public b_2(long maxBit) {
        e = b(maxBit);
        // A final page holds the remaining words when the count is not a multiple of 4096.
        boolean lastPageIsPartial = (e % 4096) != 0;
        f = e / 4096 + (lastPageIsPartial ? 1 : 0);
        // More than 100 pages, about 26 million bits, is rejected.
        if (f > 100) {
            throw new RuntimeException("HighPageCountException " +
                    "pageCount = " + f);
        }
        d = new long[f][];
        for (int i = 0; i < e / 4096; ++i) {
            d[i] = new long[4096];
        }
        if (lastPageIsPartial) {
            d[d.length - 1] = new long[e % 4096];
        }
    }

    // Capacity in bits.
    public final long a() {
        return (long) e << 6;
    }

    public final int b() {
        return e;
    }

    public final int c() {
        return f;
    }

    public final long[] a(int pageIndex) {
        return d[pageIndex];
    }

    public final void a(long bitIndex) {
        int wordIndex = (int) (bitIndex >> 6);
        // Reaching past the last word only raises the word count; no page is added, so an index
        // past the allocated pages fails on the array access.
        if (wordIndex >= e) {
            int newWordCount = b(bitIndex + 1);
            assert newWordCount <= e : "Growing of paged bitset is not supported";
            e = wordIndex + 1;
        }

        // Bit position within the word is the low six bits of the index.
        long mask = (1L << ((int) bitIndex & 0x003f));
        int page = wordIndex / 4096;
        long[] pageArray = d[page];
        pageArray[wordIndex % 4096] |= mask;
    }

    // Number of words needed to hold the given number of bits.
    public static int b(long bitCount) {
        // Rounds up: 1 to 64 bits need one word, 65 need two; 0 bits also yields 1 because of the
        // unsigned shift of -1 being huge, then cast.
        long count = (bitCount - 1 >>> 6) + 1;
        return (int) count;
    }
}
