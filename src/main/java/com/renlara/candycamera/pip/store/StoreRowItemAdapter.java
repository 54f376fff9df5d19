/*
 * Binds each RowItem in the activity's shared list to a grid cell. The thumbnail view takes the
 * item's width and height, and Glide loads its image from thumbPath. A button either starts a
 * DownloadAynscTask or, once the item is downloaded, applies it through
 * StoreActivity.startActivityCam. The task reports to the DownloadCallback given here, which is
 * how a finished download returns to the activity so the row can be rebound.
 */
package com.renlara.candycamera.pip.store;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renlara.candycamera.R;
import com.renlara.candycamera.pip.LoadEffectThumbCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class StoreRowItemAdapter extends RecyclerView.Adapter<StoreRowItemAdapter.MyViewHolder> {

    Context context;
    ArrayList<RowItem> rowItemArrayList;
    int screenWidth;
    float screenDensity;
    float aspectRatio = 0;
    String type;
    LoadEffectThumbCallback loadEffectThumbCallback;
    DownloadCallback downloadCallback;
    Drawable drawable;

    public StoreRowItemAdapter(Context context,
                               ArrayList<RowItem> rowItemArrayList,
                               LoadEffectThumbCallback loadEffectThumbCallback,
                               DownloadCallback downloadCallback
    ) {
        this.rowItemArrayList = rowItemArrayList;
        this.context = context;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenDensity = context.getResources().getDisplayMetrics().density;
        this.loadEffectThumbCallback = loadEffectThumbCallback;
        this.downloadCallback = downloadCallback;
        // Loaded once and shared by every downloaded row.
        drawable = ContextCompat.getDrawable(context, R.drawable.download_round_corner);

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rowitem_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final RowItem rowItem = rowItemArrayList.get(position);
        // The catalogue's width and height are applied as raw pixel sizes, with no scaling for
        // density.
        holder.thumb.getLayoutParams().width = rowItem.getThumbWidth();
        holder.thumb.getLayoutParams().height = rowItem.getThumbHeight();
        // Loading into the view replaces any earlier request on it, so a reused holder does not
        // show the previous row's image.
        Glide.with(context).load(rowItem.getThumbPath()).into(holder.thumb);


        // A new listener is set on every bind so that a reused holder's button acts on its current
        // item.
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rowItem.isDownloaded()) {
                    ((StoreActivity) context).startActivityCam(rowItem.getName());


                } else {
                    // A fresh task is made per click, since an AsyncTask runs only once. It gets
                    // the list's own item, which the activity later looks up with indexOf.
                    DownloadAynscTask downloadAynscTask = new DownloadAynscTask(rowItemArrayList.get(position), context, downloadCallback);
                    downloadAynscTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                }

            }
        });

        // Downloaded rows get the alternate background and the "Try Now" label; other rows get the
        // layout's own, as a reused holder may carry a downloaded row's look.
        if (rowItem.isDownloaded()) {
            holder.downloadButton.setBackground(drawable);
            holder.textView.setText("Try Now");
        } else {
            holder.downloadButton.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
            holder.textView.setText("Download");
        }


    }


    @Override
    public int getItemCount() {
        return rowItemArrayList.size();
    }

    /**
     * Holds the three views, looked up once per inflated cell.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumb;
        public LinearLayout downloadButton;
        public TextView textView;


        public MyViewHolder(View view) {
            super(view);
            thumb = (ImageView) view.findViewById(R.id.thumbview);
            downloadButton = (LinearLayout) view.findViewById(R.id.download_button);
            textView = (TextView) view.findViewById(R.id.row_text);
        }

    }

    /**
     * Opens filePath under assets/frame when type is "frame" and under assets/shapes otherwise;
     * type must be set first, as equals is called on it. Returns null when the asset cannot be
     * opened or does not decode as an image.
     */
    public Bitmap getBitmapFromAsset(Context context, String filePath) {
        AssetManager assetManager = context.getAssets();
        Bitmap bitmap = null;

        InputStream istr;


        try {
            if (type.equals("frame")) {
                istr = assetManager.open("frame/" + filePath);

            } else {
                istr = assetManager.open("shapes/" + filePath);

            }

            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();

        } catch (IOException e) {
            Log.d("TAG", "Exception ThumbAdapter" + e.getMessage());
        }

        return bitmap;
    }


}
