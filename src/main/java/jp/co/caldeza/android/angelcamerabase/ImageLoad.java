/*
 * Wraps a native library for camera image processing: Java code converts between Android Bitmaps
 * or raw frame bytes and plain int or byte arrays, hands them to native methods, and rebuilds
 * Bitmaps from the arrays those methods fill. getBihakuBitmap and saveBihaku both first make sure
 * a data directory on external storage exists and copy three cascade XML assets into it, because
 * the native face detection takes those files by path. The only instance state is the Context,
 * used to reach the assets.
 */
package jp.co.caldeza.android.angelcamerabase;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageLoad {
	Context mContext;
	static {
		// Runs once when the class is initialized; every native method below is bound from this
		// library, and if it can't be loaded an UnsatisfiedLinkError stops the class from being
		// used.
		System.loadLibrary("native_sample");
	}
	
    public ImageLoad(Context context){
            mContext = context;
    }

	public boolean getBitmap(byte[] bytes, byte[] bytesHigh, byte[] bytesLow, int width,
			int height, int format, String dst_path, int[] new_width, int[] new_height, boolean rot_flg) {
		int new_wh[] = new int[2];
		int rot_flg_i = rot_flg ? 1 : 0;

		// The native code gets bare arrays, so each length is passed alongside; it writes the
		// result width and height into new_wh[0] and new_wh[1], handed back in new_width[0] and
		// new_height[0].
		FindFeatures(width, height, bytes, bytesHigh, bytesLow, format, bytes.length, bytesHigh.length, bytesLow.length, new_wh, dst_path, rot_flg_i);
		new_width[0] = new_wh[0];
		new_height[0] = new_wh[1];
		// The result is always true; nothing from the native call is checked.
		return true;
	}
	public native void FindFeatures(int width, int height, byte yuv_normal[], byte yuv_high[], byte yuv_low[],
			int format, int normal_size, int high_size, int low_size, int new_wh[], String dst_path, int rot_flg);
	public native void nativeBinarization(int pixels[], int width, int height);

	public native void Calibration(int Mw, int Mh, int sum[], int add_img[], int dst[], int mode);
	public Bitmap getCalibrationBitmap(Bitmap src_bitmap1, Bitmap src_bitmap2, int mode) {
		// Both sizes come from the second bitmap, so the first must be at least as large or
		// getPixels throws; a 640×480 second bitmap gives three arrays of 307200 pixels.
		int w = src_bitmap2.getWidth();
		int h = src_bitmap2.getHeight();
		int mpixels[]  = new int[w * h];
		int pixels1[]  = new int[w * h];
		int pixels2[]  = new int[w * h];
		src_bitmap1.getPixels(pixels1, 0, w, 0, 0, w, h);
		src_bitmap2.getPixels(pixels2, 0, w, 0, 0, w, h);
		Calibration(w, h, pixels1, pixels2, mpixels, mode);
        // ARGB_8888 stores one int per pixel, matching the packed colors that Calibration wrote
        // into mpixels.
        Bitmap dst_bitmap1 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        dst_bitmap1.setPixels(mpixels, 0, w, 0, 0, w, h);
        return (dst_bitmap1);
	}
	public native void FaceDetection(int Mw, int Mh, int buf[], int dst[], int blur_buf[],
			String dxml1, String dxml2, String dxml3);
	public native void FaceDetection2(String file, String dxml1, String dxml2, String dxml3);

    /**
     * Copies an asset to dst_path once; later calls see the file and leave it as it is, even if
     * the asset has changed.
     */
    private void writeSdcardFromAssets(String fname, String dst_path) {
    	File outfile = new File(dst_path);

    	if (outfile.exists()) {
    		//既に存在している
			Log.v("HOGE", "writeSdcardFromAssets dst_path exists:" + dst_path);
    	} else {
            AssetManager assetManager = mContext.getResources().getAssets();

            // Both streams are closed on every path, and a partial copy is removed, so the next
            // call copies the asset again.
            try (InputStream input = assetManager.open(fname);
                    FileOutputStream output = new FileOutputStream(outfile)) {
                final int BUFFSIZE = 4096;
                byte[] buf = new byte[BUFFSIZE];
                int sz = 0;
                // read returns -1 at end of stream, which ends the loop; each chunk is at most
                // 4096 bytes.
                while((sz = input.read(buf, 0, BUFFSIZE)) > 0){
                        output.write(buf, 0, sz);
                }
            }catch(IOException e){
                    Log.v("hoge", e.getMessage());
                    outfile.delete();
            }
    	}
    }
    
    public Bitmap[] getBihakuBitmap(Bitmap src_bitmap) {
    	String dxml1_f = "haarcascade_frontalface_alt.xml";
    	String dxml2_f = "haarcascade_eye.xml";
    	String dxml3_f = "haarcascade_mcs_mouth.xml";
    	
    	String str = Environment.getExternalStorageDirectory().getPath();
	    String xmlDirectory = str + "/angelcamera/data";
		File xd = new File(xmlDirectory);
		if (!xd.exists()) {
			Log.v("HOGE", "getBihakuBitmap xmlDirectory make:" + xmlDirectory);
			xd.mkdirs();
		} else {
			Log.v("HOGE", "getBihakuBitmap xmlDirectory exists:" + xmlDirectory);
		}

    	String dxml1 = xmlDirectory + "/" + dxml1_f;
    	String dxml2 = xmlDirectory + "/" + dxml2_f;
    	String dxml3 = xmlDirectory +"/" + dxml3_f;

    	Log.v("HOGE", "dxml1:" + dxml1);

    	// The files must be on disk before FaceDetection runs, since it gets only their paths.
    	writeSdcardFromAssets(dxml1_f, dxml1);
    	writeSdcardFromAssets(dxml2_f, dxml2);
    	writeSdcardFromAssets(dxml3_f, dxml3);
    	
        // Element 0 receives dst_p and element 1 receives blur_p, both filled by FaceDetection at
        // the source's size.
        Bitmap[] result = new Bitmap[2];
        int w = src_bitmap.getWidth();
        int h = src_bitmap.getHeight();
        int result_p[] = new int[w * h];
        int dst_p[] = new int[w * h];
        int blur_p[] = new int[w * h];
        result[0] = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result[1] = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        src_bitmap.getPixels(result_p, 0, w, 0, 0, w, h);
        FaceDetection(w, h, result_p, dst_p, blur_p, dxml1, dxml2, dxml3);
        result[0].setPixels(dst_p, 0, w, 0, 0, w, h);
        result[1].setPixels(blur_p, 0, w, 0, 0, w, h);
        return (result);
 	}

    public native void Save(int format, byte[] buf, int Mw, int Mh, int rot, String file, int par1, int par2);
    
    /**
     * Same preparation as getBihakuBitmap, but no pixels cross into Java: the native side gets
     * only the file path and the three cascade paths.
     */
    public void saveBihaku(String file) {
    	String dxml1_f = "haarcascade_frontalface_alt.xml";
    	String dxml2_f = "haarcascade_eye.xml";
    	String dxml3_f = "haarcascade_mcs_mouth.xml";
    	
    	String str = Environment.getExternalStorageDirectory().getPath();
	    String xmlDirectory = str + "/angelcamera/data";
		File xd = new File(xmlDirectory);
		if (!xd.exists()) {
			Log.v("HOGE", "saveBihaku xmlDirectory make:" + xmlDirectory);
			xd.mkdirs();
		} else {
			Log.v("HOGE", "saveBihaku xmlDirectory exists:" + xmlDirectory);
		}

    	String dxml1 = xmlDirectory + "/" + dxml1_f;
    	String dxml2 = xmlDirectory + "/" + dxml2_f;
    	String dxml3 = xmlDirectory +"/" + dxml3_f;

    	Log.v("HOGE", "dxml1:" + dxml1);

    	writeSdcardFromAssets(dxml1_f, dxml1);
    	writeSdcardFromAssets(dxml2_f, dxml2);
    	writeSdcardFromAssets(dxml3_f, dxml3);

    	FaceDetection2(file, dxml1, dxml2, dxml3);
    }
}
