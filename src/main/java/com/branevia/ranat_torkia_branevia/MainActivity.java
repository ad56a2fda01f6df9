/*
 * Shows a list of bundled audio clips, plays one at a time with a MediaPlayer, and lets each clip
 * be shared or made the system ringtone, notification or alarm sound, with banner and interstitial
 * ads around it. A play tap flows through onItemClick, which calls stopPlayback and then
 * startPlayback; updateProgress then ticks the seek bar and title every 100 ms until playback
 * ends. The completion listener either resets the screen or, in playlist mode, moves to the next
 * list index saved in preferences. The static currentRingtone, playlistActif and clickCount, with
 * the mediaPlayer field, are the state these paths share. Because startPlayback builds a player
 * only when the field is null, stopPlayback must run before it.
 */
package com.branevia.ranat_torkia_branevia;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.branevia.ranat_torkia_branevia.adapter.RingtonesRecyclerViewAdapter;
import com.branevia.ranat_torkia_branevia.config.MyConfig;
import com.branevia.ranat_torkia_branevia.model.Ringtone;
import com.branevia.ranat_torkia_branevia.util.GlideApp;
import com.branevia.ranat_torkia_branevia.util.MyPreferences;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves as the adapter's click callback; taps on a row's play or options button arrive in
 * onItemClick with the row position.
 */
public class MainActivity extends AppCompatActivity implements RingtonesRecyclerViewAdapter.ItemClickCallback {
    /**
     * The one active player. stopPlayback releases it and sets it to null, and startPlayback
     * builds a new one only when it finds null, so every start must be preceded by a stop.
     */
    public MediaPlayer mediaPlayer = new MediaPlayer();

    private Toolbar toolbar;
    private TextView titleView;
    private RecyclerView recyclerView;
    /**
     * Filled once from resources in onCreate; its indices are the adapter positions and the values
     * saved as the last ringtone in preferences.
     */
    private ArrayList<Ringtone> ringtones = new ArrayList<>();
    /**
     * Static, so it outlives a recreated activity; it is null after a track completes with nothing
     * following, and the repeat, progress and completion code all read it.
     */
    private static Ringtone currentRingtone;
    private ImageButton repeatButton;
    private SeekBar seekBar;
    private RelativeLayout seekBarContainer;
    /**
     * Created on the main thread, so progress ticks posted to it run there and may update views.
     */
    private Handler handler = new Handler();
    /**
     * Holds the most recently posted progress tick; each tick replaces it, so removeCallbacks on
     * this field cancels the one still pending.
     */
    private Runnable progressRunnable;
    private MyPreferences preferences;
    private RingtonesRecyclerViewAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Stays null until onPause first posts a notification, so cancel calls made before that are
     * skipped.
     */
    private NotificationManager notificationManager;
    /**
     * Set when the options menu is created; playback code switches its icon to show whether
     * playlist mode is on.
     */
    private MenuItem playlistMenuItem;
    /**
     * Static and public; while true, a finished track starts the next list entry and the repeat
     * button stays hidden.
     */
    public static boolean playlistActif = false;
    /**
     * Static count of item taps for the whole process, read by showInterstitial to decide when an
     * ad appears.
     */
    private static int clickCount = 0;
    private com.facebook.ads.InterstitialAd facebookInterstitial;
    private InterstitialAd adMobInterstitial;
    private AdView adView;

