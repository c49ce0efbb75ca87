/*
 * Reads a grid of 16-bit values from the touch panel and draws each cell as a colored circle on a
 * full-screen surface. When the surface is created, the grid size is read from the device, a frame
 * buffer of matching size is allocated, the device is switched to raster mode and a drawing thread
 * starts. That thread repeatedly reads one frame through readTango into mPoints and paints it with
 * drawRaster. surfaceDestroyed raises mStop to end the loop and sends DEBUG_EXIT.
 */
package com.melsabex.tangoc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;

public class Raster extends Activity {
	
	/**
	 * Flip selector, set to the "which" extra plus one. A value of 1 keeps both axes, 2 reverses
	 * the rows, 3 reverses the columns, and any other value reverses both. With no extra it is 1.
	 */
	private int 		mWhich 		= 0;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//remove title bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mWhich = getIntent().getIntExtra("which", 0) + 1;
		setTitle("melsabex-Raster");
		setContentView(new RasterView(this));
	}
	
	public class RasterView extends SurfaceView implements SurfaceHolder.Callback {
		
		private SurfaceHolder		holder 		= null;
		private Paint				paintRaster	= null;
		private volatile boolean	mStop		= false;
		private MyThread	 		mThread		= null;
		
		private byte[]				mArray		= null;
		private ArrayList<ArrayList<Integer>> mPoints = null;
		private int					mXN			= 0;
		private int					mYN			= 0;
		private int 				mWidth;
		private int 				mHeight;
		private int					mLength		= 0;
		private float				mRadius;
		
		public RasterView(Context context) {
			super(context);
			holder  = getHolder();
			holder.addCallback(this);

			paintRaster = new Paint();
			paintRaster.setColor(Color.GREEN);
			paintRaster.setAntiAlias(true);
		}
		
		class MyThread extends Thread {

			@Override
			public void run() {
				// Runs until surfaceDestroyed sets the volatile mStop. An exception in one pass is
				// swallowed, and the next pass reads again.
				while (!mStop) {
					try {
						if (readTango()) {
							Canvas canvas = holder.lockCanvas();
							canvas.drawColor(Color.GRAY);
							drawRaster(canvas);
							holder.unlockCanvasAndPost(canvas);
						}
					} catch (Exception e) {
					}
				}
			}
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		public void surfaceCreated(SurfaceHolder holder) {
			mWidth	= this.getWidth();
			mHeight = this.getHeight();
			if (JniI2c.exist()) {
				JniI2c.ioctl(JniI2c.GET_XYN, 0);
				byte[] buf = new byte[2];
				// read the scan line counts, retrying a few times
				for (int i = 0; i < 3; i++) {
					JniI2c.read(buf, 2);
					mXN = buf[0] & 0xFF;
					mYN = buf[1] & 0xFF;
					// Counts are masked to unsigned first, so raw bytes above 127 read as counts
					// over 48 and are rejected along with zeros.
					if (mXN != 0 && mYN != 0 & mXN <= 48 && mYN <= 48)
						break;
				}
				if (mXN != 0 && mYN != 0 & mXN <= 48 && mYN <= 48) {
					mPoints		= new ArrayList<ArrayList<Integer>>(mYN);
					// Two bytes per cell, so a 16 by 12 grid needs 384 bytes.
					mLength		= mXN * mYN * 2;
					mArray		= new byte[mLength];
					JniI2c.ioctl(JniI2c.RASTER_MODE, 0);
					// a Thread starts only once, so each new surface gets a new one
					mStop		= false;
					mThread		= new MyThread();
					mThread.start();
				}
				else {
					new MessageBox(Raster.this, true, "Warning", "Read scan lines error.");
				}
			}
			else {			
				new MessageBox(Raster.this, true, "Warning", "Open device fail.");
			}
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			mStop = true;
			if (JniI2c.exist())
				JniI2c.ioctl(JniI2c.DEBUG_EXIT, 0);
		}
		
		/**
		 * Right-aligns a number in five characters: 42 becomes three spaces followed by "42", and
		 * longer numbers come back unpadded.
		 */
		protected String format(int nv) {
			String str = "";
			String tmp = Integer.toString(nv);
			for (int i = 0; i < 5 - tmp.length(); i++)
				str += " ";
			str += tmp;
			return str;
		}
		
		protected boolean readTango() {
			
			int i, j;
			mPoints.clear();
			JniI2c.read(mArray, mLength);
			for (j = 0; j < mYN; j++) {
				ArrayList<Integer> array = new ArrayList<Integer>();
				// Cell (i, j) starts at byte 2 * (mXN * j + i), in row-major order; with mXN 16, i
				// 3 and j 1 that is offset 38. Columns are appended in order when mWhich is 1 or
				// 2, and otherwise prepended, which reverses them.
				for (i = 0; i < mXN; i++)
					if (mWhich == 1 || mWhich == 2)
						array.add(AlgLib.byteToShort(mArray, mXN * j * 2 + 2 * i));
					else 
						array.add(0, AlgLib.byteToShort(mArray, mXN * j * 2 + 2 * i));
				// Rows likewise keep their order when mWhich is 1 or 3 and are reversed otherwise.
				if (mWhich == 1 || mWhich == 3)
					mPoints.add(array);
				else
					mPoints.add(0, array);
			}
			
			return true;
		}
		
		protected int getColor(int v) {
			
			float r = 0.0F, g = 0.0F, b = 0.0F;
			// Also sets mRadius, which drawRaster reads right after this call, so the two calls
			// must stay paired. Values from -10 to 10 give black with radius 0. For v = 20 the
			// loop runs i from 10 to 19: radius 0.8, red 0.06 * 145 = 8.7 and green 1.45, giving
			// argb(255, 8, 1, 0).
			mRadius	= 0;
			if (v > 10) {
				for (int i = 10; i < v; i++) {
					mRadius += 0.08;
					r += i * 0.06 ;
					g += i * 0.01;
				}
			}
			if (v < -10) {
				for (int i = 10; i < -v; i++) {
					mRadius += 0.005;
					b += i * 0.02;
					g += i * 0.005;
				}
			}
			if (r > 0xFF) r = 0xFF;
			if (g > 0xFF) g = 0xFF;
			if (b > 0xFF) b = 0xFF;

			return Color.argb(0xFF, (int)r, (int)g, (int)b);
		}
		
		protected void drawXYN(Canvas canvas) {

			String strx = "XN=" + Integer.toString(mXN);
			String stry = "YN=" + Integer.toString(mYN);
			canvas.drawText(strx, 24, 12, paintRaster);
			canvas.drawText(stry, 64, 12, paintRaster);
		}
		
		protected void drawRaster(Canvas canvas) {
			
			int					x, y;
			int					color;
			ArrayList<Integer> 	array;
			float				wx;
			float				wy;
			
			// Keeps a 2-pixel margin on each side. Width 484 with mXN 16 gives 480 / 15 = 32, so
			// column 15 lands at x = 482.
			wx = (mWidth - 4) / (float)(mXN - 1);
			wy = (mHeight - 4) / (float)(mYN - 1);
			for (y = 0; y < mYN; y++) {
				array 	= mPoints.get(y);
				for (x = 0; x < mXN; x++) {
					color	= getColor(array.get(x));
					paintRaster.setColor(color);
					canvas.drawCircle(wx * x + 2, wy * y + 2, mRadius, paintRaster);
				}
			}
		}		
	}	
}
