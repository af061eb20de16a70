package de.belredor.liveware.extension.imapnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each intent of the host (registration request, view event, refresh request) to
 * SampleExtensionService.
 */
public class ExtensionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.setClass(context, SampleExtensionService.class);
        context.startService(intent);
    }
}
