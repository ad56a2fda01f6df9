/*
 * Binds each Ringtone to an inflated card_ringtone card showing its title, an image from the app
 * assets, a play or stop icon, a background color and a duration text. The play and settings
 * buttons share one listener that hands the adapter position and the clicked view to
 * ItemClickCallback, which tells the two buttons apart by that view. The list given to the
 * constructor is kept as is, so the caller changes the playing flags and then notifies.
 */
package com.branevia.ranat_torkia_branevia.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevia.ranat_torkia_branevia.R;
import com.branevia.ranat_torkia_branevia.model.Ringtone;
import com.branevia.ranat_torkia_branevia.util.GlideApp;

import java.util.ArrayList;
import java.util.List;

public class RingtonesRecyclerViewAdapter extends RecyclerView.Adapter<RingtonesRecyclerViewAdapter.ViewHolder> {

    private List<Ringtone> ringtones;
    private LayoutInflater inflater;
    private Context context;
    private Ringtone currentRingtone;
    private ItemClickCallback itemClickCallback;

    public RingtonesRecyclerViewAdapter(ArrayList<Ringtone> objects, Context context) {
        this.ringtones = objects;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public interface ItemClickCallback {
        void onItemClick(int position, View view);
    }

    @Override
    public int getItemCount() {
        return ringtones.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = inflater.inflate(R.layout.card_ringtone,
                parent, false);
        return new ViewHolder(root, viewType);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Get ringtone by position
        currentRingtone = ringtones.get(position);

        // Show the ringtone title
        holder.titleView.setText(currentRingtone.getTitle());

        if (currentRingtone.getImage() != null && !currentRingtone.getImage().equals("")) {
            GlideApp.with(context)
                    .asBitmap()
                    .load("file:///android_asset/images/" + currentRingtone.getImage())
                    .placeholder(R.drawable.default_bg)
                    .centerCrop()
                    .into(holder.ringtoneImage);
        } else {
            GlideApp.with(context)
                    .asBitmap()
                    .load(R.drawable.default_bg)
                    .centerCrop()
                    .into(holder.ringtoneImage);
        }

        // The playing ringtone gets the stop icon and the highlight color. The others alternate
        // colors by position: position 0 uses bg_one, 1 uses bg_two, 2 uses bg_one.
        if (currentRingtone.isPlaying()) {
            holder.playButton.setImageResource(R.drawable.ic_stop_black_24dp);
            holder.container
                    .setCardBackgroundColor(ContextCompat.getColor(context, R.color.ringtone_card_selected_bg));
        } else {
            holder.playButton.setImageResource(R.drawable.ic_play_arrow_24dp);

            if (position % 2 == 0) {
                holder.container
                        .setCardBackgroundColor(ContextCompat.getColor(context, R.color.ringtone_card_bg_one));
            } else {
                holder.container
                        .setCardBackgroundColor(ContextCompat.getColor(context, R.color.ringtone_card_bg_two));
            }

        }

        // Durations are in milliseconds. For 95000 ms, seconds = 95 % 60 = 35 and minutes = 1,
        // which gives "( 01:35 )". The minutes always get a leading 0, and the seconds get one
        // only below 10.
        if (currentRingtone.getDuration() > 0) {

            int seconds = (currentRingtone.getDuration() / 1000) % 60;
            int minutes = ((currentRingtone.getDuration() / (1000 * 60)) % 60);

            holder.durationView.setVisibility(View.VISIBLE);
            holder.durationView.setText(
                    "( 0" + minutes + ":" + (seconds < 10 ? "0" : "") + seconds + " )");
        } else {
            // A zero or negative duration hides the text with GONE, so it takes no space in the
            // card.
            holder.durationView.setVisibility(View.GONE);
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CardView container;
        private ImageView ringtoneImage;
        private ImageButton playButton, settingsButton;
        private TextView durationView, titleView;
        private View itemView;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            this.itemView = itemView;
            this.container = itemView.findViewById(R.id.containerRingtone);
            this.ringtoneImage = itemView.findViewById(R.id.ivRingtone);
            this.playButton = itemView.findViewById(R.id.ibPlayer);
            this.settingsButton = itemView.findViewById(R.id.ibSettings);
            this.durationView = itemView.findViewById(R.id.tvDuration);
            this.titleView = itemView.findViewById(R.id.tvTitle);

            // Both buttons use the same listener, so the callback must compare the view it
            // receives to know which one was pressed.
            settingsButton.setOnClickListener(this);
            playButton.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // The callback must be set with setItemClickCallback before any tap; here it is called
            // with no null check.
            itemClickCallback.onItemClick(getAdapterPosition(), v);
        }
    }

    /**
     * Call this after building the adapter; the view holders read the field only when a button is
     * clicked.
     */
    public void setItemClickCallback(ItemClickCallback itemClickCallback) {
        this.itemClickCallback = itemClickCallback;
    }

}
