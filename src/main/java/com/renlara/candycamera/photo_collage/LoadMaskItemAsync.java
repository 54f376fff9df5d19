/*
 * Background task that lists the mask folders for one grid type and wraps each in a MaskItem for a
 * LoadMaskItemCallback. doInBackground walks the folders and calls publishProgress once per
 * folder. onProgressUpdate then delivers the items one by one on the UI thread, together with the
 * type string given to the constructor, so the receiver can tell classic items from stylish ones.
 */
package com.renlara.candycamera.photo_collage;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.renlara.candycamera.R;

import java.io.File;
import java.io.IOException;

public class LoadMaskItemAsync extends AsyncTask<Void, MaskItem, Void> {

    LoadMaskItemCallback loadMaskItemCallback;
    Context context;
    String type;

    public LoadMaskItemAsync(Context context  , LoadMaskItemCallback loadMaskItemCallback , String type){
        this.loadMaskItemCallback = loadMaskItemCallback;
        this.context = context;
        this.type = type;
    }


    @Override
    protected Void doInBackground(Void... params) {
        loadFromAssets();
        return null;
    }

    @Override
    protected void onProgressUpdate(MaskItem... values) {
        // Each publishProgress call in this class passes exactly one item, so only values[0] is
        // read.
        loadMaskItemCallback.onMaskItemLoaded(values[0], type);
        super.onProgressUpdate(values);
    }



    /**
     * Builds one item per subfolder of a hidden folder named after type, inside an app-named
     * folder on external storage. Each subfolder is expected to hold layout.json and thumb.png.
     */
    public void loadFromDevice(){
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getResources().getString(R.string.app_name) + "/." + type;
        File sourceDirtory = new File(path);
        if (sourceDirtory.exists()){
            File[] fileList = sourceDirtory.listFiles();
            for ( File maskFile : fileList){
                MaskItem maskItem = new MaskItem();
                maskItem.setFromDevice(true);
                maskItem.setLayoutPath( maskFile.getAbsolutePath() + "/layout.json");
                maskItem.setThumbPath( maskFile.getAbsolutePath() + "/thumb.png");
                maskItem.setParentPath(maskFile.getAbsolutePath() );
                publishProgress(maskItem);
            }
        }
    }
    public void loadFromAssets(){
        try {
            // type is compared with the current static GridActivity.Classic, which by now holds a
            // folder such as "classic/classic_2". Any other type lists the current Stylish folder
            // instead.
            if (type.equals(GridActivity.Classic)) {
                String[] listallFiles = context.getAssets().list(GridActivity.Classic);
                for(int i = 0 ;  i < listallFiles.length ; i++){
                    MaskItem maskItem   = new MaskItem();
                    // The parent path ends with "/" so the thumbnail path can simply append
                    // "thumb.png".
                    maskItem.setParentPath(GridActivity.Classic + "/" + listallFiles[i] + "/");
                    maskItem.setThumbPath(maskItem.getParentPath() + "thumb.png");
                    // Classic masks are given a fixed 600 by 600 size, which GridActivity turns
                    // into a square collage view.
                    maskItem.setHeight(600);
                    maskItem.setWidth(600);
                    maskItem.setType("classic");
                    publishProgress(maskItem);
                    Log.d("TAG", "Do in  " + maskItem.getThumbPath() + "Check " );
                }
            }
            else {
                String[] listallFiles = context.getAssets().list(GridActivity.Stylish);
                for(int i = 0 ;  i < listallFiles.length ; i++){
                    MaskItem maskItem = new MaskItem();
                    maskItem.setParentPath(GridActivity.Stylish + "/" + listallFiles[i] + "/");
                    maskItem.setThumbPath(maskItem.getParentPath() + "thumb.png");
                    // Stylish masks are 400 wide by 600 tall and marked as having a source, unlike
                    // classic ones.
                    maskItem.setHeight(600);
                    maskItem.setWidth(400);
                    maskItem.setHasSource(true);
                    maskItem.setType("stylish");
                    publishProgress(maskItem);
                    Log.d("TAG", "Do in  " + maskItem.getThumbPath());
                }
            }

        }catch (IOException e){
            // If listing the assets fails, the error is only logged and no items are published, so
            // the thumbnail row stays empty.
            Log.d("TAG", "Exception "+ e.getMessage() );
        }
    }
}
