/*
 * Drives MainActivity through Robolectric and checks how its switches, sensitivity bar, time-out
 * field and floating button show and store values kept through CF. It also checks that the button,
 * the link and the policy card start the right service or activity. Each call to launch() builds a
 * fresh activity, while stored values carry over within one test. This lets opensWithStoredValues
 * and policyCardShowsUntilAccepted check what a new activity reads back. The running state of
 * CheckScreenOnOff comes from the shadow ActivityManager list that setServiceRunning fills.
 */
package com.melraria.shaketounlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity launch() {
        // setup runs create, start and resume and makes the activity visible, so click listeners
        // and the first screen are in place.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private int switchImage(MainActivity activity, int id) {
        ImageView image = activity.findViewById(id);
        // Compares by the drawable resource the image was made from, so R.drawable.switch_on or
        // switch_off identifies each switch's state.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private int fabColor(MainActivity activity) {
        FloatingActionButton fab = activity.findViewById(R.id.fab);
        // The button's state is seen only through its background tint: colorPlay while the service
        // is stopped, colorStop while it runs.
        return fab.getBackgroundTintList().getDefaultColor();
    }

    private void setServiceRunning() {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, CheckScreenOnOff.class);
        // Lists CheckScreenOnOff among the running services so the activity sees it running the
        // next time it checks.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
    }

    @Test
    public void opensWithStoredValues() {
        CF.writeData(app, Global.KEY_IS_USE_PROXIMITY_SENSOR, 1);
        CF.writeData(app, Global.KEY_SEEK_BAR_SHAKE_SENSITIVE_VIEW, 80);
        CF.writeData(app, Global.KEY_SCREEN_TIME_OUT, 9);
        MainActivity activity = launch();
        assertEquals(R.drawable.switch_on, switchImage(activity, R.id.imgUseProximitySensor));
        assertEquals(R.drawable.switch_off, switchImage(activity, R.id.imgEnableDisableStartOnBoot));
        assertEquals(R.drawable.switch_off, switchImage(activity, R.id.imgEnableDisableBatteryLow));
        // The bar shows the stored view value 80, not the 0 to 10 sensitivity.
        assertEquals(80, ((SeekBar) activity.findViewById(R.id.sbShakeSensorSensitivity)).getProgress());
        assertEquals("9", ((EditText) activity.findViewById(R.id.txtScreenTimeOut)).getText().toString());
        assertEquals(activity.getResources().getColor(R.color.colorPlay), fabColor(activity));

        setServiceRunning();
        // Only a new launch turns colorStop here, so the activity checks the running service as it
        // opens.
        assertEquals(activity.getResources().getColor(R.color.colorStop), fabColor(launch()));
    }

    @Test
    public void fabStartsAndStopsTheService() {
        MainActivity activity = launch();
        activity.findViewById(R.id.fab).performClick();
        // Idling lets the Snackbar show its text before the lookup below.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(CheckScreenOnOff.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(activity.getResources().getColor(R.color.colorStop), fabColor(activity));
        assertEquals("Shake to Unlock Started", ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());

        // Marking the service as running makes the second click take the stop branch.
        setServiceRunning();
        activity.findViewById(R.id.fab).performClick();
        assertEquals(CheckScreenOnOff.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(activity.getResources().getColor(R.color.colorPlay), fabColor(activity));
    }

    @Test
    public void imageSwitchesToggleTheirKeys() {
        MainActivity activity = launch();
        int[] ids = {R.id.imgUseProximitySensor, R.id.imgEnableDisableStartOnBoot, R.id.imgEnableDisableBatteryLow};
        String[] keys = {Global.KEY_IS_USE_PROXIMITY_SENSOR, Global.KEY_IS_START_ON_BOOT, Global.KEY_BATTERY_LOW};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            // Each switch starts at 0, so one click writes 1 and a second writes 0. The opposite
            // defaults on the two reads make sure a value was written rather than just absent.
            assertEquals(1, CF.readDataInt(app, keys[i], 0));
            assertEquals(R.drawable.switch_on, switchImage(activity, ids[i]));
            activity.findViewById(ids[i]).performClick();
            assertEquals(0, CF.readDataInt(app, keys[i], 1));
            assertEquals(R.drawable.switch_off, switchImage(activity, ids[i]));
        }
    }

    @Test
    public void sensitivityBarStoresItsValue() {
        MainActivity activity = launch();
        ((SeekBar) activity.findViewById(R.id.sbShakeSensorSensitivity)).setProgress(73);
        // Progress 73 becomes sensitivity 7 on ShakeDetector's 0 to 10 scale. The raw 73 is kept
        // as well to restore the bar.
        assertEquals(7, CF.readDataInt(app, Global.KEY_SEEK_BAR_SHAKE_SENSITIVE, -1));
        assertEquals(73, CF.readDataInt(app, Global.KEY_SEEK_BAR_SHAKE_SENSITIVE_VIEW, -1));
    }

    @Test
    public void saveStoresOnlyAPositiveTimeOut() {
        MainActivity activity = launch();
        EditText field = activity.findViewById(R.id.txtScreenTimeOut);
        View save = activity.findViewById(R.id.btnSaveScreenTimeOut);
        // Empty text, zero and a number beyond int range are all dropped. The key still reads back
        // the default 3 and no dialog appears.
        for (String dropped : new String[]{"", "0", "99999999999"}) {
            field.setText(dropped);
            save.performClick();
            assertEquals(3, CF.readDataInt(app, Global.KEY_SCREEN_TIME_OUT, 3));
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        // Surrounding spaces are accepted, so the text is trimmed before it parses to 12 and the
        // confirmation dialog shows.
        field.setText(" 12 ");
        save.performClick();
        assertEquals(12, CF.readDataInt(app, Global.KEY_SCREEN_TIME_OUT, 3));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Saved successfully", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void linkOpensTheVideo() {
        MainActivity activity = launch();
        activity.findViewById(R.id.txtClickToViewOnYoutube).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The link leaves the app through a view intent on the address rather than an in-app
        // screen.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.youtube.com/watch?v=8eNzsAJ0_3c", intent.getDataString());
    }

    @Test
    public void policyCardShowsUntilAccepted() {
        MainActivity activity = launch();
        View card = activity.findViewById(R.id.rlPolicy);
        assertEquals(View.VISIBLE, card.getVisibility());
        activity.findViewById(R.id.btnPolicyOK).performClick();
        assertEquals(View.GONE, card.getVisibility());
        // A fresh launch keeps the card hidden, so accepting is stored rather than only a view
        // change.
        assertEquals(View.GONE, launch().findViewById(R.id.rlPolicy).getVisibility());
    }

    @Test
    public void readMoreAndPolicyButtonOpenThePolicy() {
        MainActivity activity = launch();
        activity.findViewById(R.id.btnPolicyReadMore).performClick();
        // Read More also dismisses the card before opening the policy screen.
        assertEquals(View.GONE, activity.findViewById(R.id.rlPolicy).getVisibility());
        assertEquals(PrivacyPolicyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btnPolicy).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), intent.getComponent().getClassName());

        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
        // The policy text is the first child of the ScrollView at the root of the activity's
        // content view.
        ScrollView content = (ScrollView) ((android.view.ViewGroup) policy.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(app.getString(R.string.policy_text), ((TextView) content.getChildAt(0)).getText().toString());
    }
}
