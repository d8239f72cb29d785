/*
 * Shows a multi-choice AlertDialog whose checkboxes mirror boolean SharedPreferences, one key per
 * item. Every tick is saved at once, and OK passes the item, state and key arrays to the listener.
 * Call setOnDoneListener before the user presses OK, then call show last.
 */
package jp.co.caldeza.android.angelcamerabase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MyCheckboxPreferenceDialog {
	private Context mContext;
	private AlertDialog.Builder mAlert;
	private String[] mItems;
	private String[] mItemKeys;
	private String mPreferenceKey;
	private OnDoneListener mListener;
	private SharedPreferences mPreferences;
	private boolean[] mCheckedItems;

	public void setOnDoneListener(OnDoneListener listener) {
		mListener = listener;
	}

	public interface OnDoneListener {
		void onDone(String[] items, boolean[] checkedItems, String[] itemKeys);
	}

	public MyCheckboxPreferenceDialog(Context context, String title,
			String msg, String[] items, String[] itemKeys) {
		mContext = context;
		mItems = items;
		mItemKeys = itemKeys;
		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		// items and itemKeys must have matching order and length. Keys that have never been saved
		// start unchecked.
		mCheckedItems = new boolean[itemKeys.length];
		for (int i = 0; i < itemKeys.length; i++) {
			String key = itemKeys[i];
			mCheckedItems[i] = mPreferences.getBoolean(key, false);
		}

		// ダイアログを準備
		mAlert = new AlertDialog.Builder(mContext);
		mAlert.setTitle(title);
		if (msg != null) {
			mAlert.setMessage(msg);
		}
		mAlert.setMultiChoiceItems(mItems, mCheckedItems,
				new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
						// commit writes synchronously on every tick, so closing without OK keeps
						// the changes.
						mCheckedItems[which] = isChecked;

						// preferencesに保存
						SharedPreferences.Editor editor = mPreferences.edit();
						editor.putBoolean(mItemKeys[which], isChecked);
						editor.commit();
					}
				});

		mAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Reports the same array the dialog edits, so it holds the latest ticks.
				mListener.onDone(mItems, mCheckedItems, mItemKeys);
			}
		});

	}

	// 最後にShowする
	public void show() {
		mAlert.show();
	}

}
