/*
 * Singleton holding one shared, mutable raw list for all callers.
 */
package ad;

import java.util.ArrayList;

public final class Registry {

    public static final Registry INSTANCE = new Registry();

    public final ArrayList items = new ArrayList();
}
