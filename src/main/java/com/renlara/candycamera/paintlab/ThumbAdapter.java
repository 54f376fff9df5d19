/*
 * Names each cell from one of two string arrays and passes taps to ImagePickerActivity.selectImage
 * with the raw position. The split point 26 is written out in both onBindViewHolder and
 * getItemCount, and local_filter_name needs at least 26 entries or binding throws
 * ArrayIndexOutOfBoundsException.
 */
package com.renlara.candycamera.paintlab;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlara.candycamera.R;

/**
 * The paint lab grid: positions 0 to 25 are the local filters, then one cell per DeepFilter name
 * in R.array.filter_name; a tap asks the activity for a photo for that position.
 */
public class ThumbAdapter extends RecyclerView.Adapter<ThumbAdapter.MyViewHolder> {
    ImagePickerActivity activity;
    String[] local;
    String[] remote;

    public ThumbAdapter(ImagePickerActivity activity) {
        this.activity = activity;
        local = activity.getResources().getStringArray(R.array.local_filter_name);
        remote = activity.getResources().getStringArray(R.array.filter_name);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.paintlab_cell, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Example: position 25 shows local[25], position 26 shows remote[0] and position 30 shows
        // remote[4].
        holder.name.setText(position < 26 ? local[position] : remote[position - 26]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is captured at bind time and passed as the combined index, not as
                // an index into remote.
                activity.selectImage(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Example: 26 local cells plus 10 remote names give 36 cells; entries of local_filter_name
        // past index 25 are never shown.
        return 26 + remote.length;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.cell_name);
        }
    }
}
