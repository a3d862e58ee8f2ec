/*
 * setImageBitmapResetBase and onSizeChanged both go through resetBase, which rebuilds the fit
 * matrix and the zoom limit from the bitmap and view sizes. The zoom methods scale the supp matrix
 * about a point in view coordinates, and center and panBy translate it. Every change ends by
 * applying getImageViewMatrix through setImageMatrix. center and resetBase measure
 * mBitmapDisplayed, so bitmaps must come in through setImageBitmapResetBase.
 */
package com.zenvenor.sethmouth.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * ImageView that zooms and pans its bitmap with a matrix. The base matrix fits the bitmap into the
 * view and centres it; the supp matrix holds the user's zoom and pan on top of it. getScale() and the
 * zoom values are those of the supp matrix, so 1 means "fits the view".
 */
public class ImageViewTouch extends ImageView {

	/** The bitmap shown. */
	public static class BitmapHolder {
		private Bitmap mBitmap;

		public Bitmap getBitmap() {
			return mBitmap;
		}
	}

	private static final int ANIMATION_TIME = 300;

	public final BitmapHolder mBitmapDisplayed = new BitmapHolder();
	/** Scale of the base matrix: below 1 when the bitmap is larger than the view. */
	public float mBaseZoom = 1f;
	public float mMinZoom = 1f;
	/** 4 for a bitmap no larger than the view, else enough to show its pixels 4 times enlarged. */
	public float mMaxZoom = 4f;

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	private final float[] mValues = new float[9];

	public ImageViewTouch(Context context) {
		super(context);
		// The matrix scale type lets setImageMatrix alone decide where the bitmap is drawn.
		setScaleType(ScaleType.MATRIX);
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	/** Shows bitmap (may be null) fitted to the view; resetSupp also drops the zoom and pan. */
	public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
		mBitmapDisplayed.mBitmap = bitmap;
		setImageBitmap(bitmap);
		// Before the first layout the view has no size: onSizeChanged fits the bitmap then.
		if (getWidth() > 0) {
			resetBase(resetSupp);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A size change refits the bitmap and drops any zoom and pan.
		resetBase(true);
	}

	private void resetBase(boolean resetSupp) {
		Bitmap bitmap = mBitmapDisplayed.getBitmap();
		mBaseMatrix.reset();
		mBaseZoom = 1f;
		if (bitmap != null) {
			float w = bitmap.getWidth();
			float h = bitmap.getHeight();
			// Example: a 2000 x 1000 bitmap in a 1000 x 1000 view gives a base zoom of 0.5, drawn
			// at 1000 x 500 and moved down 250 to centre it.
			mBaseZoom = Math.min(getWidth() / w, getHeight() / h);
			mBaseMatrix.postScale(mBaseZoom, mBaseZoom);
			mBaseMatrix.postTranslate((getWidth() - w * mBaseZoom) / 2f, (getHeight() - h * mBaseZoom) / 2f);
		}
		// With a base of 0.5 this gives 8, which is 4 screen pixels per bitmap pixel; a bitmap
		// that fits gets 4.
		mMaxZoom = 4f / Math.min(mBaseZoom, 1f);
		if (resetSupp) {
			mSuppMatrix.reset();
		}
		setImageMatrix(getImageViewMatrix());
	}

	/** Base matrix followed by the supp matrix: maps bitmap pixels to view coordinates. */
	public Matrix getImageViewMatrix() {
		// The same matrix instance is returned each time and overwritten by the next call, so
		// callers must not keep it.
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	public float getScale() {
		mSuppMatrix.getValues(mValues);
		// The supp matrix is only scaled by equal factors on both axes and translated, so its x
		// scale is the zoom.
		return mValues[Matrix.MSCALE_X];
	}

	/** Zooms about the view's centre, at most to mMaxZoom, then centres. */
	public void zoomTo(float scale) {
		zoomToPoint(scale, getWidth() / 2f, getHeight() / 2f);
	}

	/** Zooms about (x, y), at most to mMaxZoom, then centres. */
	public void zoomToPoint(float scale, float x, float y) {
		zoomToNoCenterValue(Math.min(scale, mMaxZoom), x, y);
		// Centring after the zoom pulls the image back if zooming out left a gap.
		center(true, true);
	}

	/** Zooms about (x, y) to any scale, without the limits or centring (used while pinching). */
	public void zoomToNoCenter(float scale, float x, float y) {
		zoomToNoCenterValue(scale, x, y);
	}

	/** Sets the zoom to exactly scale, keeping the point (x, y) where it is. */
	public void zoomToNoCenterValue(float scale, float x, float y) {
		// Example: at zoom 2, asking for 3 post-scales by 1.5 about (x, y), which keeps that point
		// fixed.
		float deltaScale = scale / getScale();
		mSuppMatrix.postScale(deltaScale, deltaScale, x, y);
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * Animates the whole view from fromScale to toScale about (x, y). The caller sets the final zoom
	 * right after, so the animation only eases the jump: e.g. after a pinch to 6 with mMaxZoom 4,
	 * (6 / 4, 1) shrinks the image from where the fingers left it to the 4x it is set to.
	 */
	public void zoomToNoCenterWithAni(float fromScale, float toScale, float x, float y) {
		ScaleAnimation animation = new ScaleAnimation(fromScale, toScale, fromScale, toScale, x, y);
		animation.setDuration(ANIMATION_TIME);
		startAnimation(animation);
	}

	/**
	 * Moves the image back into the view: along each axis asked for, an image smaller than the view is
	 * centred and a larger one may not leave a gap at either edge.
	 */
	public void center(boolean horizontal, boolean vertical) {
		Bitmap bitmap = mBitmapDisplayed.getBitmap();
		if (bitmap == null) {
			return;
		}
		// The bitmap bounds mapped through the full matrix give where it is drawn in the view.
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		getImageViewMatrix().mapRect(rect);
		float deltaX = 0;
		float deltaY = 0;
		if (horizontal) {
			deltaX = centerDelta(rect.left, rect.right, getWidth());
		}
		if (vertical) {
			deltaY = centerDelta(rect.top, rect.bottom, getHeight());
		}
		panBy(deltaX, deltaY);
	}

	private static float centerDelta(float start, float end, int size) {
		if (end - start < size) {
			// Example with a 1000 px view: an image from 100 to 700 moves by 100 to 200..800; one
			// from 200 to 1400 moves by -200; one from -500 to 700 moves by 300 so its end meets
			// the edge.
			return (size - (end - start)) / 2f - start;
		} else if (start > 0) {
			return -start;
		} else if (end < size) {
			return size - end;
		}
		return 0;
	}

	public void panBy(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}
}
