/*
 * Starts TService on any broadcast this receiver gets, ignoring the intent's action and extras.
 */
package com.vellalor.app.ghori.SpeakingService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReStart extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent) {
    
        Intent serviceIntent = new Intent(context, TService.class);
        context.startService(serviceIntent);
    }
}
