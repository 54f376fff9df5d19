/*
 * Feeds a RecyclerView with either image thumbnails or color swatches, chosen by the type string
 * given at construction. For "shape", "filter" and "sticker" each row decodes the drawable
 * resource at its position in thumb_id, downsampled, and shows it in the thumbnail layout. Any
 * other type shows a swatch from the static color table instead. Taps go back through
 * LoadCallback.onLoaded together with the type: thumbnails pass their position, swatches pass the
 * parsed color int. The row count comes from color only when type is "background", otherwise from
 * thumb_id.
 */
package com.renlara.candycamera.insta;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlara.candycamera.R;
import com.renlara.candycamera.photo_collage.BackgroundView;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.MyViewHolder> {

    LoadCallback loadCallback;
    Context context;
    String type;
    /**
     * Entry 0 carries an alpha channel and is fully transparent; the other entries have no alpha,
     * so Color.parseColor reads them as opaque.
     */
    static String[] color = {"#00000000", "#FFFFFF", "#000000", "#EF9A9A", "#EF5350", "#D32F2F", "#B71C1C", "#FF5252", "#FF1744", "#D1C4E9", "#B39DDB", "#9575CD", "#7E57C2", "#673AB7", "#5E35B1", "#4527A0", "#311B92", "#CE93D8", "#B388FF", "#BA68C8", "#AB47BC", "#B2DFDB", "#4DB6AC", "#A5D6A7", "#66BB6A", "#C5E1A5", "#689F38", "#E6EE9C", "#C0CA33", "#FFF176", "#FFE082", "#FF8F00", "#FFA726", "#F57C00", "#795548", "#A1887F", "#78909C"};
    int[] thumb_id;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public BackgroundView backgroundView;
        public LinearLayout thumb_layout, background_layout;
        public ImageView thumb;
        public TextView textView;

        public MyViewHolder(View view) {
            super(view);
            backgroundView = (BackgroundView) view.findViewById(R.id.backgroundColor);
            thumb_layout = (LinearLayout) view.findViewById(R.id.thumb_layout);
            background_layout = (LinearLayout) view.findViewById(R.id.background_layout);
            thumb = (ImageView) view.findViewById(R.id.thumb);
            textView = (TextView) view.findViewById(R.id.text);

        }
    }


    public StickerAdapter(Context context, int[] thumb_id, LoadCallback loadCallback, String type) {
        this.loadCallback = loadCallback;
        this.thumb_id = thumb_id;
        this.context = context;
        this.type = type;
    }

    @Override
    public StickerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sticker_thumb_icon, parent, false);

        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Holders are recycled, so both layouts are hidden first; otherwise a holder last bound by
        // the other branch would keep its old layout showing.
        holder.thumb_layout.setVisibility(View.GONE);
        holder.background_layout.setVisibility(View.GONE);
        if (type.equals("shape") || type.equals("filter") || type.equals("sticker")) {
            holder.thumb_layout.setVisibility(View.VISIBLE);
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (type.equals("filter")) {
                // A sample size of n decodes roughly 1/n of the width and height, so 4 gives about
                // 1/16 of the pixels; filter previews are decoded larger than shapes and stickers.
                options.inSampleSize = 4;
            } else {
                options.inSampleSize = 6;
            }

            // The bitmap is decoded again on every bind; nothing is cached between rows.
            Bitmap bitmap_thumb = BitmapFactory.decodeResource(context.getResources(),
                    thumb_id[position], options);
            holder.thumb.setImageBitmap(bitmap_thumb);
            holder.textView.setVisibility(View.GONE);

            holder.thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the row position, not the resource id, and then rebinds every row.
                    loadCallback.onLoaded(position, type);
                    notifyDataSetChanged();

                }
            });
        } else {
            // Row 0 is set to Color.TRANSPARENT directly; parsing color[0] would also give 0.
            if (position == 0) {
                holder.backgroundView.setColor(Color.TRANSPARENT);

            } else {
                holder.backgroundView.setColor(Color.parseColor(color[position]));
            }
            holder.background_layout.setVisibility(View.VISIBLE);
            holder.backgroundView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the ARGB int itself rather than the position, so "#FFFFFF" arrives as
                    // 0xFFFFFFFF (-1).
                    loadCallback.onLoaded(Color.parseColor(color[position]), type);
                }
            });
        }


    }

    @Override
    public int getItemCount() {
        // For "background" the count is the size of the color table, so thumb_id is never indexed
        // for those rows.
        int count = thumb_id.length;
        if (type.equals("background")) {
            count = color.length;
        }
        return count;
    }
}
