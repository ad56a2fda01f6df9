/*
 * Full-screen start screen whose three buttons open the main, help and apps screens, each time
 * finishing the splash. A banner ad is loaded into a container that becomes visible only once the
 * ad has loaded. Whenever the window gains focus, the buttons bounce in from zero size and
 * opacity, followed by an empty one-second animator. A static flag makes the stored use counter
 * rise only on the first start tap in a process.
 */
package com.branevia.ranat_torkia_branevia;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branevia.ranat_torkia_branevia.util.MyPreferences;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageButton startButton, helpButton, appsButton;
    /**
     * Static, so it survives recreated splash screens for the life of the process. Start, then a
     * return to the splash, then start again adds 1 to the counter, not 2.
     */
    private static boolean hasStarted = false;
    private AdView adView;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView; requesting it after the
        // content is added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        TextView versionView = findViewById(R.id.tvVersion);
        versionView.setText(getString(R.string.version) + " 1.0");

        startButton = findViewById(R.id.ibStart);
        helpButton = findViewById(R.id.ibHelp);
        appsButton = findViewById(R.id.ibApps);

        startButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        appsButton.setOnClickListener(this);

        // The banner is built only for a non-empty placement id. The container is made visible
        // only in onAdLoaded, so a failed load leaves it as the layout set it.
        if (!"YOUR_FACEBOOK_PLACEMENT_ID".equals("")) {

            final RelativeLayout adContainer =
                    findViewById(R.id.containerAds);

            adView = new AdView(this, "YOUR_FACEBOOK_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
            adContainer.addView(adView);

            adView.setAdListener(new AdListener() {
                // Errors are ignored, so the screen works the same with or without an ad.
                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    adContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }


            });
            adView.loadAd();
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch finishes the splash so it is not left on the back stack; the apps screen's
        // back handler starts it again.
        if (v == startButton) {
            if (!hasStarted) {
                MyPreferences pref = new MyPreferences(this);
                pref.setIncUseApp(pref.getIncUseApp() + 1);
            }
            hasStarted = true;
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else if (v == helpButton) {
            startActivity(new Intent(this, IntroActivity.class));
            finish();
        } else if (v == appsButton) {
            startActivity(new Intent(this, AppsActivity.class));
            finish();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs each time focus returns, for example after a dialog closes, so the animation
        // replays from zero every time.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ValueAnimator animator = createScaleAnimator();
            ValueAnimator pauseAnimator = createPauseAnimator();
            animator.setDuration(800);
            pauseAnimator.setDuration(1000);

            AnimatorSet set = new AnimatorSet();
            // The scale animation runs for 800 ms, then the 1000 ms pause animator, which changes
            // nothing on screen.
            set.playSequentially(animator, pauseAnimator);
            set.start();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    ValueAnimator createPauseAnimator() {
        // The update listener does nothing, so this animator only fills time in the set.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

            }
        });
        return animator;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    ValueAnimator createScaleAnimator() {
        // Scale and alpha of all three buttons follow the interpolated fraction, so they grow from
        // size 0 and full transparency to full size and opacity, bouncing near the end of the 800
        // ms.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setInterpolator(new BounceInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                startButton.setScaleX(animation.getAnimatedFraction());
                startButton.setScaleY(animation.getAnimatedFraction());
                startButton.setAlpha(animation.getAnimatedFraction());

                helpButton.setScaleX(animation.getAnimatedFraction());
                helpButton.setScaleY(animation.getAnimatedFraction());
                helpButton.setAlpha(animation.getAnimatedFraction());

                appsButton.setScaleX(animation.getAnimatedFraction());
                appsButton.setScaleY(animation.getAnimatedFraction());
                appsButton.setAlpha(animation.getAnimatedFraction());
            }
        });
        return animator;
    }

    @Override
    protected void onDestroy() {
        // The ad view is destroyed before super.onDestroy so its resources are released along with
        // the activity.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
