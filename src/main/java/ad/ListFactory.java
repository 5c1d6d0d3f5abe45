/*
 * Builds an unmodifiable four-element list; any null argument throws NullPointerException.
 */
package ad;

import java.util.List;

public abstract class ListFactory {
    public static List listOf(Object first, Object second, Object third, Object fourth) {
        return ListUtils.toUnmodifiableList(new Object[]{first, second, third, fourth});
    }
}
