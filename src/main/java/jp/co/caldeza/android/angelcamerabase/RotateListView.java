/*
 * Keeps a line of RotateTextView items with one selection at a time. add creates each item tagged
 * with its index and wires a click handler. A click marks the item selected, notifies the listener
 * with its tag and highlights it alone. setRotate applies the stored size, swapped when
 * horizontal, and turns every item to match.
 */
package jp.co.caldeza.android.angelcamerabase;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class RotateListView extends LinearLayout
{
	public interface OnSelectChangedListener
	{
		// 今回選択したタグを渡す
		public abstract void OnSelectChanged(int tag);
	}


	int mWidth  = 0;
	int mHeight = 0;

	boolean m_rotate_status = true;
	ArrayList<RotateTextView> mList = new ArrayList<RotateTextView>();

	OnSelectChangedListener mListener;


	//-----------------------------------------------------------------------------
	// Constructor Function
	//-----------------------------------------------------------------------------
	public RotateListView(Context context, AttributeSet as)
	{
		super(context, as);
		this.setBackgroundColor(Color.TRANSPARENT);
	}


	public void setOnSelectChangedListener(OnSelectChangedListener listener)
	{
		mListener = listener;
	}


	public void setSize(int width, int height, boolean set_layout_flag)
	{
		// 8 px smaller than given. The size is stored as given, so setRotate, which passes the
		// stored size, reduces it only once, e.g. 300 becomes 292.
		this.getLayoutParams().width  = width  - 8;
		this.getLayoutParams().height = height - 8;
		this.requestLayout();

		if (set_layout_flag) {
			// Items get the stored width and a fixed height of 40.
			mWidth  = width;
			mHeight = height;
			for (int i=0; i<mList.size(); i++) {
				RotateTextView view = mList.get(i);
				view.setSize(width, 40, true);
			}
		}
	}


	public void setRotate(boolean isVertical)
	{
		m_rotate_status = isVertical;

		if (isVertical) {
			setSize(mWidth, mHeight, false);
		} else {
			setSize(mHeight, mWidth, false);
		}

		for (int i=0; i<mList.size(); i++) {
			RotateTextView view = mList.get(i);
			view.setRotate(isVertical);
		}

		if (isVertical) {
			this.setOrientation(LinearLayout.VERTICAL);
		} else {
			this.setOrientation(LinearLayout.HORIZONTAL);
		}
	}


	public void add(String name, boolean checked)
	{
		// Tags follow insertion order: 0, 1, 2 and so on. Text colour 0 makes RotateTextView draw
		// white text.
		RotateTextView view = new RotateTextView(getContext(), name, mList.size(), false, 0);
		mList.add(view);

		this.addView(view, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// Uses the stored width, so items added before setSize with the flag have width 0 until
		// that call resizes them.
		view.setSize(mWidth, 40, true);
		view.setRotate(m_rotate_status);

		// A checked item is highlighted and flagged, but other items are not cleared here.
		if (checked) {
			view.setBackgroundColor(Color.argb(0x80, 0xff, 0x00, 0x7f));
			view.mIsSelected = true;
		} else {
			view.mIsSelected = false;
		}

		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View lv)
			{
				// Every flag is cleared, then only the clicked item is set, so exactly one stays
				// selected; mListener must already be set.
				for (int i=0; i<mList.size(); i++) {
					RotateTextView item = mList.get(i);
					item.mIsSelected = false;
				}
				RotateTextView item = (RotateTextView)lv;
				item.mIsSelected = true;
				mListener.OnSelectChanged(item.mTag);
				
				// Every other item goes transparent and the clicked one gets the pink highlight at
				// alpha 0x80.
				for (int i=0; i<mList.size(); i++) {
					item = mList.get(i);
					if (item.mIsSelected) {
						continue;
					}
					item.setBackgroundColor(Color.TRANSPARENT);
				}
				lv.setBackgroundColor(Color.argb(0x80, 0xff, 0x00, 0x7f));
			}
		});
	}
}
