/*
 * Returns one fixed label string, the same on every call.
 */
package unnamed;

public final class Lang {
    public static String close() {
        return "Đóng";
    }
}
