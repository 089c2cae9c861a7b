// Stand-in for the DGB SDK's settings (outside code, not rebuilt).
package dgb;

public class DgbConfig {
    public static boolean logEnabled;
    public static boolean debug;
    public static String env;
}
