/*
 * Supplies the background picker list in one of two modes, chosen by the type string. With "bg",
 * each row shows a drawable from bg_ID. Otherwise, each row shows a colour swatch from the palette
 * below. A tap calls back into the hosting GridActivity, so the context passed in must be that
 * activity. getItemCount follows the same mode switch, so the list length is either bg_ID.length
 * or the palette size.
 */
package com.renlara.candycamera.photo_collage;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlara.candycamera.R;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.MyViewHolder> {
    /**
     * The row position indexes this palette directly. Entry 0 has zero alpha, so the first swatch,
     * and a tap on it, both mean transparent.
     */
    String[] color = {"#00000000", "#FFFFFF", "#000000", "#EF9A9A", "#EF5350", "#D32F2F", "#B71C1C", "#FF5252", "#FF1744", "#D1C4E9", "#B39DDB",
            "#9575CD", "#7E57C2", "#673AB7", "#5E35B1", "#4527A0", "#311B92", "#CE93D8", "#B388FF", "#BA68C8", "#AB47BC", "#B2DFDB",
            "#4DB6AC", "#A5D6A7", "#66BB6A", "#C5E1A5", "#689F38", "#E6EE9C", "#C0CA33", "#FFF176", "#FFE082", "#FF8F00", "#FFA726", "#F57C00",
            "#795548", "#A1887F", "#78909C"};

    /**
     * Drawable resource ids, used only in "bg" mode.
     */
    int[] bg_ID;
    String type;
    Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public BackgroundView backgroundView;
        public LinearLayout thumb_layout;
        public LinearLayout background_layout;
        public ImageView thumb;
        public TextView textView;

        public MyViewHolder(View view) {
            super(view);
            backgroundView = view.findViewById(R.id.backgroundColor);
            thumb_layout = view.findViewById(R.id.thumb_layout);
            background_layout = view.findViewById(R.id.background_layout);
            thumb = view.findViewById(R.id.thumb);
            textView = view.findViewById(R.id.text);
        }
    }

    public StickerAdapter(Context context, int[] bg_ID, String type) {
        this.bg_ID = bg_ID;
        this.context = context;
        this.type = type;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.app_thumb_icon_collage, parent, false);
        return new MyViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Holders are recycled, so both layouts are hidden first and only the one for the current
        // mode is made visible.
        holder.thumb_layout.setVisibility(View.GONE);
        holder.background_layout.setVisibility(View.GONE);
        if (type.equals("bg")) {
            holder.thumb_layout.setVisibility(View.VISIBLE);
            holder.thumb.setImageResource(bg_ID[position]);
        } else {
            if (position == 0) {
                // Color.TRANSPARENT has the same value that parsing entry 0 gives, so the first
                // swatch and its click agree.
                holder.backgroundView.setColor(Color.TRANSPARENT);
            } else {
                holder.backgroundView.setColor(Color.parseColor(color[position]));
            }
            holder.background_layout.setVisibility(View.VISIBLE);
        }

        // Both listeners are attached in either mode. A view inside a layout set to GONE takes no
        // touches, so only the visible mode's view responds.
        holder.backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((GridActivity) context).setCollageViewBackground(Color.parseColor(color[position]));
            }
        });

        holder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((GridActivity) context).setCustomBackground(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Uses the same type test as onBindViewHolder, so the count and the bound views always
        // agree on the mode.
        int value;
        if (type.equals("bg")) {
            value = bg_ID.length;
        } else {
            value = color.length;
        }
        return value;
    }
}
