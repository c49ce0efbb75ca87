/*
 * Runs a timed calibration sequence. A worker thread ticks up to 50 times at 100 ms and posts one
 * message per tick to mHandler, which updates the text and progress bar on the main thread. Tick 1
 * starts the countdown text, tick 10 shows "1 s", and tick 20 announces the start. Tick 21 issues
 * the calibrate ioctl and writes a two-byte command. Tick 50 reports the result based on the
 * stored write count. The bar moves only during the last 30 ticks.
 */
package com.melsabex.tangoc;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

public class Calibrate extends Activity 
{
    private static final int CNTF = 256; //countdown first
    private static final int CNTS = 257; //countdown second
    private static final int NEXT = 258;
    private static final int DOSU = 259; //calibrate start
    private static final int CALI = 260; //calibrate
    private static final int STOP = 261;
    
    private static final int MAXP = 30; //max progress
    private static final int MAXX = 50;
    /**
     * REST is 20: the number of ticks before the bar starts to move.
     */
    private static final int REST = MAXX-MAXP;
    
    //controls
    private TextView txtMessage;
    private ProgressBar barProgress;
    private MyThread myThread  = new MyThread();
    private String strMessage = "";
    private int iProgress = 0;
    private boolean bSuccess = false;
    private boolean bStop = false;
    private int iRet = 0;
    class MyThread extends Thread
    {
        public void run()
        {
            for( int i=1; i<=MAXX; i++)
            {
                try 
                {                    
                    Message msg = new Message();
                    // If either flag is set, the loop jumps to MAXX, so this tick posts STOP with
                    // a full bar and the loop ends.
                    if( bStop || bSuccess )
                    {
                        i = MAXX;
                        iProgress = MAXP;
                    }
                    else if( i > REST)
                    {                        
                        // For example, i = 35 gives progress 15, and i = 50 gives 30, which equals
                        // MAXP.
                        iProgress = i-REST;
                    } 
                    
                    // Ticks 1, 10 and 20 are about one second apart, which matches the "2 s", "1
                    // s" and "0 s" texts.
                    if (i == REST) 
                    {
                        msg.what = DOSU;
                    }
                    else if (i == REST+1) 
                    {
                        msg.what = CALI;
                    }
                    else if ( i == MAXX) 
                    {
                        msg.what = STOP;
                    }
                    else if ( i == 1) 
                    {
                        msg.what = CNTF;
                    }
                    else if ( i == 10) 
                    {
                        msg.what = CNTS;
                    }
                    else
                    {
                        msg.what = NEXT;
                    }
                    
                    // The sleep comes before the send, so the first message arrives about 100 ms
                    // after start.
                    Thread.sleep(100);// sleep 100 ms
                    mHandler.sendMessage(msg);
                } 
                catch (Exception e) 
                {
                    new MessageBox(Calibrate.this, true, "Exception", e.getMessage());
                }
            }
        }
    }  
    
    
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg) 
        {          
            super.handleMessage(msg);
            switch(msg.what)
            {
                case CNTF:
                    Calibrate.this.startCountdown();
                    break;
                case CNTS:                    
                    txtMessage.setText(strMessage + "1 s");
                    break;
                case DOSU:
                    Calibrate.this.startCalibrate();
                    break;
                case CALI:
                   Calibrate.this.doCalibrate();
                    break;
                case STOP:
                    Calibrate.this.getCalibrate();
                    break;
                default:
                    break;
            }
            // Every message, including NEXT, pushes the current iProgress to the bar.
            barProgress.setProgress(iProgress);
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //set full screen 
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        //set activity name
        this.setTitle("melsabex-Calibrate");
        //set layout file
        this.setContentView(R.layout.calibrate);    
        
        txtMessage = (TextView) findViewById(R.id.CALI_MSG);
        barProgress = (ProgressBar) findViewById(R.id.CALI_PROGRESS);
        barProgress.setIndeterminate(false);
        barProgress.setMax(MAXP);
    }    

    @Override
    public void onStart()
    {
        super.onStart();
    
        // when open failed, tell the user
        if (!JniI2c.exist()) 
        {
            new MessageBox(this, true, "Warning", "Open device failed.");
        }
        else if( myThread.getState() == Thread.State.NEW )
        {// onStart runs again on each return, the timeline only once
            // A Thread can be started only once, so checking for NEW avoids
            // IllegalThreadStateException when the screen comes back.
            myThread.start();
        }
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }    
    
    private void startCountdown()
    {        
        txtMessage.setText(strMessage);
        barProgress.setProgress(iProgress);
        // strMessage is reset to the countdown prefix here. The "1 s" text and startCalibrate
        // build on this prefix.
        strMessage = "Please don't touch screen.\n" +
                "Countdown ";
        txtMessage.setText(strMessage + "2 s");
    }
    
    private void startCalibrate()
    {
        strMessage += "0 s\n" +
        "Calibrate start.";
        txtMessage.setText(strMessage);
    }
    
    private void doCalibrate() 
    {
        // The ioctl comes first, then the two bytes 0x3A and 0x03 are written as a String. The
        // write result is kept in iRet until tick 50.
        JniI2c.ioctl(JniI2c.CALIBRATE, 0);
        byte[] bb = new byte[2]; 
        bb[0] = 0x3A; bb[1] = 0x03;
        String strCli = new String(bb);
        iRet = JniI2c.write(strCli);
    }
    
    private void getCalibrate() 
    {
        if( iRet == 2 )
        {//both command bytes written
        	 strMessage += "\nCalibrate successfully.";
        }
        else
	        strMessage += "\nCalibrate failed." + Integer.toString(iRet);
        txtMessage.setText(strMessage);
    }
}
