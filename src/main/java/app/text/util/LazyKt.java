/*
 * Stateless static helpers for HTTP method names, line and string handling, case-aware
 * comparisons, read-only lists, modular arithmetic, Android view detachment and Kotlin reflection.
 * startsWithIgnoreCase and endsWithIgnoreCase hand case-insensitive checks to regionMatchesCase.
 * takeFirst builds its result through copyToList, singleton and optimizeReadOnlyList, modDistance
 * reuses mod, and readAllText rethrows failures through rethrow. Many methods first pass a null
 * parameter to Kotlin's Intrinsics.checkNotNullParameter, which throws naming that parameter, so
 * the `throw null` after it is not reached. In the methods that end in a mask argument, set mask
 * bits swap the matching arguments for defaults.
 */
package app.text.util;

import android.view.View;
import android.view.ViewGroup;

import kotlin.Lazy;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KClass;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

import okhttp3.HttpUrl;

import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class LazyKt {

    // Remainder that is never negative
    public static final int mod(int value, int modulus) {
        // Java's % keeps the sign of value, so a negative remainder is shifted up by modulus:
        // mod(-7, 3) gives -7 % 3 = -1, then 2. For a positive modulus the result lies in [0,
        // modulus); a modulus of zero throws ArithmeticException.
        int remainder = value % modulus;
        return remainder < 0 ? remainder + modulus : remainder;
    }

    /**
     * Exact, case-sensitive comparison: only "GET" and "HEAD" return false, so "get" and unknown
     * names return true; a null str throws NullPointerException.
     */
    public static boolean allowsBody(String str) {
        return !str.equals("GET") && !str.equals("HEAD");
    }

    /**
     * Trimming runs first, then every CR and LF is removed wherever it sits, so " a\r\nb " becomes
     * "ab" with the two parts joined.
     */
    public static String cleanLine(String str) {
        return str.trim().replace("\r", "").replace("\n", "");
    }

    public static boolean isNullOrEmptyList(List list) {
        return list == null || list.isEmpty();
    }

    /**
     * Each element gets a trailing newline, the last one included, so ["a", "b"] yields "a\nb\n";
     * a null element is written as "null".
     */
    public static String joinLines(List<String> list) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String str : list) {
            sb.append(str);
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Size 0 returns the shared empty list, and size 1 returns an immutable singleton.
     * Larger lists are returned as the same object, not copied.
     */
    public static final <T> List<T> optimizeReadOnlyList(List<? extends T> list) {
        if (list == null) {
            Intrinsics.checkNotNullParameter(list, "$this$optimizeReadOnlyList");
            throw null;
        }
        int size = list.size();
        return (List<T>) (size != 0 ? size != 1 ? list : singleton(list.get(0)) : CollectionsKt.emptyList());
    }

    /**
     * Detaches the view only when its parent is a ViewGroup; a null view, a view with no parent,
     * or one whose parent is some other ViewParent is left as it is.
     */
    public static void removeFromParent(View view) {
        if (view != null && view.getParent() != null && (view.getParent() instanceof ViewGroup)) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Collections.singletonList accepts a null element and always returns a list, so the check on
     * its result passes; the list rejects add, remove and set.
     */
    public static final <T> List<T> singleton(T element) {
        List<T> singletonList = Collections.singletonList(element);
        Intrinsics.checkNotNullExpressionValue(singletonList, "java.util.Collections.singletonList(element)");
        return singletonList;
    }

    /**
     * Case-sensitive match against five names. DELETE, for example, returns false here yet true
     * from allowsBody, so a body is permitted but not needed; GET and HEAD are false in both.
     */
    public static boolean requiresBody(String str) {
        return str.equals("POST") || str.equals("PATCH") || str.equals("PUT") || str.equals("PROPPATCH") || str.equals("REPORT");
    }

    /**
     * Picks between the two String.regionMatches overloads; both return false rather than throw
     * when an offset is negative or a region runs past the end of its string.
     */
    public static final boolean regionMatchesCase(String str, int offset, String other, int otherOffset, int length, boolean ignoreCase) {
        if (str == null) {
            Intrinsics.checkNotNullParameter(str, "$this$regionMatches");
            throw null;
        } else if (other == null) {
            Intrinsics.checkNotNullParameter(other, "other");
            throw null;
        } else if (!ignoreCase) {
            return str.regionMatches(offset, other, otherOffset, length);
        } else {
            return str.regionMatches(ignoreCase, offset, other, otherOffset, length);
        }
    }

    // Bit 2 of the mask selects the default ignoreCase = false
    public static boolean startsWithIgnoreCase(String str, String prefix, boolean ignoreCase, int mask) {
        // With mask 2, startsWithIgnoreCase(s, p, true, 2) still compares case-sensitively.
        if ((mask & 2) != 0) {
            ignoreCase = false;
        }
        if (str == null) {
            Intrinsics.checkNotNullParameter(str, "$this$startsWith");
            throw null;
        } else if (prefix != null) {
            // Ignoring case, the prefix is matched against the region of str that starts at 0 and
            // has the prefix's length; a prefix longer than str gives false.
            return !ignoreCase ? str.startsWith(prefix) : regionMatchesCase(str, 0, prefix, 0, prefix.length(), ignoreCase);
        } else {
            Intrinsics.checkNotNullParameter(prefix, "prefix");
            throw null;
        }
    }

    /**
     * Always a new mutable ArrayList in iteration order, so later changes to either collection
     * don't reach the other.
     */
    public static final <T> List<T> copyToList(Collection<? extends T> collection) {
        if (collection != null) {
            return new ArrayList(collection);
        }
        Intrinsics.checkNotNullParameter(collection, "$this$toMutableList");
        throw null;
    }

    public static final int modDistance(int first, int second, int modulus) {
        // Both operands are normalized, then their difference is normalized again: modDistance(1,
        // 5, 12) is mod(1 - 5, 12) = 8, the steps forward from second to reach first.
        return mod(mod(first, modulus) - mod(second, modulus), modulus);
    }

    /**
     * With only an initializer, kotlin.LazyKt.lazy uses synchronized mode: the initializer runs on
     * the first read of value and, once it returns, is not run again, even across threads.
     */
    public static final <T> Lazy<T> lazy(Function0<? extends T> initializer) {
        if (initializer != null) {
            return kotlin.LazyKt.lazy(initializer);
        }
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        throw null;
    }

    /**
     * Equal chars match at once; with ignoreCase set, both upper-case and lower-case forms are
     * then tried, because some characters match after only one of the two conversions.
     */
    public static final boolean charsEqualIgnoreCase(char first, char second, boolean ignoreCase) {
        if (first == second) {
            return true;
        }
        if (!ignoreCase) {
            return false;
        }
        if (Character.toUpperCase(first) == Character.toUpperCase(second)) {
            return true;
        }
        return Character.toLowerCase(first) == Character.toLowerCase(second);
    }

    public static boolean isNullOrEmptyText(CharSequence charSequence) {
        return charSequence == null || charSequence.length() == 0;
    }

    /**
     * Two nulls are equal, and null never equals a non-null string in either order, since equals
     * and equalsIgnoreCase return false for a null argument.
     */
    public static final boolean equalsMaybeIgnoreCase(String str, String other, boolean ignoreCase) {
        if (str == null) {
            return other == null;
        }
        return !ignoreCase ? str.equals(other) : str.equalsIgnoreCase(other);
    }

    /**
     * Primitive classes map to their wrappers, for example int to Integer. Other classes come back
     * unchanged. kClass must be a class-based KClass, or the cast throws.
     */
    public static final <T> Class<T> toObjectType(KClass<T> kClass) {
        if (kClass == null) {
            Intrinsics.checkNotNullParameter(kClass, "$this$javaObjectType");
            throw null;
        }
        Class<T> cls = (Class<T>) ((ClassBasedDeclarationContainer) kClass).getJClass();
        if (!cls.isPrimitive()) {
            return cls;
        }
        // Class.getName of a primitive class is its keyword, so the cases cover all eight
        // primitives plus void; int.class, for example, maps to Integer.class.
        switch (cls.getName()) {
            case "double":
                return (Class<T>) Double.class;
            case "int":
                return (Class<T>) Integer.class;
            case "byte":
                return (Class<T>) Byte.class;
            case "char":
                return (Class<T>) Character.class;
            case "long":
                return (Class<T>) Long.class;
            case "void":
                return (Class<T>) Void.class;
            case "boolean":
                return (Class<T>) Boolean.class;
            case "float":
                return (Class<T>) Float.class;
            case "short":
                return (Class<T>) Short.class;
            default:
                return cls;
        }
    }

    /**
     * Keeps only the encoded path and query, leaving out scheme, host, port and fragment: path
     * /a/b with query x=1 gives /a/b?x=1. encodedQuery is null without a '?' but empty with a bare
     * one, so /a? keeps its '?'.
     */
    public static String toFullPath(HttpUrl url) {
        String path = url.encodedPath();
        String query = url.encodedQuery();
        if (query == null) {
            return path;
        }
        return path + '?' + query;
    }

    public static final <T> List<T> emptyList() {
        return CollectionsKt.emptyList();
    }

    public static final <T> List<T> takeFirst(Iterable<? extends T> iterable, int count) {
        if (iterable == null) {
            Intrinsics.checkNotNullParameter(iterable, "$this$take");
            throw null;
        } else if (!(count >= 0)) {
            String message = "Requested element count " + count + " is less than zero.";
            throw new IllegalArgumentException(message.toString());
        } else if (count == 0) {
            return CollectionsKt.emptyList();
        } else {
            // A known size allows shortcuts: when count reaches it, the whole collection is copied
            // and then shrunk to the empty list or a singleton if small; count 1 reads just the
            // first element, by get(0) for lists and the iterator otherwise.
            if (iterable instanceof Collection) {
                Collection<? extends T> collection = (Collection<? extends T>) iterable;
                if (count >= collection.size()) {
                    return optimizeReadOnlyList(copyToList(collection));
                }
                if (count == 1) {
                    if (iterable instanceof List) {
                        List<? extends T> list = (List<? extends T>) iterable;
                        if (!list.isEmpty()) {
                            return singleton(list.get(0));
                        }
                        throw new NoSuchElementException("List is empty.");
                    }
                    Iterator<? extends T> it = iterable.iterator();
                    if (it.hasNext()) {
                        return singleton(it.next());
                    }
                    throw new NoSuchElementException("Collection is empty.");
                }
            }
            // General path for other counts and for iterables without a size. The check comes
            // after each fetch, so one extra element is pulled: count 2 over a, b, c adds a and b,
            // fetches c, sees taken == 2 and breaks, giving [a, b].
            ArrayList<T> arrayList = new ArrayList<>(count);
            int taken = 0;
            for (T next : iterable) {
                int nextTaken = taken + 1;
                if (taken == count) {
                    break;
                }
                arrayList.add(next);
                taken = nextTaken;
            }
            // A shorter source leaves fewer elements, which become the empty list or a singleton
            // when there are zero or one.
            return optimizeReadOnlyList(arrayList);
        }
    }

    public static final <T, R> Sequence<R> map(Sequence<? extends T> sequence, Function1<? super T, ? extends R> transform) {
        if (sequence == null) {
            Intrinsics.checkNotNullParameter(sequence, "$this$map");
            throw null;
        } else if (transform != null) {
            // The mapping is lazy: transform runs only while the returned sequence is iterated,
            // once per element on each pass.
            return SequencesKt.map(sequence, transform);
        } else {
            Intrinsics.checkNotNullParameter(transform, "transform");
            throw null;
        }
    }

    public static final String readAllText(Reader reader) {
        try {
            if (reader != null) {
                StringWriter stringWriter = new StringWriter();
                char[] buffer = new char[8192];
                // Chunks of up to 8192 chars are copied until read returns -1 at end of stream;
                // the reader is left open.
                for (int read = reader.read(buffer); read >= 0; read = reader.read(buffer)) {
                    stringWriter.write(buffer, 0, read);
                }
                String text = stringWriter.toString();
                Intrinsics.checkNotNullExpressionValue(text, "buffer.toString()");
                return text;
            }
            Intrinsics.checkNotNullParameter(reader, "$this$readText");
            throw null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Bit 2 of the mask selects the default ignoreCase = false
    public static boolean endsWithIgnoreCase(String str, String suffix, boolean ignoreCase, int mask) {
        if ((mask & 2) != 0) {
            ignoreCase = false;
        }
        if (str == null) {
            Intrinsics.checkNotNullParameter(str, "$this$endsWith");
            throw null;
        } else if (suffix != null) {
            // The comparison starts where the suffix would begin: "File.TXT" with ".txt" compares
            // from 8 - 4 = 4 and matches ignoring case. A suffix longer than str gives a negative
            // offset and so false.
            return !ignoreCase ? str.endsWith(suffix) : regionMatchesCase(str, str.length() - suffix.length(), suffix, 0, suffix.length(), true);
        } else {
            Intrinsics.checkNotNullParameter(suffix, "suffix");
            throw null;
        }
    }

    public static final int[] toIntArray(Collection<Integer> collection) {
        if (collection != null) {
            // Sized once from size() and filled in iteration order; a null element throws
            // NullPointerException on unboxing.
            int[] iArr = new int[collection.size()];
            int index = 0;
            for (Integer value : collection) {
                iArr[index] = value.intValue();
                index++;
            }
            return iArr;
        }
        Intrinsics.checkNotNullParameter(collection, "$this$toIntArray");
        throw null;
    }

    // Bit 4 of the mask selects the default ignoreCase = false
    public static String replaceText(String str, String oldValue, String newValue, boolean ignoreCase, int mask) {
        // Only mask bit 4 matters here; with it set, ignoreCase is false whatever was passed.
        if ((mask & 4) != 0) {
            ignoreCase = false;
        }
        if (str == null) {
            Intrinsics.checkNotNullParameter(str, "$this$replace");
            throw null;
        } else if (oldValue == null) {
            Intrinsics.checkNotNullParameter(oldValue, "oldValue");
            throw null;
        } else if (newValue != null) {
            // The pieces between the matches of oldValue are joined with newValue between them.
            return StringsKt.replace(str, oldValue, newValue, ignoreCase);
        } else {
            Intrinsics.checkNotNullParameter(newValue, "newValue");
            throw null;
        }
    }

    /**
     * An empty array throws NoSuchElementException, two or more elements IllegalArgumentException.
     */
    public static final char singleChar(char[] cArr) {
        if (cArr == null) {
            Intrinsics.checkNotNullParameter(cArr, "$this$single");
            throw null;
        } else if (cArr.length == 0) {
            throw new NoSuchElementException("Array is empty.");
        } else if (cArr.length == 1) {
            return cArr[0];
        } else {
            throw new IllegalArgumentException("Array has more than one element.");
        }
    }

    // Each set bit of the mask replaces the matching argument with its default
    public static String joinToString$default(Sequence sequence, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int mask) {
        // Bits 1, 2, 4, 8, 16 and 32 stand for separator, prefix, postfix, limit, truncated and
        // transform; a limit of -1 means no limit.
        if ((mask & 1) != 0) {
            separator = ", ";
        }
        if ((mask & 2) != 0) {
            prefix = "";
        }
        if ((mask & 4) != 0) {
            postfix = "";
        }
        if ((mask & 8) != 0) {
            limit = -1;
        }
        if ((mask & 16) != 0) {
            truncated = "...";
        }
        if ((mask & 32) != 0) {
            transform = null;
        }
        if (sequence == null) {
            Intrinsics.checkNotNullParameter(sequence, "$this$joinToString");
            throw null;
        } else if (separator == null) {
            Intrinsics.checkNotNullParameter(separator, "separator");
            throw null;
        } else if (prefix == null) {
            Intrinsics.checkNotNullParameter(prefix, "prefix");
            throw null;
        } else if (postfix == null) {
            Intrinsics.checkNotNullParameter(postfix, "postfix");
            throw null;
        } else if (truncated == null) {
            Intrinsics.checkNotNullParameter(truncated, "truncated");
            throw null;
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(prefix);
            int count = 0;
            for (Iterator iterator = sequence.iterator(); iterator.hasNext(); ) {
                Object next = iterator.next();
                count++;
                boolean isText = true;
                // The separator goes in before the limit check, so it also precedes the truncation
                // marker: defaults with limit 2 over a, b, c give "a, b, ...". At most limit + 1
                // elements are pulled.
                if (count > 1) {
                    sb.append(separator);
                }
                if (limit >= 0) {
                    if (count > limit) {
                        break;
                    }
                }
                // A transform result is cast to CharSequence; without one, null is appended as
                // "null", a Character as its char and any other non-text value via String.valueOf.
                if (transform != null) {
                    sb.append((CharSequence) transform.invoke(next));
                    continue;
                }
                if (next != null) {
                    isText = next instanceof CharSequence;
                }
                if (isText) {
                    sb.append((CharSequence) next);
                } else if (next instanceof Character) {
                    sb.append(((Character) next).charValue());
                } else {
                    sb.append((CharSequence) String.valueOf(next));
                }
            }
            // An empty sequence leaves count at 0, so no marker is added and the result is just
            // prefix plus postfix.
            if (limit >= 0) {
                if (count > limit) {
                    sb.append(truncated);
                }
            }
            sb.append(postfix);
            String result = sb.toString();
            Intrinsics.checkNotNullExpressionValue(result, "joinTo(StringBuilder(), …ed, transform).toString()");
            return result;
        }
    }

    // Rethrows any throwable without declaring checked exceptions
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so it cannot fail and the original throwable is
        // thrown as is; callers write throw rethrow(x) because this never returns.
        throw (T) thrown;
    }
}