    static {
        // Lets AppCompat load vector drawables from resources on older platform versions; runs
        // once when the class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The ads library is initialised only when the app id and at least one of the interstitial
        // or banner ids pass the non-empty check.
        if (!"YOUR_ADMOB_APP_ID".equals(""))
            if (!"YOUR_ADMOB_INTERSTITIAL_UNIT_ID".equals("") || !"YOUR_ADMOB_BANNER_UNIT_ID".equals("")) {
                MobileAds.initialize(this.getApplicationContext(),
                        "YOUR_ADMOB_APP_ID");
            }


        // Views are looked up before any listener that uses them is attached below.
        preferences = new MyPreferences(this);
        repeatButton = findViewById(R.id.ibRepeat);
        seekBarContainer = findViewById(R.id.containerSB);
        seekBar = findViewById(R.id.sbTime);
        toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.tvTitle);
        recyclerView = findViewById(R.id.rvRingtones);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Rating prompt in a titleless dialog: the left button only closes it, the right
                // button opens the app's store page.
                final Dialog dialog = new Dialog(MainActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_confirm);
                TextView contentTextView = dialog.findViewById(R.id.tvDialogContent);
                Button leftButton = dialog.findViewById(R.id.btnLeft);
                Button rightButton = dialog.findViewById(R.id.btnRight);
                contentTextView.setText(String.format(getString(R.string.vote_message), getString(R.string.app_name)));
                leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.branevia.ranat_torkia_branevia"));

                        // Querying for a handler first keeps startActivity from failing when no
                        // app can open the link; the user gets an error toast instead, and the
                        // dialog closes either way.
                        PackageManager packageManager = getPackageManager();
                        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
                        boolean isIntentSafe = activities.size() > 0;
                        if (isIntentSafe) {
                            startActivity(intent);
                        } else {
                            Toast.makeText(MainActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                });
                dialog.setCancelable(true);
                // A transparent window background lets the custom layout's own shape show without
                // the default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        });

