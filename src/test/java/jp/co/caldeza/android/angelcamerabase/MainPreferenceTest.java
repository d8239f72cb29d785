/*
 * Drives the MainPreference settings Activity under Robolectric as a camera app opens it. Sizes
 * passed as Intent extras fill the size lists, isAppFree false unlocks the paid items, and empty
 * front-camera lists disable both front sizes. Dialog items are tapped through Robolectric
 * shadows, and the main looper is idled after each step so dialogs appear and clicks are handled
 * before checks. Values are read back from the default SharedPreferences, which keep what one
 * screen saved for a second screen opened in the same test.
 */
package jp.co.caldeza.android.angelcamerabase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainPreferenceTest {
	/**
	 * Front-camera sizes, passed under the keys ending in 2.
	 */
	static final String[] FRONT = { "1280x960", "640x480" };
	static final String[] FRONT_VIDEO = { "640x480" };

	/** The extras that the camera app passes: rear and front sizes and the two defaults. */
	static Intent sizes(String[] pixels2, String[] videoPixels2) {
		// The rear lists are fixed. Each default is the second rear entry, so a saved change to
		// the first entry can be told apart from the default.
		return new Intent(RuntimeEnvironment.getApplication(), MainPreference.class)
				.putExtra("pixels", new String[] { "3264x2448", "1600x1200" })
				.putExtra("videoPixels", new String[] { "1920x1080", "1280x720" })
				.putExtra("pixels2", pixels2)
				.putExtra("videoPixels2", videoPixels2)
				.putExtra("defaultPixels", "1600x1200")
				.putExtra("defaultVideoPixels", "1280x720");
	}

	static MainPreference open(Intent intent) {
		return Robolectric.buildActivity(MainPreference.class, intent).setup().get();
	}

	static MainPreference openPaid(String[] pixels2, String[] videoPixels2) {
		// Without this extra the screen acts as the free version, as
		// freeVersionLocksWhatThePaidOneOpens shows.
		return open(sizes(pixels2, videoPixels2).putExtra("isAppFree", false));
	}

	/** Taps the item, as the screen's list does, and returns the dialog it opens, once shown. */
	static AlertDialog tap(MainPreference screen, String key) {
		DialogPreference preference = (DialogPreference) screen.findPreference(key);
		// Clicking a DialogPreference opens its dialog. The looper is idled so the dialog is on
		// screen before getDialog is read.
		preference.performClick(screen.getPreferenceScreen());
		idle();
		return (AlertDialog) preference.getDialog();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void screenShowsTheGivenSizesAndSavesAChange() {
		MainPreference screen = openPaid(FRONT, FRONT_VIDEO);
		ListPreference picture = (ListPreference) screen.findPreference("key_picture_size");
		assertArrayEquals(new CharSequence[] { "3264x2448", "1600x1200" }, picture.getEntries());
		// With nothing saved, both summary and value start at the defaultPixels extra, 1600x1200.
		assertEquals("1600x1200", picture.getSummary());
		assertEquals("1600x1200", picture.getValue());
		assertEquals("1280x720", screen.findPreference("key_video_size").getSummary());

		// Item 0 is 3264x2448. Choosing it updates the summary and writes the key at once.
		shadowOf(tap(screen, "key_picture_size")).clickOnItem(0);
		idle();
		assertEquals("3264x2448", picture.getSummary());
		assertEquals("3264x2448", prefs().getString("key_picture_size", null));

		// A second screen reads the saved value rather than the default from the extras.
		ListPreference reopened = (ListPreference) openPaid(FRONT, FRONT_VIDEO)
				.findPreference("key_picture_size");
		assertEquals("3264x2448", reopened.getSummary());
		assertEquals("3264x2448", reopened.getValue());
	}

	@Test
	public void freeVersionLocksWhatThePaidOneOpens() {
		MainPreference free = open(sizes(FRONT, FRONT_VIDEO));
		// These four items share one locked message in the free version.
		for (String key : new String[] { "key_video_size", "key_base_color", "key_save_file_path",
				"key_widget_launch_gallery" }) {
			assertFalse(key, free.findPreference(key).isEnabled());
			assertEquals(key, string(R.string.available_to_nonfree), free.findPreference(key).getSummary());
		}
		assertFalse(free.findPreference("key_video_size2").isEnabled());
		// The front video item carries its own locked message, distinct from available_to_nonfree.
		assertEquals(string(R.string.available_to_nonfree_face),
				free.findPreference("key_video_size2").getSummary());
		assertTrue(free.findPreference("key_picture_size").isEnabled());
		assertTrue(free.findPreference("key_picture_size2").isEnabled());

		MainPreference paid = openPaid(FRONT, FRONT_VIDEO);
		for (String key : new String[] { "key_video_size", "key_video_size2", "key_base_color",
				"key_save_file_path", "key_widget_launch_gallery" }) {
			assertTrue(key, paid.findPreference(key).isEnabled());
		}
		// The front video summary matches the defaultVideoPixels extra, 1280x720, although the
		// front list offers only 640x480.
		assertEquals("1280x720", paid.findPreference("key_video_size2").getSummary());
		// With no colour saved, the label shown is Pink, the first one.
		assertEquals("Pink", paid.findPreference("key_base_color").getSummary());
	}

	@Test
	public void noFrontCameraDisablesBothFrontSizes() {
		// Empty front lists disable both front items with no_face_camera, even in the paid
		// version.
		MainPreference screen = openPaid(new String[0], new String[0]);
		for (String key : new String[] { "key_picture_size2", "key_video_size2" }) {
			assertFalse(key, screen.findPreference(key).isEnabled());
			assertEquals(key, string(R.string.no_face_camera), screen.findPreference(key).getSummary());
		}
	}

	@Test
	public void baseColourShowsTheLabelOfTheSavedValue() {
		// Committed before opening, so the screen starts from green.
		prefs().edit().putString("key_base_color", "green").commit();
		MainPreference screen = openPaid(FRONT, FRONT_VIDEO);
		ListPreference color = (ListPreference) screen.findPreference("key_base_color");
		assertEquals("Green", color.getSummary());
		assertEquals("green", color.getValue());
		// A value not in the list, null included, gives the first label.
		assertEquals("Pink", screen.getColorValue("white"));
		assertEquals("Pink", screen.getColorValue(null));

		// Item 3 is orange. The stored value is lower case, and the summary shows the label.
		shadowOf(tap(screen, "key_base_color")).clickOnItem(3);
		idle();
		assertEquals("Orange", color.getSummary());
		assertEquals("orange", prefs().getString("key_base_color", null));
	}

	static List<String> items(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add((String) list.getAdapter().getItem(i));
		}
		return names;
	}

	@Test
	public void saveFolderDialogEntersFoldersAndSavesTheChosenOne() throws Exception {
		File storage = Environment.getExternalStorageDirectory();
		File dcim = new File(storage, "DCIM");
		// mkdirs and createNewFile return false when the entry already exists, so this also
		// requires an empty storage folder at the start of the test.
		assertTrue(dcim.mkdirs() && new File(storage, "Pictures").mkdirs()
				&& new File(storage, "note.txt").createNewFile());
		MainPreference screen = openPaid(FRONT, FRONT_VIDEO);

		AlertDialog dialog = tap(screen, "key_save_file_path");
		TextView path = (TextView) dialog.findViewById(R.id.FileListCurrentPath_TextView);
		ListView list = (ListView) dialog.findViewById(R.id.FileList_ListView);
		assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertEquals(storage.getPath(), path.getText().toString());
		// note.txt is a file and is left out. ".." comes first because the storage folder has a
		// parent.
		assertEquals(Arrays.asList("..", "DCIM", "Pictures"), items(list));

		// Position 1 is DCIM. It has no subfolders, so only ".." remains.
		list.performItemClick(null, 1, 0);
		assertEquals(dcim.getPath(), path.getText().toString());
		assertEquals(Arrays.asList(".."), items(list));
		// ".." leads back to storage, and position 1 enters DCIM again before selecting.
		list.performItemClick(null, 0, 0);
		assertEquals(storage.getPath(), path.getText().toString());
		list.performItemClick(null, 1, 0);

		dialog.findViewById(R.id.FileSelectListOK_Button).performClick();
		idle();
		assertFalse(dialog.isShowing());
		// The chosen path becomes both the summary and the stored string.
		assertEquals(dcim.getPath(), screen.findPreference("key_save_file_path").getSummary());
		assertEquals(dcim.getPath(), prefs().getString("key_save_file_path", null));

		// It opens again on the saved folder.
		TextView reopened = (TextView) tap(screen, "key_save_file_path")
				.findViewById(R.id.FileListCurrentPath_TextView);
		assertEquals(dcim.getPath(), reopened.getText().toString());
	}
}
