/*
 * Draws finger tracks on a full-screen surface after switching the device to normal mode. Touch
 * moves append points to one list per pointer id. A background thread started in surfaceCreated
 * repeatedly draws only the new segments into an offscreen bitmap, adds a text line with each
 * track's latest position, and posts the bitmap. onTouchEvent and drawPoints are synchronized on
 * the view so they never touch the lists at the same time. surfaceDestroyed stops and joins the
 * thread before recycling the bitmap.
 */
package com.melsabex.tangoc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;

public class Normal extends Activity  {
	
	//onCreate event
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        //set title
        setTitle("melsabex-Normal");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        //no title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //set my draw
        setContentView(new MyDraw(this));
    }

    //onStart
    @Override
    protected void onStart() {
    	super.onStart();
    	//set to normal mode
    	if(JniI2c.exist()) {
			// onStart runs each time the activity becomes visible, so normal mode is set again
			// after returning from another screen. The call is skipped when exist() is false.
			JniI2c.ioctl(JniI2c.NORMAL_MODE, 0 );
		}
    }
    
	public class MyDraw extends SurfaceView 
								implements SurfaceHolder.Callback {

		/**
		 * Pointer ids index the per-track arrays, so ids of MAXT or more are not tracked.
		 */
		private final int MAXT = 5;						//max touch points
		/**
		 * These values are set in surfaceCreated and describe the top strip of the bitmap where
		 * the text is drawn.
		 */
		private int txtHeight, txtWidth, txtStartY;
		
		// store the touch points
		private ArrayList<ArrayList<Point>> mArrayPoints = new ArrayList<ArrayList<Point>>();
		
		private int mWidth, mHeight;	// width, height
		/**
		 * Each id gets its own color: id 0 is blue, and so on up to id 4, which is cyan.
		 */
		private Paint[] mPaints = new Paint[MAXT];
		private Paint mTextPaint = new Paint();
		
		private SurfaceHolder holder = null;
		private MyThread myThread = null;
		/**
		 * Holds how many points of each track are already drawn into the bitmap. drawPoints
		 * compares it with the list size so it adds only new segments.
		 */
		private int[] mSize = new int[MAXT];
		private volatile boolean mStop = false;
		private Bitmap srcBitmap = null;
		/**
		 * Set by touch down and by surfaceCreated. The next drawPoints then paints the bitmap
		 * black and saves the text strip.
		 */
		private boolean mClear = true;
		private boolean[] bStart = new boolean[MAXT];
		
		MyDraw(Context context) {
			super(context);
			//create holder
			holder = this.getHolder();
			holder.addCallback(this);
			
		    //create point lists
	        for(int i = 0; i < MAXT; i ++) {
	        	ArrayList<Point> alp = new ArrayList<Point>();
	        	mArrayPoints.add(alp);
	        	mSize[i] = 0;
	        	bStart[i] = false;
	        }
	        
	        int colors[] = {
	        		Color.BLUE,
	        		Color.RED,
	        		Color.GREEN,
	        		Color.YELLOW,
	        		Color.CYAN
	        };
	        
	        //set paint color
	        for(int i = 0; i < MAXT; i ++) {
	        	mPaints[i] = new Paint();
	        	mPaints[i].setColor(colors[i]);
	        	mPaints[i].setAntiAlias(true);
	        }
	        
	        mTextPaint.setColor(Color.LTGRAY);
	        // txtSize is a final field with a constant initializer, so it is a compile-time
	        // constant and already equals 15 here even though it is declared below.
	        mTextPaint.setTextSize(txtSize);
		}   
		
		private final int txtSize = 15;
		//surface created
		public void surfaceCreated(SurfaceHolder holder) {
            mWidth = this.getWidth(); mHeight = this.getHeight();
            srcBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            txtWidth = mWidth;
            // With top -16.0 and descent 4.1, the height is ceil(20.1) = 21 pixels.
            txtHeight = (int) Math.ceil(fm.descent - fm.top);
            txtPixels = new int[txtWidth * txtHeight];
            txtStartY = txtHeight - 2;
            
            //start a new thread on a freshly cleared bitmap
            mStop = false;
            // mClear is set before the thread starts, so the first frame begins on a black bitmap.
            mClear = true;
            myThread = new MyThread();
            myThread.start();
        }

        // surface changed
        public void surfaceChanged(SurfaceHolder holder, int format, int width, 
                int height) {
        }

        //surface destroyed
        public void surfaceDestroyed(SurfaceHolder holder) {
        	mStop = true;
        	//wait for the thread to leave the bitmap
        	try {
        		// The join waits until the loop has seen mStop, so the recycle below cannot happen
        		// while the thread is drawing into the bitmap.
        		myThread.join();
        	} catch (InterruptedException e) {
        	}
        	srcBitmap.recycle();
        }
        
        class MyThread extends Thread {
			@Override
			public void run() {
				// The loop runs without sleeping. If lockCanvas returns null while the surface is
				// unavailable, the exception is logged and the loop tries again.
				while (!mStop) {
					try {
				    	drawPoints();
				    	Canvas  canvas = holder.lockCanvas();
				    	canvas.drawBitmap(srcBitmap, 0, 0, null);
				        holder.unlockCanvasAndPost(canvas);
				    }
					catch(Exception e) {
						 Log.i("NORMAL", AlgLib.getMessage(e));
					}
				}
			}
        };
        
        private int txtStartX = 4;
        private int[] txtPixels = null;
        
        private void drawTextShaft(Canvas canvas) {
        	// Copies the saved black strip back over the top rows, which erases last frame's text
        	// before the new text is drawn.
        	srcBitmap.setPixels(txtPixels, 0, txtWidth, 0, 0, txtWidth, txtHeight);
        	
        	String str = "";
        	for(int id = 0; id < MAXT; id ++) {
				ArrayList<Point> alp = mArrayPoints.get(id);
				int N = alp.size();
				if(N >= 1) {
					int x = alp.get(N - 1).x, y = alp.get(N - 1).y;
					
					// Labels are one-based; for example, id 0 at (120,340) produces "X1: " and
					// "Y1: " followed by the formatted coordinates.
					String ids = Integer.toString(id + 1) + ": ";
					
					str += "X" + ids + AlgLib.format(x) + 
						   "Y" + ids + AlgLib.format(y);
				
				}
        	}
        	canvas.drawText(str,  txtStartX, txtStartY, mTextPaint);	
        }

        //draw touch tracks
        private synchronized void drawPoints() {
        	// The canvas draws onto the persistent bitmap, so strokes build up across frames.
        	Canvas c = new Canvas(srcBitmap);
        	if(mClear) {  		
        		c.drawColor(Color.BLACK);
        		mClear = false;
        		// Saves the strip right after clearing, so it holds only black pixels for
        		// drawTextShaft to restore.
        		srcBitmap.getPixels(txtPixels, 0, txtWidth, 0, 0, txtWidth, txtHeight);
        	}
        	
        	for(int id = 0; id < MAXT; id ++) {
				ArrayList<Point> alp = mArrayPoints.get(id);
				int size = alp.size();
				
				// A list shorter than the drawn count was cleared by a touch down, so drawing
				// restarts from its first point.
				if (mSize[id] > size) {
					mSize[id] = 0;
				}
				
				// A segment needs two points; a track with one point waits.
				if (size >= 2 && mSize[id] != size) {
					int j = 0, xs, ys;
					if (mSize[id] == 0) { 
						j = 0 ;
					} else { 
						// Drawing resumes at the last drawn point so the new line joins the old
						// one. For example, with mSize 4 and size 7, j starts at 3 and the
						// segments 3-4, 4-5 and 5-6 are drawn.
						j = mSize[id] - 1; 
					}
					
					xs = alp.get(j).x; ys = alp.get(j).y;
					j ++;
					for (; j  < alp.size(); j ++) {
						int xe = alp.get(j).x;
						int ye = alp.get(j).y;
						
						c.drawLine(xs, ys, xe, ye, mPaints[id]);
						// A dot marks each segment's start, so a track's newest point gets no dot
						// until a later segment begins there.
						c.drawCircle(xs, ys, 3, mPaints[id]);
						xs = xe; ys = ye;
					}
					
					mSize[id] = size;
				}
        	}
        	
        	drawTextShaft(c);
        }

		public synchronized boolean onTouchEvent(MotionEvent event) {
			// getAction returns the raw value, so secondary-pointer down and up events carry index
			// bits and end at return false. Only the first down and moves are handled.
			int action = event.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				for(int id = 0; id < MAXT; id ++) {
					mArrayPoints.get(id).clear();
				}
				mClear = true;
				return true;
			} 

			if (action == MotionEvent.ACTION_MOVE) {
				int historySize = event.getHistorySize();
				int pointerCount = event.getPointerCount();
				
				// History samples are added before the current positions, from oldest to newest,
				// so each track stays in time order.
				for (int h = 0; h < historySize; h++) {
					for (int p = 0; p < pointerCount; p++) {
						int id = event.getPointerId(p);
						// Ids of MAXT or more are skipped here and again below.
						if (id >= MAXT) continue;
						int x = (int) event.getHistoricalX(p, h);
						int y = (int) event.getHistoricalY(p, h);
						Point point = new Point(x, y);
						mArrayPoints.get(id).add(point);
					}
				}
				
				for (int i = 0; i < pointerCount; i++) {
					int id = event.getPointerId(i);
					if (id >= MAXT) continue;
					int x = (int) event.getX(i);
					int y = (int) event.getY(i);
					Point point = new Point(x, y);
					mArrayPoints.get(id).add(point);
				}
				return true;
			}
			return false;
		}
	}

}
