/*
 * Adds photo-viewer gestures to an ImageView (pinch zoom, drag and double-tap zoom), starting with
 * the image fitted and centered. Each drawing transform is baseMatrix, which fits and centers the
 * drawable in the padded view, followed by suppMatrix, which holds the user's zoom and pan;
 * getDrawMatrix combines the two before each setImageMatrix. onTouch feeds every event to a
 * ScaleGestureDetector and a GestureDetector. Their callbacks change suppMatrix and then call
 * checkAndDisplayMatrix to pull the image back into bounds. onGlobalLayout rebuilds the base when
 * the view or drawable size changes, which also drops the user's zoom; cleanup detaches both
 * listeners, after which the handlers return without acting.
 */
package com.coder.wyzc.gesture.view;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * 给ImageView加上看图手势：双指缩放、拖动、双击放大/还原。图片初始居中完整显示。
 */
public class PhotoViewAttacher implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

	/**
	 * These limits are compared with suppMatrix's scale alone, so they are relative to the fitted
	 * size: 1 is the fitted image, 2 the double-tap zoom, and 3 the pinch maximum.
	 */
	private static final float MIN_SCALE = 1.0f;
	private static final float MID_SCALE = 2.0f;
	private static final float MAX_SCALE = 3.0f;

	private ImageView imageView;
	private ViewTreeObserver viewTreeObserver;
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleGestureDetector;

	/** 让图片居中完整显示的矩阵 */
	private final Matrix baseMatrix = new Matrix();
	/** 用户缩放/拖动的矩阵 */
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final RectF displayRect = new RectF();
	private final float[] matrixValues = new float[9];

	/**
	 * Sizes seen by the last updateBaseMatrix; onGlobalLayout compares against them so the base is
	 * rebuilt only when something actually changed.
	 */
	private int lastViewWidth, lastViewHeight, lastDrawableWidth, lastDrawableHeight;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		imageView.setOnTouchListener(this);
		viewTreeObserver = imageView.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(this);
		imageView.setScaleType(ImageView.ScaleType.MATRIX);

		scaleGestureDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float factor = detector.getScaleFactor();
						float scale = getScale();
						// At a limit, the pinch may continue only in the direction that leaves it:
						// at 3.0 only shrinking, at 1.0 only growing.
						if ((scale < MAX_SCALE || factor < 1f) && (scale > MIN_SCALE || factor > 1f)) {
							// Clamping first means a step never overshoots. At scale 2.8 with
							// factor 1.2, the target 3.36 becomes 3.0, and the matrix is scaled by
							// about 1.071 around the fingers' focus.
							float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
							suppMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
							checkAndDisplayMatrix();
						}
						return true;
					}
				});
		gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Panning is skipped while a pinch is running, so two-finger movement only zooms.
				if (!scaleGestureDetector.isInProgress()) {
					suppMatrix.postTranslate(-distanceX, -distanceY);
					checkAndDisplayMatrix();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float scale = getScale();
				// Toggles around the tapped point: below 2 it zooms to 2 (from 1.0 by factor 2),
				// otherwise it returns to 1 (from 2.5 by factor 0.4).
				float target = scale < MID_SCALE ? MID_SCALE : MIN_SCALE;
				suppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
				checkAndDisplayMatrix();
				return true;
			}
		});
		// If the view is not laid out yet, its size is 0 and the base stays identity until
		// onGlobalLayout sees the new size.
		updateBaseMatrix();
	}

	/** 不再使用时释放监听 */
	public void cleanup() {
		if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
			viewTreeObserver.removeOnGlobalLayoutListener(this);
		}
		viewTreeObserver = null;
		if (imageView != null) {
			imageView.setOnTouchListener(null);
		}
		imageView = null;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (imageView == null || imageView.getDrawable() == null) {
			return false;
		}
		if (v.getParent() != null) {
			// Requested on every event, so the parent cannot take over a drag that should pan the
			// image.
			v.getParent().requestDisallowInterceptTouchEvent(true);
		}
		scaleGestureDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public void onGlobalLayout() {
		if (imageView == null) {
			return;
		}
		Drawable d = imageView.getDrawable();
		int dw = d == null ? 0 : d.getIntrinsicWidth();
		int dh = d == null ? 0 : d.getIntrinsicHeight();
		// Only a size change triggers a rebuild, because updateBaseMatrix also resets the user's
		// zoom and pan; otherwise every layout pass would undo them.
		if (imageView.getWidth() != lastViewWidth || imageView.getHeight() != lastViewHeight
				|| dw != lastDrawableWidth || dh != lastDrawableHeight) {
			updateBaseMatrix();
		}
	}

	private float getScale() {
		suppMatrix.getValues(matrixValues);
		// Both axes are always scaled by the same factor and translation leaves this entry alone,
		// so the X scale alone is the zoom.
		return matrixValues[Matrix.MSCALE_X];
	}

	/** 计算让图片居中完整显示的矩阵，并清掉用户的缩放 */
	private void updateBaseMatrix() {
		if (imageView == null) {
			return;
		}
		Drawable d = imageView.getDrawable();
		int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
		int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
		lastViewWidth = imageView.getWidth();
		lastViewHeight = imageView.getHeight();
		lastDrawableWidth = d == null ? 0 : d.getIntrinsicWidth();
		lastDrawableHeight = d == null ? 0 : d.getIntrinsicHeight();
		baseMatrix.reset();
		// With no drawable, a zero-sized view or a drawable without an intrinsic size, the base
		// stays identity and no fit is computed.
		if (d != null && viewWidth > 0 && viewHeight > 0 && lastDrawableWidth > 0 && lastDrawableHeight > 0) {
			RectF src = new RectF(0, 0, lastDrawableWidth, lastDrawableHeight);
			RectF dst = new RectF(0, 0, viewWidth, viewHeight);
			baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		suppMatrix.reset();
		imageView.setImageMatrix(getDrawMatrix());
	}

	private Matrix getDrawMatrix() {
		drawMatrix.set(baseMatrix);
		// postConcat applies the user's transform after the fit, so zoom focus points and drag
		// distances work in view coordinates.
		drawMatrix.postConcat(suppMatrix);
		return drawMatrix;
	}

	/** 限制拖动范围：图片比视图大时不留空边，比视图小时居中 */
	private void checkAndDisplayMatrix() {
		if (imageView == null) {
			return;
		}
		Drawable d = imageView.getDrawable();
		if (d == null) {
			return;
		}
		displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		getDrawMatrix().mapRect(displayRect);
		int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
		int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
		float dx = 0, dy = 0;
		// Example for viewHeight 800: a 600-tall image with top 50 gets dy 50 and is centered; a
		// 1200-tall one with top 30 gets dy -30, and with bottom 700 gets dy 100, so no empty band
		// shows. Width is handled the same way.
		if (displayRect.height() <= viewHeight) {
			dy = (viewHeight - displayRect.height()) / 2 - displayRect.top;
		} else if (displayRect.top > 0) {
			dy = -displayRect.top;
		} else if (displayRect.bottom < viewHeight) {
			dy = viewHeight - displayRect.bottom;
		}
		if (displayRect.width() <= viewWidth) {
			dx = (viewWidth - displayRect.width()) / 2 - displayRect.left;
		} else if (displayRect.left > 0) {
			dx = -displayRect.left;
		} else if (displayRect.right < viewWidth) {
			dx = viewWidth - displayRect.right;
		}
		suppMatrix.postTranslate(dx, dy);
		imageView.setImageMatrix(getDrawMatrix());
	}
}
