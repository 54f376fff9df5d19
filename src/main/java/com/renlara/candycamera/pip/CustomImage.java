/*
 * Keeps a photo positioned and scaled over one effect item's rectangle so that the photo covers
 * it. The constructor, setEffectItem and setPhoto compute minScalfactor, the smallest scale at
 * which the photo covers the rectangle, and reset the current scale to it. drawPhoto renders the
 * photo centred on (cx, cy) at that scale. displacePhoto and checkscalefactor move the centre only
 * in ways that keep the photo's edges at or beyond the rectangle's edges. A photo must be set
 * before drawing, moving or scaling.
 */
package com.renlara.candycamera.pip;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class CustomImage {

	EffectItem effectItem;

	/**
	 * Centre of the photo in the effect item's coordinate space; it starts at the rectangle's
	 * centre.
	 */
	float cx = 0, cy = 0;
	/**
	 * Copies of the rectangle edges, the bounds the photo has to cover.
	 */
	float left = 0, right = 0, bottom = 0, top = 0;

	Bitmap photo, frameBitmap;
	Paint paint;
	/**
	 * minScalfactor is the cover scale. setScaleFactor does not enforce it; CustomView's onScale
	 * checks it before calling.
	 */
	float scaleFactor, minScalfactor;

	public CustomImage(EffectItem effectItem, Bitmap photo) {
		this.photo = photo;
		this.effectItem = effectItem;

		left = effectItem.getLeft();
		top = effectItem.getTop();
		right = effectItem.getRight();
		bottom = effectItem.getBottom();

		cx = (effectItem.left + effectItem.right) * 0.5f;
		cy = (effectItem.top + effectItem.bottom) * 0.5f;

		// A landscape photo is fitted to the width first, then to the height if that leaves a gap.
		// For example, a 400x300 rectangle and an 800x400 photo give 400/800 = 0.5, but 400*0.5 =
		// 200 < 300, so the scale becomes 300/400 = 0.75 and the photo spans 600x300.
		if (photo.getWidth() > photo.getHeight()) {

			minScalfactor = effectItem.getWidth() * 1.0f / photo.getWidth();
			if (effectItem.getHeight() > (photo.getHeight() * minScalfactor)) {
				minScalfactor = effectItem.getHeight() * 1.0f / photo.getHeight();
			}
		} else {
			minScalfactor = effectItem.getHeight() * 1.0f / photo.getHeight();
			if (effectItem.getWidth() > (photo.getWidth() * minScalfactor)) {
				minScalfactor = effectItem.getWidth() * 1.0f / photo.getWidth();
			}
		}

		scaleFactor = minScalfactor;
	}

	public EffectItem getEffectItem() {
		return effectItem;
	}

	public void setEffectItem(EffectItem effectItem) {
		this.effectItem = effectItem;
		left = effectItem.getLeft();
		top = effectItem.getTop();
		right = effectItem.getRight();
		bottom = effectItem.getBottom();

		cx = (effectItem.left + effectItem.right) * 0.5f;
		cy = (effectItem.top + effectItem.bottom) * 0.5f;

		if (photo != null) {

			if (photo.getWidth() > photo.getHeight()) {

				minScalfactor = effectItem.getWidth() * 1.0f / photo.getWidth();
				if (effectItem.getHeight() > (photo.getHeight() * minScalfactor)) {
					minScalfactor = effectItem.getHeight() * 1.0f / photo.getHeight();
				}
			} else {
				minScalfactor = effectItem.getHeight() * 1.0f / photo.getHeight();
				if (effectItem.getWidth() > (photo.getWidth() * minScalfactor)) {
					minScalfactor = effectItem.getWidth() * 1.0f / photo.getWidth();
				}
			}
			scaleFactor = minScalfactor;
		}
	}

	public Bitmap getPhoto() {
		return photo;
	}

	public void setPhoto(Bitmap photo) {
		this.photo = photo;
		if (photo != null) {
			if (photo.getWidth() > photo.getHeight()) {

				minScalfactor = effectItem.getWidth() * 1.0f / photo.getWidth();
				if (effectItem.getHeight() > (photo.getHeight() * minScalfactor)) {
					minScalfactor = effectItem.getHeight() * 1.0f / photo.getHeight();
				}
			} else {
				minScalfactor = effectItem.getHeight() * 1.0f / photo.getHeight();
				if (effectItem.getWidth() > (photo.getWidth() * minScalfactor)) {
					minScalfactor = effectItem.getWidth() * 1.0f / photo.getWidth();
				}
			}

			scaleFactor = minScalfactor;
		}
	}

	public Bitmap getFrameBitmap() {
		return frameBitmap;
	}

	public void setFrameBitmap(Bitmap frameBitmap) {
		this.frameBitmap = frameBitmap;
	}

	public float getScaleFactor() {
		return scaleFactor;
	}

	public void setScaleFactor(float scaleFactor) {

		this.scaleFactor = scaleFactor;
		checkscalefactor();
	}

	public float getMinScalfactor() {
		return minScalfactor;
	}

	public void setMinScalfactor(float minScalfactor) {
		this.minScalfactor = minScalfactor;
	}

	public void drawPhoto(Canvas canvas) {
		canvas.save();
		// Scaling about (cx, cy) and placing the bitmap's centre at (cx, cy) keeps the scaled
		// photo centred there, at its size times scaleFactor.
		canvas.scale(scaleFactor, scaleFactor, cx, cy);
		canvas.drawBitmap(photo, cx - (photo.getWidth() * 0.5f), cy - (photo.getHeight() * 0.5f), null);
		canvas.restore();

	}

	public void displacePhoto(float dx, float dy) {
		float tempx = cx + dx;
		float tempy = cy + dy;

		// Each axis moves only if both photo edges would still lie strictly outside the
		// rectangle's edges; otherwise that axis keeps its old centre, so a drag cannot open a
		// gap.
		if (left > tempx - photo.getWidth() * 0.5f * scaleFactor && photo.getWidth() * 0.5f * scaleFactor + tempx > right)
			cx += dx;

		if (top > tempy - photo.getHeight() * 0.5f * scaleFactor && photo.getHeight() * 0.5f * scaleFactor + tempy > bottom)
			cy += dy;

	}

	/**
	 * Pulls the centre back after a zoom so that no photo edge sits inside the rectangle. For
	 * example, left 0, cx 250 and a half width of 200 put the photo's edge at 50 > 0, so cx
	 * becomes 200 and the edges align.
	 */
	public void checkscalefactor() {

		if (left < cx - photo.getWidth() * 0.5f * scaleFactor) {

			cx = cx - (cx - photo.getWidth() * 0.5f * scaleFactor - left);
		}

		if (right > cx + photo.getWidth() * 0.5f * scaleFactor) {

			cx = cx + (right - (cx + photo.getWidth() * 0.5f * scaleFactor));
		}

		if (top < cy - photo.getHeight() * 0.5f * scaleFactor) {

			cy = cy - (cy - photo.getHeight() * 0.5f * scaleFactor - top);
		}

		if (bottom > cy + photo.getHeight() * 0.5f * scaleFactor) {

			cy = cy + (bottom - (cy + photo.getHeight() * 0.5f * scaleFactor));
		}

	}

}
