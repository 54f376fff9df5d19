/*
 * Composes a square picture from a gallery photo and a frame effect, and lets the user drag and
 * pinch the photo inside the frame's window. setUriPhoto decodes the photo twice, one copy blurred
 * for the background. setEffectItem wraps the other copy in a CustomImage and loads the effect's
 * mask and overlay. setEffectItem may come first, since setUriPhoto re-applies a stored effect
 * item. onDraw paints the blur on bgTransBitmap, builds the masked photo plus overlay on
 * transBitmap, then stacks both onto the view. Touch events feed displacePhoto and setScaleFactor.
 */
package com.renlara.candycamera.pip;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.renlara.candycamera.LoadBitmap;

import java.io.IOException;
import java.io.InputStream;

public class CustomView extends View {

	Context context;

	EffectItem effectItem;

	CustomImage customImage;

	ScaleGestureDetector mScaleGestureDetector;

	Paint paint;
	int screenWidth, screenHeight;
	Bitmap bgTransBitmap, transBitmap;
	Canvas transCanvas, bgTransCanvas;
	/**
	 * bgScalFactor makes the blur cover the square; frameScaleFactor maps the mask's pixel space
	 * to the screen width.
	 */
	float bgScalFactor = 1f;
	float frameScaleFactor = 1f;

	Bitmap blurBitmap, frameBitmap, maskBitmap, overlay;

	public CustomView(Context context) {
		super(context);
		init(context);
	}

