/*
 * Declares the two scale options, FILL and FIT, as a plain enum.
 */
package sizing;

public enum ScaleType {
    FILL, FIT
}
