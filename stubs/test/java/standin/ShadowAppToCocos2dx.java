/*
 * Stand-in for the game's C++ half (libgame.so): a Robolectric shadow of AppToCocos2dx's native
 * methods. It prints each reply the Java half sends to the engine and keeps them for tests to read.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.linecocos.cocos2dx.AppToCocos2dx;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(AppToCocos2dx.class)
public class ShadowAppToCocos2dx {

    /** One reply to the engine: the request key, the JSON (or text) and the flag. */
    public static final class Reply {
        public final String key;
        public final String json;
        public final int flag;

        Reply(String key, String json, int flag) {
            this.key = key;
            this.json = json;
            this.flag = flag;
        }

        @Override
        public String toString() {
            return key + " " + flag + " " + json;
        }
    }

    private static final List<Reply> REPLIES = new ArrayList<Reply>();
    private static String sNeloUserId;

    public static synchronized List<Reply> replies() {
        return new ArrayList<Reply>(REPLIES);
    }

    public static String neloUserId() {
        return sNeloUserId;
    }

    @Resetter
    public static synchronized void reset() {
        REPLIES.clear();
        sNeloUserId = null;
    }

    @Implementation
    protected static void nativeToAppResponse(String key, String response, int apiId) {
        Reply reply = new Reply(key, response, apiId);
        synchronized (ShadowAppToCocos2dx.class) {
            REPLIES.add(reply);
        }
        System.out.println("<< " + reply);
    }

    @Implementation
    protected static void nativeNeloInit(String aProductName, String aBranchName, String aUserCmd, int aVer,
                                         String aUserID, String aDeviceUUID) {
    }

    @Implementation
    protected static void nativeNeloSetUserId(String aUserID) {
        sNeloUserId = aUserID;
    }

    @Implementation
    protected static void nativeNeloDestroy() {
        sNeloUserId = null;
    }
}
