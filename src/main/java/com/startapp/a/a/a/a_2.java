/*
 * Builds a bit signature for a list of strings and collects small standalone static helpers. Each
 * string's bytes go through a 64-bit MurmurHash2 routine twice, with the second pass seeded by the
 * first result. The two values drive a double-hashing scheme that sets one bit per hash function
 * in a b_2 bit set sized from the constructor's two counts. The other static methods stand alone:
 * a non-negative modulo and a progression end point built on it, Reader-to-String copying,
 * boxed-class lookup for a KClass, UTF-8 decoding and Pair creation.
 */
package com.startapp.a.a.a;

import kotlin.Pair;
import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KClass;
import kotlin.text.Charsets;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.util.List;

public class a_2 {

    // Number of hash functions per string.
    public final int a;
    // Bits reserved for each hash function.
    public final int b;

    public a_2(int hashCount, int bandSize) {
        this.a = hashCount;
        this.b = bandSize;
    }

    // Sets, for every string, one bit per hash function in its own range of the bit set.
    public final b_2 a(final List<String> res) {
        // The requested size is a*b bits, but b_2 rounds up to whole 64-bit words, so the capacity
        // read below can be larger; with a=3 and b=100 it is 320 bits, not 300.
        int length = a * b;
        b_2 signatures = new b_2(length);
        for (String s : res) {
            // getBytes uses the platform default charset, so signatures for non-ASCII strings
            // depend on it.
            ByteBuffer buf = ByteBuffer.wrap(s.getBytes());
            long capacity = signatures.a();
            long[] hashes = new long[a];
            // Each hash function owns a contiguous range of capacity/a bits; in the example above
            // each range is 106 bits, covering 318 of the 320 bits.
            long bitsInHash = capacity / a;
            long hash = a(buf, buf.position(), buf.remaining(), 0);
            // Seeding the second hash with the first gives the step for double hashing, so hash
            // function i uses hash + i*factor.
            long factor = a(buf, buf.position(), buf.remaining(), hash);

            for (int i = 0; i < a; i++) {
                // A long remainder keeps the dividend's sign, so Math.abs brings it into
                // 0..bitsInHash-1; the sum may wrap on overflow, which only changes which bit is
                // picked.
                long subHash = Math.abs((hash + i * factor) % bitsInHash);
                // Offsetting by i*bitsInHash puts hash i in its own range, so the bits set for one
                // string never collide with each other.
                hashes[i] = i * bitsInHash + subHash;
            }

            for (long bit : hashes) {
                signatures.a(bit);
            }
        }

        return signatures;
    }

    public static String a(byte[] value) {
        // A null array gives null instead of throwing.
        return value == null ? null : new String((byte[])value, Charsets.UTF_8);
    }

    // murmur2 algorithm
    public static long a(ByteBuffer buf, int offset, int length, long seed) {
        long m = -4132994306676758123L;
        int r = 47;
        // The & binds tighter than ^, so only the low 32 bits of the seed are mixed with length*m.
        long h = seed & 0xffffffffL ^ length * m;
        int length8 = length >> 3;

        for (int i = 0; i < length8; i++) {
            int i8 = offset + (i << 3);
            // Bytes are assembled little-endian and masked with 0xff, so each contributes 8
            // unsigned bits to the word.
            long k = ((long) buf.get(i8) & 0xff) + (((long) buf.get(i8 + 1) & 0xff) << 8) +
                    (((long) buf.get(i8 + 2) & 0xff) << 16) + (((long) buf.get(i8 + 3) & 0xff) << 24)
                    + (((long) buf.get(i8 + 4) & 0xff) << 32) + (((long) buf.get(i8 + 5) & 0xff) << 40)
                    + (((long) buf.get(i8 + 6) & 0xff) << 48) + (((long) buf.get(i8 + 7) & 0xff) << 56);
            k *= m;
            k ^= k >>> r;
            k *= m;
            h ^= k;
            h *= m;
        }

        // The 0 to 7 bytes left after the full words fall through the cases from highest to
        // lowest, so a 3-byte tail runs cases 3, 2 and 1; these tail bytes are not masked, and
        // changing that would alter every hash.
        switch (length & 7) {
            case 7:
                h ^= (long) buf.get(offset + length - (length & 7) + 6) << 48;
            case 6:
                h ^= (long) buf.get(offset + length - (length & 7) + 5) << 40;
            case 5:
                h ^= (long) buf.get(offset + length - (length & 7) + 4) << 32;
            case 4:
                h ^= (long) buf.get(offset + length - (length & 7) + 3) << 24;
            case 3:
                h ^= (long) buf.get(offset + length - (length & 7) + 2) << 16;
            case 2:
                h ^= (long) buf.get(offset + length - (length & 7) + 1) << 8;
            case 1:
                h ^= buf.get(offset + length - (length & 7));
                h *= m;
        }

        // Final mixing steps spread the tail's bits across the whole result.
        h ^= h >>> r;
        h *= m;
        h ^= h >>> r;

        return h;
    }

