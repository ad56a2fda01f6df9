/*
 * Shows the help layout, and on back starts the splash screen again and closes itself instead of
 * leaving the task with nothing behind it.
 */
package com.branevia.ranat_torkia_branevia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The help screen that the splash screen's Help button opens.
 */
public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
    }

    @Override
    public void onBackPressed() {
        // Splash finishes itself when it opens this screen, so back has to start it again.
        startActivity(new Intent(this, SplashActivity.class));
        // Finishing removes help from the back stack, so a later back press from splash does not
        // return here.
        finish();
    }
}
