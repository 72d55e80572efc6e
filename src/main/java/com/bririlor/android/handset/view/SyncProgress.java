/*
 * Progress bar that paints one of two background bitmaps behind its normal progress drawing,
 * chosen by a local/web flag. Both bitmaps are decoded lazily and cached. A single cached matrix
 * scales the chosen bitmap to the view's measured size before onDraw hands over to the parent.
 */
package com.bririlor.android.handset.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.bririlor.android.handset.R;

public class SyncProgress extends ProgressBar {
	
	/**
	 * True picks the local bitmap and false the globe bitmap; both getMtx and onDraw read it.
	 */
	protected boolean _local=true;

	public SyncProgress(Context context) {
		super(context);
	}

	public SyncProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SyncProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SyncProgress(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	public void setLocal(boolean val){
		_local = val;
	}
	Bitmap _localBg;
	protected Bitmap getLocalBg(){
		if ( _localBg==null ){
			_localBg = BitmapFactory.decodeResource(getResources(), 
					R.drawable.bg_local);
		}
		return _localBg;
	}
	Bitmap _webBg;
	protected Bitmap getWebBg(){
		if ( _webBg==null ){
			_webBg = BitmapFactory.decodeResource(getResources(), 
					R.drawable.bg_globe);
		}
		return _webBg;
	}
	
	Matrix _mtx;
	/**
	 * Built once, at the first draw, from the bitmap _local picks and the measured size at that
	 * moment; later changes to the flag or the size leave it as it is. CENTER keeps the aspect
	 * ratio: a 100x50 bitmap in a 200x200 view scales by 2 to 200x100 and sits 50 pixels down.
	 */
	protected Matrix getMtx() {
		if ( _mtx==null ){
			_mtx = new Matrix();
			int image_width, image_height;
			if ( _local ){
				image_width      = getLocalBg().getWidth();
				image_height     = getLocalBg().getHeight();
			}
			else{
				image_width      = getWebBg().getWidth();
				image_height     = getWebBg().getHeight();
			}
			RectF drawableRect = new RectF( 0, 0, image_width, image_height );
			RectF viewRect     = new RectF(0,0, getMeasuredWidth(), getMeasuredHeight() );
			_mtx.setRectToRect(drawableRect, viewRect, 
					Matrix.ScaleToFit.CENTER);
		}
		return _mtx;
	}
	Paint paint =  new Paint();
	@Override
	protected void onDraw(Canvas canvas) {
		if ( _local )
			canvas.drawBitmap(getLocalBg(), getMtx(), paint);
		else
			canvas.drawBitmap(getWebBg(), getMtx(), paint);
		// Runs after the background is painted so the progress itself is drawn on top of it.
		super.onDraw(canvas);
	}
}
