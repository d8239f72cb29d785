/*
 * Opens the MainPreference Activity under Robolectric with the size extras a camera app would
 * pass, and prints each top-level item's title and summary to standard output. It asserts nothing,
 * so it serves as a runnable demonstration of what the screen shows for a given set of sizes.
 */
package jp.co.caldeza.android.angelcamerabase;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The example: plays the host camera app, which opens the settings screen with the sizes its
 * cameras report, as the free version, and prints each item's title and summary.
 * Run with: mvn -q test -Dtest=HostCameraExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostCameraExample {
	@Test
	public void openSettingsScreen() {
		// pixels and videoPixels are the rear camera's picture and video sizes, and the keys
		// ending in 2 are the front camera's. No isAppFree extra is put, so the screen opens as
		// the free version.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainPreference.class)
				.putExtra("pixels", new String[] { "3264x2448", "2048x1536", "1280x960" })
				.putExtra("videoPixels", new String[] { "1280x720", "640x480" })
				.putExtra("pixels2", new String[] { "1280x960", "640x480" })
				.putExtra("videoPixels2", new String[] { "640x480" })
				.putExtra("defaultPixels", "1280x960")
				.putExtra("defaultVideoPixels", "640x480");
		// setup runs the create, start and resume steps, so the preference screen is built before
		// it is read.
		MainPreference screen = Robolectric.buildActivity(MainPreference.class, intent).setup().get();

		PreferenceScreen items = screen.getPreferenceScreen();
		// Only the top level of the screen is walked; items nested in categories or sub-screens
		// are not visited.
		for (int i = 0; i < items.getPreferenceCount(); i++) {
			Preference item = items.getPreference(i);
			System.out.println(item.getTitle() + ": " + item.getSummary());
		}
	}
}
