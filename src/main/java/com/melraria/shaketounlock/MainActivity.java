/*
 * Settings screen for the shake-to-wake service. onCreate inflates the layout, looks up the
 * widgets in initLayout, then fills them from stored preferences in initData, which also picks the
 * play or stop look of the floating button from whether CheckScreenOnOff is running. Tapping that
 * button starts or stops the service; the other controls flip 0/1 flags, save the screen time-out
 * in seconds, or store shake sensitivity from the seek bar, all through CF so the service and
 * BatteryLowReceiver read the same values. A policy card shows until the user acknowledges it
 * once.
 */
package com.melraria.shaketounlock;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.startapp.android.publish.adsCommon.StartAppSDK;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private FloatingActionButton fab = null;
    private Button btnPolicy = null;
    private Button btnSaveScreenTimeOut = null;
    private TextView txtYoutube = null;
    private ImageView imgUseProximitySensor = null;
    private ImageView imgEnableDisableStartOnBoot = null;
    private ImageView imgEnableDisableBatteryLow = null;
    private SeekBar sbShakeSensorSensitivity = null;
    private EditText txtScreenTimeOut = null;
    private Snackbar snackbar = null;

    @Override
    public void onResume() {
        super.onResume();  // Always call the superclass method first
    }

    @Override
    public void onPause() {
        super.onPause();  // Always call the superclass method first
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // initLayout must run before initData, which uses the widget fields it fills, and both
        // need setContentView first so findViewById finds the views.
        initLayout();
        initData();
        try {
            // SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the keyboard from opening just because the
            // time-out field gets focus when the screen appears.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception ex) {

        }
        checkPolicyUpdate();
    }

    private void startCheckScreenOnOffService() {
        Intent serviceIntent = new Intent(this, CheckScreenOnOff.class);
        // startService on a service that is already running delivers another onStartCommand rather
        // than creating a second instance; onClick calls this only when isCheckScreenOnOffRunning
        // is false.
        this.startService(serviceIntent);
    }

    private void stopCheckScreenOnOffService() {
        Intent serviceIntent = new Intent(this, CheckScreenOnOff.class);
        this.stopService(serviceIntent);
    }

    private boolean isTouchInsideView(MotionEvent ev, View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // Bounds are strict, so edges count as outside. Example: a 50x40 view at screen position
        // (100, 200) contains a touch at (120, 210) but not one at (100, 210) or (150, 210).
        if (ev.getRawX() > location[0] && ev.getRawY() > location[1] && ev.getRawX() < (location[0] + v.getWidth()) && ev.getRawY() < (location[1] + v.getHeight())) {
            return true;
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        View v = this.getCurrentFocus();
        // Touches inside the focused text field pass through unchanged; any other touch first
        // closes a visible snackbar and then the keyboard.
        if (v instanceof EditText &&
                (isTouchInsideView(ev, v))) {
            // Touch inside the focused text field: keep the keyboard open
        } else {

            try {
                if (snackbar != null && snackbar.isShown()) {
                    snackbar.dismiss();

                }
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // getCurrentFocus can be null here when no view has focus; the resulting
                // NullPointerException is swallowed by the catch, after the snackbar has already
                // been dismissed.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception ex) {

            }
        }
        // The event is always passed on, so the tapped widget still gets its click after the
        // keyboard is hidden.
        return super.dispatchTouchEvent(ev);
    }

    private boolean isCheckScreenOnOffRunning() {
        ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // Same lookup as in BatteryLowReceiver: the service counts as running when any running
        // service's class name equals CheckScreenOnOff's.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (CheckScreenOnOff.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;

    }

    private void initLayout() {
        fab = findViewById(R.id.fab);
        // The activity is the click listener for each of these views; onClick tells them apart by
        // view id.
        fab.setOnClickListener(this);

        imgUseProximitySensor = findViewById(R.id.imgUseProximitySensor);
        imgUseProximitySensor.setOnClickListener(this);

        sbShakeSensorSensitivity = findViewById(R.id.sbShakeSensorSensitivity);
        sbShakeSensorSensitivity.setOnSeekBarChangeListener(this);

        txtYoutube = findViewById(R.id.txtClickToViewOnYoutube);
        txtYoutube.setOnClickListener(this);

        imgEnableDisableStartOnBoot = findViewById(R.id.imgEnableDisableStartOnBoot);
        imgEnableDisableStartOnBoot.setOnClickListener(this);

        txtScreenTimeOut = findViewById(R.id.txtScreenTimeOut);

        btnSaveScreenTimeOut = findViewById(R.id.btnSaveScreenTimeOut);
        btnSaveScreenTimeOut.setOnClickListener(this);

        imgEnableDisableBatteryLow = findViewById(R.id.imgEnableDisableBatteryLow);
        imgEnableDisableBatteryLow.setOnClickListener(this);

        btnPolicy = findViewById(R.id.btnPolicy);
        btnPolicy.setOnClickListener(this);
    }

    private void checkPolicyUpdate() {
        // A missing value reads as 0, so the card shows on the first launch and on each later
        // launch until one of its buttons stores 1.
        int isPolicy = CF.readDataInt(getApplicationContext(), Global.POLICY_UPDATE, 0);
        if (isPolicy == 0) {
            final CardView rlPolicy = findViewById(R.id.rlPolicy);
            rlPolicy.setVisibility(View.VISIBLE);
            Button btnPolicyOk = rlPolicy.findViewById(R.id.btnPolicyOK);
            btnPolicyOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Storing 1 before hiding keeps the card from coming back on the next
                    // onCreate.
                    CF.writeData(getApplicationContext(), Global.POLICY_UPDATE, 1);
                    rlPolicy.setVisibility(View.GONE);
                }
            });
            Button btnReadMore = findViewById(R.id.btnPolicyReadMore);
            btnReadMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CF.writeData(getApplicationContext(), Global.POLICY_UPDATE, 1);
                    rlPolicy.setVisibility(View.GONE);
                    Intent iPrivacy = new Intent(MainActivity.this, PrivacyPolicyActivity.class);
                    startActivity(iPrivacy);
                }
            });
        }
    }

    private void initData() {
        // The button shows the action a tap will perform: play with colorPlay while the service is
        // stopped, stop with colorStop while it runs.
        if (!isCheckScreenOnOffRunning()) {
            // getDrawable with a theme argument exists from API 21 and getColor with one from API
            // 23; older releases use the single-argument forms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                fab.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_media_play, null));
            } else {
                fab.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_media_play));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPlay, null)));
            } else {
                fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPlay)));
            }

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                fab.setImageDrawable(getResources().getDrawable(R.drawable.stop, null));
            } else {
                fab.setImageDrawable(getResources().getDrawable(R.drawable.stop));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorStop, null)));
            } else {
                fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorStop)));
            }
        }
        int isUseProximitySensor = CF.readDataInt(getApplicationContext(), Global.KEY_IS_USE_PROXIMITY_SENSOR, 0);
        // Any nonzero value shows the switch as on; onClick itself writes only 0 or 1.
        if (isUseProximitySensor == 0) {
            imgUseProximitySensor.setImageResource(R.drawable.switch_off);
        } else {
            imgUseProximitySensor.setImageResource(R.drawable.switch_on);
        }

        int sensitiveProgress = CF.readDataInt(getApplicationContext(), Global.KEY_SEEK_BAR_SHAKE_SENSITIVE_VIEW, 50);
        // The seek bar listener is already set by initLayout, so if the stored value or the
        // default of 50 differs from the current progress, onProgressChanged runs and writes both
        // sensitivity keys again.
        sbShakeSensorSensitivity.setProgress(sensitiveProgress);

        int isStartOnBoot = CF.readDataInt(getApplicationContext(), Global.KEY_IS_START_ON_BOOT, 0);
        if (isStartOnBoot == 0) {
            imgEnableDisableStartOnBoot.setImageResource(R.drawable.switch_off);
        } else {
            imgEnableDisableStartOnBoot.setImageResource(R.drawable.switch_on);
        }

        // The default of 3 seconds matches the default that screenOn in CheckScreenOnOff uses when
        // no time-out is stored.
        int screenTimeOut = CF.readDataInt(getApplicationContext(), Global.KEY_SCREEN_TIME_OUT, 3);
        txtScreenTimeOut.setText(String.valueOf(screenTimeOut));

        int isBatteryLow = CF.readDataInt(getApplicationContext(), Global.KEY_BATTERY_LOW, 0);
        if (isBatteryLow == 0) {
            imgEnableDisableBatteryLow.setImageResource(R.drawable.switch_off);
        } else {
            imgEnableDisableBatteryLow.setImageResource(R.drawable.switch_on);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == fab.getId()) {
            // A running service is stopped and a stopped one started; the icon, tint and snackbar
            // then switch to match the new state.
            if (!isCheckScreenOnOffRunning()) {
                startCheckScreenOnOffService();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    fab.setImageDrawable(getResources().getDrawable(R.drawable.stop, null));
                } else {
                    fab.setImageDrawable(getResources().getDrawable(R.drawable.stop));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorStop, null)));
                } else {
                    fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorStop)));
                }
                snackbar = Snackbar.make(v, "Shake to Unlock Started", Snackbar.LENGTH_LONG)
                        .setAction("Action", null);
                snackbar.show();
            } else {
                stopCheckScreenOnOffService();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    fab.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_media_play, null));
                } else {
                    fab.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_media_play));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPlay, null)));
                } else {
                    fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPlay)));
                }
                snackbar = Snackbar.make(v, "Shake to Unlock Stopped", Snackbar.LENGTH_LONG)
                        .setAction("Action", null);
                snackbar.show();
            }
        } else if (v.getId() == imgUseProximitySensor.getId()) {
            // Each switch reads its flag, writes the opposite value (0 becomes 1, anything else
            // becomes 0) and updates its image to match.
            int isUseProximitySensor = CF.readDataInt(getApplicationContext(), Global.KEY_IS_USE_PROXIMITY_SENSOR, 0);
            if (isUseProximitySensor == 0) {
                CF.writeData(getApplicationContext(), Global.KEY_IS_USE_PROXIMITY_SENSOR, 1);
                imgUseProximitySensor.setImageResource(R.drawable.switch_on);
            } else {
                CF.writeData(getApplicationContext(), Global.KEY_IS_USE_PROXIMITY_SENSOR, 0);
                imgUseProximitySensor.setImageResource(R.drawable.switch_off);
            }
        } else if (v.getId() == imgEnableDisableStartOnBoot.getId()) {
            int isStartOnBoot = CF.readDataInt(getApplicationContext(), Global.KEY_IS_START_ON_BOOT, 0);
            if (isStartOnBoot == 0) {
                CF.writeData(getApplicationContext(), Global.KEY_IS_START_ON_BOOT, 1);
                imgEnableDisableStartOnBoot.setImageResource(R.drawable.switch_on);
            } else {
                CF.writeData(getApplicationContext(), Global.KEY_IS_START_ON_BOOT, 0);
                imgEnableDisableStartOnBoot.setImageResource(R.drawable.switch_off);
            }
        } else if (v.getId() == imgEnableDisableBatteryLow.getId()) {
            int isBatteryLow = CF.readDataInt(getApplicationContext(), Global.KEY_BATTERY_LOW, 0);
            if (isBatteryLow == 0) {
                // When this is 1, BatteryLowReceiver stops the running service on a low-battery
                // broadcast.
                CF.writeData(getApplicationContext(), Global.KEY_BATTERY_LOW, 1);
                imgEnableDisableBatteryLow.setImageResource(R.drawable.switch_on);
            } else {
                CF.writeData(getApplicationContext(), Global.KEY_BATTERY_LOW, 0);
                imgEnableDisableBatteryLow.setImageResource(R.drawable.switch_off);
            }
        } else if (v.getId() == txtYoutube.getId()) {
            Uri uri = Uri.parse("http://www.youtube.com/watch?v=8eNzsAJ0_3c");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // ACTION_VIEW with the parsed URI lets the system choose an app that can open it.
            startActivity(intent);
        } else if (v.getId() == btnSaveScreenTimeOut.getId()) {
            // Only positive values are saved. Empty, 0, negative or too large input is dropped
            // without any message.
            if (txtScreenTimeOut.getText().toString().trim().length() > 0) {
                try {
                    int screenTimeOut = Integer.parseInt(txtScreenTimeOut.getText().toString().trim());
                    if (screenTimeOut > 0) {
                        // screenOn in the service reads this key on every shake, so a saved value
                        // applies from the next shake without restarting the service.
                        CF.writeData(getApplicationContext(), Global.KEY_SCREEN_TIME_OUT, screenTimeOut);
                        CF.alert(this, "Shake to Unlock", "Saved successfully", "Close");
                    }
                } catch (NumberFormatException ex) {

                }

            }
        } else if (v.getId() == btnPolicy.getId()) {
            // Opens the policy screen without touching POLICY_UPDATE, unlike the buttons on the
            // policy card.
            Intent iPrivacy = new Intent(this, PrivacyPolicyActivity.class);
            startActivity(iPrivacy);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so progress set from code is stored too.
        if (seekBar.getId() == sbShakeSensorSensitivity.getId()) {
            // The division is integer division, so progress 57 stores 5 as the sensitivity and 57
            // as the view value that initData restores to the seek bar.
            int val = Math.round(progress / 10);
            CF.writeData(getApplicationContext(), Global.KEY_SEEK_BAR_SHAKE_SENSITIVE, val);
            CF.writeData(getApplicationContext(), Global.KEY_SEEK_BAR_SHAKE_SENSITIVE_VIEW, progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
