/*
 * Scans the bundled asset folder ("frame" for that type, "shapes" for any other) and then the
 * hidden ".pip" folder on external storage, making one EffectItem per subfolder on a background
 * thread. Each item is passed through publishProgress to the callback on the UI thread, so asset
 * items arrive before device items. Each item records whether a source.png sits beside its
 * thumbnail, and in gallery mode frame and device items without one are dropped. After both scans,
 * onPostExecute tells the callback that loading has finished.
 */
package com.renlara.candycamera.pip;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.renlara.candycamera.R;

import java.io.File;
import java.io.IOException;

public class LoadEffectItemAsync extends AsyncTask<Void,EffectItem,Void> {
    Context context;

    /**
     * "frame" selects the frame assets and any other value selects the shapes assets; it is also
     * passed back with every loaded item. It must not be null.
     */
    String type;
    LoadEffectThumbCallback loadEffectThumbCallback;
    /**
     * When true, frame and device entries without a source.png are not published.
     */
    boolean isGallery = false;

    public LoadEffectItemAsync(Context context, LoadEffectThumbCallback loadEffectThumbCallback, String type,boolean isGallery) {
        this.context = context;
        this.loadEffectThumbCallback = loadEffectThumbCallback;
        this.type=type;
        this.isGallery = isGallery;

    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Assets are scanned first, so the callback receives every asset item before any device
        // item.
        loadFromAsset(type);
        loadFromDevice();
        return null;
    }

    public void loadFromAsset(String type) {
        try {
            if (type.equals("frame")) {
                String[] listallFiles = context.getAssets().list("frame");
                for (int i = 0; i < listallFiles.length; i++) {
                    EffectItem effectItem = new EffectItem();
                    // For a folder "abc" the parent becomes "frame/abc" and the thumb
                    // "abc/thumb.png", which stays relative to the frame folder; ThumbAdapter adds
                    // the folder back.
                    effectItem.setParentName("frame"+"/"+listallFiles[i]);
                    effectItem.setThumbPath(listallFiles[i]+"/thumb.png");
                    boolean isExits = isFileExits(effectItem.getParentName(),true);
                    effectItem.setHasSource(isExits);
                    if(isGallery){
                        if(isExits) {
                            publishProgress(effectItem);
                        }
                    }else{
                        publishProgress(effectItem);
                    }
                    Log.d("TAG","Do in  "+effectItem.getThumbPath() + "Check ");
                }
            } else {
                // Any type other than "frame" reads the shapes folder.
                String[] listallFiles = context.getAssets().list("shapes");
                for (int i = 0; i < listallFiles.length; i++) {
                    EffectItem effectItem = new EffectItem();
                    effectItem.setParentName("shapes"+"/"+listallFiles[i]);
                    // A shape's thumbnail is its source.png itself.
                    effectItem.setThumbPath(listallFiles[i]+"/source.png");
                    boolean isExits = isFileExits(effectItem.getParentName(),true);
                    effectItem.setHasSource(isExits);
                    // Shapes are published whatever isGallery says.
                    publishProgress(effectItem);
                    Log.d("TAG","Do in Path "+effectItem.getThumbPath());
                }
            }
        } catch (IOException e){
            Log.d("TAG","Exception " + e.getMessage());
        }
    }

    public void loadFromDevice() {
        // The path is the external storage root, then the app_name string, then "/.pip".
        String dirName = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+ context.getResources().getString(R.string.app_name) +"/.pip";
        File effectFile = new File(dirName);

        // A missing or unlistable folder gives no device items rather than an error.
        if(effectFile.exists()){
            File listAllFiles[]  = effectFile.listFiles();
            if(listAllFiles==null)
                return;
            for(File file:listAllFiles){
                EffectItem effectItem = new EffectItem();
                // Device items keep absolute paths, so the adapter decodes them straight from the
                // file.
                effectItem.setThumbPath(file.getAbsolutePath()+"/thumb.png");
                effectItem.setParentName(file.getAbsolutePath());
                effectItem.setFromDevice(true);
                boolean isExits = isFileExits(effectItem.getParentName(),false);
                effectItem.setHasSource(isExits);
                if(isGallery){
                    if(isExits) {
                        publishProgress(effectItem);
                    }
                }else{
                    publishProgress(effectItem);
                }
                Log.d("TAG","Do in Path Device"+effectItem.getThumbPath());
            }
        }
    }

    @Override
    protected void onProgressUpdate(EffectItem... values) {
        super.onProgressUpdate(values);
        // This runs on the UI thread, and each publishProgress call passes one item, so values[0]
        // is the only element.
        loadEffectThumbCallback.onEffectThumbLoaded(values[0],type);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // This runs only after doInBackground returns, once both scans are done.
        loadEffectThumbCallback.onLoadingFinished();
    }

    /**
     * Checks for parentName + "/source.png" in the assets when isFromAsset is true, or on the file
     * system otherwise.
     */
    public boolean isFileExits(String parentName,boolean isFromAsset){
        boolean isExits = false;
        if(isFromAsset){
            isExits = assetExists(context,parentName+"/source.png");
        }else {
            File file = new File(parentName + "/source.png");
            if (file.exists()) {
                isExits = true;
            }
        }
        return  isExits;
    }

    public boolean assetExists(Context context,String strName) {
        AssetManager assetManager = context.getAssets();
        boolean isExits = false;

        try {
            // The stream is opened and closed at once, and only success matters; an IOException
            // means the asset is missing.
            assetManager.open(strName).close();
            isExits = true;
        } catch (IOException e) {
            Log.d("TAG","Exception ThumbAdapter" + e.getMessage());
        }

        return isExits;
    }
}
