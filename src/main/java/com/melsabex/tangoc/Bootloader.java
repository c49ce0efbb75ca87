/*
 * Streams a firmware file to the touch panel line by line through JniI2c, shows the progress, and
 * opens Calibrate when it succeeds. onStart counts the file's lines to size the progress bar,
 * opens a reader and starts MyThread once. The worker writes each line that begins with "$" to the
 * device and posts INIT, WAIT, NEXT, STOP or FAIL messages to mHandler, which updates the views on
 * the main thread. The worker and the handler share mIndex, mStrText and the flags. mTerminator
 * ends the worker loop. On STOP, the handler sends the jump command unless the file contained a
 * "$01" line, resets the panel through close, and starts Calibrate.
 */
package com.melsabex.tangoc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class Bootloader extends Activity
{
    /**
     * These are the message codes the worker posts to mHandler. WAIT has no branch in the handler,
     * so a WAIT message changes nothing on screen.
     */
    private static final int INIT = 0;    
    private static final int WAIT = 1;
    private static final int NEXT = 2;
    private static final int STOP = 3;
    private static final int FAIL = 4;
    
    private TextView mTextView;
    private ProgressBar mProgressBar;
    /**
     * A value of -1 means not started. The handler's INIT branch raises it to 0, which lets the
     * worker begin reading. After that it counts every line read, including lines that are not
     * written, and serves as both the progress value and the line number in the failure text.
     */
    private int mIndex = -1; //current index
    private String mFileName;
    private FileInputStream mFileInput;
    private BufferedReader mBufReader;
    private int mMaxLines;
    /**
     * On the worker this holds the line just read. failed() then appends error text to it, and the
     * FAIL branch of the handler appends again before showing it.
     */
    private String mStrText = "";
    /**
     * This is true only when the download stream was opened, so close() closes only a stream that
     * exists.
     */
    private boolean mOpen = false;
    /**
     * Set by the worker at end of file or on any failure, which makes run() leave its loop after
     * posting the current message.
     */
    private boolean mTerminator = false;
    /**
     * Stays true until a "$00" line is seen or the init command is sent. While it is true, the
     * first "$03" line is preceded by sendInitCmd.
     */
    private boolean mInit = true;
    /**
     * Cleared when the file contains a "$01" line, so STOP then skips sendJumpCmd.
     */
    private boolean mJump = true;
    /**
     * Guards the one-time interrupt disable and bootloader-mode switch, which happen just before
     * the first "$" line is written.
     */
    private boolean mFirst = true;
    
    
    private MyThread myThread = null;    
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            if (msg.what == INIT )
            {    
                // The worker sends INIT once more before it sees the first one taken, so a later
                // INIT keeps the lines already counted.
                mIndex = Math.max(mIndex, 0);
            }
            else
            if ( msg.what == STOP )
            {
                // This forces the bar to full even if the line count stopped short of it.
                mIndex = mMaxLines;
                mStrText = "Download successfully.";                    
                
                // The jump command has to be written before close() resets the panel and
                // re-enables interrupts.
                if( mJump )
                    sendJumpCmd();
                
                mTextView.setText(mStrText);
                mProgressBar.setProgress(mIndex);
                close();
                
                Intent intent = new Intent(Bootloader.this, Calibrate.class);
                startActivity(intent);
                // finish() drops this screen so Back does not return to the finished download.
                finish();
            }   
            else
            if( msg.what == FAIL )
            {                
                // mIndex is the number of lines read so far, so it is the 1-based number of the
                // failing line.
                mStrText = mStrText + "Download failed. line:" + Integer.toString(mIndex) + "\n";
                mTextView.setText(mStrText);                
                close();
            }
            else
            if( msg.what == NEXT )
            {
                mTextView.setText(mStrText);
                mProgressBar.setProgress(mIndex);
            }
        }
    };
    
    class MyThread extends Thread
    {
        /**
         * Reads the 4-byte reply only when the line just written (mStrText) contains "$02" or
         * "$03". Fewer than 4 bytes, or a nonzero third byte, calls failed(). For example, a reply
         * of 00 00 01 00 gives "Check Data Error: 0 0 1 0 ". It returns false only when msg has
         * ended up as FAIL.
         */
        boolean check(Message msg)
        {
            boolean bRet = true;

            if( mStrText.contains("$02") || mStrText.contains("$03") )
            {//check
                byte[] buf = new byte[4];
                int ret = JniI2c.read(buf, 4);
                if( ret != 4 )
                {//error
                    String strcheck = "Read Check Error.";
                    strcheck += Integer.toString(ret);
                    failed(msg, strcheck);
                }
                else if( (0x0ff & buf[2]) != 0 )
                {
                    String strcheck = "Check Data Error: ";
                    for(int i=0; i<4; i++)
                    {                        
                        int value = 0x0ff & buf[i];
                        strcheck = strcheck + Integer.toString(value, 16) + " ";
                    }                              
                    failed(msg, strcheck);
                }
            }
            if( msg.what == FAIL )
            {
                bRet = false;
            }
            return bRet;
        }
        /**
         * Records the error text, turns the pending message into FAIL and stops the loop. The
         * handler reports the failure once this message is posted at the end of the current pass.
         */
        void failed(Message msg, String str)
        {
            mStrText = mStrText + "\n" + str + "\n";
            msg.what = FAIL;
            mTerminator = true;
            try
            {
                Thread.sleep(100);
            } 
            catch (InterruptedException e) {}
        }
        /**
         * Each pass builds one message that starts as WAIT and is posted at the end of the pass,
         * unless the continue path skips it. While mIndex is still -1, an INIT message goes out
         * every 200 ms until the handler has run.
         */
        public void run()
        {           
            while( !mTerminator )
            {
                Message msg = new Message();
                msg.what = WAIT;
                try
                {                 
                    if( mIndex == -1 )
                    {
                        msg.what = INIT;
                        Thread.sleep(200);
                    }                                       
                    else
                    {
                        // This overwrites mStrText, so the handler's NEXT branch displays the line
                        // just read.
                        mStrText = mBufReader.readLine();
                        if( mStrText == null )
                        {
                            mTerminator = true;
                            msg.what = STOP; 
                            Thread.sleep(100);
                        }
                        else
                        {
                            mIndex++;
                            // A "!delay" line is never written; it only pauses the worker for 300
                            // ms and posts a WAIT message.
                            if(mStrText.contains("!delay"))
                            {                                
                                Thread.sleep(300);
                            }
                            else if( mStrText.startsWith("$") )
                            {
                                if( mFirst )
                                {//first open bootloader
                                    mFirst = false;
                                    JniI2c.ioctl(JniI2c.DISABLE_IRQ, 0);
                                    JniI2c.ioctl(JniI2c.BOOTLOADER_MODE, 0);
                                }
                                
                                if( mStrText.contains("$00") )
                                {
                                    mInit = false;
                                }
                                else if( mStrText.contains("$01") )
                                {
                                    mJump = false;
                                }
                                else if( mStrText.contains("$03") )
                                {                                    
                                    if( mInit )
                                    {//send init command
                                        mInit = false;
                                        int ret = sendInitCmd();                                    
                                        if( ret != 143 )
                                        {
                                            failed(msg, "Write Init Error.");
                                        }                                    
                                    }
                                }
                                
                                //skip the data line when the init command failed
                                if( msg.what != FAIL )
                                {
                                    int iret = JniI2c.write(mStrText);
                                                
                                    if ( iret != 143 )
                                    {
                                        failed(msg, "Write Data Error.");
                                    }
                                    else
                                    {//send success
                                        // Lines past the counted total stay WAIT, so the bar is
                                        // never pushed beyond its maximum.
                                        if( mIndex <= mMaxLines )
                                        {
                                            msg.what = NEXT;
                                        }                                                                                         
                                        Thread.sleep(100);
                                        // A "$02" or "$03" line is answered by the panel.
                                        check(msg);
                                    }
                                }
                            }
                            else
                            {//not a data line, nothing to report
                                // Skipping sendMessage means lines that are neither "$" data nor
                                // "!delay" post nothing, although mIndex still counted them.
                                continue;
                            }
                        }
                    }                    
                }
                catch (IOException e) 
                {                    
                    failed(msg, "IOException");
                }
                catch (InterruptedException e) 
                {                    
                    failed(msg, "InterruptedException");
                }                
                // FAIL and STOP messages go through here too, so the handler, not the worker,
                // closes the device and the file.
                mHandler.sendMessage(msg); 
            }
        }
    }
    
    
    
    @Override
    public void onCreate(Bundle icicle) 
    {
        super.onCreate(icicle);
        //set full screen 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        //set activity name
        setTitle("melsabex-Bootloader");
        //set layout file
        setContentView(R.layout.bootloader);                
                
        //set BOOTLOADER_MSG
        mTextView = (TextView) findViewById(R.id.BOOTLOADER_MSG);
        //set BOOTLOADER_PROGRESS
        mProgressBar = (ProgressBar) findViewById(R.id.BOOTLOADER_PROGRESS);
        
    }
    
    @Override
    public void onStart()
    {        
        super.onStart();
        //check i2c        
        if( !JniI2c.exist() )
        {// not exist
            // The download never starts in this case, and no thread is created.
            new MessageBox(this, true, "Warning", "Open device failed.");
        }
        else if( myThread == null )
        {// onStart runs again on each return; a running download goes on
            mFileName = getIntent().getStringExtra("fname");
            if( mFileName == null)
            {
                new MessageBox(this, true, "Warning", "Updated files can't for empty.");
            }
            else 
            {
                // The file is read once just to count its lines before the streaming reader is
                // opened. If counting fails, the exception text is already on screen.
                if( statFileRows() == true )
                {
                    mProgressBar.setMax(mMaxLines);                    
                    try
                    {
                        // mOpen is set before the stream is constructed, so the catch block can
                        // undo it when the file cannot be opened.
                        mOpen = true;
                        mFileInput =new FileInputStream(mFileName);
                        mBufReader = new BufferedReader(new InputStreamReader(mFileInput));
                    } catch (FileNotFoundException e)
                    {
                        mOpen = false;
                        mTextView.setText("Open file failed.");
                    }
                    if( mOpen )
                    {
                        myThread = new MyThread();
                        myThread.start();
                    }
                }
            }
        }
    }

    /**
     * Counts lines by reading the whole file through its own reader. For a file of three lines
     * ending in a newline, mMaxLines becomes 3. It returns false after showing the exception
     * message if the file cannot be opened or read.
     */
    protected boolean statFileRows()
    {
        boolean bRet = false;
        mMaxLines = 0;
        try
        {  
            FileInputStream file =new FileInputStream(mFileName);
            BufferedReader buf = new BufferedReader(new InputStreamReader(file));
            
            while( buf.readLine() != null )
            {
                mMaxLines++;
            }  
            
            file.close();
            bRet = true;
        }
        catch (IOException e) 
        {
            mTextView.setText(e.getMessage());
        }    
        return bRet;
    }

    /**
     * Writes the fixed "$00" line, waits 100 ms and returns the write result, which the worker
     * compares with 143.
     */
    private int sendInitCmd()
    {
        mInit = false;
        String strInit = "$0000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";
        int iret = JniI2c.write(strInit);
        try 
        {                                     
            Thread.sleep(100);                               
        } 
        catch (InterruptedException e) {}
        
        return iret;
    }
    
    /**
     * Writes the fixed "$01" line and waits 100 ms. The handler ignores the returned value.
     */
    private int sendJumpCmd()
    {
        String strJump = "$010000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000862B";
        int iret = JniI2c.write(strJump);
        try 
        {                                     
            Thread.sleep(100);                               
        } 
        catch (InterruptedException e) {}
        return iret;
    }
    /**
     * Runs on the main thread for both STOP and FAIL. It resets the panel, waits 100 ms and
     * re-enables interrupts, then closes the download stream if one was opened. I/O and interrupt
     * exceptions are swallowed.
     */
    private void close()
    {
        try 
        {
            if( JniI2c.exist() )
            {
                JniI2c.ioctl(JniI2c.RESET_TP, 0);
                Thread.sleep(100); 
                JniI2c.ioctl(JniI2c.ENABLE_IRQ, 0);
            }
            if( mOpen )
                mFileInput.close();
        } 
        catch (IOException e)  {} 
        catch (InterruptedException e)  {}
    }
}
