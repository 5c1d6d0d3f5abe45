/*
 * Computes the largest of one or more ints.
 */
package util.comparison

internal class MathUtils : ComparisonUtils() {
    companion object {
        @JvmStatic
        fun max(a: Int, vararg other: Int): Int {
            var m = a
            for (e in other)
                m = if (m > e) m else e
            return m
        }
    }
}
