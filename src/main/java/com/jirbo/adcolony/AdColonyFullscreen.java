/*
 * Extends ADCVideo so that each lifecycle step first reports the matching state to Api (inactive,
 * active, foreground, background) and then runs the superclass handler.
 */
package com.jirbo.adcolony;

import com.linecorp.air.sdk.Api;

public class AdColonyFullscreen extends ADCVideo
{
    @Override
    protected void onPause()
    {
        Api.AirInactive();
		super.onPause();
    }

    @Override
    protected void onResume()
    {
    	Api.AirActive();
		super.onResume();
    }

    @Override
    protected void onStart()
    {
        Api.AirForeground();
		super.onStart();
    }

    @Override
    protected void onStop()
    {
		Api.AirBackground();
        super.onStop();
    }
}
