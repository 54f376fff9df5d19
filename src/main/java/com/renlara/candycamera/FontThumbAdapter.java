/*
 * Fills a RecyclerView with one sample row per font file name, each showing the word Font in that
 * typeface, loaded from the assets font folder. Tapping a row passes the typeface to the hosting
 * TextActivity.
 */
package com.renlara.candycamera;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FontThumbAdapter extends RecyclerView.Adapter<FontThumbAdapter.MyViewHolder> {
    Context context;
    /**
     * Font file names relative to the assets font folder, one row each.
     */
    String[] fontType;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumb;
        public TextView textView;
        public LinearLayout select;
        public MyViewHolder(View view) {
            super(view);
            thumb = (ImageView) view.findViewById(R.id.thumb);
            textView = (TextView) view.findViewById(R.id.text);
            select = (LinearLayout)view.findViewById(R.id.textLayout);

        }
    }

    public FontThumbAdapter(Context context, String[] fontType) {
    // The context must be a TextActivity, because a tap casts it to one.
    this.context = context;
    this.fontType = fontType;
    }

    @Override
    public FontThumbAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.app_thumb_icon, parent, false);

        return new FontThumbAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final FontThumbAdapter.MyViewHolder holder,
                                 final int position) {
        // createFromAsset throws a RuntimeException when the file isn't found.
        final Typeface typeface = Typeface.createFromAsset(context.getAssets(),"font/"+fontType[position]);
        // The icon view is hidden so the row shows only the text sample.
        holder.thumb.setVisibility(View.GONE);
        holder.textView.setText("Font");
        holder.textView.setTypeface(typeface);
        Log.d("Tag","Adapter "+fontType.length);
        // The click loads the typeface again, from the position captured at bind time.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             ((TextActivity) context).setFont(Typeface.createFromAsset(context.getAssets(),"font/"+fontType[position]));
            }
        });
    }

    @Override
    public int getItemCount() {
        return fontType.length;
    }
}
