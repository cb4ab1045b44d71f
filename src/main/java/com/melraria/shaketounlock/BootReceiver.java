package com.melraria.shaketounlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The service starts after boot only if the stored KEY_IS_START_ON_BOOT switch is 1.
        boolean isBootCompleted = Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction());
        if (isBootCompleted && CF.readDataInt(context, Global.KEY_IS_START_ON_BOOT, 0) == 1) {
            context.startService(new Intent(context, CheckScreenOnOff.class));
        }
    }
}
