/*
 * Draws one line of text, either upright or turned -90 degrees, optionally inside a white-framed
 * black rounded box. setSize with its flag stores the upright size. setRotate applies that stored
 * size, swapped when not upright. onDraw places the text from the stored mWidth and mHeight, not
 * from the current view size.
 */
package jp.co.caldeza.android.angelcamerabase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class RotateTextView extends View
{
	String mText = null;

	boolean mRotateStatus = true;

	int mWidth  = 0;
	int mHeight = 0;
	int mTag    = 0;
	boolean mIsRect = false;
	boolean mIsSelected = false;
	
	int mTextColor = 0;


	//-----------------------------------------------------------------------------
	// Constructor Function
	//-----------------------------------------------------------------------------
	public RotateTextView(Context context, String text, int tag, boolean usePaint, int textColor)
	{
		super(context);
		mText    = text;
		mTag     = tag;
		// usePaint chooses whether onDraw draws the framed box behind the text.
		mIsRect  = usePaint;
		mTextColor = textColor;

		this.setBackgroundColor(Color.TRANSPARENT);
	}


	public void setSize(int width, int height, boolean layoutFlag)
	{
		// Requires existing layout params, so the view must already be in a parent.
		this.getLayoutParams().width  = width;
		this.getLayoutParams().height = height;
		this.requestLayout();

		if (layoutFlag) {
			mWidth  = width;
			mHeight = height;
		}
		invalidate();
	}


	public void setRotate(boolean status)
	{
		mRotateStatus = status;

		if (status) {
			setSize(mWidth, mHeight, false);
		} else {
			setSize(mHeight, mWidth, false);
		}
	}


	protected void onDraw(Canvas canvas)
	{
		if (mIsRect) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

			//--- 外枠
			paint.setColor(Color.WHITE);
			canvas.drawRoundRect(new RectF(0,0,getWidth(),getHeight()), 8, 8, paint);

			//--- 内枠
			paint.setColor(Color.BLACK);
			canvas.drawRoundRect(new RectF(3, 3, getWidth()-4, getHeight()-4), 6, 6, paint);
		}

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// A colour value of 0 selects white.
		if (mTextColor == 0) {
			paint.setColor(Color.WHITE);
		} else {
			paint.setColor(mTextColor);
		}
		paint.setTextSize(24);
		paint.setAlpha(255);

		if (mRotateStatus) {
			canvas.rotate(0);
			if (mText != null) {
				// Text starts 8 px in, with its baseline at mHeight/2+8; e.g. height 40 puts the
				// baseline at 28.
				canvas.drawText(mText, 8, mHeight/2+8, paint);
			}
		} else {
			// After translate and rotate, a point (x,y) lands at (y, mWidth-x), so the text runs
			// bottom to top. It starts 8 px above the bottom of a view that is mWidth high once
			// swapped, and its baseline sits at x 28 for height 40.
			canvas.translate(0, mWidth);
			canvas.rotate(-90);
			if (mText != null) {
				canvas.drawText(mText, 8, mHeight/2+8, paint);
			}
		}
	}
}
