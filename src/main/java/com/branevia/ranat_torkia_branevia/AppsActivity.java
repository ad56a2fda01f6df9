/*
 * Shows a grid of other apps fetched as a JSON array from a configured URL, marks each as
 * installed or not, and opens a dialog linking to its store page when a card is tapped. The
 * adapter and the three-column layout manager share the static listAllApps, so parseApps fills
 * them both and one notify call redraws the grid. The list outlives any one instance of this
 * activity, so onCreate fetches only while it is empty. onResume recomputes every installed flag,
 * so an app installed from the store shows as installed on return.
 */
package com.branevia.ranat_torkia_branevia;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.branevia.ranat_torkia_branevia.adapter.AppsGridLayoutManager;
import com.branevia.ranat_torkia_branevia.adapter.AppsRecyclerViewAdapter;
import com.branevia.ranat_torkia_branevia.application.StarterApplication;
import com.branevia.ranat_torkia_branevia.config.MyConfig;
import com.branevia.ranat_torkia_branevia.model.App;
import com.branevia.ranat_torkia_branevia.util.GlideApp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppsActivity extends AppCompatActivity implements
        AppsRecyclerViewAdapter.AppClickCallback {

    private RecyclerView recyclerView;
    private TextView messageView;
    private AppsRecyclerViewAdapter adapter;
    /**
     * Static, so the fetched apps stay for the life of the process; the adapter and layout manager
     * hold this same list object, not a copy.
     */
    public static ArrayList<App> listAllApps = new ArrayList<>();

    static {
        // Runs once when the class loads, letting AppCompat inflate vector drawables referenced
        // from resources on older API levels.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps);

        recyclerView = findViewById(R.id.rvApps);
        messageView = findViewById(R.id.tvMessage);

        // With an empty URL no adapter is created, so adapter stays null; onResume checks for that
        // before notifying.
        if (!MyConfig.URL_APPS_JSON.equals("")) {
            recyclerView.setHasFixedSize(true);
            adapter = new AppsRecyclerViewAdapter(listAllApps, this);
            recyclerView.setAdapter(adapter);
            adapter.setAppClickCallback(this);
            AppsGridLayoutManager mgr =
                    new AppsGridLayoutManager(this, 3, listAllApps);
            recyclerView.setLayoutManager(mgr);

            // Fetch only when nothing is cached; a list left by an earlier instance is just
            // redrawn. A fetch that produced zero valid apps leaves the list empty, so the next
            // visit fetches again.
            if (listAllApps.size() <= 0) {
                loadApps();
            } else {
                if (listAllApps.size() > 0) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            messageView.setText(R.string.message_list_apps_is_null);
        }
    }

    /**
     * Installed means the package manager can return info for the package; NameNotFoundException
     * means it cannot, and a null name counts as not installed.
     */
    private boolean isAppInstalled(String packageName) {
        if (packageName != null) {
            PackageManager pm = getPackageManager();
            boolean installed = false;
            try {
                pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }
            return installed;
        } else return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so returning from the store after installing flips that app's
        // label and dialog text.
        for (int i = 0; i < listAllApps.size(); i++) {
            if (isAppInstalled(listAllApps.get(i).getPackageApp())) {
                listAllApps.get(i).setInstalled(true);
            } else {
                listAllApps.get(i).setInstalled(false);
            }
        }

        // No adapter exists when no URL is configured.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Nothing is sent until the request is added to the queue at the end; success goes to
     * parseApps, and any Volley error only changes the message text.
     */
    private void loadApps() {
        JsonArrayRequest req = new JsonArrayRequest(MyConfig.URL_APPS_JSON,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray array) {
                        parseApps(array);
                    }

                    // Each element must be an object with the keys title, description, image and
                    // package. A missing key makes getString throw, which ends parsing at that
                    // element: entries added before it stay in the list, but the error message is
                    // shown and the adapter is not notified.
                    public void parseApps(JSONArray array) {
                        JSONObject jsonObject;
                        // A recreated activity can send a second request before the first answers,
                        // so each response replaces the list instead of adding to it.
                        listAllApps.clear();
                        try {
                            for (int i = 0; i < array.length(); i++) {
                                jsonObject = (JSONObject) array.get(i);
                                App app = new App();
                                app.setTitle(jsonObject.getString("title"));
                                app.setDescription(jsonObject.getString("description"));
                                app.setImage(jsonObject.getString("image"));
                                app.setPackageApp(jsonObject.getString("package"));

                                // An entry with any empty field is dropped and the loop goes on;
                                // for example, an element with an empty description is skipped
                                // while later valid ones are kept.
                                if (!app.getTitle().equals("") &&
                                        !app.getDescription().equals("") &&
                                        !app.getPackageApp().equals("") &&
                                        !app.getImage().equals("")) {

                                    if (isAppInstalled(app.getPackageApp())) {
                                        app.setInstalled(true);
                                    } else {
                                        app.setInstalled(false);
                                    }

                                    listAllApps.add(app);
                                }
                            }

                            // The message tells apart a list with items from one where every entry
                            // was filtered out.
                            if (listAllApps.size() > 0) {
                                messageView.setText(R.string.message_list_apps);
                                adapter.notifyDataSetChanged();
                            } else {
                                messageView.setText(R.string.message_list_apps_is_null);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            messageView.setText(R.string.message_list_apps_erreor);
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The list is left unchanged, so on a first launch the grid stays empty
                        // under the error text.
                        messageView.setText(R.string.message_list_apps_erreor);
                    }
                }
        );

        // Add this request to the Volley queue
        StarterApplication.getInstance().addToRequestQueue(req);
    }

    @Override
    public void onBackPressed() {
        // Back starts the splash screen again instead of popping the stack, because the splash
        // finishes itself when it opens this screen and leaves nothing beneath it.
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    @Override
    public void onAppClick(int position, View view) {
        // Get app from the list
        final App app = listAllApps.get(position);

        final Dialog dialog = new Dialog(this);
        //remove window title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm);
        TextView dialogContent = dialog.findViewById(R.id.tvDialogContent);
        Button rightButton = dialog.findViewById(R.id.btnRight);
        Button leftButton = dialog.findViewById(R.id.btnLeft);
        ImageView logoView = dialog.findViewById(R.id.ivLogo);
        GlideApp.with(this)
                .asBitmap()
                .load(app.getImage())
                .error(R.drawable.no_image_thumbnail)
                .dontAnimate()
                .into(logoView);

        // Installed apps get the vote message and others the install message, each with the app
        // title as the format argument after the description.
        if (app.isInstalled()) {
            dialogContent.setText(app.getDescription() + "\n" +
                    String.format(getString(R.string.vote_app_message), app.getTitle()));
        } else {
            dialogContent.setText(app.getDescription() + "\n" +
                    String.format(getString(R.string.install_app_message), app.getTitle()));
        }

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both cases open the same store details page, where the user can either rate or
                // install the app.
                String url = "https://play.google.com/store/apps/details?id=" +
                        app.getPackageApp();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));

                // startActivity would throw if no activity could handle the view intent, so it is
                // checked first and a toast is shown instead; the dialog closes either way.
                if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                    startActivity(intent);
                } else {
                    Toast.makeText(AppsActivity.this,
                            getResources().getString(R.string.error),
                            Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });

        dialog.setCancelable(true);
        // A transparent window background lets the dialog layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }
}
