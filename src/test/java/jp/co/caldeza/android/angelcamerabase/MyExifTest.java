/*
 * Checks that MyExif writes EXIF tags and a GPS fix into a JPEG. It is pointed at a file and given
 * attributes, location updates start, and once a fix arrives setGPSLocation returns it and save
 * writes it. Robolectric grants the location permissions and delivers a simulated fix. The file is
 * then re-read with the platform ExifInterface to check the tags and the degree, minute and second
 * form of the coordinates.
 */
package jp.co.caldeza.android.angelcamerabase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyExifTest {
	final Application app = RuntimeEnvironment.getApplication();

	/** A JPEG as the camera saves it. */
	File jpeg() throws Exception {
		File file = new File(app.getCacheDir(), "picture.jpg");
		// A 16x16 black JPEG that has no EXIF data yet.
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	/** Tags a picture with a model and the GPS fix at lat, lon, as the camera does after a shot. */
	ExifInterface tagged(double lat, double lon) throws Exception {
		// Both location permissions are granted before startGPS, which must return true here.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		File file = jpeg();
		MyExif exif = new MyExif(app);
		exif.setFilename(file.getPath());
		exif.setAttribute(ExifInterface.TAG_MODEL, "Nexus S");
		assertTrue(exif.startGPS());

		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The fix is tagged with the provider the manager picks as the best enabled one.
		Location fix = new Location(manager.getBestProvider(new Criteria(), true));
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		shadowOf(manager).simulateLocation(fix);
		// Idling delivers the location callback before setGPSLocation reads the fix.
		shadowOf(Looper.getMainLooper()).idle();

		// A delta of 0: the coordinates must come back exactly as sent.
		assertArrayEquals(new double[] { lat, lon }, exif.setGPSLocation(), 0);
		assertTrue(exif.save());
		exif.release();
		return new ExifInterface(file.getPath());
	}

	@Test
	public void writesTagsAndTheGpsFix() throws Exception {
		ExifInterface saved = tagged(35.6812, 139.7671);
		assertEquals("Nexus S", saved.getAttribute(ExifInterface.TAG_MODEL));
		assertEquals(MyExif.latlong2GeoFormat(35.6812), saved.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
		float[] latLong = new float[2];
		assertTrue(saved.getLatLong(latLong));
		assertArrayEquals(new float[] { 35.6812f, 139.7671f }, latLong, 1e-4f);
	}

	@Test
	public void aSouthernAndWesternFixKeepsItsSignInTheReferences() throws Exception {
		ExifInterface saved = tagged(-34.6037, -58.3816);
		assertEquals("S", saved.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
		assertEquals("W", saved.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
		// 34.6037 degrees is 34 degrees and 0.6037*60 = 36.222 minutes, which is 36 minutes and
		// 0.222*60 = 13.32 seconds, written as 1332000/100000. The sign goes only into the S and W
		// references.
		assertEquals("34/1,36/1,1332000/100000", saved.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
		float[] latLong = new float[2];
		assertTrue(saved.getLatLong(latLong));
		assertArrayEquals(new float[] { -34.6037f, -58.3816f }, latLong, 1e-4f);
	}

	@Test
	public void latlongIsWrittenAsDegreesMinutesAndSeconds() {
		// 35.5 degrees is 35 degrees and 30 minutes; 0.01 of a degree is 36 seconds.
		assertEquals("35/1,30/1,0/100000", MyExif.latlong2GeoFormat(35.5));
		// Seconds are scaled by 100000, so 36 seconds is written as 3600000/100000.
		assertEquals("0/1,0/1,3600000/100000", MyExif.latlong2GeoFormat(0.01));
	}

	@Test
	public void noFixYetWritesNoGpsTags() throws Exception {
		File file = jpeg();
		MyExif exif = new MyExif(app);
		exif.setFilename(file.getPath());
		exif.startGPS();
		// With no fix delivered, setGPSLocation returns null, save still succeeds, and no GPS
		// latitude is written.
		assertNull(exif.setGPSLocation());
		assertTrue(exif.save());
		exif.stopGPS();
		assertNull(new ExifInterface(file.getPath()).getAttribute(ExifInterface.TAG_GPS_LATITUDE));
	}
}
