/*
 * Shows the composited picture handed over through the static finalBitmap, lets the user save it
 * as a JPEG in a folder named after the app on external storage, and shares that file either
 * through a chooser or to one fixed app package. onCreate copies finalBitmap onto a fresh
 * ARGB_8888 bitmap through finalCanvas, and saveBitmap writes that copy. saveBitmap also sets
 * isSave and file, which share and onBackPressed then read. Each share button sets action before
 * calling saveBitmap and then share, so setPackage sees the matching code. The screen also loads a
 * banner, a native ad, an interstitial that is shown as soon as it loads, and a rewarded video
 * started from the video layout.
 */
package com.renlara.candycamera.pip;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.renlara.candycamera.FacebookAdapter;
import com.renlara.candycamera.OptionScreen;
import com.renlara.candycamera.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FinalScreen extends AppCompatActivity implements RewardedVideoAdListener,InterstitialAdListener {

    ImageView imageView=null;
    int width;
    int height;
    /**
     * True once a JPEG has been written; it stops repeat taps from writing another file and lets
     * onBackPressed offer the rating dialog.
     */
    boolean isSave=false;
    /**
     * Assigned by the caller before this activity starts (GalleryActivity sets it on done) and
     * read in onCreate, addLogo and removeLogo. A null here gives the no-image toast and leaves
     * finalTransBitmap and finalCanvas null.
     */
    public static Bitmap finalBitmap=null;
    Canvas finalCanvas;
    Bitmap finalTransBitmap;
    ImageView download;
    /**
     * Lets the rating check in onBackPressed happen once per activity instance; after it is set,
     * back always leaves.
     */
    boolean isFirst=false;
    Bitmap logo;
    Bundle extras;
    /**
     * Last file written by saveBitmap, or null when nothing has been saved; share sends this file.
     */
    File  file;
    String localPath;
    float screenDensity;
    ImageView selfie,photoEditor;
    LinearLayout adView,video_layout,appAdLayout;
    RewardedVideoAd mRewardedVideoAd;
    RelativeLayout waitLayout,nativeAdContainer;
    AdScreen adScreen;
    public static boolean isGallery=false;
    ImageView text;
    EditText editText;
    RelativeLayout editLayout;
    AdView mAd;
    private InterstitialAd interstitialAd;
    NativeAd nativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_final_screen);

        screenDensity = getResources().getDisplayMetrics().density;

        isFirst=false;
        // Adds one to the shared counter kept in OptionScreen each time this screen is created.
        OptionScreen.adCount++;

        mAd=(AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAd.loadAd(adRequest);

        extras = new FacebookAdapter.FacebookExtrasBundleBuilder().build();

        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);

        // Ends in a slash so saveBitmap can append a bare file name; with app name X it is the
        // external storage root followed by /X/.
        localPath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+getResources().getString(R.string.app_name)+"/";

        imageView= (ImageView)findViewById(R.id.finalImage);

        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;


        findViewById(R.id.facebook).setOnClickListener(clickListener);
        findViewById(R.id.insta).setOnClickListener(clickListener);
        findViewById(R.id.whatsapp).setOnClickListener(clickListener);
        findViewById(R.id.more).setOnClickListener(clickListener);
        findViewById(R.id.download).setOnClickListener(clickListener);
        findViewById(R.id.result_back).setOnClickListener(clickListener);

        video_layout=(LinearLayout)findViewById(R.id.video_layout);
        video_layout.setOnClickListener(clickListener);

        waitLayout=(RelativeLayout)findViewById(R.id.wait_layout);
        // Created up front so the FileOutputStream in saveBitmap can open a file inside it.
        File check=new File(localPath);
        if(!check.exists())
        {
            check.mkdirs();
        }

        adScreen=new AdScreen(this);
        appAdLayout=(LinearLayout) findViewById(R.id.appAdLayout);

        selfie=(ImageView)findViewById(R.id.selfie);
        selfie.setOnClickListener(clickListener);

        photoEditor=(ImageView)findViewById(R.id.photoeditor);
        photoEditor.setOnClickListener(clickListener);

        // The rewarded-video entry keeps its layout visibility unless a network connection is
        // reported.
        if(adScreen.isNetworkConnected())
        {
            video_layout.setVisibility(View.VISIBLE);
        }
        if(finalBitmap!=null)
        {
            // Same size as the incoming picture, so drawing finalBitmap at 0,0 fills it exactly; a
            // 1080x1440 input gives a 1080x1440 copy.
            finalTransBitmap= Bitmap.createBitmap( finalBitmap.getWidth(), finalBitmap.getHeight(),Bitmap.Config.ARGB_8888);

            finalCanvas=new Canvas(finalTransBitmap);

            // Clears the canvas, draws finalBitmap and puts the copy into imageView.
            addLogo();
        }else {
            Toast.makeText(this, "Please Try Again No Image Found",Toast.LENGTH_LONG).show();
        }

        showNativeAd();
        loadInterstitialAd();
    }
    /**
     * This activity is the listener, and its onAdLoaded shows the interstitial the moment it
     * arrives.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID");
        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(this);
        // Load ads into Interstitial Ads
        interstitialAd.loadAd();
    }

    View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                case R.id.photoeditor:
                    adScreen.openPlayStore(5);
                    break;

                case R.id.selfie:
                    adScreen.openPlayStore(1);
                    break;

                case R.id.result_back:
                    onBackPressed();
                    break;

                case R.id.download:
                    // Only the first successful save writes a file; later taps and shares reuse
                    // the same file.
                    if(!isSave)
                        saveBitmap();
                    break;

                // Action codes: 0, 1 and 2 each pick a fixed package in setPackage, and 3 opens
                // the system chooser; the code must be set before share runs.
                case R.id.facebook:
                    action=1;
                    // If the save fails, file stays null and share returns without sending
                    // anything.
                    if(!isSave)
                        saveBitmap();
                    share();
                    break;

                case R.id.whatsapp:
                    action=0;
                    if(!isSave)
                        saveBitmap();
                    share();
                    break;

                case R.id.insta:
                    action=2;
                    if(!isSave)
                        saveBitmap();
                    share();
                    break;

                case R.id.more:
                    action=3;
                    if(!isSave)
                        saveBitmap();
                    share();
                    break;

                case R.id.video_layout:
                    // Nothing is shown here; onRewardedVideoAdLoaded shows the ad and hides the
                    // wait layout, as onRewardedVideoAdFailedToLoad hides it.
                    loadRewardedVideoAd();
                    waitLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };


    /**
     * Writes finalTransBitmap as a JPEG at quality 100 to a new file named after
     * System.currentTimeMillis, so each save gets its own name, then announces the file to the
     * media scanner.
     */
    public void saveBitmap() {
        if(finalTransBitmap!=null) {

            String fileName = System.currentTimeMillis() + ".jpg";
            try {

                // Set before writing; the catch block puts it back to false.
                isSave = true;

                file = new File(localPath + fileName);

                FileOutputStream  fos=new FileOutputStream (file);
                finalTransBitmap.compress(Bitmap.CompressFormat.JPEG, 100,fos);

                fos.flush();
                fos.close();

                // Asks the media scanner to index the new file so gallery apps list it.
                Intent intent=new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(file));
                sendBroadcast(intent);

                Toast.makeText(this, "Image saved to " + file.getAbsolutePath().toString(),Toast.LENGTH_LONG).show();
            }catch (IOException e)
            {
                // Nothing was written, so the next tap tries again and share has no file to send.
                isSave = false;
                file = null;
                Toast.makeText(this, "Please Try Again Image Not Saved",Toast.LENGTH_LONG).show();
            }

        }else {
            // Reached when onCreate found no finalBitmap, so no file can be written.
            Toast.makeText(this, "Please Try Again Out of Memory " + (file != null ? file.getAbsolutePath() : ""),Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Stays -1 until a share button is pressed; setPackage adds no package for any value other
     * than 0, 1 or 2.
     */
    int action=-1;

    public void share()
    {
        // Nothing has been saved yet, so there is no file to share
        if(file==null)
        {
            return;
        }

        Intent shareIntent=new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");

        if(action==3)
        {
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            startActivity(Intent.createChooser(shareIntent, "Share Image "));
        }else
        {
            setPackage(shareIntent);
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            // If the chosen package is not installed, startActivity throws
            // ActivityNotFoundException, which is caught here and shown as a toast.
            try {
                startActivity(shareIntent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(FinalScreen.this, "App is not install", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Maps action 0, 1 and 2 to three fixed package names; any other value leaves the intent
     * unchanged.
     */
    public void setPackage(Intent shareIntent)
    {
        switch (action)
        {
            case 0:
                shareIntent.setPackage("com.whatsapp");
                break;

            case 1:
                shareIntent.setPackage("com.facebook.katana");
                break;

            case 2:
                shareIntent.setPackage("com.instagram.android");
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases the rewarded-video instance that was obtained with this activity.
        mRewardedVideoAd.destroy(this);
        super.onDestroy();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // Shows the video as soon as it loads and hides the wait overlay that the video button
        // made visible.
        if(mRewardedVideoAd.isLoaded())
        {
            waitLayout.setVisibility(View.GONE);
            mRewardedVideoAd.show();
        }

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {

    }

    @Override
    public void onRewarded(RewardItem rewardItem) {

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        // Hides the wait overlay so the screen is not left blocked when no video arrives.
        waitLayout.setVisibility(View.GONE);
    }

    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd("YOUR_ADMOB_REWARDED_AD_UNIT_ID",
                new AdRequest.Builder().build());
    }

    /**
     * Redraws finalTransBitmap from finalBitmap and shows it; this needs finalCanvas, which
     * onCreate creates only when finalBitmap was non-null.
     */
    public void removeLogo()
    {
        // CLEAR mode wipes every pixel to transparent, so nothing from an earlier draw shows
        // through.
        finalCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        finalCanvas.drawBitmap(FinalScreen.finalBitmap,0,0,null);
        imageView.setImageBitmap(finalTransBitmap);

    }
    /**
     * Same redraw as removeLogo; onCreate calls it to show the first image.
     */
    public void addLogo()
    {
        finalCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        finalCanvas.drawBitmap(FinalScreen.finalBitmap,0,0,null);
        imageView.setImageBitmap(finalTransBitmap);

    }
    @Override
    public void onBackPressed() {

        // Nothing saved: back leaves. Saved, first press: an unrated app shows the rating dialog
        // and stays, a rated app leaves. Any later press leaves.
        if (isSave) {
            if (!isFirst) {

                if(!adScreen.isAppRated()) {
                    adScreen.rateDialogHandler();
                }else
                {
                    super.onBackPressed();
                }
                // Set even when the dialog was shown, so the next back press leaves whether or not
                // the app was rated.
                isFirst = true;

            }else {
                super.onBackPressed();
            }
        }else {
            super.onBackPressed();
        }

    }

    private void showNativeAd() {
        Log.d("Tag", "Show Native Ad");
        // Start Native Ads
        nativeAd = new NativeAd(this, "YOUR_FACEBOOK_NATIVE_PLACEMENT_ID");
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("Tag", "Show Error Native "+adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ignores callbacks that belong to any other ad object.
                if (ad == nativeAd){
                    nativeAdContainer = (RelativeLayout) findViewById(R.id.fbads);

                    LayoutInflater inflater = LayoutInflater.from(FinalScreen.this);
                    // Add the Ad view into the ad container.
                    adView = (LinearLayout) inflater.inflate(R.layout.activity_ad_screen, nativeAdContainer, false);
                    nativeAdContainer.addView(adView);

                    // Create native UI using the ad metadata.
                    ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                    MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
                    TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
                    TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
                    Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

                    // Setting the Text.
                    nativeAdTitle.setText(nativeAd.getAdTitle());
                    nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                    nativeAdBody.setText(nativeAd.getAdBody());
                    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

                    // Downloading and setting the ad icon.
                    NativeAd.Image adIcon = nativeAd.getAdIcon();
                    NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

                    nativeAdMedia.setNativeAd(nativeAd);

                    // Add adChoices icon
                    LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
                    // The AdChoices icon goes into a container found in the activity layout, not
                    // in the inflated adView.
                    AdChoicesView adChoicesView = new AdChoicesView(FinalScreen.this, nativeAd, true);
                    adChoicesContainer.addView(adChoicesView);

                    // Register the Title and CTA button to listen for clicks.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdCallToAction);
                    // Only the title and the call-to-action button are registered as clickable.
                    nativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        nativeAd.loadAd();
        // End Native ads
    }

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
        // Shows the interstitial right away whenever it finishes loading.
        interstitialAd.show();
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }
}
