/*
 * Shows a message in a boxed RotateTextView inside a given LinearLayout, then fades it out. Its
 * state is static, so each new toast replaces the last one. The constructor cancels the old view's
 * animation and empties the parent. show sizes and orients the view; a background thread then
 * waits mDuration ms and posts a 1000 ms fade to the view's own thread.
 */
package jp.co.caldeza.android.angelcamerabase;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

//=============================================================================
/**
* 回転トーストクラス
*/
//=============================================================================
public class RotateToast {
	static RotateToast mInstance;
	static Context mContext;
	static String mText;
	static LinearLayout mParent;
	/**
	 * Milliseconds to wait before the fade starts.
	 */
	static int mDuration;
	static RotateTextView mRotateTextView;
	
	//-------------------------------------------------------------------------
	/**
	* コンストラクタ処理
	*/
	//-------------------------------------------------------------------------
	public RotateToast(LinearLayout parent, String text, int duration) {
		mContext = parent.getContext();
		mText = text;
		mDuration = duration;
		mParent = parent;
		
		// Clears any fade still set on the previous toast view.
		if (mRotateTextView != null) {
			mRotateTextView.setAnimation(null);
		}
		// Removes every child of the parent, not only an earlier toast.
		mParent.removeAllViews();
		mRotateTextView = new RotateTextView(mContext, mText, 0, true, 0);
		mParent.addView(mRotateTextView);
	}
	
	//-------------------------------------------------------------------------
	/**
	* トースト生成処理
	*/
	//-------------------------------------------------------------------------
	public static RotateToast makeText(LinearLayout parent, String text, int duration) {
		mInstance = new RotateToast(parent, text, duration);
		
		return mInstance;
	}
	
	//-------------------------------------------------------------------------
	/**
	* トースト表示処理
	*/
	//-------------------------------------------------------------------------
	public void show(boolean isVertical, int width) {
		// The toast is 40 px high and stores the given width before it is turned.
		mRotateTextView.setSize(width, 40, true); 
		mRotateTextView.setRotate(isVertical); 
		
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(mDuration);
					
					final AlphaAnimation anim = new AlphaAnimation(1, 0);
					anim.setDuration(1000);
					// Keeps the view at alpha 0 after the fade, so it stays invisible while still
					// attached.
					anim.setFillAfter(true);
					final RotateTextView view = mRotateTextView;
					// The view is touched only on its own UI thread.
					view.post(new Runnable() {
						public void run() {
							view.startAnimation(anim);
						}
					});
				} catch (Exception ex) {
					//ignore.
				}
			}
		}).start();
	}
}
