/*
 * Shows a list of mask layout thumbnails and passes the tapped one to the hosting GridActivity.
 * Each thumbnail is decoded at bind time, either from a file path or from the app's assets
 * depending on the item's isFromDevice flag. A tap resets the activity's mask list, sends it the
 * chosen MaskItem, records the tapped index in the static currentPosition, and rebinds every row
 * so that only that row is highlighted. The context must be a GridActivity, because clicks cast it
 * to one.
 */
package com.renlara.candycamera.photo_collage;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renlara.candycamera.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ThumbAdapter extends RecyclerView.Adapter<ThumbAdapter.MyViewHolder> {
    ArrayList<MaskItem> maskItemArrayList;
    Context context;
    int screenWidth;
    float screenDensity,aspectRatio=0;
    /**
     * Being static, the value is shared by every ThumbAdapter and outlives any single instance, so
     * a new adapter highlights the index chosen earlier. It starts at 0, so the first item is
     * highlighted until a tap.
     */
    static int currentPosition = 0;
    LoadMaskItemCallback loadMaskItemCallback;
    String type;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumb;

        public MyViewHolder(View view) {
            super(view);
            thumb = view.findViewById(R.id.thumbview);
        }
    }

    public ThumbAdapter(Context context, ArrayList<MaskItem> maskItemArrayList, LoadMaskItemCallback loadMaskItemCallback,String type) {
        this.maskItemArrayList = maskItemArrayList;
        this.context = context;
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        this.screenDensity = context.getResources().getDisplayMetrics().density;
        this.loadMaskItemCallback = loadMaskItemCallback;
        this.type= type;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.thumb_layout, parent, false);
        return new MyViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The decode runs each time the row is bound. If it yields null, the ImageView shows no
        // image.
        if(maskItemArrayList.get(position).isFromDevice){
            holder.thumb.setImageBitmap(BitmapFactory.decodeFile(maskItemArrayList.get(position).getThumbPath()));
        }else{
            holder.thumb.setImageBitmap(getBitmapFromAsset(context,maskItemArrayList.get(position).getThumbPath()));
        }
        holder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((GridActivity)context).resetMaskArrayList();
                ((GridActivity)context).setMaskItem(maskItemArrayList.get(position));
                currentPosition = position ;
                // Rebinding every row is what clears the old highlight, since the colour is chosen
                // in onBindViewHolder.
                notifyDataSetChanged();
            }
        });
        // Both branches set a colour, because a recycled holder may still carry the highlight from
        // another row.
        if(currentPosition == position){
            holder.thumb.setBackgroundColor(Color.parseColor("#81c784"));
        }else{
            holder.thumb.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public int getItemCount() {
        return maskItemArrayList.size();
    }

    /**
     * The path is resolved inside the app's assets. If opening or reading fails, the error is only
     * logged and null is returned. decodeStream can also return null for data it cannot decode.
     */
    public Bitmap getBitmapFromAsset(Context context, String filePath) {
        AssetManager assetManager = context.getAssets();
        InputStream istr;
        Bitmap bitmap = null;
        try {
            istr = assetManager.open(filePath);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
            Log.d("TAG","Exception ThumbAdapter"+e.getMessage());
        }
        return bitmap;
    }
}
