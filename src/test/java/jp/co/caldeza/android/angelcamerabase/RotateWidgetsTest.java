/*
 * Robolectric tests for the rotating list and toast widgets, run against a real activity and a
 * LinearLayout parent that each test owns. The list() helper attaches a RotateListScrollView with
 * three items. One test taps an item and checks the listener, the selection flags and the
 * backgrounds. Another checks that setRotate moves the item list between the horizontal and
 * vertical scroll views and swaps the width and height. The toast test waits for the delayed fade
 * and then runs it to its end.
 */
package jp.co.caldeza.android.angelcamerabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RotateWidgetsTest {
	/**
	 * setup() takes the activity through create, start and resume; JUnit builds a new test
	 * instance per method, so each test gets its own activity and parent.
	 */
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	final LinearLayout parent = new LinearLayout(activity);

	/** The list as a layout makes it, inside the camera screen, with three items. */
	RotateListScrollView list() {
		activity.setContentView(parent);
		RotateListScrollView view = new RotateListScrollView(activity,
				Robolectric.buildAttributeSet().build());
		parent.addView(view);
		// Width 300 and height 500 here are what the rotate test later expects to see swapped.
		view.setSize(300, 500, true);
		view.add("50Hz", true);
		view.add("60Hz", false);
		view.add("Auto", false);
		return view;
	}

	static int background(View view) {
		// The cast throws if the background is not a ColorDrawable, so this helper only fits views
		// whose background is a plain colour.
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	@Test
	public void listShowsTitleAndItemsAndReportsTheTappedTag() {
		RotateListScrollView view = list();
		// A one-slot array lets the anonymous listener write its result; -1 means no callback has
		// arrived yet.
		final int[] selected = { -1 };
		view.setOnSelectChangedListener(new RotateListScrollView.OnSelectChangedListener() {
			public void OnSelectChanged(int tag) {
				selected[0] = tag;
			}
		});
		assertEquals("Settings", view.mTitleView.mText);
		RotateListView items = view.mRotateListView;
		assertEquals(3, items.getChildCount());
		assertEquals("Auto", ((RotateTextView) items.getChildAt(2)).mText);

		// Tapping the third item reports tag 2, which is its index in the list.
		items.getChildAt(2).performClick();
		assertEquals(2, selected[0]);
		assertTrue(((RotateTextView) items.getChildAt(2)).mIsSelected);
		assertFalse(((RotateTextView) items.getChildAt(0)).mIsSelected);
		// The selected item gets a half-transparent highlight (alpha 0x80), and unselected items
		// stay transparent.
		assertEquals(Color.argb(0x80, 0xff, 0x00, 0x7f), background(items.getChildAt(2)));
		assertEquals(Color.TRANSPARENT, background(items.getChildAt(0)));
	}

	@Test
	public void setRotateSwitchesBetweenVerticalAndHorizontalScroll() {
		RotateListScrollView view = list();
		// In horizontal mode the 300 by 500 size comes out as width 500 and height 300.
		view.setRotate(false);
		assertSame(view.mHScrollView, view.mRotateListView.getParent());
		assertSame(view, view.mHScrollView.getParent());
		assertEquals(View.VISIBLE, view.mHScrollView.getVisibility());
		assertEquals(View.GONE, view.mVScrollView.getVisibility());
		assertEquals(LinearLayout.HORIZONTAL, view.getOrientation());
		assertEquals(500, view.getLayoutParams().width);
		assertEquals(300, view.getLayoutParams().height);
		assertFalse(view.mTitleView.mRotateStatus);

		// Turning back to vertical moves the list into the vertical scroll view and restores width
		// 300.
		view.setRotate(true);
		assertSame(view.mVScrollView, view.mRotateListView.getParent());
		assertEquals(View.GONE, view.mHScrollView.getVisibility());
		assertEquals(LinearLayout.VERTICAL, view.getOrientation());
		assertEquals(300, view.getLayoutParams().width);
		assertTrue(view.mTitleView.mRotateStatus);
	}

	@Test
	public void toastShowsItsTextAndFadesAfterItsDuration() throws Exception {
		activity.setContentView(parent);
		// The toast is added as the parent's only child, and its width 200 matches the second
		// argument of show.
		RotateToast.makeText(parent, "Saved", 300).show(true, 200);
		RotateTextView toast = (RotateTextView) parent.getChildAt(0);
		assertEquals(1, parent.getChildCount());
		assertEquals("Saved", toast.mText);
		assertEquals(200, toast.getLayoutParams().width);
		assertEquals(40, toast.getLayoutParams().height);
		assertNull(toast.getAnimation());

		// Polls at most 200 times, sleeping 10 ms of real time each round and draining the main
		// looper, so a fade whose start depends on elapsed time can run; the loop stops once an
		// animation is set.
		for (int i = 0; i < 200 && toast.getAnimation() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Animation fade = toast.getAnimation();
		assertTrue(fade instanceof AlphaAnimation);
		assertTrue(fade.getFillAfter());
		// With fillAfter set, the toast keeps the fade's end alpha after the 1000 ms run.
		assertEquals(1000, fade.getDuration());
		// The fade runs through on the screen's frames and leaves the toast hidden.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertTrue(fade.hasEnded());
	}
}
