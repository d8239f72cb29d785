/*
 * Exercises ImageLoad under Robolectric on small synthetic NV21 frames and on a face picture. It
 * covers HDR fusing of three exposures into a JPEG, calibration blending of two bitmaps, face
 * brightening in memory and in place in a file, saving a frame turned and scaled, and
 * binarization. Outputs go to the app's cache folder and are read back with ImageIO. Checks
 * compare the green channel over regions, not exact pixels, because JPEG output is lossy.
 */
package jp.co.caldeza.android.angelcamerabase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoadTest {
	/**
	 * Frame size. An NV21 frame of 64x48 takes 64*48*3/2 = 4608 bytes.
	 */
	static final int W = 64;
	static final int H = 48;
	/** A face picture, taken from the npm package opencv@7.0.0 by the build. */
	static final File MONA = new File("target/test-data/mona.png");

	final Application app = RuntimeEnvironment.getApplication();
	final ImageLoad imageLoad = new ImageLoad(app);

	/** An NV21 camera frame whose left half has the luma left and whose right half has right. */
	static byte[] nv21(int left, int right) {
		// NV21 holds W*H luma bytes, followed by an interleaved chroma plane of W*H/2 bytes.
		// Filling everything with 128 first leaves the chroma neutral, so the frame is grey.
		byte[] frame = new byte[W * H * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				// Only the luma plane is written: columns 0 to 31 get left, and columns 32 to 63
				// get right.
				frame[y * W + x] = (byte) (x < W / 2 ? left : right);
			}
		}
		return frame;
	}

	File file(String name) {
		return new File(app.getCacheDir(), name);
	}

	static BufferedImage read(File file) throws Exception {
		return ImageIO.read(file);
	}

	static int luma(BufferedImage image, int x, int y) {
		// Takes the green byte of the ARGB value as luma. The test pictures are grey, so the three
		// channels are close.
		return image.getRGB(x, y) >> 8 & 0xff;
	}

	@Test
	public void hdrFusesTheThreeExposuresIntoAJpeg() throws Exception {
		File dst = file("hdr.jpg");
		// One-element arrays act as out parameters that getBitmap fills with the size it wrote.
		int[] width = new int[1];
		int[] height = new int[1];
		// The frames are a middle, a brighter and a darker exposure. The final false asks for no
		// rotation.
		assertTrue(imageLoad.getBitmap(nv21(60, 160), nv21(140, 250), nv21(5, 70), W, H,
				ImageFormat.NV21, dst.getPath(), width, height, false));

		BufferedImage hdr = read(dst);
		assertEquals(W, hdr.getWidth());
		assertEquals(H, hdr.getHeight());
		// The caller gets the written size back.
		assertArrayEquals(new int[] { W, H }, new int[] { width[0], height[0] });
		// Each half lies between its low and its high exposure, and the halves stay apart.
		int left = luma(hdr, 8, H / 2);
		int right = luma(hdr, W - 8, H / 2);
		// Across the exposures, the left half runs 5, 60, 140 and the right half 70, 160, 250. The
		// fused values must fall inside the outer bounds and keep left darker than right.
		assertTrue(left + " " + right, 5 < left && left < right && right < 250);
	}

	@Test
	public void hdrTurnedOnlyWithTheRotationFlag() throws Exception {
		File dst = file("hdr.jpg");
		int[] width = new int[1];
		int[] height = new int[1];
		imageLoad.getBitmap(nv21(60, 160), nv21(140, 250), nv21(5, 70), W, H,
				ImageFormat.NV21, dst.getPath(), width, height, true);
		BufferedImage hdr = read(dst);
		// With the flag set, width and height swap, giving 48x64.
		assertEquals(H, hdr.getWidth());
		assertEquals(W, hdr.getHeight());
		assertArrayEquals(new int[] { H, W }, new int[] { width[0], height[0] });
		// Turned clockwise, the dark left half is now on top.
		assertTrue(luma(hdr, H / 2, 8) < luma(hdr, H / 2, W - 8));
	}

	static Bitmap bitmap(int color) {
		int[] pixels = new int[W * H];
		Arrays.fill(pixels, color);
		return Bitmap.createBitmap(pixels, W, H, Bitmap.Config.ARGB_8888);
	}

	@Test
	public void calibrationAveragesInMode0AndAddsCappedOtherwise() {
		Bitmap sum = bitmap(Color.rgb(100, 200, 50));
		Bitmap add = bitmap(Color.rgb(60, 100, 250));
		// Mode 0 averages each channel: (100+60)/2 = 80, (200+100)/2 = 150 and (50+250)/2 = 150.
		assertEquals(Color.rgb(80, 150, 150), imageLoad.getCalibrationBitmap(sum, add, 0).getPixel(5, 5));
		// Mode 1 adds and caps each channel at 255: 160, 300 capped to 255, and 300 capped to 255.
		assertEquals(Color.rgb(160, 255, 255), imageLoad.getCalibrationBitmap(sum, add, 1).getPixel(5, 5));
	}

	static int[] pixels(BufferedImage image) {
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}

	/** Mean luma of the upper part of the face that the cascade finds on the picture. */
	static double faceLuma(int[] argb, int width) {
		double sum = 0;
		// Rows 130 to 169 and columns 175 to 274 give 40*100 = 4000 pixels, hence the divisor.
		for (int y = 130; y < 170; y++) {
			for (int x = 175; x < 275; x++) {
				sum += argb[y * width + x] >> 8 & 0xff;
			}
		}
		return sum / 4000;
	}

	/** The background, below and left of the face. */
	static int[] background(int[] argb, int width) {
		// The first 100 pixels of row 700.
		return Arrays.copyOfRange(argb, 700 * width, 700 * width + 100);
	}

	@Test
	public void beautifyBrightensTheFaceAndKeepsTheBackground() throws Exception {
		BufferedImage mona = read(MONA);
		int w = mona.getWidth();
		int[] src = pixels(mona);
		// Two bitmaps come back. Index 0 is the brightened picture, and index 1 only has to differ
		// from the source.
		Bitmap[] result = imageLoad.getBihakuBitmap(
				Bitmap.createBitmap(src, w, mona.getHeight(), Bitmap.Config.ARGB_8888));

		int[] dst = new int[src.length];
		result[0].getPixels(dst, 0, w, 0, 0, w, mona.getHeight());
		// The face mean must rise by more than 10 levels, while the background row stays identical
		// bit for bit.
		assertTrue(faceLuma(dst, w) > faceLuma(src, w) + 10);
		assertArrayEquals(background(src, w), background(dst, w));

		int[] blur = new int[src.length];
		result[1].getPixels(blur, 0, w, 0, 0, w, mona.getHeight());
		assertNotEquals(Arrays.hashCode(src), Arrays.hashCode(blur));
	}

	@Test
	public void saveBihakuBeautifiesThePictureInItsFile() throws Exception {
		File picture = file("mona.png");
		// Works on a copy, because saveBihaku rewrites the file it is given and the original is
		// needed for comparison.
		Files.copy(MONA.toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
		imageLoad.saveBihaku(picture.getPath());

		BufferedImage mona = read(MONA);
		int w = mona.getWidth();
		int[] before = pixels(mona);
		int[] after = pixels(read(picture));
		assertTrue(faceLuma(after, w) > faceLuma(before, w) + 10);
		assertArrayEquals(background(before, w), background(after, w));
	}

	@Test
	public void saveWritesTheFrameTurnedAsAJpeg() throws Exception {
		File dst = file("frame.jpg");
		// Rotation is 90. The final 0, 0 keeps the frame's own size, unlike the 32, 24 in the JPEG
		// test.
		imageLoad.Save(ImageFormat.NV21, nv21(20, 230), W, H, 90, dst.getPath(), 0, 0);
		BufferedImage frame = read(dst);
		assertEquals(H, frame.getWidth());
		assertEquals(W, frame.getHeight());
		// Turned clockwise, the dark left half ends on top (y 8) and the bright right half at the
		// bottom.
		assertTrue(luma(frame, H / 2, 8) < 60 && luma(frame, H / 2, W - 8) > 190);
	}

	@Test
	public void saveTurnsAJpegFrameAndScalesToTheGivenSize() throws Exception {
		BufferedImage source = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
		// Left half white, right half left black.
		for (int x = 0; x < W / 2; x++) {
			for (int y = 0; y < H; y++) {
				source.setRGB(x, y, 0xffffff);
			}
		}
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(source, "jpg", jpeg);
		File dst = file("frame.jpg");

		// A half turn with a 32x24 target, half the source in each direction.
		imageLoad.Save(ImageFormat.JPEG, jpeg.toByteArray(), W, H, 180, dst.getPath(), 32, 24);
		BufferedImage frame = read(dst);
		assertEquals(32, frame.getWidth());
		assertEquals(24, frame.getHeight());
		// Half a turn puts the white half on the right.
		assertTrue(luma(frame, 4, 12) < 60 && luma(frame, 28, 12) > 190);
	}

	@Test
	public void binarizationMakesEachPixelOpaqueBlackOrWhite() {
		int[] pixels = { Color.rgb(40, 40, 40), Color.rgb(200, 210, 190), Color.rgb(90, 30, 60),
				Color.rgb(250, 250, 120), 0x00ffffff, Color.rgb(10, 20, 0) };
		// The buffer is taken as a 3x2 image and rewritten in place. Every output pixel is opaque,
		// so the transparent white at index 4 comes back as Color.WHITE with full alpha.
		imageLoad.nativeBinarization(pixels, 3, 2);
		assertArrayEquals(new int[] { Color.BLACK, Color.WHITE, Color.BLACK, Color.WHITE,
				Color.WHITE, Color.BLACK }, pixels);
	}
}
