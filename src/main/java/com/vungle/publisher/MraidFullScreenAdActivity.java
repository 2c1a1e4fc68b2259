/*
 * Full-screen ad activity that tells Api about lifecycle changes (foreground, active, inactive,
 * background) from onStart, onResume, onPause and onStop, always before calling the superclass
 * method.
 */
package com.vungle.publisher;

import com.linecorp.air.sdk.Api;

public class MraidFullScreenAdActivity extends BaseFullScreenAdActivity {
    @Override
    protected void onResume() {
        Api.AirActive();
        super.onResume();
    }

    @Override
    protected void onPause() {
        Api.AirInactive();
        super.onPause();
    }

    @Override
    protected void onStart() {
        Api.AirForeground();
        super.onStart();
    }

    @Override
    protected void onStop() {
        Api.AirBackground();
        super.onStop();
    }
}
