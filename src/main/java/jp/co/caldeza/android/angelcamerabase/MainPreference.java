/*
 * Builds the settings screen from an XML resource and fills its picture and video size lists for
 * the rear and face cameras from string arrays in the launching Intent. For each list it then
 * selects the value stored in the default SharedPreferences. A boolean extra sets the static
 * isAppFree flag. When it is set, the video sizes, base color, save path and widget gallery option
 * are disabled, and their summaries show a message instead. onPreferenceChange puts each newly
 * chosen value in the summary, turning color keys into display names through getColorValue. When
 * destroyed, the activity asks for landscape orientation again.
 */
package jp.co.caldeza.android.angelcamerabase;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.WindowManager;

public class MainPreference extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {

	/**
	 * Public and static, so it holds the last value read. It is reassigned on every onCreate and
	 * defaults to true when the Intent lacks the extra, which keeps the gated options locked.
	 */
	public static Boolean isAppFree;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Full screen, and the display stays on while settings are open.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN		// フルスクリーン
                |WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  // 画面常時点灯

		addPreferencesFromResource(R.xml.setting);
		// Lets the settings screen rotate freely. onDestroy requests landscape before the activity
		// goes away.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		Intent intent = getIntent();
		// All four size arrays are required, since the loops below read their length. The two
		// default extras are used only when nothing has been saved yet.
		String[] pstrs = intent.getStringArrayExtra("pixels");
		String[] vpstrs = intent.getStringArrayExtra("videoPixels");
		String[] pstrs2 = intent.getStringArrayExtra("pixels2");
		String[] vpstrs2 = intent.getStringArrayExtra("videoPixels2");
		String defaultPixel = intent.getStringExtra("defaultPixels");
		String defaultVideoPixel = intent.getStringExtra("defaultVideoPixels");
		MainPreference.isAppFree = intent.getBooleanExtra("isAppFree", true);

		// リアカメラ用
		CharSequence[] entries;
		CharSequence[] entryValues;
		String pixel;
		int idx = 0;

		ListPreference list = (ListPreference) findPreference("key_picture_size");

		// Labels and stored values are the same strings, so a summary can show the stored value
		// directly.
		entries = new CharSequence[pstrs.length];
		entryValues = new CharSequence[pstrs.length];
		for (int i = 0; i < pstrs.length; i++) {
			entries[i] = pstrs[i];
			entryValues[i] = pstrs[i];
		}
		list.setEntries(entries);
		list.setEntryValues(entryValues);

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

		pixel = pref.getString("key_picture_size", defaultPixel);
		list.setSummary(pixel);
		list.setOnPreferenceChangeListener(this);

		// 選択済みのインデックスを求める
		for (int i = 0; i < entryValues.length; i++) {
			if (entryValues[i].equals(pixel)) {
				idx = i;
				break;
			}
		}
		// If the saved size is not in the passed array, idx stays 0 and the first size becomes
		// selected. For example, a saved size the current camera no longer offers falls back to
		// entry 0.
		list.setValueIndex(idx);

		// 動画サイズ
		ListPreference vlist = (ListPreference) findPreference("key_video_size");

		entries = new CharSequence[vpstrs.length];
		entryValues = new CharSequence[vpstrs.length];
		for (int i = 0; i < vpstrs.length; i++) {
			entries[i] = vpstrs[i];
			entryValues[i] = vpstrs[i];
		}
		vlist.setEntries(entries);
		vlist.setEntryValues(entryValues);

		pixel = pref.getString("key_video_size", defaultVideoPixel);
		vlist.setSummary(pixel);
		vlist.setOnPreferenceChangeListener(this);
		// The current stored value also becomes the default.
		vlist.setDefaultValue(pixel);

		idx = 0;
		// This loop has no break, so with repeated strings the last matching index is kept.
		for (int i = 0; i < entryValues.length; i++) {
			if (entryValues[i].equals(pixel)) {
				idx = i;
			}
		}

		// In the free version no index is set; the list only shows the message and stays disabled.
		if (MainPreference.isAppFree) {
			vlist.setSummary(R.string.available_to_nonfree);
			vlist.setEnabled(false);
		} else {
			vlist.setValueIndex(idx);
		}

		// Face Cameraについて

		list = (ListPreference) findPreference("key_picture_size2");

		entries = new CharSequence[pstrs2.length];
		entryValues = new CharSequence[pstrs2.length];
		for (int i = 0; i < pstrs2.length; i++) {
			entries[i] = pstrs2[i];
			entryValues[i] = pstrs2[i];
		}
		list.setEntries(entries);
		list.setEntryValues(entryValues);

		// The face camera falls back to the same defaultPixels extra as the rear camera.
		pixel = pref.getString("key_picture_size2", defaultPixel);
		list.setSummary(pixel);
		list.setOnPreferenceChangeListener(this);

		// 選択済みのインデックスを求める
		idx = 0;
		for (int i = 0; i < entryValues.length; i++) {
			if (entryValues[i].equals(pixel)) {
				idx = i;
				break;
			}
		}

