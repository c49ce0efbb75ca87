/*
 * Shows a fullscreen About screen whose text joins fixed release lines with two version lines read
 * from the touch panel through JniI2c. onCreate binds the text view and then calls showAbout.
 * showAbout concatenates the results of bootloaderVersion and firmwareVersion. Each of those
 * returns one labelled, newline-terminated line, with "unknown" in place of the bytes when the
 * device is absent.
 */
package com.melsabex.tangoc;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

public class About extends Activity
{
    private TextView textView;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        //set full screen 
         getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
               WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        //set activity name
        this.setTitle("melsabex-About");
        //set layout file
        this.setContentView(R.layout.about);    
        //set MSG_ABOUT
        textView = (TextView) findViewById(R.id.MSG_ABOUT);
        
        // This must run after findViewById, because showAbout writes into textView.
        showAbout();
    }
    
    private void showAbout()
    {
        String strMsg = "System requirement: Android 2.1 or later\n"
        + bootloaderVersion()
        + firmwareVersion()
        + "Release Version: TangoC V1.4.7\n"
        + "Author: Alex Sample\n"
        + "E-mail: alex.sample@mail.example\n"
        + "Release time: February 24, 2012\n"
        + "Note: only support melsabex TP with melsabex driver\n"
        + "(c) Copyright melsabex microelectronics co., ltd";
        textView.setText(strMsg);        
    }

    
    private String bootloaderVersion()
    {
        String strVer = "Bootloader Version: ";
        
        // The do/while(false) block lets break jump straight to the single return, so the
        // absent-device case returns only the label plus "unknown".
        do
        {
            if ( !JniI2c.exist() )
            {//i2c not exist
                strVer += "unknown\n";
                break;
            }            
            
            // Interrupts are disabled and the panel is put in bootloader mode before the read.
            // Afterwards it is reset, given 100 ms, and only then are interrupts re-enabled, so
            // the panel is back in normal operation before the screen shows.
            JniI2c.ioctl(JniI2c.DISABLE_IRQ, 0);
            
            JniI2c.ioctl(JniI2c.BOOTLOADER_MODE, 0);
            
            //read 4 version bytes
            byte[] buf = new byte[4];
            JniI2c.read(buf, 4);
            
            JniI2c.ioctl(JniI2c.RESET_TP, 0);
            
            try 
            {
                Thread.sleep(100);
            } 
            catch (InterruptedException e) 
            {            }
            
            JniI2c.ioctl(JniI2c.ENABLE_IRQ, 0);
            
            for(int i=0; i<4; i++)
            {
                // Masking turns the signed byte into 0..255, so byte -1 prints as "ff" rather than
                // "-1". Digits are not zero-padded, so 0x05 prints as "5".
                int value = 0x0ff & buf[i];
                strVer += Integer.toString(value, 16) + " ";
            }
            strVer += "\n";            
        }
        while(false);
        return strVer;
    }
    
    
    private String firmwareVersion()
    {
        String strVer = "Firmware Version: ";       
                
        do 
        {
            if( !JniI2c.exist() )
            {//i2c not exist
                strVer += "unknown\n"; 
                break;
            }           
            
            JniI2c.ioctl(JniI2c.DEFAULT, 0);
            
            
            // The single byte value 62 is wrapped in a String because JniI2c.write takes a String.
            // The panel gets 100 ms before its two reply bytes are read.
            byte[] addr = new byte[1];
            addr[0] = 62;
            String strAdd=new String(addr);
            
            JniI2c.write(strAdd);
            try 
            {
                Thread.sleep(100); 
            }
            catch (InterruptedException e) {            }
            
            byte[] buf = new byte[2];
            JniI2c.read(buf, 2);
            
            for(int i=0; i<2; i++)
            {
                int value = 0x0ff & buf[i];
                strVer += Integer.toString(value, 16) + " ";
            }
            strVer += "\n";
        }while(false);
        
        return strVer;
    }
    
}
