/*
 * Answers whether the device has at least a given SDK level and, optionally, whether its model
 * name is in a fixed list. It logs the SDK and model on every check. checkModel tests a single
 * model name on its own.
 */
package jp.co.caldeza.android.angelcamerabase;

import android.os.Build;
import android.util.Log;

//-----------------------------------------------------------------------------
/*
* バージョンチェッククラス
*/
//-----------------------------------------------------------------------------
public class VersionCheck {
	/**
	 * Matched exactly and case-sensitively against Build.MODEL.
	 */
	static final String[] mModels = {
		"Galaxy Nexus",
		"SC-04D",
		"Nexus S",
		"SC-02C",
		"SC-02B",
		"SC-03D",
		"GT-I9100",
		"Galaxy S2",
		"SO-01C",
		"Xperia Arc",
		"SC-02D",
	};

	//-------------------------------------------------------------------------
	/*
	* 最低限チェック処理
	*/
	//-------------------------------------------------------------------------
	public static boolean check(int min_sdk_version) {
		// Checks the SDK level only.
		return check(min_sdk_version, false);
	}
	
	//-------------------------------------------------------------------------
	/*
	* SDKバージョンチェック処理
	*/
	//-------------------------------------------------------------------------
	public static boolean check(int min_sdk_version, boolean is_check_model) {
		boolean isVerOk = true;
		boolean isModelOk = true;
		
		//--- SDK version check.
		if(min_sdk_version > 0) {
			int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
            if (sdkVersion < min_sdk_version) {
            	isVerOk = false;
            }
		}
		
		//--- Model check.
		if (is_check_model) {
			// Passes only when Build.MODEL equals one of the listed names exactly.
			boolean modelOk = false;
			for(int i=0; i<mModels.length; i++) {
				if (mModels[i].equals(Build.MODEL)) {
					modelOk = true;
					break;
				}
			}
			
			if (!modelOk) {
				isModelOk = false;
			}
		}
		
		Log.v("VersionCheck ", "sdk version:" + Build.VERSION.SDK + " model:" + Build.MODEL);
		
		// Both checks must pass; e.g. a minimum of 14 on SDK 10 returns false whatever the model.
		return isVerOk && isModelOk;
	}
	
	//-------------------------------------------------------------------------
	/*
	* モデルチェック
	*/
	//-------------------------------------------------------------------------
	public static boolean checkModel(String modelName) {
		// Exact match; a null modelName gives false.
		return Build.MODEL.equals(modelName);
	}
}
