/*
 * Runs a full-screen camera screen with a live GPU-filtered preview, a strip of 31 filter
 * thumbnails, and a route that sends a gallery image through an external editor to FinalScreen.
 * onCreate builds the views and a filter group that holds only the beauty filter, and creates a
 * CameraLoader; onResume opens the camera and reapplies the last filter, and onPause releases it.
 * Thumbnail taps, the seek bar and camera switching all go through setFilter, which rebuilds the
 * list as the beauty filter plus one colour filter and hands a new group to MGPUImage.
 */
package com.renlara.candycamera.selfie;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;
import com.renlara.candycamera.FacebookAdapter;
import com.renlara.candycamera.R;
import com.renlara.candycamera.pip.AdScreen;
import com.renlara.candycamera.pip.FinalScreen;
import com.renlara.candycamera.pip.render.MGPUImage;
import com.renlara.candycamera.pip.utils.CameraHelper;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.FilterHelper;
import jp.co.cyberagent.android.gpuimage.GPUImageBeautyFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.InstaFilter;

@SuppressWarnings("ALL")
public class MainActivity extends Activity {
	private CameraHelper mCameraHelper;
	private CameraLoader mCamera;
	ImageButton change;
	MGPUImage mGPUImage;
	SeekBar seekBar;
	private GPUImageFilterGroup magicFilterGroup;
	private GPUImageFilterGroup noMagicFilterGroup;
	GLSurfaceView glSurfaceView;
	/**
	 * Static, so FinalScreen and other classes can reach the last decoded gallery image without
	 * passing it through an Intent.
	 */
	public static Bitmap photo;
	private RecyclerView recyclerView;
	ThumbAdapter thumbAdapter;
	RelativeLayout please_wait;
	/**
	 * Last position given to setFilter, reapplied on resume, after a seek bar change and after a
	 * camera switch.
	 */
	int previousPosition = 0;
	/**
	 * Parallel to name: the index into both arrays is the filter position, 0 to 30.
	 */
	int[] thumb_id = {  R.drawable.thumb_0f, R.drawable.thumb_1f, R.drawable.thumb_2f,
			R.drawable.thumb_3f, R.drawable.thumb_4f, R.drawable.thumb_5f, R.drawable.thumb_6f, R.drawable.thumb_7f, R.drawable.thumb_8f,
			R.drawable.thumb_9f, R.drawable.thumb_10f,R.drawable.thumb_11f,R.drawable.thumb_12f,R.drawable.thumb_13f,R.drawable.thumb_14f,
			R.drawable.thumb_15f,R.drawable.thumb_16f,R.drawable.thumb_17f,R.drawable.thumb_18f,R.drawable.thumb_19f,R.drawable.thumb_20f,
			R.drawable.thumb_21f,R.drawable.thumb_22f,R.drawable.thumb_23f,R.drawable.thumb_24f,R.drawable.thumb_25f,R.drawable.thumb_26f,
			R.drawable.thumb_27f,R.drawable.thumb_28f,R.drawable.thumb_29f,R.drawable.thumb_30f};
	/**
	 * Positions 0 to 17 name FilterHelper filters, and positions 18 to 30 name the lookup bitmaps
	 * in bitmap_id.
	 */
	String[] name = { "None",
			"Amaro",
			"Rise",
			"Hudson",
			"XproII",
			"Sierra",
			"Lomofi",
			"EarlyBird",
			"Sutro",
			"Toaster",
			"Brannan",
			"InkWell",
			"Walden",
			"Hefe",
			"Valencia",
			"NasheVille",
			"1977",
			"LordKelvin",
			"Lookup_0",
			"Lookup_1",
			"Lookup_2",
			"Lookup_3",
			"Lookup_4",
			"Lookup_5",
			"Lookup_6",
			"Lookup_7",
			"Lookup_8",
			"Lookup_9",
			"Lookup_10",
			"Lookup_11",
			"Lookup_12"
	};
	/**
	 * Indexed by position minus 18, so its 13 entries cover positions 18 to 30.
	 */
	int[] bitmap_id = {  R.drawable.lookup_0, R.drawable.lookup_1, R.drawable.lookup_2, R.drawable.lookup_3,
			R.drawable.lookup_4, R.drawable.lookup_5,R.drawable.lookup_6, R.drawable.lookup_7,
			R.drawable.lookup_8, R.drawable.lookup_9, R.drawable.lookup_10,R.drawable.lookup_11, R.drawable.lookup_12};
	GPUImageBeautyFilter beautyFilter;
	InterstitialAd mInterstitialAd;
	static int height;
	static int width;
	TextView filtername;
	static int clickIndex = 0;
	AdScreen adScreen;
	int intialBrightness;
	LinearLayout editor;
	private ContentResolver cResolver;
	private Window window;
	GPUImageToneCurveFilter mFilter;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor sharedEditor;
	int value;
	LinearLayout galleryButton;
	InstaFilter mInstaFilter;
	Uri uri;
	Bundle extras;
	final int ACTION_GALLERY = 3;
	final int EDITOR = 4;
/**
 * Holds the display orientation computed in setUpCamera for the camera opened last.
 */
static	int degree =0;
	Boolean isGallery = false;
	static boolean isSavedPicture = false;

