/*
 * Stand-in for the LINE SDK's LineSdkContextManager: hands out the one SDK context.
 */
package jp.line.android.sdk;

public class LineSdkContextManager {

    private static LineSdkContext sContext;

    public static synchronized LineSdkContext getSdkContext() {
        if (sContext == null) {
            sContext = new LineSdkContext();
        }
        return sContext;
    }
}
