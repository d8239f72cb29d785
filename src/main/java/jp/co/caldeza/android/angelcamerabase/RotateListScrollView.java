/*
 * Shows a bordered panel with a title and a scrollable RotateListView that can switch between
 * vertical and horizontal layout. When vertical, the list sits in a ScrollView; when horizontal,
 * it sits in a HorizontalScrollView. setRotate moves the list between the two, swaps width and
 * height, and passes the orientation on to the list and title. setSize with its flag set stores
 * the base size that later setRotate calls swap. A selection in the list is relayed to the
 * listener given to setOnSelectChangedListener.
 */
package jp.co.caldeza.android.angelcamerabase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class RotateListScrollView extends LinearLayout
{
	int mWidth  = 0;
	int mHeight = 0;

	/**
	 * Starts true, so the constructor builds the vertical layout.
	 */
	boolean m_rotate_status = true;

	OnSelectChangedListener mListener;
	ScrollView mVScrollView;
	HorizontalScrollView mHScrollView;
	
	RotateTextView mTitleView;
	RotateListView mRotateListView;


	public RotateListScrollView(Context context, AttributeSet as)
	{
		super(context, as);

		setBackgroundColor(Color.TRANSPARENT);

		mTitleView = new RotateTextView(context,
				getContext().getResources().getString(R.string.pref_title),
				0, false, Color.rgb(0xff, 0x00, 0x7f));

		mVScrollView = new ScrollView(context, as);
		mVScrollView.setVerticalScrollBarEnabled(false);

		mHScrollView = new HorizontalScrollView(context, as);
		mHScrollView.setHorizontalScrollBarEnabled(false);

		mVScrollView.setBackgroundColor(Color.TRANSPARENT);
		mHScrollView.setBackgroundColor(Color.TRANSPARENT);

		mRotateListView  = new RotateListView(context, as);
		mRotateListView.setOnSelectChangedListener(new RotateListView.OnSelectChangedListener() {
			public void OnSelectChanged(int tag)
			{
				// The relay calls mListener directly, so a listener must be set before the first
				// selection.
				mListener.OnSelectChanged(tag);
			}
		});

		if (m_rotate_status) {
			this.addView(mTitleView);
			this.addView(mVScrollView);
			this.removeView(mHScrollView);
			// The list is added to its scroll view before setSize below, because setSize writes
			// into the list's layout params.
			mVScrollView.addView(mRotateListView);
			mVScrollView.setVisibility(ScrollView.VISIBLE);
			mHScrollView.setVisibility(HorizontalScrollView.GONE);
		} else {
			this.addView(mTitleView);
			this.addView(mHScrollView);
			this.removeView(mVScrollView);
			mHScrollView.addView(mRotateListView);
			mVScrollView.setVisibility(ScrollView.GONE);
			mHScrollView.setVisibility(HorizontalScrollView.VISIBLE);
		}

		// mWidth and mHeight are still 0 here, so the real size comes from a later setSize call.
		mRotateListView.setSize(mWidth, mHeight, true);
		mRotateListView.setRotate(m_rotate_status);
	}


	public void setOnSelectChangedListener(OnSelectChangedListener listener)
	{
		mListener = listener;
	}


	public void onDraw(Canvas canvas)
	{
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		//--- 外枠
		paint.setColor(Color.WHITE);
		// White rounded rectangle with a black one inset by 3 to 4 px on top, leaving a white
		// frame; e.g. width 200 gives an inner box from 3 to 196.
		canvas.drawRoundRect(new RectF(0,0,getWidth(),getHeight()), 8, 8, paint);

		//--- 内枠
		paint.setColor(Color.BLACK);
		canvas.drawRoundRect(new RectF(3, 3, getWidth()-4, getHeight()-4), 6, 6, paint);
	}


	public void add(String name, boolean checked)
	{
		mRotateListView.add(name, checked);
	}


	public void setSize(int width, int height, boolean set_layout_flag)
	{
		// Requires existing layout params, as with the child views.
		this.getLayoutParams().width  = width;
		this.getLayoutParams().height = height;
		this.requestLayout();

		// With the flag set, the size is stored as the upright base. Without it, the size is only
		// applied, which is how setRotate passes a swapped size.
		if (set_layout_flag) {
			mWidth  = width;
			mHeight = height;
			mRotateListView.setSize(mWidth, mHeight, true);
			// The title is always 40 px high.
			mTitleView.setSize(mWidth, 40, true);
		} else {
			mRotateListView.setSize(width, height, false);
			mTitleView.setSize(width, 40, false);
		}
	}


	public void setRotate(boolean isVertical)
	{
		m_rotate_status = isVertical;

		if (isVertical) {
			// Vertical uses the stored size; horizontal swaps it, e.g. stored 300x500 is laid out
			// 500 wide and 300 high.
			setSize(mWidth, mHeight, false);

			// Removing and re-adding keeps the title first and the chosen scroll view after it.
			this.removeView(mTitleView);
			this.addView(mTitleView);

			this.removeView(mVScrollView);
			this.addView(mVScrollView);

			this.removeView(mHScrollView);
			// The list is detached from both scroll views before it is added to the chosen one,
			// because a view can have only one parent.
			mHScrollView.removeView(mRotateListView);

			mVScrollView.removeView(mRotateListView);
			mVScrollView.addView(mRotateListView);
			mVScrollView.setVisibility(ScrollView.VISIBLE);
			mHScrollView.setVisibility(HorizontalScrollView.GONE);
		} else {
			setSize(mHeight, mWidth, false);

			this.removeView(mTitleView);
			this.addView(mTitleView);

			this.removeView(mHScrollView);
			this.addView(mHScrollView);

			this.removeView(mVScrollView);
			mVScrollView.removeView(mRotateListView);

			mHScrollView.removeView(mRotateListView);
			mHScrollView.addView(mRotateListView);
			mVScrollView.setVisibility(ScrollView.GONE);
			mHScrollView.setVisibility(HorizontalScrollView.VISIBLE);
		}

		mRotateListView.setRotate(isVertical);
		mTitleView.setRotate(isVertical);

		if (isVertical) {
			this.setOrientation(LinearLayout.VERTICAL);
		} else {
			this.setOrientation(LinearLayout.HORIZONTAL);
		}
	}


	//-----------------------------------------------------------------------------
	/**
	* 選択変更通知のための Listener Interface.
	*/
	//-----------------------------------------------------------------------------
	public interface OnSelectChangedListener
	{
		public abstract void OnSelectChanged(int selectIndex);
	}
}
