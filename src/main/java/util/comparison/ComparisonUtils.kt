/*
 * Static comparison helpers: a shared natural-order comparator and a comparison that puts null
 * first.
 */
package util.comparison

import java.util.Comparator

open internal class ComparisonUtils {
    companion object {
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <T : Comparable<T>> naturalOrder(): Comparator<T> = NaturalOrderComparator as Comparator<T>

        @JvmStatic
        fun <T : Comparable<T>?> compareNullable(a: T?, b: T?): Int {
            if (a === b) return 0
            if (a == null) return -1
            if (b == null) return 1

            // Compare non-null values
            return a.compareTo(b)
        }
    }
}
