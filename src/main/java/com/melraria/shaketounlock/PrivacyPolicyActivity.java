package com.melraria.shaketounlock;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows the app's privacy policy, opened from the Policy button and the first-launch notice.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
    }
}
