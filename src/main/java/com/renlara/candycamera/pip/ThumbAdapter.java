/*
 * A RecyclerView adapter shows one thumbnail per EffectItem. Device items are decoded from their
 * absolute path, and asset items from the "frame" or "shapes" folder chosen by type. Tapping a
 * thumbnail starts LoadEffectDetailAsync for that item with the shared callback. It also records
 * the tapped position and rebinds every row, so only the selected row gets a green background.
 */
package com.renlara.candycamera.pip;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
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
    ArrayList<EffectItem> effectItemArrayList;
    Context context;
    /**
     * This is static, so the selection is shared by every ThumbAdapter instance. It starts at 0,
     * so the first row is highlighted before any tap.
     */
    static int currentPosition = 0;
    int screenWidth ;
    float screenDensity;
    float aspectRatio = 0;
    LoadEffectThumbCallback loadEffectThumbCallback;
    /**
     * This must match the type used to load the items, because asset thumbnail paths are relative
     * to the frame or shapes folder.
     */
    String type;

     public class MyViewHolder extends RecyclerView.ViewHolder{
        public ImageView thumb;
        public MyViewHolder(View view) {
            super(view);
            thumb = (ImageView) view.findViewById(R.id.thumbview);
        }
    }

    public ThumbAdapter(Context context, ArrayList<EffectItem> effectItemArrayList, LoadEffectThumbCallback loadEffectThumbCallback,String type){
        this.effectItemArrayList = effectItemArrayList;
        this.context = context;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenDensity =  context.getResources().getDisplayMetrics().density;
        this.loadEffectThumbCallback = loadEffectThumbCallback;
        this.type = type;
    }

    @Override
    public ThumbAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.thumb_layout,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Device thumbnails hold absolute file paths; asset thumbnails hold paths inside the asset
        // folder.
        if(effectItemArrayList.get(position).isFromDevice){
            holder.thumb.setImageBitmap(BitmapFactory.decodeFile(effectItemArrayList.get(position).getThumbPath()));
        }else{
            holder.thumb.setImageBitmap(getBitmapFromAsset(context,effectItemArrayList.get(position).getThumbPath()));
        }

        // Load the effect detail and highlight the selected thumb
        holder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The thread pool executor lets the detail load run alongside other AsyncTasks
                // instead of queuing on the default serial executor.
                new LoadEffectDetailAsync(context,effectItemArrayList.get(position),loadEffectThumbCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                currentPosition  = position;
                // A full refresh is needed so the previously selected row is rebound and loses its
                // highlight.
                notifyDataSetChanged();
            }
        });

        // Views are recycled, so every bind sets the background explicitly; a reused view would
        // otherwise keep the green from an earlier row.
        if(currentPosition == position){
            holder.thumb.setBackgroundColor(Color.parseColor("#81c784"));
        }else{
            holder.thumb.setBackgroundColor(Color.TRANSPARENT);
        }
    }


    @Override
    public int getItemCount() {
        return effectItemArrayList.size();
    }


    public Bitmap getBitmapFromAsset(Context context,String strName) {
        AssetManager assetManager = context.getAssets();

        InputStream istr;
        Bitmap bitmap = null;
        try {
            // "frame" maps to the frame folder and anything else to shapes, the same mapping
            // LoadEffectItemAsync uses.
            if(type.equals("frame")){
                istr = assetManager.open("frame/"+strName);
            }else{
                istr = assetManager.open("shapes/"+strName);
            }
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
            // When opening fails, bitmap stays null, and setImageBitmap(null) leaves the thumbnail
            // empty.
            Log.d("TAG","Exception ThumbAdapter" + e.getMessage());
        }

        return bitmap;
    }
}
