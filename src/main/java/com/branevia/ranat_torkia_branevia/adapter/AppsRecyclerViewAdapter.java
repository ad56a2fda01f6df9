/*
 * Binds each App to an inflated card_app card showing its title, an installed or free label and an
 * image loaded with Glide. A tap on the card container is passed to the AppClickCallback with the
 * holder's adapter position. The list given to the constructor is kept as is, so the caller's
 * changes appear after it calls notifyDataSetChanged.
 */
package com.branevia.ranat_torkia_branevia.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevia.ranat_torkia_branevia.R;
import com.branevia.ranat_torkia_branevia.model.App;
import com.branevia.ranat_torkia_branevia.util.GlideApp;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class AppsRecyclerViewAdapter extends RecyclerView.Adapter<AppsRecyclerViewAdapter.ViewHolder> {

    /**
     * The caller's list object itself; getItemCount reads its current size on each call.
     */
    private List<App> apps;
    private LayoutInflater inflater;
    private Context context;
    private App currentApp;
    private AppClickCallback appClickCallback;

    public AppsRecyclerViewAdapter(ArrayList<App> objects, Context context) {
        this.apps = objects;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Implemented by the screen that hosts the grid; receives the tapped item's position and the
     * clicked view.
     */
    public interface AppClickCallback {
        void onAppClick(int position, View view);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = inflater.inflate(R.layout.card_app,
                parent, false);
        return new ViewHolder(root, viewType);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Get app by position
        currentApp = apps.get(position);

        // Show the app title
        holder.titleView.setText(currentApp.getTitle());

        // The label depends on the installed flag the activity sets, not on a package lookup here.
        if (currentApp.isInstalled()) {
            holder.noteView.setText(R.string.is_installed);
        } else {
            holder.noteView.setText(R.string.free);
        }

        // For a null or empty image, Glide clears any earlier load on the view, so a recycled
        // holder does not keep the previous app's picture.
        if (currentApp.getImage() != null && !currentApp.getImage().equals("")) {
            GlideApp.with(context)
                    .asBitmap()
                    .load(currentApp.getImage())
                    .error(R.drawable.no_image_thumbnail)
                    .dontAnimate()
                    .into(holder.appImage);

        } else {
            Glide.with(context).clear(holder.appImage);

        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView appImage;
        private TextView titleView, noteView;
        private CardView container;
        private View itemView;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            this.itemView = itemView;
            this.appImage = itemView.findViewById(R.id.ivApp);
            this.container = itemView.findViewById(R.id.containerApp);
            this.noteView = itemView.findViewById(R.id.tvNote);
            this.titleView = itemView.findViewById(R.id.tvTitle);
            // Only the card container listens, so taps anywhere on the card reach the callback.
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The callback must be set with setAppClickCallback before the first tap; here it is
            // called with no null check.
            appClickCallback.onAppClick(getAdapterPosition(), v);
        }


    }

    public void setAppClickCallback(AppClickCallback appClickCallback) {
        this.appClickCallback = appClickCallback;
    }

}
