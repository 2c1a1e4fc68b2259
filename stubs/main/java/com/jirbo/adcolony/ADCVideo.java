/*
 * Stand-in for the AdColony SDK's video activity base class: a plain activity.
 */
package com.jirbo.adcolony;

import android.app.Activity;

public class ADCVideo extends Activity {
}
