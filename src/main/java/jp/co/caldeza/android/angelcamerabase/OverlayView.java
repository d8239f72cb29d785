/*
 * Draws a camera overlay: an optional thirds grid, a level indicator driven by two rotation
 * values, a centred focus image, a green focus rectangle and cyan face rectangles. Setters store
 * state in fields, and onDraw repaints everything from those fields. Nothing is drawn until
 * setViewSize has given a nonzero size. The focus animation, the self-timer animation and the
 * focus-rectangle timeout run on background threads. These threads swap mFocusBitmap or clear
 * mFocusRect, then post invalidate through mHandler, which is bound to the looper of the thread
 * that constructed the view.
 */
package jp.co.caldeza.android.angelcamerabase;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;

import java.util.List;

//=============================================================================
/**
* カメラ上に表示するオーバーレイ描画処理
*/
//=============================================================================
public class OverlayView extends View {
	/**
	 * Mode values for setFocusImage and setFocus; setFocusImage treats any value other than
	 * FOCUS_IMAGE_CAMERA as video.
	 */
	static public int FOCUS_IMAGE_CAMERA = 1;
	static public int FOCUS_IMAGE_VIDEO  = 2;
	
	int mWidth = 0;
	int mHeight = 0;
	
	/**
	 * Angle in degrees that turns the level cross and sets the direction of its dot.
	 */
	int mYDegree;
	/**
	 * Scale for the level cross: line length is mXDegree * half the view height, and the dot
	 * offset reaches half the height when mXDegree is 90.
	 */
	int mXDegree;
	
	boolean mIsSelfTimer = false;
	
	boolean mIsGrid = false;
	boolean mIsHGrid = false;
	/**
	 * Last mode passed to setFocusImage; setFocus reads it to skip or end its animation.
	 */
	int mFocusMode = FOCUS_IMAGE_CAMERA;
	
	/**
	 * Field initializers run after super(context), so getResources() is usable here; focus04 is
	 * the resting camera image and rewind01..04 are the four animation frames.
	 */
	Bitmap mFocusBitmap01 = BitmapFactory.decodeResource(getResources(), R.drawable.focus04);
	Bitmap mFocusBitmap02 = BitmapFactory.decodeResource(getResources(), R.drawable.rewind01);
	Bitmap mFocusBitmap03 = BitmapFactory.decodeResource(getResources(), R.drawable.rewind02);
	Bitmap mFocusBitmap04 = BitmapFactory.decodeResource(getResources(), R.drawable.rewind03);
	Bitmap mFocusBitmap05 = BitmapFactory.decodeResource(getResources(), R.drawable.rewind04);
	
	Bitmap mSelfFocusBitmap01 = BitmapFactory.decodeResource(getResources(), R.drawable.focus_self01);
	Bitmap mSelfFocusBitmap02 = BitmapFactory.decodeResource(getResources(), R.drawable.focus_self02);
	Bitmap mSelfFocusBitmap03 = BitmapFactory.decodeResource(getResources(), R.drawable.focus_self03);
	Bitmap mSelfFocusBitmap04 = BitmapFactory.decodeResource(getResources(), R.drawable.focus_self04);
	
	Bitmap mFocusBitmapVideo = BitmapFactory.decodeResource(getResources(), R.drawable.focus_video);
	/**
	 * The image drawn centred by onDraw; background threads replace it during animations.
	 */
	Bitmap mFocusBitmap = mFocusBitmap01;
	Rect mFocusRect;
	/**
	 * Face rectangles in a -1000..1000 space on both axes, which onDraw maps onto the view.
	 */
	List<Rect> mFaceRects;
	
	Handler mHandler = new Handler();
	int mBaseColor;
	Matrix matrix = new Matrix();
	
	//-------------------------------------------------------------------------
	/**
	* コンストラクタ処理
	*/
	//-------------------------------------------------------------------------
	public OverlayView(Context context) {
		super(context);
		
		// Default base colour is pink at alpha 128, used for the level cross and dot.
		mBaseColor = Color.argb(128, 255, 0, 127);
	}
	
	//-------------------------------------------------------------------------
	/**
	* 顔枠描画処理
	*/
	//-------------------------------------------------------------------------
	public void setFaceAreas(List<Rect> faces) {
		mFaceRects = faces;
		invalidate();
	}
	
