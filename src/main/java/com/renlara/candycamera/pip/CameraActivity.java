/*
 * Shows a square live camera preview through MGPUImage and draws a picture-in-picture effect
 * (mask, frame and optional source image) over it. Frame and shape thumbnails load asynchronously
 * into two horizontal lists through the LoadEffectThumbCallback methods. The first frame to
 * arrive, or the folder named by the static path when the activity resumes, has its detail loaded,
 * and onEffectDetailLoaded then draws it. CameraLoader opens a camera on resume and releases it on
 * pause, and each camera switch redraws the current effect so the mirroring matches the new
 * camera. Two Facebook interstitials load at creation: one is shown as soon as it loads, and the
 * other is shown on leaving the screen.
 */
package com.renlara.candycamera.pip;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.Slide;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.renlara.candycamera.FacebookAdapter;
import com.renlara.candycamera.R;
import com.renlara.candycamera.pip.render.Effect;
import com.renlara.candycamera.pip.render.GPUImageFastPseudoGaussianBlurFilter;
import com.renlara.candycamera.pip.render.MGPUImage;
import com.renlara.candycamera.pip.store.RowItem;
import com.renlara.candycamera.pip.store.StoreActivity;
import com.renlara.candycamera.pip.utils.CameraHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements LoadEffectThumbCallback so the loaders and MGPUImage can report back here, and
 * InterstitialAdListener for the Facebook ad events.
 */
@SuppressWarnings("SuspiciousNameCombination")
public class CameraActivity extends AppCompatActivity implements LoadEffectThumbCallback,InterstitialAdListener {

    /**
     * Static, so it outlives this instance; onCreate overwrites it with the decoded frame_04
     * drawable every time.
     */
    public static Bitmap photo;
    public static int count=0;
    /**
     * Set by setUpCamera to true only for a front-facing camera; drawEffect copies it into the
     * frame effect.
     */
    boolean flipHorizontal = false;
    private MGPUImage mGPUImage;
    private CameraHelper mCameraHelper;
    CameraLoader mCamera;
    private GLSurfaceView glSurfaceView;
    RecyclerView pip_thumb;
    ThumbAdapter thumbAdapter;
    ArrayList<EffectItem> effectItemArrayList;
    LoadEffectItemAsync loadEffectItemAsync;
    EffectItem effectItem;
    int screenWidth;
    /**
     * Static; when non-null at onResume it names a folder under the app's .pip directory to apply,
     * and it is cleared after use. onCreate also resets it so a stale value is not applied.
     */
    public static String path=null;
    AdScreen adScreen;
    /**
     * Once true, newly loaded frame thumbnails are no longer auto-applied; set when the first
     * frame is requested, when a path is applied, and after any detail load.
     */
    boolean isEffectSet=false;
    /**
     * Read by CameraLoader's field initializer, so it must be assigned before new CameraLoader()
     * runs.
     */
    int camIndex=1;
    ThumbAdapter shapeAdapter;
    ArrayList<EffectItem> shapeArrayList;
    RecyclerView shape_thumb;
    InterstitialAd interstitialAd;
    Bundle extras;
    InterstitialAd backAd;

