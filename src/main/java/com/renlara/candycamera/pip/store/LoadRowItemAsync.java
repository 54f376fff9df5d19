/*
 * Fetches the pack catalogue and delivers it one RowItem at a time to a LoadEffectThumbCallback.
 * doInBackground only queues a Volley request for the URL in R.string.request_url, then returns.
 * When the response arrives, each element of its "pip" array becomes a RowItem whose downloaded
 * flag reflects whether its folder exists under .pip. publishProgress then hands each item to
 * onProgressUpdate on the main thread. On a network or parse error the error is logged and no
 * further items are sent.
 */
package com.renlara.candycamera.pip.store;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.renlara.candycamera.R;
import com.renlara.candycamera.pip.LoadEffectThumbCallback;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadRowItemAsync extends AsyncTask<Void, RowItem, Void> {
    final String TAG = "LoadRowItem";
    LoadEffectThumbCallback loadEffectThumbCallback;
    Context context;


    public LoadRowItemAsync(Context context, LoadEffectThumbCallback loadEffectThumbCallback) {
        this.loadEffectThumbCallback = loadEffectThumbCallback;
        this.context = context;

    }

    @Override
    protected Void doInBackground(Void... params) {
        // Returns as soon as the request is queued, so items arrive through publishProgress after
        // this background step has already finished.
        makeJsonArrayRequest();
        return null;
    }

    private void makeJsonArrayRequest() {
        // A new request queue is created on every call and stopped once its request is answered.
        final RequestQueue requestQueue = Volley.newRequestQueue(context);
        JSONObject jsonObject = null;
        // With a null body Volley sends a GET request.
        JsonObjectRequest json = new JsonObjectRequest(context.getResources().getString(R.string.request_url), jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Stopping the queue here and in the error listener ends its dispatcher
                        // threads once the single request is answered.
                        requestQueue.stop();
                        try {
                            // Parsing json array response
                            // loop through each json object
                            JSONArray jsonArray = response.getJSONArray("pip");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                RowItem rowItem = new RowItem();
                                // getString and getInt throw when a field is missing or cannot be
                                // converted. The catch then ends the loop, so items before the bad
                                // element are already published and the rest are dropped.
                                rowItem.setName(jsonObject.getString("name"));
                                rowItem.setSourcePath(jsonObject.getString("source"));
                                rowItem.setThumbPath(jsonObject.getString("thumb"));
                                rowItem.setThumbHeight(jsonObject.getInt("height"));
                                rowItem.setThumbWidth(jsonObject.getInt("width"));
                                
                               // A folder's existence is taken to mean downloaded.
                               // DownloadAynscTask deletes that folder when extraction does not
                               // finish, so a folder that remains stands for a completed pack.
                               if(isDownloaded(rowItem.getName())) {
                                    rowItem.setDownloaded(true);
                                }else{
                                   rowItem.setDownloaded(false);
                               }

                               
                                publishProgress(rowItem);

                            }
                            Log.d(TAG, "Json value" + response.toString());


                        } catch (JSONException e) {
                            Log.d(TAG, "Json Error" + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                Log.d(TAG, "Volley Error" + error.getMessage());

            }
        });


        requestQueue.add(json);


    }

    @Override
    protected void onProgressUpdate(RowItem... values) {
        super.onProgressUpdate(values);
        // Each publishProgress call carries exactly one item, so only values[0] is read.
        loadEffectThumbCallback.onRowItemLoaded(values[0]);
    }

    /**
     * Builds the same <external storage>/<app_name>/.pip/<name> path that DownloadAynscTask writes
     * to, so the two must change together; exists is true for either a file or a folder.
     */
    public boolean isDownloaded(String name) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() +"/"+
                context.getResources().getString(R.string.app_name) + "/.pip/"+name;
        File file = new File(path);
        return file.exists();
    }
    

}
