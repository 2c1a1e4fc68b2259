/*
 * Stand-in for the Vungle 5 SDK's full-screen ad activity base class: a plain activity.
 */
package com.vungle.publisher;

public class BaseFullScreenAdActivity extends VungleAdActivity {
}