	Camera.Size newSize;
	ArrayList<GPUImageFilter> mFilters;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);
	 	 extras = new FacebookAdapter.FacebookExtrasBundleBuilder().build();
		adScreen=new AdScreen(this);
		// Only rateTheApp writes through this editor.
		sharedEditor=PreferenceManager.getDefaultSharedPreferences(this).edit();
			seekBar = (SeekBar) findViewById(R.id.filterseekbar);
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Maps the seek bar progress to a beauty level, so progress 50 gives 0.5f.
					float value = seekBar.getProgress() * 1.0f / 100;
					beautyFilter.setBeautyLevel(value);
					// Reapplies the current filter so that a new group is built around the updated
					// beauty filter.
					setFilter(previousPosition);
				}
			});
clickIndex = 0;
			mFilters = new ArrayList<>();
			thumbAdapter = new ThumbAdapter(this, thumb_id,name, false);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManagaer);
			recyclerView.setAdapter(thumbAdapter);
			please_wait = (RelativeLayout) findViewById(R.id.please_wait);


		width = getResources().getDisplayMetrics().widthPixels;
		height = getResources().getDisplayMetrics().heightPixels;
		change = (ImageButton) findViewById(R.id.switch_camera);
		change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mCamera.switchCamera();
			}
		});
		 beautyFilter = new GPUImageBeautyFilter();


		mGPUImage = new MGPUImage(this);



		glSurfaceView = (GLSurfaceView) findViewById(R.id.glsurfaceView);
		// Sizes the preview to a 3:4 area from the screen width using integer maths, so a width of
		// 1080 gives a height of 1440.
		glSurfaceView.getLayoutParams().height = width * 4 / 3;
		mGPUImage.setGLSurfaceView(glSurfaceView);
		mInstaFilter= FilterHelper.getFilter(this,1);
		mFilters.add(beautyFilter);

		// Until onResume calls setFilter, the preview runs only the beauty filter.
		magicFilterGroup = new GPUImageFilterGroup( mFilters ) ;
		mGPUImage.setFilter(magicFilterGroup);
		mCameraHelper = new CameraHelper(this);
		mCamera = new CameraLoader();
		// Replaces CameraLoader's default id before onResume opens the first camera.
		mCamera.mCurrentCameraId =getFrontFacingCamera();
		 galleryButton = (LinearLayout) findViewById(R.id.gallery);
	 		galleryButton.setOnClickListener(clicklistener);
	 		editor = (LinearLayout) findViewById(R.id.editor);
	 		editor.setOnClickListener(clicklistener);
			 findViewById(R.id.cam).setOnClickListener(clicklistener);

		 filtername = (TextView) findViewById(R.id.show_filter_name);

	}

	@Override
	protected void onPause() {
		 // Frees the camera before the activity pauses, because a Camera object holds the device
		 // until it is released.
		 mCamera.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		 // Reopens the camera closed in onPause and rebuilds the filter group for the saved
		 // position.
		 mCamera.onResume();
		setFilter(previousPosition);
		super.onResume();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}



	/**
	 * Shared by the gallery, editor and capture views, and dispatches on the clicked view's id.
	 */
	View.OnClickListener clicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.gallery:
					Intent intent1 = new Intent(MainActivity.this,GalleryActivity.class);
					startActivity(intent1);
					break;
				case R.id.editor:
					// The picked image comes back in onActivityResult under ACTION_GALLERY.
					Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, ACTION_GALLERY);
					 break;
				case R.id.cam:
					// Only raises the renderer's save flag, and the renderer acts on it.
					mGPUImage.mRenderer.isSave = true;
					break;
			}
		}
	};

	/**
	 * Owns the single open Camera and keeps the chosen id across pause, resume and switching.
	 */
	private class CameraLoader {
		private int mCurrentCameraId = 1;
		private Camera mCameraInstance;

		public void onResume() {
			setUpCamera(mCurrentCameraId);
		}

		public void onPause() {
			releaseCamera();
		}

		public void switchCamera() {
			releaseCamera();
			// Cycles through the camera ids, so with two cameras id 1 becomes 0 and id 0 becomes
			// 1.
			mCurrentCameraId = (mCurrentCameraId + 1) % mCameraHelper.getNumberOfCameras();
			setUpCamera(mCurrentCameraId);
			 // Reapplies the chosen filter to the newly opened camera's preview.
			 setFilter(previousPosition);
		}

		private void setUpCamera(final int id) {

				mCameraInstance = getCameraInstance(id);
				// If the requested id cannot be opened, camera 0 is tried as a fallback and becomes
				// the current id.
				if (mCameraInstance == null) {
					mCameraInstance = getCameraInstance(0);
					mCurrentCameraId = 0;
				}
			// If both the requested camera and camera 0 fail, the user is told and the activity
			// closes.
			if (mCameraInstance == null) {
				Toast.makeText(MainActivity.this, "Unable to Open Camera Please Restart Phone", Toast.LENGTH_LONG).show();
				MainActivity.this.finish();
			} else if (mCameraInstance != null) {
				// for focus
				Camera.Parameters parameters = mCameraInstance.getParameters();
				List<String> focusModes = parameters.getSupportedFocusModes();
				// Continuous-picture focus is set only when the camera lists it as supported.
				if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				}
				mCameraInstance.setParameters(parameters);
				// for rotation
				final int orientation = mCameraHelper.getCameraDisplayOrientation(
						MainActivity.this, mCurrentCameraId);
				// for flip
				CameraHelper.CameraInfo2 cameraInfo = new CameraHelper.CameraInfo2();
				mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo);
				// Front-facing cameras are mirrored horizontally so the preview looks like a
				// mirror.
				final boolean flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
				degree =orientation;
					mGPUImage.setUpCamera(mCameraInstance, orientation, flipHorizontal, false);
					 				 			} else {
				MainActivity.this.finish();
			}

		}

		/**
		 * A safe way to get an instance of the Camera object.
		 */
		private Camera getCameraInstance(final int id) {
			// Returns null on any exception, which setUpCamera uses as its cue to fall back to
			// camera 0.
			Camera c = null;
			try {
				c = mCameraHelper.openCamera(id);

			} catch (Exception e) {
				e.printStackTrace();
				Log.d("Camera","Instance"+ e.getMessage());
			}
			return c;
		}

		private void releaseCamera() {
			if (mCameraInstance != null) {
				// Clears the preview callback before release so the camera hands no more frames to
				// it.
				mCameraInstance.setPreviewCallback(null);
				mCameraInstance.release();
				// Nulling the field makes a second release do nothing.
				mCameraInstance = null;
			}
		}


	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {


			if (resultCode == RESULT_OK) {

				switch (requestCode) {
					case ACTION_GALLERY:
						// Kept in a field because the EDITOR result below reopens this same uri
						// instead of reading the editor's returned data.
						uri = data.getData();
						startEditor();
						break;

					case EDITOR:
						InputStream ins = null;
						try {
							// Reads the image from the uri picked earlier, so it depends on the
							// ACTION_GALLERY step having run first.
							ins = getContentResolver().openInputStream(uri);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						photo = BitmapFactory.decodeStream(ins);
							// Hands the bitmap to FinalScreen through static fields before
							// starting it.
							FinalScreen.finalBitmap=photo;
							FinalScreen.isGallery=true;
							Intent intent = new Intent(this,FinalScreen.class);
							startActivity(intent);
						break;
				}
			}

	}

	/**
	 * Does nothing when no uri has been picked; otherwise it asks another app to edit the image
	 * and waits for its result under EDITOR.
	 */
	public void startEditor() {
		if (uri != null) {
		 isGallery = true;
			Intent intent = new Intent(Intent.ACTION_EDIT);
			intent.setDataAndType(uri, "image/*");
			// Lets the editing app read the content uri that this activity was granted.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivityForResult(intent, EDITOR);
		}
	}
	/**
	 * Needs cResolver and window, which only getIntialBrightness sets. It writes the system
	 * brightness and this window's brightness, so a value of 255 gives 1.0 and 128 gives about
	 * 0.5.
	 */
	public void setBrightness(int value) {
		android.provider.Settings.System.putInt(cResolver,
				android.provider.Settings.System.SCREEN_BRIGHTNESS, value);
		WindowManager.LayoutParams layoutpars = window.getAttributes();
		layoutpars.screenBrightness = value / 255f;
		window.setAttributes(layoutpars);
	}
	/**
	 * Switches the system brightness mode to manual, then stores the current system brightness in
	 * intialBrightness.
	 */
	public void getIntialBrightness() {
		cResolver = getContentResolver();
		window = getWindow();
		try {
			Settings.System.putInt(cResolver,
					Settings.System.SCREEN_BRIGHTNESS_MODE,
					Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			 intialBrightness = Settings.System.getInt(cResolver,
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resets the alpha to 1 on each call so that a new tap restarts the fade, which runs to 0 over
	 * 1000 ms while the view stays VISIBLE.
	 */
	public void showfilterName(String name){
		filtername.setAlpha(1f);
		filtername.setVisibility(TextView.VISIBLE);
		filtername.setText(name);
		filtername.animate().alpha(0f).setDuration(1000);
	}

	public void hideFilterName(){
		filtername.setVisibility(TextView.GONE);

	}

	/**
	 * Rebuilds the filter chain with the beauty filter always first, followed by one filter picked
	 * by position.
	 */
	public void setFilter(int position){
		previousPosition = position;
		// positions from 18 on use the lookup bitmaps instead of the insta filters
		if (position<18) {
			mInstaFilter = FilterHelper.getFilter(this, position);
			mFilters.clear();
			mFilters.add(beautyFilter);
			mFilters.add(mInstaFilter);
		}else {
			GPUImageLookupFilter amatorka = new GPUImageLookupFilter();
			// Decodes the lookup bitmap on every call; for example, position 20 loads
			// bitmap_id[2].
			amatorka.setBitmap(BitmapFactory.decodeResource(getResources(), bitmap_id[position - 18]));
			mFilters.clear();
			mFilters.add(beautyFilter);
			mFilters.add(amatorka);
		}
		magicFilterGroup =null;
		// A new group is built on each call because the filter list's contents have changed.
		magicFilterGroup = new GPUImageFilterGroup( mFilters) ;
		mGPUImage.setFilter(magicFilterGroup);
		// Asks the surface to draw again so the change shows at once.
		mGPUImage.requestRender();



	}
	/**
	 * Picks id 1 whenever the device has more than one camera and 0 otherwise, without checking
	 * which way camera 1 faces.
	 */
	public int getFrontFacingCamera(){
		int numcamera = Camera.getNumberOfCameras();
		if (numcamera<=1){
			return 0;
		}  else {
			return 1;
		}
	}
	 
	 
/**
 * Shows a rating dialog. "Not Now" only dismisses it, while the positive button opens the store
 * page, records "rate" as true in the default preferences, and closes this activity.
 */
public void rateTheApp(){
	
AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this,R.style.MyDialogTheme);
	
	  getLayoutInflater();
    dialog.setTitle("Rate");
    dialog.setMessage("Would you mind giving us feedback");
    dialog.setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialogInterface, int i) {
			dialogInterface.dismiss();
		}
	})
			.setPositiveButton("Rate 5 Star", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			adScreen.openPlayStore(1);
		sharedEditor.putBoolean("rate", true);
		sharedEditor.commit();		
		dialog.dismiss();
		 finish();
		}
	}).show();
 
 
 
 
 
}
}
