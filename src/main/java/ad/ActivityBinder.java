/*
 * Holds no state; its constructor takes an ActivityHolder and ignores it.
 */
package ad;

public final class ActivityBinder {

    public ActivityBinder(ActivityHolder processor) {
    }
}
