/*
 * Writes EXIF tags, including a GPS position, into image files and takes that position from
 * LocationManager updates. Call startGPS to begin updates; the first fix stores latitude and
 * longitude and stops the updates. Then setFilename opens a file, setGPSLocation adds the tags if
 * a fix exists, and save writes them. stopGPS or release ends updates that are still pending.
 */
package jp.co.caldeza.android.angelcamerabase;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.Bundle;

import java.util.List;

public class MyExif implements LocationListener {
	ExifInterface mExifInterface;
	String mFilename;
	/**
	 * 20001 lies outside any real latitude or longitude and marks "no fix yet"; setGPSLocation
	 * checks for values below 20000.
	 */
	double mLat = 20001;
	double mLon = 20001;
	Context mContext;
	LocationManager mLocationManager;
	boolean mGPSRunning = false;

	public MyExif(Context context) {
		mContext = context;
	}

	/**
	 * Needs startGPS to have run first, because mLocationManager is only assigned there.
	 */
	public boolean IsGPSSupported() {
		List<String> providers = mLocationManager.getAllProviders();
		if (providers.size() == 0) {
			return false;
		}
		return true;
	}

	public void setFilename(String filename) {
		mFilename = filename;
		try {
			// On failure mExifInterface is null, so no tag goes to an earlier file: setAttribute
			// would then throw, and save returns false.
			mExifInterface = new ExifInterface(filename);

		} catch (Exception e) {
			e.printStackTrace();
			mExifInterface = null;
		}

	}

	public void setAttribute(String attribute, String value) {
		mExifInterface.setAttribute(attribute, value);
	}

	public boolean save() {
		boolean ret = true;
		try {
			mExifInterface.saveAttributes();
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	/**
	 * Asks the best enabled provider for updates every 30000 ms or 5 m of movement. Any exception
	 * is caught and reported as false.
	 */
	public boolean startGPS() {
		boolean ret = false;

		// GPSlocationの取得
		try {
			mLocationManager = (LocationManager) mContext
					.getSystemService(Context.LOCATION_SERVICE);

			List<String> providers = mLocationManager.getAllProviders();
			if (providers.size() == 0) {
				mGPSRunning = false;
				return false;
			} else {
				// GPSスタート
				mLocationManager.requestLocationUpdates(mLocationManager
						.getBestProvider(new Criteria(), true), 30000, 5, this);
				mGPSRunning = true;
				ret = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			mGPSRunning = false;
		}
		return ret;

	}

	public void stopGPS() {
		// The flag stays true after onLocationChanged has already removed the updates, so this may
		// call removeUpdates a second time.
		if (mGPSRunning) {
			// 位置情報の更新を停止する
			if (mLocationManager != null) {
				mLocationManager.removeUpdates(this);
			}
			mGPSRunning = false;
		}

	}

	public void release() {
		stopGPS();
	}

	/**
	 * Returns the written coordinates, or null when no fix has arrived, in which case no tag is
	 * touched. Needs a file opened with setFilename.
	 */
	public double[] setGPSLocation() {
		double[] ret = null;
		if ((mLat < 20000) && (mLon < 20000)) {
			setAttribute(ExifInterface.TAG_GPS_LATITUDE, latlong2GeoFormat(mLat));
			setAttribute(ExifInterface.TAG_GPS_LONGITUDE, latlong2GeoFormat(mLon));
			setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, mLat < 0 ? "S" : "N");
			setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, mLon < 0 ? "W" : "E");
			ret = new double[] { mLat, mLon };
		}
		return ret;
	}

	// GPS情報を変換する関数
	// EXIF rationals carry no sign: a negative value is written as its size, and its sign goes in
	// the N/S or E/W reference.
	public static String latlong2GeoFormat(double latlong) {
		// Worked example: -10.75 becomes 10.75, giving 10 degrees, 0.75*60 = 45 minutes and 0
		// seconds, so the result is "10/1,45/1,0/100000".
		Double _latlong = Math.abs(latlong);
		int num1 = _latlong.intValue();
		double num2d = (_latlong - num1) * 60.0;
		int num2 = (int) num2d;
		double num3d = (num2d - num2) * 60 * 100000.0;
		int num3 = (int) num3d;
		return String.format("%d/1,%d/1,%d/100000", num1, num2, num3);
	}

	@Override
	public void onLocationChanged(Location location) {
		// Only the first fix per startGPS is kept, since updates stop right after it.
		mLat = location.getLatitude();
		mLon = location.getLongitude();

		// 位置情報の更新を停止する
		mLocationManager.removeUpdates(this);
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

}
