package com.renlara.candycamera.pip;

import android.content.Context;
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
 * Fills an effect item from its folder on a worker thread: the paths of mask.png and source.png,
 * and from effect.json the photo box and the windows in mask pixels. Hands the filled item, or
 * null when effect.json can't be read, to the callback on the UI thread.
 */
public class LoadEffectDetailAsync extends AsyncTask<Void, Void, EffectItem> {
    Context context;
    EffectItem effectItem;
    LoadEffectThumbCallback loadEffectThumbCallback;

    public LoadEffectDetailAsync(Context context, EffectItem effectItem, LoadEffectThumbCallback loadEffectThumbCallback) {
        this.context = context;
        this.effectItem = effectItem;
        this.loadEffectThumbCallback = loadEffectThumbCallback;
    }

    @Override
    protected EffectItem doInBackground(Void... voids) {
        String parent = effectItem.getParentName();
        try {
            InputStream in = effectItem.isFromDevice() ? new FileInputStream(parent + "/effect.json")
                    : context.getAssets().open(parent + "/effect.json");
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            JSONObject json = new JSONObject(scanner.hasNext() ? scanner.next() : "");
            scanner.close();

            effectItem.setMaskPath(parent + "/mask.png");
            effectItem.setSourcePath(parent + "/source.png");
            effectItem.setLeft((float) json.getDouble("left"));
            effectItem.setTop((float) json.getDouble("top"));
            effectItem.setRight((float) json.getDouble("right"));
            effectItem.setBottom((float) json.getDouble("bottom"));
            // A fresh list, so loading the same item again does not repeat its windows.
            effectItem.vertexListArrayList = new ArrayList<>();
            JSONArray windows = json.getJSONArray("windows");
            for (int i = 0; i < windows.length(); i++) {
                JSONObject window = windows.getJSONObject(i);
                effectItem.addVertexList(new EffectVertexInfo((float) window.getDouble("left"), (float) window.getDouble("top"),
                        (float) window.getDouble("right"), (float) window.getDouble("bottom")));
            }
            return effectItem;
        } catch (IOException | JSONException e) {
            Log.d("TAG", "Exception LoadEffectDetailAsync " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(EffectItem item) {
        super.onPostExecute(item);
        loadEffectThumbCallback.onEffectDetailLoaded(item);
    }
}
