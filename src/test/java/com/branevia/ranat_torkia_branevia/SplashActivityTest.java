/*
 * Robolectric tests that drive SplashActivity and check what it shows and which screen each button
 * opens. The Start, Help and Apps buttons are each checked for the activity they start, read from
 * the intent that Robolectric's shadow records. The Start test also checks that the use count in
 * MyPreferences rises by only one when two splash screens are started in the same process. Before
 * every test, the static hasStarted flag is reset by reflection, because Robolectric keeps it
 * between tests.
 */
package com.branevia.ranat_torkia_branevia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.branevia.ranat_torkia_branevia.util.MyPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void newProcess() throws Exception {
        // hasStarted lives as long as the process; each test starts as a new one would.
        Field hasStarted = SplashActivity.class.getDeclaredField("hasStarted");
        // getDeclaredField also finds a private field, but writing one needs setAccessible first,
        // or setBoolean throws IllegalAccessException.
        hasStarted.setAccessible(true);
        // The target is null because the field is static.
        hasStarted.setBoolean(null, false);
    }

    /**
     * getNextStartedActivity gives null when the click started nothing, so the callers'
     * getComponent() would then throw NullPointerException.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsVersionAndBannerOnceLoaded() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        TextView version = splash.findViewById(R.id.tvVersion);
        // The label must be the version string resource, then a space, then 1.0, matched exactly.
        assertEquals(splash.getString(R.string.version) + " 1.0", version.getText().toString());
        // Runs the tasks waiting on the main looper, where the ad stubs deliver their load
        // callbacks, so the banner container is checked only after they run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.containerAds).getVisibility());
    }

    @Test
    public void startOpensRingtonesAndCountsOneUsePerProcess() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        Intent started = click(splash, R.id.ibStart);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(true, splash.isFinishing());
        // A second splash in the same process, with hasStarted not reset, must not raise the count
        // past 1.
        click(Robolectric.setupActivity(SplashActivity.class), R.id.ibStart);
        assertEquals(1, new MyPreferences(splash).getIncUseApp());
    }

    @Test
    public void helpOpensIntroWhoseBackReturnsToSplash() {
        Intent started = click(Robolectric.setupActivity(SplashActivity.class), R.id.ibHelp);
        assertEquals(IntroActivity.class.getName(), started.getComponent().getClassName());
        // The intro is built from the intent the splash sent, so it receives the same extras.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, started).setup().get();
        // Back must start SplashActivity again and finish the intro.
        intro.onBackPressed();
        assertEquals(SplashActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertEquals(true, intro.isFinishing());
    }

    @Test
    public void appsOpensMoreApps() {
        Intent started = click(Robolectric.setupActivity(SplashActivity.class), R.id.ibApps);
        assertEquals(AppsActivity.class.getName(), started.getComponent().getClassName());
    }
}
