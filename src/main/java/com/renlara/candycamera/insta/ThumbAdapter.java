/*
 * Shows one swatch per entry of StickerAdapter.color, a string array shared with that adapter.
 * Each entry is parsed with Color.parseColor, both to fill the swatch and again on a tap. The tap
 * writes straight to the TextView given at construction, and the type string picks which of its
 * two colours changes.
 */
package com.renlara.candycamera.insta;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlara.candycamera.R;

/**
 * Colour swatches of the text panel. A tap colours the shared preview TextView: its background
 * with type "background", its text with type "font".
 */
public class ThumbAdapter extends RecyclerView.Adapter<ThumbAdapter.MyViewHolder> {
    TextView textView;
    String type;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public View colorView;

        public MyViewHolder(View view) {
            super(view);
            colorView = view.findViewById(R.id.colorView);
        }
    }

    public ThumbAdapter(Context context, TextView textView, String type) {
        this.textView = textView;
        this.type = type;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.color_thumb, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so every
        // entry of the shared array must be a valid colour string such as #RRGGBB.
        holder.colorView.setBackgroundColor(Color.parseColor(StickerAdapter.color[position]));
        holder.colorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int c = Color.parseColor(StickerAdapter.color[position]);
                // Any type other than EditorActivity.BACKGROUND colours the text, not only the
                // font type.
                if (type.equals(EditorActivity.BACKGROUND))
                    textView.setBackgroundColor(c);
                else
                    textView.setTextColor(c);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the shared array's length, so a new entry adds a swatch with no change
        // here.
        return StickerAdapter.color.length;
    }
}
