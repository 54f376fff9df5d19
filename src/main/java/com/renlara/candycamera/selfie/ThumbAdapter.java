/*
 * Feeds a RecyclerView strip of filter thumbnails with labels. Tapping an item passes its position
 * and name to the host activity, which is cast to GalleryActivity or MainActivity depending on
 * isGallery, and moves the highlight to that item. The item count comes from thumb_id, so name
 * needs at least as many entries.
 */
package com.renlara.candycamera.selfie;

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

public class ThumbAdapter extends RecyclerView.Adapter<ThumbAdapter.MyViewHolder> {
	int[] thumb_id;
	Context context;
	String[] name;
	boolean isGallery =false;
	/**
	 * -1 means no item is highlighted until the first tap.
	 */
	int selected = -1;
	/**
	 * The context must be a GalleryActivity when isGallery is true and a MainActivity otherwise,
	 * because the click handler casts it.
	 */
	public ThumbAdapter(Context context,int[] thumb_id,String[] name,boolean isGallery){
		this.thumb_id = thumb_id;
		this.context=context;
		this.isGallery=isGallery;
		this.name=name;
	}

	@Override
	public ThumbAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.thumb_icon, parent, false);
		return new MyViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, final int position) {
		// Decodes the thumbnail resource again each time a row is bound.
		Bitmap bitmap_thumb = BitmapFactory.decodeResource(context.getResources(),thumb_id[position]);
		holder.thumb.setImageBitmap(bitmap_thumb);
		holder.textView.setText(name[position]);
		holder.thumb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				 selected = position;
				if (isGallery){
					((GalleryActivity) context).setFilter(position);
					((GalleryActivity) context).showfilterName(name[position]);
				} else {
					((MainActivity) context).showfilterName(name[position]);
					((MainActivity) context).setFilter(position);
				}

				// Rebinds every row so the old highlight clears and the new one is drawn.
				notifyDataSetChanged();
			}
		});
		// The selected row gets an opaque colour, and every other row gets half-transparent black
		// (alpha 0x80).
		if (selected == position) {
			holder.select.setBackgroundColor(Color.parseColor("#FF4081"));
		} else {
			holder.select.setBackgroundColor(Color.parseColor("#80000000"));
		}
	}
	@Override
	public int getItemCount() {
		return thumb_id.length;
	}


	public class MyViewHolder extends RecyclerView.ViewHolder {
		public ImageView thumb;
		public TextView textView;
		public LinearLayout select;

		public MyViewHolder(View view) {
			super(view);
			thumb = (ImageView) view.findViewById(R.id.thumb);
			textView = (TextView) view.findViewById(R.id.text);
			// This layout's background colour is what shows the selection.
			select = (LinearLayout) view.findViewById(R.id.textLayout) ;

		}
	}
}
