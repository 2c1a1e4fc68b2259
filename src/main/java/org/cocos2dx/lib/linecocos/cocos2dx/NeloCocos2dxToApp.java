package org.cocos2dx.lib.linecocos.cocos2dx;

/**
 * Bridge target of the NELO caller type.
 */
public class NeloCocos2dxToApp {
}
