/*
 * Shows a single-choice AlertDialog that stores the chosen item's key as a string under one
 * preference key. The choice is saved on each click, and OK passes the key of the current choice
 * to the listener. Set the listener before the user presses OK, then call show.
 */
package jp.co.caldeza.android.angelcamerabase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MySelectboxPreferenceDialog {
	private Context mContext;
	private AlertDialog.Builder mAlert;
	private String[] mItems;
	private String[] mItemKeys;
	private String mPreferenceKey;
	private int mCheckedItem = 0;
	private OnDoneListener mListener;
	private SharedPreferences mPreferences;

	public interface OnDoneListener {
		void onDone(String key);
	}

	public void setOnDoneListener(OnDoneListener listener) {
		mListener = listener;
	}

	public MySelectboxPreferenceDialog(Context context, String title,
			String msg, String preferenceKey, String[] items, String[] itemKeys) {
		mContext = context;
		mItems = items;
		mItemKeys = itemKeys;
		mPreferenceKey = preferenceKey;
		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

		// If nothing is stored or the stored key matches no item, index 0 is preselected. That
		// choice is saved only if the user clicks an item.
		String selectedKey = mPreferences.getString(preferenceKey, "");
		for (int i = 0; i < itemKeys.length; i++) {
			String key = itemKeys[i];
			if (key.equals(selectedKey)) {
				mCheckedItem = i;
				break;
			}
		}

		// ダイアログを準備
		mAlert = new AlertDialog.Builder(mContext);
		mAlert.setTitle(title);
		if (msg != null) {
			mAlert.setMessage(msg);
		}
		mAlert.setSingleChoiceItems(mItems, mCheckedItem,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mCheckedItem = which;
						// preferencesに保存
						SharedPreferences.Editor editor = mPreferences.edit();
						// commit saves at once, so the choice persists even if the dialog closes
						// without OK.
						editor.putString(mPreferenceKey, mItemKeys[which]);
						editor.commit();
					}
				});

		mAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// If no item was clicked, this reports the preselected key, for example index 0
				// when nothing was stored.
				mListener.onDone(mItemKeys[mCheckedItem]);
			}
		});

	}

	// 最後にShowする
	public void show() {
		mAlert.show();
	}

}