		// An empty face camera array is taken to mean no face camera. The list is then disabled
		// and its summary replaced, instead of selecting an index in an empty list.
		if (pstrs2.length > 0) {
			list.setValueIndex(idx);
		} else {
			list.setSummary(R.string.no_face_camera);
			list.setEnabled(false);
		}

		// Face Camera用 ビデオサイズ
		vlist = (ListPreference) findPreference("key_video_size2");

		CharSequence[] ventries = new CharSequence[vpstrs2.length];
		CharSequence[] ventryValues = new CharSequence[vpstrs2.length];
		for (int i = 0; i < vpstrs2.length; i++) {
			ventries[i] = vpstrs2[i];
			ventryValues[i] = vpstrs2[i];
		}
		vlist.setEntries(ventries);
		vlist.setEntryValues(ventryValues);

		String vpixel = pref.getString("key_video_size2", defaultVideoPixel);
		vlist.setSummary(vpixel);
		vlist.setOnPreferenceChangeListener(this);
		vlist.setDefaultValue(vpixel);

		idx = 0;
		for (int i = 0; i < ventryValues.length; i++) {
			if (ventryValues[i].equals(vpixel)) {
				idx = i;
			}
		}
		// The free check comes first, so in the free version its message wins even when there is
		// no face camera.
		if (MainPreference.isAppFree) {
			vlist.setSummary(R.string.available_to_nonfree_face);
			vlist.setEnabled(false);
		} else {
			if (vpstrs2.length > 0) {
				vlist.setValueIndex(idx);
			} else {
				vlist.setSummary(R.string.no_face_camera);
				vlist.setEnabled(false);
			}
		}

		ListPreference colorList = (ListPreference) findPreference("key_base_color");
		// Stored colors are value keys, defaulting to "pink". getColorValue turns the key into the
		// display name that is shown and then matched against the entries array.
		String color = pref.getString("key_base_color", "pink");
		String colorValue = getColorValue(color);
		colorList.setSummary(colorValue);
		colorList.setOnPreferenceChangeListener(this);
		colorList.setDefaultValue(colorValue);

		Resources res = MainPreference.this.getResources();
		String[] clst = res.getStringArray(R.array.entries_base_color_list_preference);
		idx = 0;
		for (int i = 0; i < clst.length; i++) {
			if (clst[i].equals(colorValue)) {
				idx = i;
				break;
			}
		}
		if (MainPreference.isAppFree) {
			colorList.setSummary(R.string.available_to_nonfree);
			colorList.setEnabled(false);
		} else {
			colorList.setValueIndex(idx);
		}

		FileSelectPreference savep = (FileSelectPreference) findPreference("key_save_file_path");
		if (MainPreference.isAppFree) {
			savep.setSummary(R.string.available_to_nonfree);
			savep.setEnabled(false);
		}

		CheckBoxPreference checkbox = (CheckBoxPreference) findPreference("key_widget_launch_gallery");
		if (MainPreference.isAppFree) {
			checkbox.setSummary(R.string.available_to_nonfree);
			checkbox.setEnabled(false);
		}

	}

	/**
	 * Finds color in the entry values array and returns the display name at the same index. An
	 * unknown or null color matches nothing and yields the first display name. Both arrays must be
	 * aligned and non-empty.
	 */
	public String getColorValue(String color) {
		Resources res = MainPreference.this.getResources();

		String[] clst = res.getStringArray(R.array.entries_base_color_list_preference);
		String[] cvlst = res
				.getStringArray(R.array.entryvalues_base_color_list_preference);

		boolean hit = false;
		int i;
		for (i = 0; i < cvlst.length; i++) {
			if (cvlst[i].equals(color)) {
				hit = true;
				break;
			}
		}

		String colorValue = clst[0];
		if (hit) {
			colorValue = clst[i];
		}
		return colorValue;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (preference.getKey().equals("key_picture_size")) {
			preference.setSummary((String) newValue);
		} else if (preference.getKey().equals("key_base_color")) {
			String colorValue = getColorValue((String) newValue);
			if (MainPreference.isAppFree) {
				preference.setSummary(R.string.available_to_nonfree);
			} else {
				preference.setSummary(colorValue);
			}

		} else if (preference.getKey().equals("key_video_size")) {
			preference.setSummary((String) newValue);
		} else if (preference.getKey().equals("key_picture_size2")) {
			preference.setSummary((String) newValue);
		} else if (preference.getKey().equals("key_video_size2")) {
			preference.setSummary((String) newValue);
		} else if (preference.getKey().equals("key_save_file_path")) {
			// Outside the free version the save path summary is left as it is.
			if (MainPreference.isAppFree) {
				preference.setSummary(R.string.available_to_nonfree);
			}

		}
		return true;
	}

	/**
	 * Reports every preference click as handled and does not call the superclass.
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		return true;
	}

	@Override
	public void onDestroy() {
		// Requests landscape before the superclass tears the activity down.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		super.onDestroy();
	}

}
