/*
 * Declares three sizing modes, EXACT, INEXACT and AUTOMATIC, with no behaviour.
 */
package sizing;

public enum SizeMode {
    EXACT, INEXACT, AUTOMATIC
}
