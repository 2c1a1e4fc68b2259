package org.cocos2dx.lib.linecocos.http;

public class HttpConstants {

    /** The kind of a result; ERROR marks one that carries no server answer. */
    public enum HTTP_RES_TYPE {
        ERROR
    }
}
