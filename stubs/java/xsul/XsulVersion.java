package xsul;

/**
 * Stand-in for the web-service runtime's version check. This stand-in plays version 2.5.8 of the
 * runtime; asking for a newer one prints why and ends the program with status 1.
 */
public class XsulVersion {

    public static final String SPEC_VERSION = "2.5.8";

    public static void exitIfRequiredVersionMissing(String required) {
        String[] have = SPEC_VERSION.split("\\.");
        String[] want = required.split("\\.");
        for (int i = 0; i < want.length; i++) {
            int h = i < have.length ? Integer.parseInt(have[i]) : 0;
            int w = Integer.parseInt(want[i]);
            if (h > w) {
                return;
            }
            if (h < w) {
                System.out.println("XSUL version " + required + " is required, but " + SPEC_VERSION + " is present.");
                System.exit(1);
            }
        }
    }
}
