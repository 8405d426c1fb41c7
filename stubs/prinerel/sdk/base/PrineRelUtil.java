// Stand-in for the PrineRel mediation SDK's helpers (see PrineRel).
package prinerel.sdk.base;

public class PrineRelUtil {
    public static boolean isClassAvailable(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
