/*
 * Holds a boolean flag for safe browsing debugging whose default is false.
 */
package ads4;

public final class SafeBrowsingFlags {
    public static final Flag DEBUG = Flag.ofBoolean("gads:safe_browsing:debug", false);
}