	//-------------------------------------------------------------------------
	/**
	* フォーカス枠描画処理
	*/
	//-------------------------------------------------------------------------
	public void setFocusArea(Rect rect) {
		mFocusRect = rect;
		
		// Each call starts its own 3000 ms timer, which clears the rect only if it is still the
		// one that call set.
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(3000);
				} catch (Exception ex) {
					//ignore
				}
				// Compared by identity, so a newer rect set in the meantime is left in place.
				if (mFocusRect == rect) {
					mFocusRect = null;
				}
				// The redraw is posted even when nothing was cleared, because invalidate belongs
				// on the view's thread, not this one.
				mHandler.post(new Runnable() {
					public void run() {
						invalidate();
					}
				});
			}
		}).start();
		
		// Shows the new rectangle at once, without waiting for the timer.
		invalidate();
	}
	
	//-------------------------------------------------------------------------
	/**
	* フォーカスイメージ描画処理
	*/
	//-------------------------------------------------------------------------
	public void setFocusImage(int mode) {
		// Camera mode shows focus04; every other mode shows the video image.
		if (mode == FOCUS_IMAGE_CAMERA) {
			mFocusBitmap = mFocusBitmap01;
		} else {
			mFocusBitmap = mFocusBitmapVideo;
		}
		mFocusMode = mode;
		invalidate();
	}
	
	//-------------------------------------------------------------------------
	/**
	* サイズ設定処理
	*/
	//-------------------------------------------------------------------------
	public void setViewSize(int width, int height) {
		mWidth = width;
		mHeight = height;
		
		// Writes into the existing layout params, so the view must already have them, as it does
		// once added to a parent.
		this.getLayoutParams().width = mWidth;
		this.getLayoutParams().height = mHeight;
		
		this.requestLayout();
	}
	
	//-------------------------------------------------------------------------
	/**
	* 描画処理
	*/
	//-------------------------------------------------------------------------
	protected void onDraw(Canvas canvas) {
		// A zero size means setViewSize has not been called yet, so the whole overlay is skipped.
		if (mWidth == 0 || mHeight == 0) {
			return;
		}
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.GRAY);
		
		// Centre and thirds; e.g. 900x600 gives centre (450,300) and thirds of 300 wide and 200
		// high.
		float px = mWidth / 2.0f;
		float py = mHeight / 2.0f;
		float pw = mWidth / 3.0f;
		float ph = mHeight / 3.0f;
		
		// Lines at one third, two thirds and the full width and height; the last pair lies on the
		// right and bottom edges.
		if (mIsGrid) {
			canvas.drawLine(0, ph, mWidth, ph, paint);
			canvas.drawLine(0, ph * 2, mWidth, ph * 2, paint);
			canvas.drawLine(0, ph * 3, mWidth, ph * 3, paint);
			canvas.drawLine(pw, 0, pw, mHeight, paint);
			canvas.drawLine(pw * 2, 0, pw * 2, mHeight, paint);
			canvas.drawLine(pw * 3, 0, pw * 3, mHeight, paint);
		}
		
		paint.setColor(mBaseColor);
		paint.setStrokeWidth(2);
		
		if (mIsHGrid) {
			// Four lines from the centre form a cross turned by mYDegree. Direction is (-cos,
			// +sin) because screen y grows downward. E.g. mYDegree 0, mXDegree 1 and py 300 give
			// 300 px arms down and up here, and left and right below.
			canvas.drawLine(px, py, px + (float)-Math.cos(Math.toRadians(mYDegree + 90)) * mXDegree * py, py + (float)Math.sin(Math.toRadians(mYDegree + 90)) * mXDegree * py, paint);
			canvas.drawLine(px, py, px + (float)Math.cos(Math.toRadians(mYDegree + 90)) * mXDegree * py, py + (float)-Math.sin(Math.toRadians(mYDegree + 90)) * mXDegree * py, paint);
			
			canvas.drawLine(px, py, px + (float)-Math.cos(Math.toRadians(mYDegree)) * mXDegree * py, py + (float)Math.sin(Math.toRadians(mYDegree)) * mXDegree * py, paint);
			canvas.drawLine(px, py, px + (float)Math.cos(Math.toRadians(mYDegree)) * mXDegree * py, py + (float)-Math.sin(Math.toRadians(mYDegree)) * mXDegree * py, paint);
			
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.argb(128, 255, 255, 255));
			// fs scales the dot so that mXDegree 90 moves it by py. E.g. py 300 gives fs of about
			// 3.33, so mXDegree 45 moves the dot 150 px along the same direction as the next
			// line's arm.
			float fs = py / 90;
			canvas.drawCircle(px + (float)-Math.cos(Math.toRadians(mYDegree)) * mXDegree * fs, py + (float)Math.sin(Math.toRadians(mYDegree)) * mXDegree * fs, 17, paint);
			
			// The filled dot of radius 8 is drawn after the white ring of radius 17, so it sits on
			// top of the ring.
			paint.setStyle(Paint.Style.FILL);
				paint.setColor(mBaseColor);
			canvas.drawCircle(px + (float)-Math.cos(Math.toRadians(mYDegree)) * mXDegree * fs, py + (float)Math.sin(Math.toRadians(mYDegree)) * mXDegree * fs, 8, paint);
		}
		
		// px and py are reused as half the bitmap size, which centres the image on the view.
		px = mFocusBitmap.getWidth() / 2.0f;
		py = mFocusBitmap.getHeight() / 2.0f;
		paint.setColor(Color.WHITE);
		canvas.drawBitmap(mFocusBitmap, mWidth / 2.0f - px, mHeight / 2.0f - py, paint);
		
		// The focus rectangle is in view pixels and is drawn without mapping.
		if (mFocusRect != null) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.GREEN);
			paint.setStrokeWidth(4);
			canvas.drawRect(mFocusRect, paint);
		}
		
		if (mFaceRects != null) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.CYAN);
			paint.setStrokeWidth(4);
			
			for (int i = 0; i < mFaceRects.size(); i++) {
				Rect rect = mFaceRects.get(i);
				Matrix matrix = new Matrix();
				// Scale by size/2000, then shift by half the size: (-1000,-1000) maps to (0,0) and
				// (1000,1000) to (width,height). The 4 px stroke is scaled along with the
				// rectangle.
				float w = (float)getWidth() / 2000;
				float h = (float)getHeight() / 2000;
				matrix.postScale(w, h);
				matrix.postTranslate((float)getWidth() / 2, (float)getHeight() / 2);
				// Save and restore per rectangle, so the mapping does not build up across faces or
				// affect later drawing.
				int save = canvas.save(); 
				canvas.concat(matrix); 
				canvas.drawRect(rect, paint);
				canvas.restoreToCount(save);
			}
		}
	}
	
	//-------------------------------------------------------------------------
	/**
	* 回転角セット処理
	*/
	//-------------------------------------------------------------------------
	public void setRotationData(int x, int y, int z) {
		// z is not used.
		mYDegree = y;
		// x scales the level cross and y turns it.
		mXDegree = x;
		invalidate();
	}
	
	//-------------------------------------------------------------------------
	/**
	* グリッド描画フラグセット処理
	*/
	//-------------------------------------------------------------------------
	public void setGrid(boolean flag) {
		// No invalidate here, so the change shows at the next redraw.
		mIsGrid = flag;
	}
	
	//-------------------------------------------------------------------------
	/**
	* 水平線描画フラグセット処理
	*/
	//-------------------------------------------------------------------------
	public void setHGrid(boolean flag) {
		mIsHGrid = flag;
	}
	
	//-------------------------------------------------------------------------
	/**
	* 基準色セット処理
	*/
	//-------------------------------------------------------------------------
	public void setBaseColor(int color) {
		mBaseColor = color;
	}
	
	//-------------------------------------------------------------------------
	/**
	* フォーカスアニメーション処理
	*/
	//-------------------------------------------------------------------------
	public void setFocus() {
		// Steps through four images 200 ms apart, then returns to the image of the current mode,
		// about 800 ms in all. The video-mode check is made only once, at the start.
		new Thread(new Runnable() {
			public void run() {
				// Video mode gets no animation; the video image stays.
				if (mFocusMode == FOCUS_IMAGE_VIDEO) {
					return;
				}
				try {
					// Each frame is set from this thread, and its redraw is posted to the view's
					// thread.
					mFocusBitmap = mFocusBitmap02;
					mHandler.post(new Runnable() {
						public void run() {
							invalidate();
						}
					});
					
					Thread.sleep(200);
					mFocusBitmap = mFocusBitmap03;
					mHandler.post(new Runnable() {
						public void run() {
							invalidate();
						}
					});

					Thread.sleep(200);
					mFocusBitmap = mFocusBitmap04;
					mHandler.post(new Runnable() {
						public void run() {
							invalidate();
						}
					});

					Thread.sleep(200);
					mFocusBitmap = mFocusBitmap05;
					mHandler.post(new Runnable() {
						public void run() {
							invalidate();
						}
					});

					Thread.sleep(200);
					mFocusBitmap = (mFocusMode == FOCUS_IMAGE_CAMERA) ? mFocusBitmap01 : mFocusBitmapVideo;
					mHandler.post(new Runnable() {
						public void run() {
							invalidate();
						}
					});
				} catch (Exception ex) {
					//ignore
				}
			}
		}).start();
	}
	
	//-------------------------------------------------------------------------
	/**
	* セルフタイマー処理
	*/
	//-------------------------------------------------------------------------
	public void deleteSelfTimer() {
		mIsSelfTimer = false;
	}
	
	//-------------------------------------------------------------------------
	/**
	* セルフタイマー処理
	*/
	//-------------------------------------------------------------------------
	public void setSelfTimer() {
		mIsSelfTimer = true;
		new Thread(new Runnable() {
			public void run() {
				try {
					int cnt = 0;
					// Cycles frames every 100 ms until deleteSelfTimer clears the flag. The loop
					// then ends after its current sleep and leaves the last self-timer frame in
					// place; setFocusImage puts the normal image back.
					while(mIsSelfTimer) {
						if (cnt == 0) {
							mFocusBitmap = mSelfFocusBitmap01;
						} else if (cnt == 1) {
							mFocusBitmap = mSelfFocusBitmap02;
						} else if (cnt == 2) {
							mFocusBitmap = mSelfFocusBitmap03;
						} else if (cnt == 3) {
							mFocusBitmap = mSelfFocusBitmap04;
						}
						mHandler.post(new Runnable() {
							public void run() {
								invalidate();
							}
						});
						Thread.sleep(100);
						// cnt runs 0,1,2,3,0, so one full cycle takes 400 ms.
						if (cnt >= 3) {
							cnt = 0;
						} else {
							cnt++;
						}
					}
				} catch (Exception ex) {
					//ignore
				}
			}
		}).start();
	}
}
