/*
 * Stops the shake-watching service CheckScreenOnOff when the system reports low battery, but only
 * if that service is running and the stored KEY_BATTERY_LOW setting is 1. The running check scans
 * the ActivityManager's list of running services for this service's class name.
 */
package com.melraria.shaketounlock;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BatteryLowReceiver extends BroadcastReceiver {
    private void stopCheckScreenOnOffService(Context context) {
        Intent serviceIntent = new Intent(context, CheckScreenOnOff.class);
        context.stopService(serviceIntent);
    }

    private boolean isCheckScreenOnOffRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so the list is not cut short before a
        // match is reached.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (CheckScreenOnOff.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isBatteryLowAction = intent.getAction().equals(Intent.ACTION_BATTERY_LOW);
        if (isBatteryLowAction && isCheckScreenOnOffRunning(context) && CF.readDataInt(context, Global.KEY_BATTERY_LOW, 0) == 1) {
            stopCheckScreenOnOffService(context);
        }
    }
}
