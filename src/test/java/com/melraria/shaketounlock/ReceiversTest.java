/*
 * Sends broadcasts through the application and checks that the boot and low-battery receivers
 * start or stop CheckScreenOnOff only when their stored switches are 1.
 */
package com.melraria.shaketounlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Idling the main looper delivers the broadcast to registered receivers before the test
        // inspects services.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootStartsTheServiceOnlyWhenSwitchedOn() {
        // With KEY_IS_START_ON_BOOT unset, BootReceiver reads it as 0, so no service starts.
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertNull(shadowOf(app).getNextStartedService());
        CF.writeData(app, Global.KEY_IS_START_ON_BOOT, 1);
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(CheckScreenOnOff.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void lowBatteryStopsTheRunningServiceOnlyWhenSwitchedOn() {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, CheckScreenOnOff.class);
        // The service is listed as running first, so only the switch decides whether the
        // low-battery broadcast stops it.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
        broadcast(Intent.ACTION_BATTERY_LOW);
        // With KEY_BATTERY_LOW unset, the running service is left alone.
        assertNull(shadowOf(app).getNextStoppedService());
        CF.writeData(app, Global.KEY_BATTERY_LOW, 1);
        broadcast(Intent.ACTION_BATTERY_LOW);
        assertEquals(CheckScreenOnOff.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
