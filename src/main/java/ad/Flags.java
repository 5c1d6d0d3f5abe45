/*
 * Global switches: the static ENABLED starts true, and INSTANCE.active starts false.
 */
package ad;

public final class Flags {

    public static boolean ENABLED = true;

    public static final Flags INSTANCE = new Flags();

    public boolean active;
}
