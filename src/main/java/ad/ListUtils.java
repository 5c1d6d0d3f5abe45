/*
 * Copies an array into a new unmodifiable list and rejects null elements; later changes to the
 * array do not reach the list.
 */
package ad;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public abstract class ListUtils {
    public static List toUnmodifiableList(Object[] elements) {
        List l = new ArrayList(elements.length);

        for (Object value : elements) {
            // The first null element throws NullPointerException, and no list is returned; an
            // empty array gives an empty list.
            Objects.requireNonNull(value);
            l.add(value);
        }

        return Collections.unmodifiableList(l);
    }
}
