/*
 * Stand-in for the Vungle 5 SDK's ad activity base class: a plain activity with nothing to show.
 */
package com.vungle.publisher;

import android.app.Activity;

public class VungleAdActivity extends Activity {
}
