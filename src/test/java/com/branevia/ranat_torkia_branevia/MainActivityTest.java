/*
 * Robolectric tests for the ringtone list screen, driven by taps on row buttons and by moving the
 * main looper's clock forward. The shadow MediaPlayer is told that every source lasts DURATION, so
 * countdowns, completion and playlist steps all happen during idleFor. MainActivity keeps playlist
 * mode, the current ringtone and the tap count in static fields, so newProcess resets them by
 * reflection before each test. The helpers are package-visible so that RingtoneOptionsTest can
 * reuse them.
 */
package com.branevia.ranat_torkia_branevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.branevia.ranat_torkia_branevia.util.MyPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * 65 seconds, which a row shows as ( 01:05 ).
     */
    static final int DURATION = 65000;

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** Playlist mode, the current ringtone and the tap count live as long as the process. */
    static void newProcess() throws Exception {
        MainActivity.playlistActif = false;
        setStatic("currentRingtone", null);
        setStatic("clickCount", 0);
        // Gives every data source DURATION ms and no preparation delay, so playback starts as soon
        // as the looper idles.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
    }

    static void setStatic(String name, Object value) throws Exception {
        // getDeclaredField reaches private fields, and set takes null as owner because these
        // fields are static.
        Field field = MainActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static Object field(Object owner, String name) throws Exception {
        // Looks only at fields declared on the runtime class itself, not at inherited ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static void idle(long millis) {
        // Moves the looper clock forward, running every delayed task that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static View row(MainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rvRingtones);
        // Idle first so the list is laid out and a holder exists for the position.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void tap(MainActivity activity, int position, int buttonId) {
        row(activity, position).findViewById(buttonId).performClick();
        // Runs whatever the click posted before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws Exception {
        newProcess();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs work posted during setup, so each test starts from a settled screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString();
    }

    private int rowColour(int position) {
        return ((CardView) row(activity, position).findViewById(R.id.containerRingtone))
                .getCardBackgroundColor().getDefaultColor();
    }

    private int colour(int id) {
        return ContextCompat.getColor(activity, id);
    }

    private boolean playerShown() {
        return activity.findViewById(R.id.containerSB).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listsEveryEntryWithFallbackTitleAndAlternatingColours() {
        RecyclerView list = activity.findViewById(R.id.rvRingtones);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Istanbul", ((TextView) row(activity, 0).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(activity.getString(R.string.name_song_if_null) + " 2",
                ((TextView) row(activity, 1).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(colour(R.color.ringtone_card_bg_one), rowColour(0));
        assertEquals(colour(R.color.ringtone_card_bg_two), rowColour(1));
        assertEquals(activity.getString(R.string.label_main), title());
    }

    @Test
    @Config(qualifiers = "h200dp")
    public void listStartsAtTheLastPlayedRingtone() {
        new MyPreferences(activity).setLastRingtone(3);
        MainActivity again = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayoutManager rows = (LinearLayoutManager)
                ((RecyclerView) again.findViewById(R.id.rvRingtones)).getLayoutManager();
        assertEquals(3, rows.findLastVisibleItemPosition());
        assertTrue(rows.findFirstVisibleItemPosition() > 0);
    }

    @Test
    public void playShowsProgressCountdownAndDurationThenTapStops() {
        // The first tap starts playback: the player bar shows, the seek bar's maximum becomes the
        // duration, and the row takes the selected colour.
        tap(activity, 0, R.id.ibPlayer);
        assertTrue(activity.mediaPlayer.isPlaying());
        assertTrue(playerShown());
        assertEquals(DURATION, ((SeekBar) activity.findViewById(R.id.sbTime)).getMax());
        assertEquals(colour(R.color.ringtone_card_selected_bg), rowColour(0));
        assertEquals("( 01:05 )", ((TextView) row(activity, 0).findViewById(R.id.tvDuration)).getText().toString());
        // After 1500 ms, 63500 ms remain; the title shows them rounded down to 63s in front of the
        // name.
        idle(1500);
        assertEquals("(63s) Istanbul", title());
        assertTrue(((SeekBar) activity.findViewById(R.id.sbTime)).getProgress() >= 1000);

        // Tapping the playing row again releases the player, leaving the field null, and returns
        // the screen to its idle look.
        tap(activity, 0, R.id.ibPlayer);
        assertNull(activity.mediaPlayer);
        assertFalse(playerShown());
        assertEquals(activity.getString(R.string.label_main), title());
        assertEquals(colour(R.color.ringtone_card_bg_one), rowColour(0));
    }

    @Test
    public void anotherRowTakesOverAndCompletionResets() {
        tap(activity, 0, R.id.ibPlayer);
        // Tapping another row moves playback to it and saves position 1 as the last one played.
        tap(activity, 1, R.id.ibPlayer);
        // Another row's options leave the playing row current.
        tap(activity, 0, R.id.ibSettings);
        idle(1500);
        assertEquals("(63s) " + activity.getString(R.string.name_song_if_null) + " 2", title());
        assertEquals(colour(R.color.ringtone_card_bg_one), rowColour(0));
        assertEquals(colour(R.color.ringtone_card_selected_bg), rowColour(1));
        assertEquals(1, new MyPreferences(activity).getLastRingtone());

        // Running past the end fires completion: the player remains but is stopped, the bar hides,
        // row 1 returns to its normal colour and the seek bar returns to 0.
        idle(DURATION + 500);
        assertFalse(activity.mediaPlayer.isPlaying());
        assertFalse(playerShown());
        assertEquals(activity.getString(R.string.label_main), title());
        assertEquals(colour(R.color.ringtone_card_bg_two), rowColour(1));
        assertEquals(0, ((SeekBar) activity.findViewById(R.id.sbTime)).getProgress());
    }

    @Test
    public void repeatTogglesLooping() {
        // Outside playlist mode the repeat button is visible. Each click flips looping on the live
        // player and shows a custom toast, whose text is read from tv_toast.
        tap(activity, 2, R.id.ibPlayer);
        View repeat = activity.findViewById(R.id.ibRepeat);
        assertEquals(View.VISIBLE, repeat.getVisibility());
        repeat.performClick();
        assertTrue(activity.mediaPlayer.isLooping());
        assertEquals(activity.getString(R.string.repeat_ringtone), toastText());
        repeat.performClick();
        assertFalse(activity.mediaPlayer.isLooping());
        assertEquals(activity.getString(R.string.not_repeat_ringtone), toastText());
    }

    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    @Test
    public void playlistPlaysOnToTheLastEntryAndBackLeavesItThenTheScreen() {
        // The menu item turns on the static playlist flag and shows a plain toast.
        shadowOf(activity).clickMenuItem(R.id.action_playlist);
        assertTrue(MainActivity.playlistActif);
        assertEquals(activity.getString(R.string.playlist_ringtone), ShadowToast.getTextOfLatestToast());

        // In playlist mode the repeat button is hidden. Finishing row 2 moves on to row 3 and
        // saves it, while finishing the last row just stops, with no wraparound to row 0.
        tap(activity, 2, R.id.ibPlayer);
        assertEquals(View.GONE, activity.findViewById(R.id.ibRepeat).getVisibility());
        idle(DURATION + 500);
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(3, new MyPreferences(activity).getLastRingtone());
        assertEquals(colour(R.color.ringtone_card_selected_bg), rowColour(3));

        idle(DURATION + 500);
        assertFalse(activity.mediaPlayer.isPlaying());
        assertFalse(playerShown());
        assertEquals(3, new MyPreferences(activity).getLastRingtone());

        // The first back press only leaves playlist mode; the second one finishes the screen and
        // starts splash.
        activity.onBackPressed();
        assertFalse(MainActivity.playlistActif);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingWhilePlayingPostsNotificationAndStoppingCancelsIt() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        tap(activity, 0, R.id.ibPlayer);
        controller.pause();
        Notification notification = shadowOf(manager).getNotification(328189301);
        assertNotNull(notification);
        assertEquals(String.format(activity.getString(R.string.notification_back_to_piste), "Istanbul"),
                shadowOf(notification).getContentText().toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        controller.resume();
        tap(activity, 0, R.id.ibPlayer);
        assertNull(shadowOf(manager).getNotification(328189301));
    }

    @Test
    public void interstitialsShowOnTheConfiguredTapsAndBannerShowsWhenLoaded() throws Exception {
        // The banner container is visible at start, and both interstitials are read by reflection
        // from private fields.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.containerAds).getVisibility());
        com.facebook.ads.InterstitialAd facebook =
                (com.facebook.ads.InterstitialAd) field(activity, "facebookInterstitial");
        com.google.android.gms.ads.InterstitialAd adMob =
                (com.google.android.gms.ads.InterstitialAd) field(activity, "adMobInterstitial");
        // The tap count is 0 after newProcess, so clicks 1 to 6 reach the Facebook count 3 and the
        // AdMob count 6 from MyConfig.
        for (int click = 1; click <= 6; click++) {
            assertTrue(facebook.isAdLoaded() && adMob.isLoaded());
            row(activity, 1).findViewById(R.id.ibSettings).performClick();
            // A shown interstitial is used up until the code loads the next one.
            assertEquals(click != 3, facebook.isAdLoaded());
            assertEquals(click != 6, adMob.isLoaded());
            // Idling lets the reload of a used ad run before the next round, which expects both
            // ads to be loaded again.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
