/*
 * Tests two preference dialogs built on AlertDialog. The checkbox dialog writes each toggle
 * straight to its boolean key and reports every state on OK. The selectbox dialog writes the
 * tapped item's value to its one string key and reports that value on OK. Both start from the
 * default SharedPreferences, which each test seeds before show().
 */
package jp.co.caldeza.android.angelcamerabase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferenceDialogsTest {
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

	/** The dialog that show() opened, once it is on screen. */
	static AlertDialog shown() {
		shadowOf(Looper.getMainLooper()).idle();
		// The looper is idled first, so the dialog that show() opened is the latest one on screen.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void ok(AlertDialog alert) {
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void checkboxDialogSavesEachToggleAndReportsAllOnOk() {
		prefs.edit().putBoolean("key_grid", true).commit();
		MyCheckboxPreferenceDialog dialog = new MyCheckboxPreferenceDialog(activity, "Display", null,
				new String[] { "Grid", "Level" }, new String[] { "key_grid", "key_level" });
		// A holder array lets the anonymous listener pass its result out.
		final boolean[][] done = new boolean[1][];
		dialog.setOnDoneListener(new MyCheckboxPreferenceDialog.OnDoneListener() {
			public void onDone(String[] items, boolean[] checkedItems, String[] itemKeys) {
				// Cloned so that later changes to the dialog's own array cannot alter what was
				// reported.
				done[0] = checkedItems.clone();
			}
		});
		dialog.show();

		AlertDialog alert = shown();
		ListView list = alert.getListView();
		// Grid starts checked from the seeded true. Level has no saved value and starts unchecked.
		assertTrue(list.isItemChecked(0));
		assertFalse(list.isItemChecked(1));

		shadowOf(alert).clickOnItem(1);
		// Each click is saved at once, before OK is pressed.
		assertTrue(prefs.getBoolean("key_level", false));
		shadowOf(alert).clickOnItem(0);
		assertFalse(prefs.getBoolean("key_grid", true));

		ok(alert);
		// OK reports the states after both toggles: Grid off and Level on.
		assertArrayEquals(new boolean[] { false, true }, done[0]);
	}

	@Test
	public void selectboxDialogSavesTheTappedKeyAndReportsItOnOk() {
		prefs.edit().putString("key_effect", "sepia").commit();
		MySelectboxPreferenceDialog dialog = new MySelectboxPreferenceDialog(activity, "Effect",
				"Colour effect", "key_effect", new String[] { "None", "Mono", "Sepia" },
				new String[] { "none", "mono", "sepia" });
		final String[] done = new String[1];
		dialog.setOnDoneListener(new MySelectboxPreferenceDialog.OnDoneListener() {
			public void onDone(String key) {
				done[0] = key;
			}
		});
		dialog.show();

		AlertDialog alert = shown();
		// The seeded value sepia is at index 2 of the values, so that row starts checked.
		assertEquals(2, alert.getListView().getCheckedItemPosition());

		shadowOf(alert).clickOnItem(1);
		// The value mono is stored, not the label Mono.
		assertEquals("mono", prefs.getString("key_effect", null));

		ok(alert);
		assertEquals("mono", done[0]);
	}
}
