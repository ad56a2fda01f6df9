/*
 * Robolectric tests for the more-apps screen. Each test starts a real local HTTP server at the
 * configured URL, lets AppsActivity fetch the list through Volley, and polls the main looper until
 * a status message appears. A latch held inside the server handler lets a test keep a request
 * pending, and a counter records how many requests arrived. Together they show that the list is
 * reused by later activities and that requests made during recreation do not duplicate rows.
 * Installed packages and a store handler are added through the package manager shadow.
 */
package com.branevia.ranat_torkia_branevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.branevia.ranat_torkia_branevia.config.MyConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AppsActivityTest {

    private HttpServer server;
    /**
     * Incremented on the server thread and read on the test thread, hence atomic.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /** The server answers once this opens. */
    private CountDownLatch answer = new CountDownLatch(0);

    @Before
    public void newProcess() {
        // listAllApps is static and outlives each test, so without clearing it a later test would
        // see the previous list and send no request.
        AppsActivity.listAllApps.clear();
    }

    @After
    public void stopServer() {
        if (server != null) {
            // Stopping with no delay frees the port for the next server bound to the same address.
            server.stop(0);
        }
    }

    /** Serves body with status at MyConfig.URL_APPS_JSON on this machine. */
    private void serve(int status, byte[] body) throws Exception {
        // Host, port and path all come from the app's own URL, so the server always sits exactly
        // where the activity fetches.
        URI url = URI.create(MyConfig.URL_APPS_JSON);
        server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext(url.getPath(), exchange -> {
            requests.incrementAndGet();
            try {
                // Waits up to 5 seconds; if the latch never opens, the handler still answers after
                // the timeout.
                answer.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Rethrown as IOException because that is the only checked exception a handler may
                // throw.
                throw new IOException(e);
            }
            // For an empty body the length is 0, which makes HttpServer use chunked encoding;
            // closing the stream ends the response.
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    private void serve(String json) throws Exception {
        serve(200, json.getBytes(StandardCharsets.UTF_8));
    }

    /** The apps list as stubs/apps-server publishes it. */
    private void serveStub() throws Exception {
        // The relative path is resolved against the working directory of the test run.
        serve(200, Files.readAllBytes(Paths.get("stubs/apps-server/apps.json")));
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registers the package with the shadow package manager, so the activity's installed check
        // finds it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Installs a store app that opens the details page of packageName; returns that page. */
    static Uri installStoreFor(String packageName) {
        // The shadow matches only a VIEW intent for exactly this URI, so a store launch resolves
        // only if the app opens this same details address.
        Uri page = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        // Any package and class names will do; the shadow only needs something to resolve to.
        info.activityInfo.packageName = "store";
        info.activityInfo.name = "store.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), info);
        return page;
    }

    private static String awaitMessage(AppsActivity activity) throws InterruptedException {
        TextView message = activity.findViewById(R.id.tvMessage);
        // Tries up to 500 times at 10 ms each, about 5 seconds, running main-looper tasks each
        // round so that Volley's delivered response reaches the UI. It returns whatever text is
        // present, which is empty if the timeout passed.
        for (int i = 0; i < 500 && message.getText().length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return message.getText().toString();
    }

    private static String card(AppsActivity activity, int position, int id) {
        RecyclerView grid = activity.findViewById(R.id.rvApps);
        // Idling lets the RecyclerView finish layout so the holder exists; a position that was
        // never laid out gives null here.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCompleteAppsInOrderMarkingInstalledOnes() throws Exception {
        // The stub list holds three apps in a fixed order. Only the classic app, at row 1, is
        // installed, so row 0 shows free and row 1 shows installed.
        serveStub();
        install("com.example.ringtones.classic");
        ActivityController<AppsActivity> controller = Robolectric.buildActivity(AppsActivity.class).setup();
        AppsActivity activity = controller.get();
        assertEquals(activity.getString(R.string.message_list_apps), awaitMessage(activity));
        RecyclerView grid = activity.findViewById(R.id.rvApps);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("Arabic Ringtones", card(activity, 0, R.id.tvTitle));
        assertEquals("Nature Sounds", card(activity, 2, R.id.tvTitle));
        assertEquals(activity.getString(R.string.free), card(activity, 0, R.id.tvNote));
        assertEquals(activity.getString(R.string.is_installed), card(activity, 1, R.id.tvNote));

        install("com.example.ringtones.nature");
        // Pausing and resuming makes the activity check packages again, so the nature app at row 2
        // now shows installed without a new request.
        controller.pause().resume();
        assertEquals(activity.getString(R.string.is_installed), card(activity, 2, R.id.tvNote));

        // A second activity reuses the static list, so the server still counts exactly one
        // request.
        AppsActivity again = Robolectric.setupActivity(AppsActivity.class);
        assertEquals(3, ((RecyclerView) again.findViewById(R.id.rvApps)).getAdapter().getItemCount());
        assertEquals(1, requests.get());
    }

    @Test
    public void recreatedWhileLoadingListsEachAppOnce() throws Exception {
        // A closed latch holds back the first response until the recreated activity has also
        // asked.
        answer = new CountDownLatch(1);
        serveStub();
        ActivityController<AppsActivity> controller = Robolectric.buildActivity(AppsActivity.class).setup();
        AppsActivity first = controller.get();
        // Recreation sends a second request while the first is still pending; once both answers
        // land, the list must hold three apps, not six.
        AppsActivity second = controller.recreate().get();
        answer.countDown();
        // Waits for the first activity's response as well, so that a duplicate add would show in
        // the item count.
        awaitMessage(first);
        assertEquals(second.getString(R.string.message_list_apps), awaitMessage(second));
        assertEquals(2, requests.get());
        assertEquals(3, ((RecyclerView) second.findViewById(R.id.rvApps)).getAdapter().getItemCount());
    }

    @Test
    public void failuresShowTheirMessages() throws Exception {
        // No server is running yet, so the request fails to connect and shows the error message.
        AppsActivity activity = Robolectric.setupActivity(AppsActivity.class);
        assertEquals(activity.getString(R.string.message_list_apps_erreor), awaitMessage(activity));

        // A server error status leads to the same error message.
        serve(500, new byte[0]);
        activity = Robolectric.setupActivity(AppsActivity.class);
        assertEquals(activity.getString(R.string.message_list_apps_erreor), awaitMessage(activity));
        server.stop(0);

        // A well-formed entry whose description is empty gives the is_null message rather than the
        // error one.
        serve("[{\"title\": \"A\", \"description\": \"\", \"image\": \"i\", \"package\": \"p\"}]");
        activity = Robolectric.setupActivity(AppsActivity.class);
        assertEquals(activity.getString(R.string.message_list_apps_is_null), awaitMessage(activity));
        server.stop(0);

        // An entry without a package key gives the error message.
        serve("[{\"title\": \"A\", \"description\": \"d\", \"image\": \"i\"}]");
        activity = Robolectric.setupActivity(AppsActivity.class);
        assertEquals(activity.getString(R.string.message_list_apps_erreor), awaitMessage(activity));
    }

    @Test
    public void cardOpensInstallOrVoteDialogWithStoreLink() throws Exception {
        serveStub();
        install("com.example.ringtones.classic");
        AppsActivity activity = Robolectric.setupActivity(AppsActivity.class);
        awaitMessage(activity);
        RecyclerView grid = activity.findViewById(R.id.rvApps);

        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.containerApp).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Ringtones from Arabic songs.\n"
                        + String.format(activity.getString(R.string.install_app_message), "Arabic Ringtones"),
                ((TextView) dialog.findViewById(R.id.tvDialogContent)).getText().toString());
        // With no store that can open the link, the right button closes the dialog, shows the
        // error toast and starts nothing.
        dialog.findViewById(R.id.btnRight).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Once a store handler exists, the right button starts an activity whose data is that
        // app's details URI.
        Uri store = installStoreFor("com.example.ringtones.classic");
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.containerApp).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("Old telephone bells and chimes.\n"
                        + String.format(activity.getString(R.string.vote_app_message), "Classic Ringtones"),
                ((TextView) dialog.findViewById(R.id.tvDialogContent)).getText().toString());
        dialog.findViewById(R.id.btnRight).performClick();
        assertEquals(store, shadowOf(activity).getNextStartedActivity().getData());

        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.containerApp).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // The left button only closes the dialog.
        dialog.findViewById(R.id.btnLeft).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backOpensSplash() {
        AppsActivity activity = Robolectric.setupActivity(AppsActivity.class);
        activity.onBackPressed();
        assertEquals(SplashActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
