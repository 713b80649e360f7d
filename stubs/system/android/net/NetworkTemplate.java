/*
 * Compile-time declaration only: buildTemplateMobileAllGemini(String, long) is the phone system's
 * addition to the framework's NetworkTemplate. The build deletes this class after compiling, so at
 * run time the framework's own NetworkTemplate is used.
 */
package android.net;

public class NetworkTemplate {
    public static NetworkTemplate buildTemplateMobileAll(String subscriberId) {
        throw new UnsupportedOperationException();
    }

    public static NetworkTemplate buildTemplateMobileAllGemini(String subscriberId, long simId) {
        throw new UnsupportedOperationException();
    }
}
