// Stand-in for the DGB SDK (outside code, not rebuilt): nothing to start here.
package dgb;

public class DgbCore {
    public static void init(boolean enabled) {
    }
}
