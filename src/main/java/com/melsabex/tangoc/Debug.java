package com.melsabex.tangoc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.util.ArrayList;

/**
 * enter to debug mode.
 */
public class Debug extends Activity {
	
    /**
     * Sent unchanged as the ioctl command in surfaceCreated, so it must be a JniI2c mode code such
     * as DEBUG_MODE or INTERNAL_MODE.
     */
    private int mMode = 0;
	/**
	 * One more than the dialog index, so 1 to 4: 1 keeps X and Y in read order, 2 reverses Y, 3
	 * reverses X, 4 reverses both.
	 */
	private int mWhich = 0;
    
	//on create
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                        		WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        
        //which set and swap xy.
        mWhich = getIntent().getIntExtra("which", 0) + 1;
        
        //base mode
        mMode = getIntent().getIntExtra("mode", 0);
        
        //set title
        setTitle(mMode == JniI2c.DEBUG_MODE ? "melsabex-Debug" : "melsabex-Intenal");
        
        //show my draw graphic
        setContentView(new DebugView(this));
    }
    
    //exit
    public void exit() {
    	Debug.this.finish();
	}
    
    /**
	 * Draw segments in X and Y direction.
	 */
	public class DebugView extends SurfaceView implements SurfaceHolder.Callback {
		
		//edges and text size
		private final int HEDGE = 16, VEDGE = 64;
		private final int XSIZE = 36;
		
		//to stop draw thread
		private volatile boolean mStop = false;
		
		//read and draw thread
		class MyThread extends Thread {
			
			//thread run
			@Override
			public void run() {
				// Any exception, such as from a read or lockCanvas, is swallowed and the loop
				// tries again; it ends only on mStop or a diagonal press.
				while (!mStop) {
					try {
						//read from tango
						if(readTango()) {
							//check if pressed diagonal
							if(pressedDiagonal()) {
								// surfaceDestroyed and exit already ran, so the canvas is not
								// locked again.
								break;
							}
							//lock canvas
							Canvas canvas = holder.lockCanvas();
					    	canvas.drawColor(Color.BLACK);
					    	
					    	//get shaft path
					    	pathShaftXY();
					    	canvas.drawPath(pathShaft, paintShaft);
					    	//get points path
					    	pathSegments();
					    	canvas.drawPath(pathDebug, paintDebug);
					    	//draw X Y N
					    	drawText(canvas);
					    	drawXYN(canvas);
					    	//unlocker canvas
					        holder.unlockCanvasAndPost(canvas);
					        //sleep 25 ms
					        Thread.sleep(25);
						}
					}
					catch(Exception e) {
					}
				}
			}
			
			//check if pressed diagonal position
			private boolean pressedDiagonal() {
				// Exits only when the first and last values of both lists all moved more than
				// DELTA since the last frame. Otherwise those four values become the next
				// reference. Needs both lists non-empty.
				boolean bRet = false;
				int xn = mXs.size();
				int yn = mYs.size();
				//new start point
				int startx = mXs.get(0);
				int starty = mYs.get(0);
				//new end point
				int endx = mXs.get(xn - 1);
				int endy = mYs.get(yn - 1);
				//easy judge to pressed diagonal position (thres:2 grid=20)
				if(Math.abs(startx - mStartX) > DELTA && Math.abs(starty-mStartY) > DELTA
						&& Math.abs(endx - mEndX) > DELTA && Math.abs(endy - mEndY) > DELTA) {
					//exit when pressed diagonal
					surfaceDestroyed(holder);
					Debug.this.exit();
					bRet = true;
				}
				else {
					//update diagonal point
					mStartX = startx; 
					mStartY = starty; 
					mEndX   = endx;
					mEndY   = endy;
				}
				return bRet;
			}
		};
		
		private SurfaceHolder holder = null;
		/**
		 * A Thread can be started only once, so each surfaceCreated starts a new one.
		 */
		private MyThread mThread = null;
		/**
		 * The largest read is mLength = (48 + 48 - 1) * 2 = 190 bytes, which fits in these 256.
		 */
		private byte[] mArray = new byte[256];
		
		private final ArrayList<Integer> mXs = new ArrayList<Integer>();
		private final ArrayList<Integer> mYs = new ArrayList<Integer>();
		private int mXN = 0, mYN = 0, mLength = 0;
		private int mWidth, mHeight;
		
		private Paint paintDebug = null;
		private Path  pathDebug = null;
		
		private Paint paintText = null;
		
		private final int DELTA = 20;		// about 2 points in X or Y
		private int mStartX, mStartY;		// first start point coordinate
		private int mEndX, mEndY;			// last end point coordinate
		private boolean mStart = true;		// set to true when first read, followed with false
		
		private Path  pathShaft;
		private Paint paintShaft;
	    
		/**
		 * Constructor
		 */
		public DebugView(Context context) {
			super(context);
			
			//create holder_debug
			holder = this.getHolder();
			holder.addCallback(this);
			
			//x y coordinate shaft
			pathShaft = new Path();
			paintShaft = new Paint();
			paintShaft.setColor(Color.GRAY);
			paintShaft.setTextSize(XSIZE);
			paintShaft.setStyle(Paint.Style.STROKE);	// non-filled
			paintShaft.setAntiAlias(true);
	        
			//green, paint segments
			pathDebug = new Path();	
			paintDebug = new Paint();
			paintDebug.setColor(Color.GREEN);
			paintDebug.setStyle(Paint.Style.STROKE);	// non-filled
			paintDebug.setAntiAlias(true);
			
			//paint text
			paintText = new Paint();
			paintText.setColor(Color.LTGRAY);
			paintText.setTextSize(15);
			paintText.setAntiAlias(true);
		}
	    
	    @Override
		public void surfaceCreated(SurfaceHolder holder) {
			//get width and height
			mWidth = this.getWidth(); mHeight = this.getHeight();

			//read xyn
			if(JniI2c.exist()) {
				//get xyn
				JniI2c.ioctl(JniI2c.GET_XYN, 0);
				//read xyn
				byte[] buf = new byte[2];
				// Up to three reads. A count of 0 or above 48 is retried and, if still out of
				// range, rejected, which keeps mLength within mArray.
				for(int i = 0; i < 3; i ++) {
					JniI2c.read(buf, 2);
					mXN = buf[0] & 0xff;
					mYN = buf[1] & 0xff;	
					//retry on invalid values
					if(mXN == 0 || mYN == 0 || mXN > 48 || mYN > 48) {
						continue;
					}
					else {
						break;
					}
				}
				//check again.
				if(mXN == 0 || mYN == 0 || mXN > 48 || mYN > 48) {
					// commit is true, so Ok finishes the activity; the thread was never started.
					new MessageBox(Debug.this, true, "Warning", "Read scan lines error.");
					return;
				}
				//max lengh
				mLength = (mXN + mYN - 1) << 1;
				
				//set mode: debug or internal
				JniI2c.ioctl(mMode, 0);
				
				//start a new thread
				mStop = false;
				mThread = new MyThread();
				mThread.start();
			}
			else {
				//warning: open device failed.
				new MessageBox(Debug.this, true, "Warning", "Open device failed.");
				return;
			}
		}
	
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			
		}
		
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			//stop thread
			mStop = true;
			//release resource
			if(JniI2c.exist()) {
				JniI2c.ioctl(JniI2c.DEBUG_EXIT,  0);
			}
		}
		
		/**
		 * Read from tango. Copy XY values with mWhich 
		 * @return true if succeed, else false instead.
		 */
		protected boolean readTango() {
			boolean bRet = false;
			// Values are two bytes each: X from value 0 to mXN-2, Y from mXN-1 to mXN+mYN-3. E.g.
			// mXN=20, mYN=12: mLength=62, X uses bytes 0-37, Y bytes 38-59, 60-61 unused. A short
			// read keeps the previous lists.
			int ret = JniI2c.read(mArray, mLength);
			if(ret == mLength) {
				mXs.clear(); mYs.clear();
				for(int i = 0; i < mXN - 1; i ++) {
					if(mWhich == 1 || mWhich == 2) {
						mXs.add(AlgLib.byteToShort(mArray, i << 1));
					}
					else {
						mXs.add(0, AlgLib.byteToShort(mArray, i << 1));
					}
					
				}
				for(int i = mXN-1; i < mXN + mYN - 2; i ++) {
					if(mWhich == 1 || mWhich == 3) {
						mYs.add(AlgLib.byteToShort(mArray, i << 1));
					}
					else {
						mYs.add(0, AlgLib.byteToShort(mArray, i << 1));
					}
				}
				
				// The first good read seeds the diagonal reference, so the first pressedDiagonal
				// call sees no movement.
				if(mStart) {
					int xn = mXs.size();
					int yn = mYs.size();
					
					mStartX = mXs.get(0); 	     mStartY = mYs.get(0); 
					mEndX 	= mXs.get(xn - 1);   mEndY 	 = mYs.get(yn - 1);
					mStart = false;
				}
				
				bRet = true;
			}
			return bRet;
		}
		
		private void pathShaftXY() {
			pathShaft.reset();	
			int xn = mXs.size();
			int yn = mYs.size();
			// Each value gets an equal slot across the width minus both edges; e.g. width 800 with
			// 19 + 11 values gives (800 - 32) / 30 = 25.6.
			float dis = (float)(mWidth - (HEDGE << 1)) / (xn + yn);
			
			//x y coordinate shaft
			pathShaft.moveTo(HEDGE, mHeight / 2);			// x 
			pathShaft.lineTo(mWidth - HEDGE, mHeight / 2);
			
			pathShaft.moveTo(HEDGE + xn * dis, VEDGE);		// y	
			pathShaft.lineTo(HEDGE + xn * dis, mHeight - VEDGE);
		}
		
		private void pathSegments() {
			pathDebug.reset();
			int xn = mXs.size(), i;
			int yn = mYs.size();
			float dis = (float)(mWidth - (HEDGE << 1)) / (xn + yn);
			float x, y;
			for(i = 0; i < xn; i ++) {
				x = HEDGE + i * dis;
				y = mXs.get(i);
				// Each value is plotted as an offset above the mid line; negative values fall
				// below it.
				pathDebug.moveTo(x,   mHeight / 2 - y);
				pathDebug.lineTo((x + dis),  mHeight / 2 - y);
			}
			for(i = 0; i < yn; i ++ ) {
				x = HEDGE + xn * dis + i * dis;
				y = mYs.get(i);
				pathDebug.moveTo(x,   mHeight / 2 - y);
				pathDebug.lineTo((x + dis),  mHeight / 2 - y);
			}
		}

		/*
		 * Convert interger to stabilized string.
		 */
		private String format(int num) {
			// Left-pads to five characters so columns line up; e.g. 42 gets three leading spaces.
			// Longer numbers are not cut.
			String str = "", tmp = Integer.toString(num);
			
			for(int i = 0; i < 5 - tmp.length(); i ++) {
				str += " ";
			}
			
			str += tmp;
			return str;
		}
	
    	private void drawText(Canvas canvas) {
    		int xn = mXs.size();
			int yn = mYs.size();
			//convert x,y to string
			String strx = "X: ";
			if(xn > 0) {
				for(int i = 0; i < xn; i ++) {
					strx += format(mXs.get(i));
				}
			}
			String stry = "Y: ";
			if(yn > 0) {
				for(int i = 0; i < yn; i ++) {
					stry += format(mYs.get(i));
				}
			}
			canvas.drawText(strx,  HEDGE, mHeight - 32, paintText);	
			canvas.drawText(stry,  HEDGE, mHeight - 12, paintText);	
    	}
    	
    	private void drawXYN(Canvas canvas) {
    		int xn = mXs.size();
			int yn = mYs.size();
			float dis = (float)(mWidth - (HEDGE << 1)) / (xn + yn);
			
    		String strx = "XN=" + Integer.toString(mXN);
			String stry = "YN=" + Integer.toString(mYN) ;
			canvas.drawText(strx, HEDGE, VEDGE + 18, paintShaft);	
			canvas.drawText(stry, HEDGE + 16 + xn * dis, VEDGE + 18, paintShaft);
    	}
	}
    
}
