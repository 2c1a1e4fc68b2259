/*
 * Stand-in for the LINE game SDK's AuthAdapterCoreListener (the app implements none of it).
 */
package com.linecorp.game.authadapter.android.core;

public interface AuthAdapterCoreListener {
}
