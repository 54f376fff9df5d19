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
    // The same palette as StickerAdapter.
    String[] color = {"#00000000", "#FFFFFF", "#000000", "#EF9A9A", "#EF5350", "#D32F2F", "#B71C1C", "#FF5252", "#FF1744", "#D1C4E9", "#B39DDB", "#9575CD", "#7E57C2", "#673AB7", "#5E35B1", "#4527A0", "#311B92", "#CE93D8", "#B388FF", "#BA68C8", "#AB47BC", "#B2DFDB", "#4DB6AC", "#A5D6A7", "#66BB6A", "#C5E1A5", "#689F38", "#E6EE9C", "#C0CA33", "#FFF176", "#FFE082", "#FF8F00", "#FFA726", "#F57C00", "#795548", "#A1887F", "#78909C"};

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
        holder.colorView.setBackgroundColor(Color.parseColor(color[position]));
        holder.colorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int c = Color.parseColor(color[position]);
                if (type.equals(EditorActivity.BACKGROUND))
                    textView.setBackgroundColor(c);
                else
                    textView.setTextColor(c);
            }
        });
    }

    @Override
    public int getItemCount() {
        return color.length;
    }
}
