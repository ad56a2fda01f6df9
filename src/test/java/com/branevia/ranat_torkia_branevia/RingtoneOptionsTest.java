/*
 * Robolectric tests for MainActivity's per-row options dialog and its rate button. Each test
 * resets the activity's process-wide statics through MainActivityTest.newProcess, opens the dialog
 * from a row's settings button and clicks its buttons. Sharing and setting a sound both copy the
 * raw resource to external storage, so the tests grant or withhold the storage permission and
 * compare the copy byte for byte with the resource. Setting a sound also inserts a row into a test
 * media provider, and the test checks that the system default URI points at that row.
 */
package com.branevia.ranat_torkia_branevia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RingtoneOptionsTest {

    private MainActivity activity;
    private Application application;

    @Before
    public void setUp() throws Exception {
        MainActivityTest.newProcess();
        application = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog openOptions(int position) {
        MainActivityTest.tap(activity, position, R.id.ibSettings);
        // Relies on the options dialog being the latest one shown, so no other dialog may open in
        // between.
        return ShadowDialog.getLatestDialog();
    }

    private void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Runs whatever the click posted, such as a permission request or a started activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private byte[] rawBytes(String name) throws Exception {
        try (InputStream in = activity.getResources().openRawResource(
                activity.getResources().getIdentifier("raw/" + name, null, activity.getPackageName()))) {
            return in.readAllBytes();
        }
    }

    @Test
    public void optionsShowTitleDescriptionAndExitCloses() {
        // Row 0 has a description and shows it, while row 3 hides the description view.
        Dialog dialog = openOptions(0);
        assertEquals("Istanbul", ((TextView) dialog.findViewById(R.id.tvDialogTitle)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tvDialogDescription).getVisibility());
        click(dialog, R.id.bExit);
        assertFalse(dialog.isShowing());

        dialog = openOptions(3);
        assertEquals(View.GONE, dialog.findViewById(R.id.tvDialogDescription).getVisibility());
    }

    @Test
    public void shareSendsACopyOfTheSoundWhenStorageIsGranted() throws Exception {
        Dialog dialog = openOptions(1);
        click(dialog, R.id.bShare);
        // Without the permission, sharing only asks for it.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The first started intent is discarded, and no second one may follow, which shows that no
        // share was sent.
        shadowOf(activity).getNextStartedActivity();
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(dialog, R.id.bShare);
        // Row 1's sound is copied into an audio folder named after the package, with the raw name
        // plus .mp3.
        File copy = new File(Environment.getExternalStorageDirectory(),
                "com.branevia.ranat_torkia_branevia/audio/tone_bosphorus.mp3");
        assertArrayEquals(rawBytes("tone_bosphorus"), Files.readAllBytes(copy.toPath()));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.share_chooser_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        assertEquals(Uri.fromFile(copy), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** The host's media provider, as far as this app uses it: rows inserted, deleted by path, typed. */
    public static class MediaProvider extends ContentProvider {
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Fails the test if the app deletes with any selection other than equality on the file
            // path.
            assertEquals(MediaStore.MediaColumns.DATA + " = ?", selection);
            for (ContentValues row : rows) {
                if (selectionArgs[0].equals(row.getAsString(MediaStore.MediaColumns.DATA))) {
                    // Matching rows are cleared in place rather than removed, so the ids of later
                    // rows still point at the right entries.
                    row.clear();
                }
            }
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            // Maps the id back to its row and returns the MIME type stored at insert.
            return rows.get((int) ContentUris.parseId(uri) - 1).getAsString(MediaStore.MediaColumns.MIME_TYPE);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void setAsRingtoneNotificationAndAlarm() throws Exception {
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registered under MediaStore.AUTHORITY so that the app's MediaStore inserts land in this
        // provider.
        MediaProvider media = Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY).get();
        // Each kind lists the button, the folder suffix, the media flag column, the
        // RingtoneManager type and the success string.
        Object[][] kinds = {
                {R.id.ibRingtone, "_ringtones", MediaStore.Audio.Media.IS_RINGTONE, RingtoneManager.TYPE_RINGTONE, R.string.default_ringtone_set_successfully},
                {R.id.ibNotification, "_notifications", MediaStore.Audio.Media.IS_NOTIFICATION, RingtoneManager.TYPE_NOTIFICATION, R.string.default_notification_set_successfully},
                {R.id.ibAlarm, "_alarms", MediaStore.Audio.Media.IS_ALARM, RingtoneManager.TYPE_ALARM, R.string.default_alarm_set_successfully},
        };
        // One dialog stays open and is reused for all three kinds.
        Dialog dialog = openOptions(0);
        for (Object[] kind : kinds) {
            click(dialog, (Integer) kind[0]);
            // The folder is the package name plus the kind's suffix, and the file keeps the raw
            // name without an extension.
            File copy = new File(Environment.getExternalStorageDirectory(),
                    activity.getPackageName() + kind[1] + "/tone_istanbul");
            assertArrayEquals(rawBytes("tone_istanbul"), Files.readAllBytes(copy.toPath()));
            Uri sound = RingtoneManager.getActualDefaultRingtoneUri(activity, (Integer) kind[3]);
            // The id in the default URI leads back to the inserted row, which must hold the copy's
            // path and have the kind's flag set to true.
            ContentValues row = media.rows.get((int) ContentUris.parseId(sound) - 1);
            assertEquals(copy.getAbsolutePath(), row.getAsString(MediaStore.MediaColumns.DATA));
            assertEquals(Boolean.TRUE, row.getAsBoolean((String) kind[2]));
            assertEquals(activity.getString((Integer) kind[4]), ((TextView) ShadowToast.getLatestToast().getView()
                    .findViewById(R.id.tv_toast)).getText().toString());
        }
    }

    @Test
    public void aFailedCopySetsNothing() throws Exception {
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaProvider media = Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY).get();
        // A plain file where the ringtones folder goes, so the copy cannot be written.
        File folder = new File(Environment.getExternalStorageDirectory(), activity.getPackageName() + "_ringtones");
        folder.getParentFile().mkdirs();
        folder.createNewFile();
        click(openOptions(0), R.id.ibRingtone);
        // The error toast names the folder that could not be written.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(folder.getName()));
        // After the failed copy nothing is set as default and nothing is inserted.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
        assertTrue(media.rows.isEmpty());
    }

    @Test
    public void withoutWriteSettingsItAsksForItAndSetsNothing() {
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        click(openOptions(0), R.id.ibRingtone);
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(String.format(activity.getString(R.string.last_permission), activity.getString(R.string.app_name)),
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void rateOpensTheStoreWhenSomethingResolvesItElseShowsTheError() {
        activity.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(String.format(activity.getString(R.string.vote_message), activity.getString(R.string.app_name)),
                ((TextView) dialog.findViewById(R.id.tvDialogContent)).getText().toString());
        click(dialog, R.id.btnRight);
        assertFalse(dialog.isShowing());
        assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        Uri store = AppsActivityTest.installStoreFor("com.branevia.ranat_torkia_branevia");
        activity.findViewById(R.id.fab).performClick();
        dialog = ShadowDialog.getLatestDialog();
        click(dialog, R.id.btnRight);
        assertEquals(store, shadowOf(activity).getNextStartedActivity().getData());

        activity.findViewById(R.id.fab).performClick();
        dialog = ShadowDialog.getLatestDialog();
        click(dialog, R.id.btnLeft);
        assertFalse(dialog.isShowing());
    }
}
