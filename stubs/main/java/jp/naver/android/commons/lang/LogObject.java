/*
 * Stand-in for the LINE commons library's LogObject: a tagged logger over android.util.Log.
 */
package jp.naver.android.commons.lang;

import android.util.Log;

public class LogObject {

    private final String tag;

    public LogObject(String tag) {
        this.tag = tag;
    }

    public void debug(Object message) {
        Log.d(tag, String.valueOf(message));
    }

    public void debug(Throwable t) {
        Log.d(tag, String.valueOf(t), t);
    }

    public void info(String message) {
        Log.i(tag, message);
    }

    public void warn(String message) {
        Log.w(tag, message);
    }

    public void warn(String message, Throwable t) {
        Log.w(tag, message, t);
    }

    public void error(String message) {
        Log.e(tag, String.valueOf(message));
    }

    public void error(Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }

    public void error(String message, Throwable t) {
        Log.e(tag, String.valueOf(message), t);
    }
}
