/*
 * Lets the user pick a photo from the device gallery and combine it with a frame or shape effect
 * in CustomView, then hands the composite to FinalScreen. onCreate opens the picker at once and
 * starts two background loads, one tagged "frame" and one "shapes". Each loaded thumbnail comes
 * back through onEffectThumbLoaded and is appended to the list that matches its tag; the first one
 * also starts a detail load that applies its effect to CustomView. The picked Uri goes into the
 * static uri field before customView.setUriPhoto is called. The done button stores CustomView's
 * bitmap in FinalScreen.finalBitmap before starting FinalScreen, and a cancelled pick closes this
 * activity.
 */
package com.renlara.candycamera.pip;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.renlara.candycamera.FacebookAdapter;
import com.renlara.candycamera.R;
import com.renlara.candycamera.pip.store.RowItem;

import java.util.ArrayList;

public class GalleryActivity extends AppCompatActivity implements LoadEffectThumbCallback {

    RecyclerView gallery_recycler_view,gallery_shape_view;
    /**
     * Static and set from the picker result; it keeps the earlier pick when a result carries no
     * data.
     */
    static Uri uri;
    CustomView customView;
    EffectItem effectItem;
    ArrayList<EffectItem> effectItemArrayList;
    ArrayList<EffectItem> shapeArrayList;
    ThumbAdapter pipAdapter,shapAdater;
    /**
     * Request code that onActivityResult matches for the gallery pick.
     */
    final int ACTION_GALLERY=10;
    Bundle extras;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        extras = new FacebookAdapter.FacebookExtrasBundleBuilder().build();
        findViewById(R.id.pip_back).setOnClickListener(clickListener);
        findViewById(R.id.pip_done).setOnClickListener(clickListener);
        findViewById(R.id.pip_gallery).setOnClickListener(clickListener);
        findViewById(R.id.shape).setOnClickListener(clickListener);

        shapeArrayList=new ArrayList<>();
        effectItemArrayList=new ArrayList<>();
        customView= (CustomView) findViewById(R.id.custom_view);

        // The picker opens right away; any result other than RESULT_OK finishes this activity, so
        // the screen stays open only with a picked photo.
        Intent intent=new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, ACTION_GALLERY);

        gallery_recycler_view=(RecyclerView)findViewById(R.id.pip_gallery_recycler);
        gallery_shape_view=(RecyclerView)findViewById(R.id.gallery_shape_recycler);

        // Each adapter is given the same list this activity appends to, so adding in
        // onEffectThumbLoaded and then calling notifyDataSetChanged updates its strip.
        pipAdapter=new ThumbAdapter(this,effectItemArrayList,this,"frame");
        shapAdater=new ThumbAdapter(this,shapeArrayList,this,"shapes");

        LinearLayoutManager layoutManager=new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        LinearLayoutManager shapeLayoutManager=new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        gallery_shape_view.setLayoutManager(shapeLayoutManager);
        gallery_recycler_view.setLayoutManager(layoutManager);
        gallery_recycler_view.setAdapter(pipAdapter);
        gallery_shape_view.setAdapter(shapAdater);

        // The tag passed here comes back in onEffectThumbLoaded and chooses the target list; both
        // loads run on the thread pool, so thumbnails from the two can interleave.
        new LoadEffectItemAsync(this,this, "frame",true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new LoadEffectItemAsync(this,this,"shapes",true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        loadInterstitialAd();
    }

    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID");
        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // Load ads into Interstitial Ads
        interstitialAd.loadAd();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==Activity.RESULT_OK){
            switch (requestCode){
                case ACTION_GALLERY:
                    // With null data, uri keeps the previous pick while setUriPhoto still runs.
                    if(data!=null)
                    {
                        uri=data.getData();
                    }
                    customView.setUriPhoto();
                    break;
            }
        }
        else
        {
            // Any non-OK result finishes the activity, including a cancelled re-pick from the
            // gallery button.
            finish();
        }
    }
    View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId())
            {
                case R.id.pip_back:
                    finish();
                    break;

                case R.id.pip_gallery:
                    Intent intent=new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, ACTION_GALLERY);
                    break;

                case R.id.shape:
                    // Toggles between the two strips so exactly one of them shows.
                    if(gallery_shape_view.isShown())
                    {
                        gallery_shape_view.setVisibility(View.GONE);
                        gallery_recycler_view.setVisibility(View.VISIBLE);
                    }
                    else {
                        gallery_shape_view.setVisibility(View.VISIBLE);
                        gallery_recycler_view.setVisibility(View.GONE);
                    }
                    break;

                case R.id.pip_done:
                    // Must be assigned before FinalScreen starts, because FinalScreen reads it in
                    // onCreate.
                    FinalScreen.finalBitmap=customView.getFinalBitmap();
                    Intent finalIntent=new Intent(GalleryActivity.this,FinalScreen.class);
                    startActivity(finalIntent);
                    break;
            }
        }
    };

    /**
     * Makes sure only the first thumbnail to arrive, from either tag, has its detail loaded as the
     * starting effect.
     */
    boolean isEffectSet=false;
    @Override
    public void onEffectThumbLoaded(EffectItem item,String tag) {
        if(!isEffectSet)
        {
            new LoadEffectDetailAsync(this,item,this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            isEffectSet=true;
        }
        // Any tag other than "frame" goes to the shapes list.
        if(tag.equals("frame"))
        {
            effectItemArrayList.add(item);
            pipAdapter.notifyDataSetChanged();
        }else
        {
            shapeArrayList.add(item);
            shapAdater.notifyDataSetChanged();
        }
    }

    @Override
    public void onRowItemLoaded(RowItem rowItem) {

    }

    @Override
    public void onEffectDetailLoaded(EffectItem item) {
        this.effectItem=item;
        if(customView!=null)
        {
            // Applies the loaded effect and redraws the view.
            customView.setEffectItem(item);
            customView.invalidate();
        }
    }

    @Override
    public void onBitmapLoaded() {

    }

    @Override
    public void onLoadingFinished() {

    }

    @Override
    public void onBackPressed() {

        // Back first closes the shape strip and brings the frames back; only a press with no shape
        // strip showing leaves.
        if(gallery_shape_view.isShown())
        {
            gallery_shape_view.setVisibility(View.GONE);
            gallery_recycler_view.setVisibility(View.VISIBLE);
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The view's bitmaps and the interstitial are released before the activity is torn down.
        customView.recycleBitmap();
        interstitialAd.destroy();
        super.onDestroy();
    }
}