    public static <A, B> Pair<A, B> a(A first, B second) {
        return new Pair<>(first, second);
    }

    // Difference of the two values, both taken modulo the given modulus.
    public static int b(int first, int second, int modulus) {
        // Example: b(2, 5, 3) reduces to a(2 - 2, 3) = 0, and b(1, 5, 3) to a(1 - 2, 3) = 2.
        return a(a(first, modulus) - a(second, modulus), modulus);
    }

    // Last element of the progression from start towards end with the given step.
    public static int a(int start, int end, int step) {
        // With start 0, end 10 and step 3 the distance term is b(10, 0, 3) = 1, giving 9, the last
        // of 0, 3, 6, 9; an end at or behind start for the step's direction is returned unchanged.
        if (step > 0) {
            if (start >= end) {
                return end;
            } else {
                return end - b(end, start, step);
            }
        } else if (step < 0) {
            if (start <= end) {
                return end;
            } else {
                // Descending case: start 10, end 0, step -3 gives b(10, 0, 3) = 1 plus 0, so 1,
                // the last of 10, 7, 4, 1.
                return b(start, end, -step) + end;
            }
        } else {
            throw new IllegalArgumentException("Step is zero.");
        }
    }

    public static String a(Reader reader) throws IOException {
        Intrinsics.checkNotNullParameter(reader, "$this$readText");
        StringWriter buffer = new StringWriter();
        // Copies through an 8192-char buffer; the reader is read to its end but not closed here.
        a(reader, buffer, 8192);
        String text = buffer.toString();
        Intrinsics.checkNotNullExpressionValue(text, "buffer.toString()");
        return text;
    }

    public static long a(Reader reader, Writer out, int bufferSize) throws IOException {
        Intrinsics.checkNotNullParameter(reader, "$this$copyTo");
        Intrinsics.checkNotNullParameter(out, "out");
        char[] buffer = new char[bufferSize];
        long charsCopied = 0L;
        int read = reader.read(buffer);
        // The loop stops only when read returns -1; each chunk is written before its count is
        // added, and a read of 0 adds nothing.
        for (; read >= 0; charsCopied += (long) read) {
            out.write(buffer, 0, read);
            read = reader.read(buffer);
        }

        return charsCopied;
    }

    // Boxed class for a primitive type, the class itself otherwise.
    public static <T> Class<T> a(KClass<T> kClass) {
        Intrinsics.checkNotNullParameter(kClass, "$this$javaObjectType");
        // The cast assumes the KClass is backed by a Java class; any other implementation causes a
        // ClassCastException.
        Class type = ((ClassBasedDeclarationContainer) kClass).getJClass();
        // Only primitive types, void included, are swapped for their wrapper; any other class,
        // primitive arrays included, comes back unchanged.
        if (type.isPrimitive()) {
            switch (type.getName()) {
                case "double":
                    return (Class) Double.class;
                case "int":
                    return (Class) Integer.class;
                case "byte":
                    return (Class) Byte.class;
                case "char":
                    return (Class) Character.class;
                case "long":
                    return (Class) Long.class;
                case "void":
                    return (Class) Void.class;
                case "boolean":
                    return (Class) Boolean.class;
                case "float":
                    return (Class) Float.class;
                case "short":
                    return (Class) Short.class;
                default:
                    break;
            }
        }

        return type;
    }

    // Modulo whose result is never negative for a positive divisor.
    public static int a(int dividend, int divisor) {
        int remainder = dividend;
        // Java's % keeps the dividend's sign, so -7 % 3 is -1 and adding the divisor turns it into
        // 2; a zero divisor throws ArithmeticException.
        remainder %= divisor;
        return remainder >= 0 ? remainder : divisor + remainder;
    }
}