        // Toggles repeat on the current track, keeping its flag, the button icon and the player's
        // looping in step, then redraws the list so rows reflect the new flag.
        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentRingtone.isRepeated()) {
                    currentRingtone.setRepeated(false);
                    repeatButton.setBackgroundResource(R.drawable.ic_repeat_one_black_24dp);
                    mediaPlayer.setLooping(false);
                    showCustomToast(getResources().getString(R.string.not_repeat_ringtone), null);
                } else {
                    currentRingtone.setRepeated(true);
                    showCustomToast(getResources().getString(R.string.repeat_ringtone), null);
                    repeatButton.setBackgroundResource(R.drawable.ic_repeat_black_24dp);

                    mediaPlayer.setLooping(true);
                }
                adapter.notifyDataSetChanged();
            }
        });

        titleView.setText(getString(R.string.label_main));
        setSupportActionBar(toolbar);

        // The list is loaded before the adapter is built from it.
        ringtones = this.loadRingtones(this);
        recyclerView.setHasFixedSize(false);
        adapter = new RingtonesRecyclerViewAdapter(ringtones, this);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickCallback(this);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Reopens the list at the last played row saved in preferences.
        layoutManager.scrollToPosition(preferences.getLastRingtone());
        // Seeks to the bar's progress only while the player is playing; returning false lets the
        // SeekBar still handle the touch and move its thumb.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mediaPlayer.isPlaying()) {
                    int playPosition = ((SeekBar) v).getProgress();
                    mediaPlayer.seekTo(playPosition);
                }
                return false;
            }
        });


        // Instantiate a InterstitialAd object.
        if (!"YOUR_FACEBOOK_PLACEMENT_ID".equals("")) {
            // The interstitial starts loading at once and is reloaded after each dismissal, so one
            // is ready for the next qualifying tap.
            facebookInterstitial = new com.facebook.ads.InterstitialAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");
            // Load a new interstitial.
            facebookInterstitial.loadAd();

            // Set listeners for the Interstitial Ad
            facebookInterstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial ad displayed callback
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback
                    // Load a new interstitial.
                    facebookInterstitial.loadAd();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            });
        }

        // Same pattern for the second ad network: the request object is kept and reused to load a
        // fresh ad each time one is closed.
        if (!"YOUR_ADMOB_INTERSTITIAL_UNIT_ID".equals("")) {
            adMobInterstitial = new InterstitialAd(this);
            adMobInterstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");

            final AdRequest adRequest = new AdRequest.Builder().build();
            adMobInterstitial.loadAd(adRequest);
            adMobInterstitial.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    adMobInterstitial.loadAd(adRequest);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();

                }
            });
        }


        // **** ADS AdMob ****
        if (!"YOUR_ADMOB_BANNER_UNIT_ID".equals("")) {
            // The banner's container is shown when an ad loads or opens and hidden when loading
            // fails, so no empty strip is left on screen.
            final RelativeLayout containerAds = findViewById(R.id.containerAds);
            adView = new AdView(this);
            adView.setAdUnitId("YOUR_ADMOB_BANNER_UNIT_ID");
            adView.setAdSize(AdSize.SMART_BANNER);
            containerAds.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    containerAds.setVisibility(View.VISIBLE);

                }

                @Override
                public void onAdFailedToLoad(int error) {
                    super.onAdFailedToLoad(error);
                    containerAds.setVisibility(View.GONE);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    containerAds.setVisibility(View.VISIBLE);

                }
            });
        }
    }

    /**
     * clickCount rises on every item tap, whether play or options. An ad shows only when it is
     * loaded and the new count appears in the matching MyConfig list; for example, if a list holds
     * 3 and 6, the third and sixth taps qualify. The two networks are checked independently, so
     * both may show on the same tap.
     */
    private void showInterstitial() {
        clickCount++;
        // Show a Facebook ad
        if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()
                && Arrays.asList(MyConfig.DISPLAY_INTERSTITIEL_FACEBOOK_IF_CLICK_EQUAL).contains(clickCount)) {
            facebookInterstitial.show();
        }
        // Show an AdMob ad
        if (adMobInterstitial != null && adMobInterstitial.isLoaded()
                && Arrays.asList(MyConfig.DISPLAY_INTERSTITIEL_ADMOB_IF_CLICK_EQUAL).contains(clickCount)) {
            adMobInterstitial.show();
        }
    }

    /**
     * Moves the seek bar to the current position in milliseconds (its max is the duration), then
     * posts a runnable 100 ms later that calls updateProgress again and writes the time left into
     * the title. The chain ends on the first call that finds the player not playing.
     */
    private void updateProgress() {
        if (mediaPlayer.isPlaying()) {
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    updateProgress();
                    // Whole seconds left are shown only while more than 999 ms remain; with
                    // duration 30000 and position 12500 the title reads "(17s) " plus the track
                    // title, since 17500 / 1000 is 17.
                    if (mediaPlayer.getCurrentPosition() < (mediaPlayer.getDuration()) && mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition() > 999) {
                        titleView.setText("(" + (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) / 1000 + "s) " + currentRingtone.getTitle());
                    }
                }
            };

            seekBar.setProgress(mediaPlayer.getCurrentPosition());

            handler.postDelayed(progressRunnable, 100);
        }

    }

    /**
     * Builds, prepares and starts a player for currentRingtone from the raw resource named by its
     * file name, then starts the progress loop. It does nothing when a player already exists,
     * which is why callers run stopPlayback first.
     */
    private void startPlayback() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            AssetFileDescriptor descriptor;
            try {
                // The raw resource id is found by name at run time; the descriptor's offset and
                // length select that entry inside the package file.
                descriptor = this.getResources().openRawResourceFd(this.getResources().getIdentifier("raw/" + currentRingtone.getFileName(), null, this.getPackageName()));
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                        descriptor.getLength());
                mediaPlayer.prepare();
                descriptor.close();
                // Stores the duration on the model for the list rows; the seek bar max uses the
                // same millisecond value.
                currentRingtone.setDuration(mediaPlayer.getDuration());
                seekBarContainer.setVisibility(View.VISIBLE);
                seekBar.setMax(mediaPlayer.getDuration());
                mediaPlayer.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }

            mediaPlayer.setOnBufferingUpdateListener(
                    new MediaPlayer.OnBufferingUpdateListener() {
                        @Override
                        public void onBufferingUpdate(MediaPlayer mp, int percent) {
                            seekBar.setSecondaryProgress(percent);
                        }
                    });
            // A looping player restarts instead of completing, so this runs only for tracks
            // without repeat.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    seekBar.setProgress(0);
                    seekBarContainer.setVisibility(View.GONE);
                    currentRingtone.setDuration(0);
                    currentRingtone.setPlaying(false);
                    adapter.notifyDataSetChanged();
                    titleView.setText(getString(R.string.label_main));
                    if (notificationManager != null && !playlistActif)
                        notificationManager.cancel(328189301);
                    repeatButton.setVisibility(View.GONE);

                    // Cleared before the playlist step so that, when no next track follows,
                    // nothing stays current.
                    currentRingtone = null;
                    // In playlist mode
                    if (playlistActif && (preferences.getLastRingtone() + 1) < ringtones.size()) {
                        currentRingtone = ringtones.get(preferences.getLastRingtone() + 1);
                        if (currentRingtone != null) {
                            preferences.setLastRingtone(preferences.getLastRingtone() + 1);
                            // The finished player still exists at this point; stopPlayback
                            // releases it and nulls the field so startPlayback builds a new one.
                            stopPlayback();
                            repeatButton.setVisibility(View.VISIBLE);

                            currentRingtone.setPlaying(true);
                            titleView.setText(currentRingtone.getTitle());
                            startPlayback();

                            if (currentRingtone.isRepeated()) {
                                repeatButton.setBackgroundResource(R.drawable.ic_repeat_black_24dp);
                            } else {
                                repeatButton.setBackgroundResource(R.drawable.ic_repeat_one_black_24dp);
                            }

                            // This branch runs only in playlist mode, so the repeat button is
                            // hidden and the stop icon is set.
                            if (playlistActif) {
                                repeatButton.setVisibility(View.GONE);
                                playlistMenuItem.setIcon(R.drawable.ic_playlist_stop_black_32dp);
                            } else {
                                playlistMenuItem.setIcon(R.drawable.ic_playlist_play_black_32dp);
                            }

                            // Every row except the new one loses its playing flag and duration, so
                            // the list shows a single active track.
                            for (int i = 0; i < ringtones.size(); i++) {
                                if (i != preferences.getLastRingtone()) {
                                    ringtones.get(i).setPlaying(false);
                                    ringtones.get(i).setDuration(0);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            // Scrolls so the newly playing row is visible.
                            layoutManager.scrollToPosition(preferences.getLastRingtone());
                        }
                    } else {
                        if (notificationManager != null)
                            notificationManager.cancel(328189301);
                    }
                }

            });

            this.updateProgress();
        }
    }

    /**
     * Clears the repeat flag and duration of currentRingtone, resets and hides the seek bar,
     * releases the player and removes the pending progress tick. When currentRingtone is null it
     * does nothing, leaving any player untouched.
     */
    private void stopPlayback() {
        if (currentRingtone != null) {
            currentRingtone.setRepeated(false);
            // In playlist mode the notification is kept, since it points back to the playlist
            // rather than one track.
            if (notificationManager != null && !playlistActif)
                notificationManager.cancel(328189301);
            if (mediaPlayer != null) {
                seekBar.setProgress(0);
                seekBarContainer.setVisibility(View.GONE);
                currentRingtone.setDuration(0);
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // Removing the pending tick ends the progress loop even when the player was already
            // null.
            handler.removeCallbacks(progressRunnable);
        }
    }

    @Override
    public void onItemClick(int position, View v) {
        // Every tap counts toward interstitials before it is handled.
        showInterstitial();
        // Only a play tap makes the row current. The options dialog works on its own row, so the
        // playing one stays current.
        final Ringtone selectedRingtone = ringtones.get(position);
        if (selectedRingtone != null) {

            // With row 2 playing, tapping its play button again finds isPlaying true and stops it;
            // tapping row 5 instead starts row 5, and the loop below clears row 2.
            if (v.getId() == R.id.ibPlayer) {
                currentRingtone = selectedRingtone;
                preferences.setLastRingtone(position);
                // Releases the old player whichever row it belonged to; it also clears the newly
                // selected row's repeat flag and duration, and must come before startPlayback,
                // which needs a null player.
                stopPlayback();
                if (currentRingtone.isPlaying()) {
                    currentRingtone.setPlaying(false);
                    titleView.setText(getString(R.string.label_main));
                    repeatButton.setVisibility(View.GONE);
                } else {
                    repeatButton.setVisibility(View.VISIBLE);
                    currentRingtone.setPlaying(true);
                    titleView.setText(currentRingtone.getTitle());
                    startPlayback();
                    if (currentRingtone.isRepeated()) {
                        repeatButton.setBackgroundResource(R.drawable.ic_repeat_black_24dp);
                    } else {
                        repeatButton.setBackgroundResource(R.drawable.ic_repeat_one_black_24dp);
                    }
                    // In playlist mode the repeat button stays hidden, because looping would
                    // suppress the completion that advances the list.
                    if (playlistActif) {
                        repeatButton.setVisibility(View.GONE);
                        playlistMenuItem.setIcon(R.drawable.ic_playlist_stop_black_32dp);
                    } else {
                        playlistMenuItem.setIcon(R.drawable.ic_playlist_play_black_32dp);
                    }
                }

                // Repeat is cleared on every row, so a freshly started track never loops until the
                // repeat button is pressed.
                for (int i = 0; i < ringtones.size(); i++) {
                    ringtones.get(i).setRepeated(false);
                    if (i != position) {
                        ringtones.get(i).setPlaying(false);
                        ringtones.get(i).setDuration(0);
                    }
                }
                adapter.notifyDataSetChanged();
            } else if (v.getId() == R.id.ibSettings) {

                // Options for the tapped row: its title, description and image, plus buttons to
                // share the audio or set it as ringtone, notification or alarm sound.
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_ringtone);
                Button okButton = dialog.findViewById(R.id.bExit);
                Button shareButton = dialog.findViewById(R.id.bShare);
                TextView titleTextView = dialog.findViewById(R.id.tvDialogTitle);
                TextView description = dialog.findViewById(R.id.tvDialogDescription);
                ImageButton ringtoneButton = dialog.findViewById(R.id.ibRingtone);
                ImageButton notificationButton = dialog.findViewById(R.id.ibNotification);
                ImageButton alarmButton = dialog.findViewById(R.id.ibAlarm);
                ImageView image = dialog.findViewById(R.id.ivRingtone);

                titleTextView.setText(selectedRingtone.getTitle());
                // A null or empty description hides its view instead of leaving a blank line.
                if (selectedRingtone.getDescription() == null || selectedRingtone.getDescription().equals(""))
                    description.setVisibility(View.GONE);
                else
                    description.setText(selectedRingtone.getDescription());

                // Images load from the assets images folder by file name; the default background
                // is shown while loading and when the row has no image.
                if (selectedRingtone.getImage() != null && !selectedRingtone.getImage().equals("")) {
                    GlideApp
                            .with(this)
                            .load("file:///android_asset/images/" + selectedRingtone.getImage())
                            .placeholder(R.drawable.default_bg)
                            .centerCrop()
                            .into(image);

                } else {
                    GlideApp
                            .with(this)
                            .load(R.drawable.default_bg)
                            .centerCrop()
                            .into(image);
                }

                okButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                shareButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        InputStream inputStream = null;
                        OutputStream outputStream = null;

                        // Without storage permission the request is started and nothing is shared
                        // this time; the user taps share again once it is granted.
                        if (ensureStoragePermission()) {
                            try {
                                // read this file into InputStream
                                inputStream = getResources().openRawResource(getResources().getIdentifier("raw/" + selectedRingtone.getFileName(), null, getPackageName()));

                                // write the inputStream to a File
                                File externalStorageDirectory = Environment.getExternalStorageDirectory();
                                // The copy goes to a fixed folder under external storage, named by
                                // the row's file name plus ".mp3", and is rewritten on each share.
                                File myDir = new File(externalStorageDirectory.getAbsolutePath() + "/com.branevia.ranat_torkia_branevia/audio/");

                                myDir.mkdirs();

                                File file = new File(myDir, selectedRingtone.getFileName() + ".mp3");
                                outputStream = new FileOutputStream(file);

                                byte[] buffer = new byte[1024];
                                int length = 0;

                                // read returns -1 at end of stream; each chunk of up to 1024 bytes
                                // is written as it arrives.
                                while ((length = inputStream.read(buffer)) != -1) {
                                    outputStream.write(buffer, 0, length);
                                }
                                // The file is offered by a file scheme URI to any app that accepts
                                // audio.
                                Uri contentUri = Uri.fromFile(file);
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("audio/*");
                                intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                                startActivity(Intent.createChooser(intent, getString(R.string.share_chooser_title)));

                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                // close input
                                try {
                                    // Both streams are closed whether or not the copy failed;
                                    // errors while closing are ignored.
                                    if (inputStream != null)
                                        inputStream.close();
                                } catch (IOException e) {
                                }
                                // close output
                                try {
                                    if (outputStream != null)
                                        outputStream.close();
                                } catch (IOException e) {
                                }
                            }
                        }
                    }
                });

                ringtoneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The checks run left to right, so write-settings access is asked for only
                        // after storage is granted; the success toast appears only when
                        // setAsSystemSound returns true.
                        if (ensureStoragePermission() && ensureWriteSettingsPermission()) {
                            if (setAsSystemSound(selectedRingtone, true, false, false))
                                showCustomToast(getResources().getString(R.string.default_ringtone_set_successfully), null);

                        }

                    }
                });

                notificationButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ensureStoragePermission() && ensureWriteSettingsPermission()) {
                            if (setAsSystemSound(selectedRingtone, false, false, true))
                                showCustomToast(getResources().getString(R.string.default_notification_set_successfully), null);

                        }

                    }
                });

                alarmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ensureStoragePermission() && ensureWriteSettingsPermission()) {
                            if (setAsSystemSound(selectedRingtone, false, true, false))
                                showCustomToast(getResources().getString(R.string.default_alarm_set_successfully), null);

                        }
                    }
                });

                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only leaves playlist mode; a press outside it stops playback, opens
        // SplashActivity and finishes this one.
        if (playlistActif) {
            playlistActif = false;
            repeatButton.setVisibility(View.VISIBLE);
            playlistMenuItem.setIcon(R.drawable.ic_playlist_play_black_32dp);
            showCustomToast(getResources().getString(R.string.not_playlist_ringtone), null);

        } else {
            stopPlayback();
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            finish();

        }
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }

        super.onPause();

        // Leaving while a track plays posts a notification that brings this activity back; the
        // manager field is set here so later stops and completions can cancel it.
        if (currentRingtone != null && mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {

                // CLEAR_TOP with SINGLE_TOP reuses the running activity instead of stacking a new
                // copy; FLAG_CANCEL_CURRENT replaces any earlier pending intent.
                Intent intent = getIntent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent openPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

                // The text names the track, or refers to the playlist when that mode is on.
                Notification notification = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setTicker(getString(R.string.app_name))
                        .setWhen(0)
                        .setAutoCancel(true)
                        .setContentTitle(getString(R.string.app_name))
                        .setStyle(inboxStyle)
                        .setContentIntent(openPendingIntent)
                        .setContentText(playlistActif ? getString(R.string.notification_back_to_playlist) : String.format(getString(R.string.notification_back_to_piste), currentRingtone.getTitle()))
                        .build();

                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Every cancel call uses this same id, and notify with it replaces an earlier one,
                // so at most one such notification exists.
                notificationManager.notify(328189301, notification);

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The banner is paused and resumed with the activity.
        if (adView != null) {
            adView.resume();
        }

    }

    @Override
    public void onDestroy() {
        stopPlayback();
        // stopPlayback skips the player when nothing is current, as after a track completed.
        handler.removeCallbacks(progressRunnable);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        // Ad objects are released before the superclass call.
        if (adView != null) {
            adView.destroy();
        }

        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
        }

        super.onDestroy();
    }

    /**
     * Builds one Ringtone per entry of the file-name array, reading the title, image and
     * description arrays at the same index, so each must be at least as long as the file array.
     * Empty images and descriptions leave those fields unset.
     */
    private ArrayList<Ringtone> loadRingtones(Context context) {
        ArrayList<Ringtone> ringtones = new ArrayList<>();
        String[] files = getResources().getStringArray(R.array.ringtones_pistes);
        String[] titles = getResources().getStringArray(R.array.ringtones_titles);
        String[] images = getResources().getStringArray(R.array.ringtones_images);
        String[] descriptions = getResources().getStringArray(R.array.ringtones_descriptions);
        for (int i = 0; i < files.length; i++) {
            Ringtone ringtone = new Ringtone();
            ringtone.setFileName(files[i]);
            if (images[i] != null && !images[i].equals(""))
                ringtone.setImage(images[i]);
            if (titles[i] != null && !titles[i].equals("")) {
                ringtone.setTitle(titles[i]);
            } else {
                // A missing title becomes the fallback string plus the one-based position, so
                // index 2 reads as that string followed by " 3".
                ringtone.setTitle(context.getString(R.string.name_song_if_null) + " " + (i + 1));
            }
            if (descriptions[i] != null && !descriptions[i].equals(""))
                ringtone.setDescription(descriptions[i]);
            ringtones.add(ringtone);
        }
        return ringtones;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Kept so playback code can switch the playlist icon later.
        playlistMenuItem = menu.findItem(R.id.action_playlist);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_playlist: {
                // Turning playlist mode on clears repeat on the current track and stops looping,
                // since a looping player never completes and the list would never advance; turning
                // it off shows the repeat button again.
                if (playlistActif) {
                    playlistActif = false;
                    repeatButton.setVisibility(View.VISIBLE);
                    playlistMenuItem.setIcon(R.drawable.ic_playlist_play_black_32dp);
                    Toast.makeText(this, getResources().getString(R.string.not_playlist_ringtone), Toast.LENGTH_SHORT).show();
                } else {
                    playlistActif = true;
                    repeatButton.setBackgroundResource(R.drawable.ic_repeat_one_black_24dp);
                    repeatButton.setVisibility(View.GONE);
                    if (mediaPlayer != null && currentRingtone != null) {
                        currentRingtone.setRepeated(false);
                        mediaPlayer.setLooping(false);
                    }
                    playlistMenuItem.setIcon(R.drawable.ic_playlist_stop_black_32dp);
                    Toast.makeText(this, getResources().getString(R.string.playlist_ringtone), Toast.LENGTH_SHORT).show();
                }
            }

            break;

            default:
                break;
        }

        // The playlist case falls through to the superclass call, which returns its default result
        // for the item.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Callers pass exactly one true flag. Because of that, the different check orders used for the
     * folder, the MediaStore column and the ringtone type all pick the same kind. Returns false,
     * with nothing set, when the sound could not be copied.
     */
    private boolean setAsSystemSound(Ringtone selectedRingtone, boolean ringtone, boolean alarm, boolean notification) {
        // The folder name is the package name plus a suffix per kind, so an alarm copy goes under
        // the package name followed by "_alarms".
        String packageName = getPackageName();
        if (ringtone) {
            packageName += "_ringtones";
        } else if (alarm) {
            packageName += "_alarms";
        } else if (notification) {
            packageName += "_notifications";
        }

        File parentFile = null;
        // External storage is used when mounted; otherwise the copy goes to the app's cache
        // directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            parentFile = new File(Environment.getExternalStorageDirectory(), packageName);
        } else {
            parentFile = getCacheDir();
        }

        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }

        File file = new File(parentFile, selectedRingtone.getFileName());
        // An existing copy is reused without rewriting; only a missing file is copied from the raw
        // resource.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            InputStream ins = null;
            OutputStream os = null;
            try {
                // Read the file raw into a buffer
                ins = getResources().openRawResource(getResources().getIdentifier("raw/" + selectedRingtone.getFileName(), null, getPackageName()));
                // Write the ringtone to the card
                os = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int len;
                // Copies in chunks of up to 1024 bytes until read reports no more data.
                while ((len = ins.read(buffer)) > 0) {
                    os.write(buffer, 0, len);
                }
                os.flush();
            } catch (Exception e) {
                // A partial copy is removed, so the next try copies again instead of reusing it.
                file.delete();
                // Returning false here leaves the current default sound unchanged.
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                return false;
            } finally {
                try {
                    if (os != null)
                        os.close();
                } catch (IOException e) {
                }
                try {
                    if (ins != null)
                        ins.close();
                } catch (IOException e) {
                }
            }
        }

        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE));

        // Any MediaStore row for this path is deleted before the insert, so repeated calls leave a
        // single row; the inserted row's URI becomes the default below.
        Uri ringtoneUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        ContentValues cv = new ContentValues();
        // The row records the file path, the file name as title, the size in bytes and a generic
        // audio type.
        cv.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        cv.put(MediaStore.MediaColumns.TITLE, selectedRingtone.getFileName());
        cv.put(MediaStore.MediaColumns.SIZE, file.length());
        cv.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");

        if (ringtone) {
            cv.put(MediaStore.Audio.Media.IS_RINGTONE, ringtone);
        } else if (notification) {
            cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, notification);
        } else if (alarm) {
            cv.put(MediaStore.Audio.Media.IS_ALARM, alarm);
        }


        getContentResolver().delete(ringtoneUri, MediaStore.MediaColumns.DATA + " = ?", new String[]{file.getAbsolutePath()});
        Uri newUri = getContentResolver().insert(ringtoneUri, cv);


        // TYPE_ALL remains only if no flag is set; callers always set one.
        int mode = RingtoneManager.TYPE_ALL;
        if (notification) {
            mode = RingtoneManager.TYPE_NOTIFICATION;
        } else if (alarm) {
            mode = RingtoneManager.TYPE_ALARM;
        } else if (ringtone) {
            mode = RingtoneManager.TYPE_RINGTONE;
        }

        // Writes the new row's URI as the system default for the chosen kind.
        RingtoneManager.setActualDefaultRingtoneUri(
                this, mode, newUri);
        return true;
    }

    /**
     * Returns true only when writing to external storage is already granted; otherwise it starts
     * the request with code 1 and returns false, so the calling action is skipped this time.
     */
    private boolean ensureStoragePermission() {
        boolean permission = false;
        // Permission has not been granted and must be requested.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Request the permission. The result will be received in onRequestPermissionsResult().
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            permission = true;

        }
        return permission;
    }

    /**
     * From Android M on, changing system settings needs special access; when it is missing a
     * dialog explains why, OK opens the settings screens, and false is returned. Before M it
     * counts as granted.
     */
    private boolean ensureWriteSettingsPermission() {
        boolean permission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(getApplicationContext())) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(String.format(getString(R.string.last_permission), getString(R.string.app_name))).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Two screens are started: the general write-settings list, then this
                        // package's own page, which ends up on top.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        startActivity(intent);

                        Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        permissionIntent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(permissionIntent);
                    }
                })
                        .setNegativeButton("Cancel", null).create().show();

            } else {
                permission = true;

            }
        } else {
            permission = true;

        }

        return permission;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 matches the request in ensureStoragePermission; a grant triggers nothing here, so
        // the user repeats the tap that asked for it.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;
        }
    }

    /**
     * Shows a long toast centred on screen with the custom layout; a null drawable hides the image
     * view, and every call in this class passes null.
     */
    private void showCustomToast(String message, Drawable drawable) {
        LayoutInflater inflater = getLayoutInflater();
        View toastLayout = inflater.inflate(R.layout.custom_toast,
                null);

        TextView textView = toastLayout.findViewById(R.id.tv_toast);
        ImageView imageView = toastLayout.findViewById(R.id.iv_toast);
        textView.setText(message);
        if (drawable != null)
            imageView.setImageDrawable(drawable);
        else
            imageView.setVisibility(View.GONE);
        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastLayout);
        toast.show();
    }

}
