/*
 * Draws OverlayView onto a 300x400 bitmap with Robolectric's native graphics and reads pixels. It
 * checks the grid, level marks, the focus image at the centre, the timed focus rectangle, face
 * rectangles, and the focus and self-timer animations. Each draw first idles the main looper so
 * posted updates are applied. Animation checks sample the centre colour against real time with
 * Thread.sleep, so these tests depend on wall-clock timing.
 */
package jp.co.caldeza.android.angelcamerabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlayViewTest {
	static final int W = 300;
	static final int H = 400;
	/** The colours of the placeholder focus images. */
	static final int FOCUS = Color.WHITE;
	static final int VIDEO = Color.rgb(150, 150, 150);
	/**
	 * The centre colours the focus animation steps through.
	 */
	static final Set<Integer> FOCUS_FRAMES = set(Color.rgb(0, 255, 0), Color.rgb(0, 200, 255),
			Color.rgb(0, 90, 255), Color.rgb(140, 0, 255));
	/**
	 * The centre colours the self-timer animation cycles through.
	 */
	static final Set<Integer> SELF_TIMER_FRAMES = set(Color.rgb(255, 0, 0), Color.rgb(255, 128, 0),
			Color.rgb(255, 220, 0), Color.rgb(255, 0, 160));

	OverlayView overlay;

	static Set<Integer> set(Integer... colors) {
		return new LinkedHashSet<Integer>(Arrays.asList(colors));
	}

	/** The overlay on a camera preview, as the camera Activity lays it out. */
	@Before
	public void showOverPreview() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout preview = new FrameLayout(activity);
		activity.setContentView(preview);
		overlay = new OverlayView(activity);
		preview.addView(overlay, new FrameLayout.LayoutParams(0, 0));
		// The checks below read pixels within this 300x400 area.
		overlay.setViewSize(W, H);
	}

	Bitmap drawn() {
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		// Draws straight onto a fresh transparent bitmap, so any pixel the overlay leaves alone
		// reads 0.
		overlay.draw(new Canvas(bitmap));
		return bitmap;
	}

	int centre() {
		return drawn().getPixel(W / 2, H / 2);
	}

	/** The centre colours seen while the animation runs for the given time. */
	Set<Integer> watchCentre(long millis) throws InterruptedException {
		Set<Integer> seen = new LinkedHashSet<Integer>();
		// Samples about every 20 ms until the time runs out. The set keeps each colour once, in
		// the order first seen.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			seen.add(centre());
			Thread.sleep(20);
		}
		return seen;
	}

	@Test
	public void drawsGridLevelMarksFocusImageAndRectangles() {
		overlay.setGrid(true);
		overlay.setHGrid(true);
		overlay.setRotationData(20, 0, 0);
		overlay.setFocusArea(new Rect(20, 20, 80, 80));
		// Faces come in -1000..1000; x 510 lands at 150 + 510 * 300 / 2000 = 226.5.
		overlay.setFaceAreas(Arrays.asList(new Rect(100, 100, 510, 500)));
		Bitmap drawn = drawn();

		assertEquals(FOCUS, drawn.getPixel(W / 2, H / 2));
		// A grid line at one third of the height: partly opaque, with equal red and blue.
		int grid = drawn.getPixel(W - 10, H / 3);
		assertTrue(Color.alpha(grid) > 0 && Color.red(grid) == Color.blue(grid));
		// At level, the marks cross the centre horizontally and vertically in the base colour.
		for (int mark : new int[] { drawn.getPixel(W - 10, H / 2), drawn.getPixel(W / 2, 10) }) {
			assertEquals(255, Color.red(mark));
			assertEquals(0, Color.green(mark));
		}
		// (20, 50) lies on the left edge of the focus rectangle spanning 20 to 80, which is drawn
		// in pure green.
		assertEquals(Color.GREEN, drawn.getPixel(20, 50));
		// The y range 100 to 500 maps to 200 + 100*400/2000 = 220 down to 300, so (226, 250) sits
		// on the right edge.
		int face = drawn.getPixel(226, 250);
		assertTrue(Color.alpha(face) > 0 && Color.red(face) == 0 && Color.blue(face) == 255);
		// Nothing is drawn in the bottom-left corner.
		assertEquals(0, drawn.getPixel(10, H - 10));
	}

	@Test
	public void focusRectangleGoesAfterItsTimeout() throws Exception {
		overlay.setFocusArea(new Rect(20, 20, 80, 80));
		assertEquals(Color.GREEN, drawn().getPixel(20, 50));
		// 3.3 seconds is past the rectangle's timeout, so the pixel is empty again.
		Thread.sleep(3300);
		assertEquals(0, drawn().getPixel(20, 50));
	}

	@Test
	public void focusAnimationRunsWithTheCameraImageOnly() throws Exception {
		overlay.setFocus();
		// Over 1.1 seconds the centre shows all four frame colours, then settles back on the white
		// image.
		Set<Integer> seen = watchCentre(1100);
		assertTrue(seen.toString(), seen.containsAll(FOCUS_FRAMES));
		assertEquals(FOCUS, centre());

		overlay.setFocusImage(OverlayView.FOCUS_IMAGE_VIDEO);
		overlay.setFocus();
		// The video image gets no animation, so only its grey is seen.
		assertEquals(set(VIDEO), watchCentre(500));
	}

	@Test
	public void selfTimerCyclesItsFramesUntilDeleted() throws Exception {
		overlay.setSelfTimer();
		assertTrue(watchCentre(600).containsAll(SELF_TIMER_FRAMES));

		overlay.deleteSelfTimer();
		// The 200 ms pause lets a frame already scheduled pass before sampling. After that, the
		// centre stays one colour.
		Thread.sleep(200);
		assertEquals(1, watchCentre(300).size());
	}
}
