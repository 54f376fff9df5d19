package com.renlara.candycamera.photo_collage;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Reads one layout's layout.json on a worker thread: {"masks": [[[x, y], ...], ...]}, one polygon
 * per cell, in the layout's own units (its MaskItem width and height). Each polygon becomes a Mask
 * scaled to the screen-wide collage view, handed back through MaskDetailLoaded.
 */
public class LoadMaskDetailAsync extends AsyncTask<Void, Void, ArrayList<Mask>> {

    Context context;
    MaskItem maskItem;
    LoadMaskItemCallback loadMaskItemCallback;

    public LoadMaskDetailAsync(Context context, MaskItem maskItem, LoadMaskItemCallback loadMaskItemCallback) {
        this.context = context;
        this.maskItem = maskItem;
        this.loadMaskItemCallback = loadMaskItemCallback;
    }

    @Override
    protected ArrayList<Mask> doInBackground(Void... params) {
        ArrayList<Mask> maskArrayList = new ArrayList<>();
        // The collage view is as wide as the screen and keeps the item's aspect ratio, so one
        // factor serves both axes.
        float scale = context.getResources().getDisplayMetrics().widthPixels * 1.0f / maskItem.getWidth();
        try {
            InputStream in = maskItem.isFromDevice() ? new FileInputStream(maskItem.getLayoutPath())
                    : context.getAssets().open(maskItem.getParentPath() + "layout.json");
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            String json = scanner.hasNext() ? scanner.next() : "";
            scanner.close();
            JSONArray masks = new JSONObject(json).getJSONArray("masks");
            for (int i = 0; i < masks.length(); i++) {
                JSONArray points = masks.getJSONArray(i);
                ArrayList<Point> pointArrayList = new ArrayList<>();
                for (int j = 0; j < points.length(); j++) {
                    pointArrayList.add(new Point(points.getJSONArray(j).getInt(0), points.getJSONArray(j).getInt(1)));
                }
                Mask mask = new Mask(context);
                mask.setFromDevice(maskItem.isFromDevice());
                mask.setScaleFactor(scale, scale);
                mask.setPointArrayList(pointArrayList);
                maskArrayList.add(mask);
            }
        } catch (IOException | JSONException e) {
            Log.d("TAG", "Exception " + e.getMessage());
        }
        return maskArrayList;
    }

    @Override
    protected void onPostExecute(ArrayList<Mask> maskArrayList) {
        loadMaskItemCallback.MaskDetailLoaded(maskArrayList);
    }
}