    com.google.android.gms.ads.InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why both requests come
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            Slide slide = new Slide();
            slide.setDuration(500);
            getWindow().setExitTransition(slide);
            getWindow().setEnterTransition(slide);
        }
        setContentView(R.layout.activity_camera);


        extras = new FacebookAdapter.FacebookExtrasBundleBuilder()
                .build();
        path=null;
        effectItemArrayList=new ArrayList<>();
        shapeArrayList = new ArrayList<>();
        glSurfaceView=(GLSurfaceView)findViewById(R.id.glSurfaceView);
        mGPUImage = new MGPUImage(this);
        // The preview is given a fast pseudo-Gaussian blur filter built with 7.0f, before the
        // surface is attached.
        GPUImageFastPseudoGaussianBlurFilter gaussianBlurFilter = new GPUImageFastPseudoGaussianBlurFilter(7.0f);
        mGPUImage.setFilter(gaussianBlurFilter);
        mGPUImage.setGLSurfaceView(glSurfaceView);
        mCameraHelper=new CameraHelper(this);
        // Must run before CameraLoader is built, which copies camIndex; it is -1 when no front
        // camera exists.
        camIndex = findFrontFacingCamera();
        mCamera = new CameraLoader();
        screenWidth=getResources().getDisplayMetrics().widthPixels;

        // Width and height both take the screen width, which makes the preview square;
        // requestLayout applies the new size.
        glSurfaceView.getLayoutParams().width = screenWidth;
        glSurfaceView.getLayoutParams().height = screenWidth;
        glSurfaceView.requestLayout();
        photo= BitmapFactory.decodeResource(getResources(),R.drawable.frame_04);

        findViewById(R.id.pip_switch_camera).setOnClickListener(clickListener);
        findViewById(R.id.pip_capture).setOnClickListener(clickListener);
        thumbAdapter = new ThumbAdapter(this,effectItemArrayList,this,"frame");
        pip_thumb=(RecyclerView)findViewById(R.id.pip_recycler);
        pip_thumb.setAdapter(thumbAdapter);
        pip_thumb.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager frameLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL, false);
        pip_thumb.setLayoutManager(frameLayoutManager);
        mGPUImage.setCallback(this);
        findViewById(R.id.shape).setOnClickListener(clickListener);
        // Shapes load only here, while frames reload on every resume.
        new LoadEffectItemAsync(this,this,"shapes",false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        shapeAdapter = new ThumbAdapter(this,shapeArrayList,this,"shapes");
        shape_thumb = (RecyclerView) findViewById(R.id.shape_recycler);
        shape_thumb.setAdapter(shapeAdapter);
        LinearLayoutManager shapelayout = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL, false);
        shape_thumb.setLayoutManager(shapelayout);
        findViewById(R.id.pip_gallery).setOnClickListener(clickListener);
        findViewById(R.id.more_btn).setOnClickListener(clickListener);

        // Created but not started: onResume sees a status other than RUNNING, so it replaces this
        // task with a new one and runs that.
        loadEffectItemAsync= new LoadEffectItemAsync(this,this,"frame",false);
        adScreen=new AdScreen(this);

        loadInterstitialAd();

    }

    /**
     * Only interstitialAd gets this activity as its listener, so onAdLoaded shows it as soon as it
     * loads; backAd loads silently and is shown only in onBackPressed if it is ready by then.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");
        backAd = new InterstitialAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");
        interstitialAd.setAdListener(this);
        interstitialAd.loadAd();
        backAd.loadAd();

    }

    /**
     * Returns the index of the first front-facing camera, or -1 when there is none.
     */
    private int findFrontFacingCamera() {

        int cameraId = -1;
        // Search for the front facing camera
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                Log.d("TAG", "Camera found");
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }


    @Override
    protected void onResume() {

        mCamera.onResume();
        // The list is cleared before reloading so frames are not appended twice; a load still
        // running is left to keep adding.
        if(loadEffectItemAsync.getStatus()!= AsyncTask.Status.RUNNING){
            effectItemArrayList.clear();
            loadEffectItemAsync= new LoadEffectItemAsync(this,this,"frame",false);
            loadEffectItemAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // Re-applies the stored effect after the camera is set up again, picking up that camera's
        // flip value.
        if(effectItem!=null)
            drawEffect(effectItem);
        // A folder chosen elsewhere is treated as a device item under the .pip directory, with its
        // thumb.png inside it.
        if (path!=null){
            EffectItem effectItem=new EffectItem();
            effectItem.setParentName(Environment.getExternalStorageDirectory().getAbsolutePath()+
                    "/"+getResources().getString(R.string.app_name)+"/.pip/"+path);
            effectItem.setHasSource(isFileExits(effectItem.getParentName(),effectItem.isFromDevice));
            effectItem.setThumbPath(effectItem.getParentName() + "/thumb.png");
            effectItem.setFromDevice(true);
            new LoadEffectDetailAsync(this, effectItem, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // Clearing path makes it apply once; isEffectSet stops the reloading frame list from
            // auto-applying its first item over it.
            path=null;
            isEffectSet=true;
        }


        super.onResume();
    }

    @Override
    protected void onPause() {
        mCamera.onPause();
        super.onPause();
    }

    @Override
    public void onEffectThumbLoaded(EffectItem effectItem,String type) {
        // Any type other than "frame" goes to the shape list, and shape items are never
        // auto-applied.
        if(type.equals("frame")){
            effectItemArrayList.add(effectItem);
            thumbAdapter.notifyDataSetChanged();
            if(!isEffectSet){
                new LoadEffectDetailAsync(this,effectItem,this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                isEffectSet=true;
            }
        }
        else{
            shapeArrayList.add(effectItem);
            shapeAdapter.notifyDataSetChanged();
        }

        Log.d("TAG","Path "+effectItem.getThumbPath());
    }

    @Override
    public void onRowItemLoaded(RowItem rowItem) {

    }

    @Override
    public void onEffectDetailLoaded(EffectItem effectItem) {
        // A null item means the detail load failed. The previously drawn effect, if any, is kept
        // and drawn again.
        if(effectItem==null) {
            effectItem=this.effectItem;
            Toast.makeText(this,"Please download Again",Toast.LENGTH_LONG).show();
        }
        else {
            this.effectItem = effectItem;
        }
        // With a failed load and no earlier effect, nothing is drawn.
        if(effectItem!=null)
            drawEffect(effectItem);
        isEffectSet=true;
    }

    @Override
    public void onBitmapLoaded() {
        // Opens FinalScreen when MGPUImage reports a loaded bitmap.
        Intent intent = new Intent(this,FinalScreen.class);
        startActivity(intent);

    }

    //Called when all effect items are loaded from Asset / Device;
    //scrolls the list to the currently selected effect
    @Override
    public void onLoadingFinished() {
        // Matches by parent name, marks that row as the adapter's current position, and scrolls
        // the frame list to it.
        if(effectItem!=null){
            for(EffectItem effectItem1:effectItemArrayList)
                if(effectItem1.getParentName().equals(effectItem.getParentName())){
                    ThumbAdapter.currentPosition = effectItemArrayList.indexOf(effectItem1);
                    thumbAdapter.notifyItemChanged(ThumbAdapter.currentPosition);
                    if(ThumbAdapter.currentPosition>=0 && ThumbAdapter.currentPosition<effectItemArrayList.size())
                        pip_thumb.smoothScrollToPosition(ThumbAdapter.currentPosition);
                    break;
                }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open shape list; only otherwise does the activity go back, and
        // backAd is then shown if it has loaded.
        if(shape_thumb.isShown()){
            shape_thumb.setVisibility(View.GONE);
            pip_thumb.setVisibility(View.VISIBLE);
        }
        else{
            super.onBackPressed();
            if(backAd.isAdLoaded()){
                backAd.show();
            }

        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.more_btn:
                    Intent storeIntent = new Intent(CameraActivity.this, StoreActivity.class);
                    startActivity(storeIntent);
                    break;
                case R.id.pip_gallery:
                    Intent galleryIntent = new Intent(CameraActivity.this,GalleryActivity.class);
                    startActivity(galleryIntent);
                    break;
                case R.id.shape:
                    // Toggles between the lists, so exactly one of them is visible after each tap.
                    if(shape_thumb.isShown()){
                        shape_thumb.setVisibility(View.GONE);
                        pip_thumb.setVisibility(View.VISIBLE);
                    }
                    else{
                        shape_thumb.setVisibility(View.VISIBLE);
                        pip_thumb.setVisibility(View.GONE);
                    }

                    break;

                case R.id.pip_switch_camera:
                    // Redrawing after the switch copies the new camera's flipHorizontal into the
                    // frame effect.
                    mCamera.switchCamera();
                    if(effectItem!=null)
                        drawEffect(effectItem);
                    break;

                case R.id.pip_capture:
                    // Capture only raises the static MGPUImage.isCreated flag; nothing else
                    // happens here.
                    MGPUImage.isCreated = true;
                    break;

            }
        }
    };


    /**
     * Builds three effects from the item, decoding each bitmap from a file for device items and
     * from assets otherwise. The mask must decode, because its width and height are read. The
     * frame scale is screenWidth divided by the mask height, so a 1080-pixel screen and a
     * 540-pixel mask give 2.0. Without a source, the source effect stays an empty Effect.
     */
    public void drawEffect(EffectItem effectItem){
        Effect sourceEffect=new Effect();
        if(effectItem.isHasSource()){
            if(effectItem.isFromDevice)
                sourceEffect.setBitmap(BitmapFactory.decodeFile(effectItem.getSourcePath()));
            else
                sourceEffect.setBitmap(getBitmapFromAsset(CameraActivity.this,effectItem.getSourcePath()));
        }
        Effect maskEffect = new Effect();
        if(effectItem.isFromDevice)
            maskEffect.setBitmap(BitmapFactory.decodeFile(effectItem.getMaskPath()));
        else
            maskEffect.setBitmap(getBitmapFromAsset(CameraActivity.this,effectItem.getMaskPath()));
        maskEffect.isMask=true;

        Effect frameEffect = new Effect();
        frameEffect.setScaleFactor(screenWidth*1.0f/maskEffect.mBitmap.getHeight(),effectItem);
        // Vertices from the item's left, top, right and bottom are computed against the mask width
        // only when a source image exists.
        if(effectItem.isHasSource())
            frameEffect.calculateVertices(new float[]{effectItem.getLeft(),effectItem.getTop(),
                effectItem.getRight(),effectItem.getBottom()},maskEffect.mBitmap.getWidth());
        frameEffect.isFrame=true;
        frameEffect.fliphorizontal=flipHorizontal;
        frameEffect.setEffectVertexInfoList(effectItem.getVertexListArrayList(),maskEffect.mBitmap.getWidth());

        // Passed in the order frame, mask, source.
        mGPUImage.setEffects(frameEffect,maskEffect,sourceEffect);
    }
    /**
     * Returns null when the asset cannot be opened, and whatever decodeStream gives when it can.
     */
    public Bitmap getBitmapFromAsset(Context context,String strName)
    {
        AssetManager assetManager = context.getAssets();
        InputStream istr;
        Bitmap bitmap = null;
        try {
            istr = assetManager.open(strName);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
            Log.d("TAG","Exception ThumbAdapter"+e.getMessage());
        }
        return bitmap;
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        Log.d("TAG","Exception");

    }

    @Override
    public void onError(Ad ad, AdError adError) {
        Log.d("TAG","Exception"+adError.getErrorMessage());
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Called only for interstitialAd, since backAd has no listener.
        interstitialAd.show();
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }


    /**
     * Owns at most one open camera; onResume opens the current id and onPause releases it.
     */
    private class CameraLoader {

        /**
         * Copied from camIndex once, at construction.
         */
        private int mCurrentCameraId = camIndex;
        private android.hardware.Camera mCameraInstance;

        public void onResume() {
            setUpCamera(mCurrentCameraId);
        }

        public void onPause() {
            releaseCamera();
        }

        public void switchCamera() {
            releaseCamera();
            // Cycles through the ids; with two cameras 1 goes to 0 and back to 1, and an id of -1
            // becomes 0.
            mCurrentCameraId = (mCurrentCameraId + 1) % mCameraHelper.getNumberOfCameras();
            setUpCamera(mCurrentCameraId);
        }

        /**
         * If the requested id fails to open, camera 0 is tried and becomes the current id. If that
         * also fails, the user is told and the activity finishes.
         */
        private void setUpCamera(final int id) {
            mCameraInstance = getCameraInstance(id);
            if(mCameraInstance==null)
                mCameraInstance = getCameraInstance(mCurrentCameraId = 0);
            if(mCameraInstance==null)
            {
                Toast.makeText(CameraActivity.this,"Unable to Open Camera Please Restart Phone",Toast.LENGTH_LONG).show();
                finish();
            }
            else if (mCameraInstance != null) {
                Camera.Parameters parameters = mCameraInstance.getParameters();
                if(parameters!=null){
                    // The preview size is chosen to match the screen width, since the preview
                    // surface is screenWidth square.
                    Camera.Size size = getBestPreviewSize(screenWidth,parameters);
                    parameters.setPreviewSize(size.width, size.height);
                }

                // Continuous-picture focus is set only when the camera lists it as supported.
                if (parameters.getSupportedFocusModes().contains(
                        android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
                mCameraInstance.setParameters(parameters);

                int orientation = mCameraHelper.getCameraDisplayOrientation(
                        CameraActivity.this, mCurrentCameraId);
                CameraHelper.CameraInfo2 cameraInfo = new CameraHelper.CameraInfo2();
                mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo);
                // The front-camera flip is given to both the renderer and MGPUImage.setUpCamera
                // along with the display orientation.
                flipHorizontal = (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
                mGPUImage.mRenderer.effectFilpHorizontal=flipHorizontal;

                mGPUImage.setUpCamera(mCameraInstance, orientation, flipHorizontal, false);
            }
            else
                finish();
        }

        /**
         * A safe way to get an instance of the Camera object.
         */
        private Camera getCameraInstance(final int id) {
            // Any exception from openCamera becomes null, which setUpCamera treats as a failed
            // open.
            Camera c = null;
            try {
                c = mCameraHelper.openCamera(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return c;
        }

        private void releaseCamera() {
            if (mCameraInstance != null) {
                // The preview callback is cleared before release, and the field is nulled so a
                // second release does nothing.
                mCameraInstance.setPreviewCallback(null);
                mCameraInstance.release();
                mCameraInstance = null;
            }
        }
    }
    /**
     * With an empty size list, get(0) throws. When the first width is not below the second, it
     * returns the first size after index 0 that is at least `width` wide, else the first size. For
     * example, widths 1920, 1280, 720 with width 1080 give 1280. In a rising list it returns the
     * widest size up to `width`, e.g. 720 of 320, 720, 1280.
     */
    public Camera.Size getBestPreviewSize(int width, Camera.Parameters parameters){



        List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes();
        for(int i=0;i<sizeList.size();i++)
            Log.d("TAG"," width "+ sizeList.get(i).width);
        Camera.Size size = sizeList.get(0);
        if(sizeList.size()>1){
            for(int i=1;i<sizeList.size();i++){

                // Order is judged from the first two entries on every pass, so a list that is not
                // sorted is still walked by that one rule.
                if(sizeList.get(0).width<sizeList.get(1).width){
                    if(width>=sizeList.get(i).width)
                        size=sizeList.get(i);
                    else
                        break;
                }
                else{
                    if(width<=sizeList.get(i).width){
                        size=sizeList.get(i);
                        break;
                    }
                }

            }
        }

        return size;

    }

    /**
     * Builds an AdMob request carrying the Facebook extras from onCreate and loads it into
     * mInterstitialAd, which must already exist.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(FacebookAdapter.class, extras)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Reports whether the folder holds source.png, searched in assets when the flag is true and on
     * the file system otherwise.
     */
    public boolean isFileExits(String path,boolean isFromAsset){
        if(isFromAsset)
            return checkBitmap(this,path+"/source.png");
        else{
            File file = new File(path+"/source.png");
            if(file.exists())
                return true;
            else return false;
        }

    }

    /**
     * True when the asset opens at all; the bytes are not decoded, so any readable file counts.
     */
    public  boolean checkBitmap(Context context,String strName)
    {
        AssetManager assetManager = context.getAssets();
        InputStream istr;

        try {
            istr = assetManager.open(strName);
            istr.close();
            return true;
        } catch (IOException e) {
            Log.d("TAG","Exception ThumbAdapter"+e.getMessage());
            return false;
        }

    }
}
