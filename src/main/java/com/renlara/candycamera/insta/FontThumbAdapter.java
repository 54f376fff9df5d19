/*
 * Lists the font files from the font asset folder. Each row previews its own typeface, and a tap
 * applies that typeface to the shared preview TextView.
 */
package com.renlara.candycamera.insta;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlara.candycamera.R;

public class FontThumbAdapter extends RecyclerView.Adapter<FontThumbAdapter.MyViewHolder> {
    String[] fontType;
    Context context;
    TextView textView;

    public FontThumbAdapter(Context context, String fontType[], TextView textView) {
        this.context = context;
        this.fontType = fontType;
        this.textView = textView;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.font_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The path is built from the folder name plus the listed file name, so fontType must hold
        // bare names from the font asset folder.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "font/" + fontType[position]);
        holder.textView.setTypeface(tf);
        Log.d("Tag", "Adapter " + fontType.length);
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The typeface is loaded again from the same asset on each tap; the position
                // captured at bind time picks the font.
                Typeface tf = Typeface.createFromAsset(context.getAssets(), "font/" + fontType[position]);
                textView.setTypeface(tf);
            }
        });
    }


    @Override
    public int getItemCount() {
        // One row per font file name, in the order the asset listing returned.
        return fontType.length;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;


        public MyViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.textfont);


        }
    }


}