	public CustomView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public void init(Context context) {

		this.context = context;

		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;

		// Both offscreen bitmaps are screenWidth square, so the composite is square whatever the
		// screen height.
		transBitmap = Bitmap.createBitmap(screenWidth, screenWidth, Bitmap.Config.ARGB_8888);
		bgTransBitmap = Bitmap.createBitmap(screenWidth, screenWidth, Bitmap.Config.ARGB_8888);

		transCanvas = new Canvas(transBitmap);
		bgTransCanvas = new Canvas(bgTransBitmap);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureListener());

	}

	public void setUriPhoto() {

		blurBitmap = LoadBitmap.decodeSampledBitmapFromUri(GalleryActivity.uri, screenWidth, screenHeight, context);

		// A radius of 20 lies within ScriptIntrinsicBlur's allowed range, which tops out at 25.
		blurBitmap = blur(blurBitmap, 20f);

		frameBitmap = LoadBitmap.decodeSampledBitmapFromUri(GalleryActivity.uri, screenWidth, screenHeight, context);
		measure(screenWidth, screenWidth);

		if (effectItem != null)
			setEffectItem(effectItem);
	}

	public void setEffectItem(EffectItem effectItem) {
		this.effectItem = effectItem;
		if (frameBitmap != null) {
			customImage = new CustomImage(effectItem, frameBitmap);
			if (effectItem.isFromDevice()) {
				maskBitmap = BitmapFactory.decodeFile(effectItem.getMaskPath());
				overlay = BitmapFactory.decodeFile(effectItem.getSourcePath());
			} else {

				maskBitmap = getBitmapFromAsset(context, effectItem.getMaskPath());
				overlay = getBitmapFromAsset(context, effectItem.getSourcePath());
			}

			// Effect coordinates, including CustomImage's rectangle, are in the mask's pixel
			// space, and this factor stretches that space to the screen. For example, a
			// 540-pixel-wide mask on a 1080-pixel screen gives 2.
			frameScaleFactor = screenWidth * 1.00f / maskBitmap.getWidth();

			// Calculate BgScalfactor
			if (blurBitmap.getWidth() > getHeight()) {

				// Cover scale for the background: if the first fit leaves the other side short of
				// screenWidth, the other side's factor is used. For example, a 1000x500 blur on a
				// 1080 screen gets 1080/500 = 2.16, and 1000*2.16 = 2160 already covers.
				bgScalFactor = screenWidth * 1.0f / blurBitmap.getHeight();

				if ((blurBitmap.getWidth() * bgScalFactor) < screenWidth) {
					bgScalFactor = screenWidth * 1.0f / blurBitmap.getWidth();

				}

			} else {
				bgScalFactor = screenWidth * 1.0f / blurBitmap.getWidth();

				if ((blurBitmap.getHeight() * bgScalFactor) < screenWidth) {
					bgScalFactor = screenWidth * 1.0f / blurBitmap.getHeight();

				}

			}
		}
	}

	public Bitmap blur(Bitmap image, float blurRadius) {

		if (null == image)
			return null;

		// When the SDK check fails or the script throws, outputBitmap is returned without the blur
		// applied.
		Bitmap outputBitmap = Bitmap.createBitmap(image);
		final RenderScript renderScript = RenderScript.create(context);
		Allocation tmpIn = Allocation.createFromBitmap(renderScript, image);
		Allocation tmpOut = Allocation.createFromBitmap(renderScript, outputBitmap);

		// Intrinsic Gausian blur filter
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {

			// ScriptIntrinsicBlur needs API 17, hence the strict check above JELLY_BEAN. Any
			// exception here is swallowed and leaves the output unblurred.
			try {

				ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
				theIntrinsic.setRadius(blurRadius);
				theIntrinsic.setInput(tmpIn);
				theIntrinsic.forEach(tmpOut);
				tmpOut.copyTo(outputBitmap);

			} catch (Exception e) {

			}
		}
		// A RenderScript context is created on every call, so it is destroyed before returning.
		renderScript.destroy();

		return outputBitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// CLEAR ignores the colour and makes transBitmap fully transparent each frame, so no
		// earlier frame's photo or overlay remains.
		transCanvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);

		if (blurBitmap != null) {
			bgTransCanvas.save();

			bgTransCanvas.scale(bgScalFactor, bgScalFactor);
			bgTransCanvas.drawBitmap(blurBitmap, 0, 0, null);
			bgTransCanvas.restore();
		}

		// overlay is assigned only in setEffectItem, after customImage is built, so a non-null
		// overlay implies customImage is non-null.
		if (overlay != null) {
			transCanvas.save();
			transCanvas.scale(frameScaleFactor, frameScaleFactor);
			customImage.drawPhoto(transCanvas);
			// DST_IN keeps the photo only where the mask is opaque, scaling its alpha by the
			// mask's alpha. The overlay then goes on top unmasked.
			transCanvas.drawBitmap(maskBitmap, 0, 0, paint);
			transCanvas.drawBitmap(overlay, 0, 0, null);
			transCanvas.restore();
		}

		// Both offsets come to zero because both bitmaps are screenWidth square, so the composite
		// lands at the origin.
		bgTransCanvas.drawBitmap(transBitmap, screenWidth * 0.5f - transBitmap.getWidth() * 0.5f, screenWidth * 0.5f - transBitmap.getHeight() * 0.5f, null);

		canvas.drawBitmap(bgTransBitmap, screenWidth * 0.5f - transBitmap.getWidth() * 0.5f, screenWidth * 0.5f - transBitmap.getHeight() * 0.5f, null);

	}

	/**
	 * Returns the live composite, not a copy: later draws overwrite it and recycleBitmap recycles
	 * it.
	 */
	public Bitmap getFinalBitmap() {
		if (bgTransBitmap != null)
			return bgTransBitmap;
		else
			return null;
	}

	float mx, my;
	float x, y;

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {

		// Let the ScaleGestureDetector inspect all events.
		mScaleGestureDetector.onTouchEvent(motionEvent);

		// Only single-finger moves pan, leaving pinches to the scale detector. x and y are reset
		// after each move, so every delta is measured from the previous event.
		switch (motionEvent.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				x = motionEvent.getX();
				y = motionEvent.getY();
				break;

			case MotionEvent.ACTION_POINTER_UP:
				// The finger that stays is where the next drag starts from.
				x = motionEvent.getX(motionEvent.getActionIndex() == 0 ? 1 : 0);
				y = motionEvent.getY(motionEvent.getActionIndex() == 0 ? 1 : 0);
				break;

			case MotionEvent.ACTION_MOVE:
				if (motionEvent.getPointerCount() == 1) {
					mx = motionEvent.getX();
					my = motionEvent.getY();
					if (customImage != null)
						customImage.displacePhoto(mx - x, my - y);
					x = mx;
					y = my;
					invalidate();
				}
				break;

		}

		// Returning true keeps the view receiving the rest of each gesture.
		return true;
	}

	private class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector scaleGestureDetector) {

			// Nothing to scale until a photo and an effect are set.
			if (customImage == null)
				return true;
			// The detector's factor is the change since its last event, so it multiplies the
			// current scale. For example, 1.2 * 0.9 = 1.08; with minScalfactor 1.1 that is dropped
			// and the scale stays 1.2, so the photo never shrinks to the cover scale or below.
			float scaleValue = customImage.getScaleFactor() * scaleGestureDetector.getScaleFactor();
			if (customImage.getMinScalfactor() < scaleValue) {
				customImage.setScaleFactor(scaleValue);
			}
			invalidate();
			return true;
		}
	}

	/**
	 * Returns null if the asset cannot be opened or read; the error is only logged.
	 */
	public Bitmap getBitmapFromAsset(Context context, String filePath) {
		AssetManager assetManager = context.getAssets();
		InputStream istr;
		Bitmap bitmap = null;

		try {
			istr = assetManager.open(filePath);
			bitmap = BitmapFactory.decodeStream(istr);
			istr.close();
		} catch (IOException e) {
			Log.d("TAG", "Exception ThumbAdapter" + e.getMessage());
		}
		return bitmap;
	}


	/**
	 * Call this only when the view will not draw again: onDraw uses transBitmap and bgTransBitmap,
	 * which only init creates, and customImage still holds frameBitmap.
	 */
	public void recycleBitmap()
	{
		if (blurBitmap != null){
			blurBitmap.recycle();
			blurBitmap = null;
		}
		if (frameBitmap != null){
			frameBitmap.recycle();
			frameBitmap = null;
		}
		if (bgTransBitmap != null){
			bgTransBitmap.recycle();
			bgTransBitmap = null;
		}
		if (transBitmap != null){
			transBitmap.recycle();
			transBitmap = null;
		}
		if (maskBitmap != null){
			maskBitmap.recycle();
			maskBitmap = null;
		}
		if (overlay != null){
			overlay.recycle();
			overlay = null;
		}
	}
}
