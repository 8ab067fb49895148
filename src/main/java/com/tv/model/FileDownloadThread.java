/*
 * Copies a URL's content into a named file on its own thread and reports the outcome to a handler.
 * The message's what is the caller's success or failure code, and its data is this instance's
 * bundle. A static cancelled flag, shared by every instance, stops the copy loop and suppresses
 * all reporting. A download of 100 bytes or fewer counts as a failure.
 */
package com.tv.model;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloadThread extends Thread {

  Handler handler = null;
  Bundle data = new Bundle();
  String filename =null;
  String url = null;
  /**
   * A value of -1 for either code means that outcome sends no message at all.
   */
  int successWhat = -1;
  int failWhat = -1;
  /**
   * Because it is static, setting it cancels every running instance and also any instance started
   * later, until it is set back to false.
   */
  static boolean cancelled=false;
  
  public FileDownloadThread(String url,String filename,Handler handler,int successWhat,int failWhat) {
    this.handler=handler;
    this.filename=filename;
    this.url=url;
    this.successWhat = successWhat;
    this.failWhat = failWhat;
  }
  
  private void sendSuccess() {
    if(successWhat != -1 && handler != null) {
      Log.i("DownFileThread ANA", "ldh ldh SendMessageToHandle:" + successWhat);
      Message msg = new Message();
      msg.what = successWhat;
      msg.setData(data);
      handler.sendMessage(msg);
    }
  }
  
  private void sendFailure() {
    Log.i("DownFileThread ANA", "ldh ldh SendFailMessageToHandle");
    if(failWhat != -1 && handler != null) {
      Message msg = new Message();
      msg.what = failWhat;
      msg.setData(data);
      handler.sendMessage(msg);
    }
  }
  
  /**
   * Success needs the stream to end with more than 100 bytes copied. Any exception closes
   * whichever streams were opened and reports failure unless cancelled is set.
   */
  public void download(String url, String filename) {
    int downLoadFileSize = 0;
    InputStream is = null;
    FileOutputStream fos = null;
  try {
    URL nurl = new URL(url);
    URLConnection connection = nurl.openConnection();
    // Both the connect and read timeouts are 5 seconds, so a stalled connection or read ends in
    // the exception path and reports failure.
    connection.setConnectTimeout(5000);//设置超时时间
    connection.setReadTimeout(5000);//设置超时时间
    // Checked before and after opening the stream, so a cancel between these steps returns without
    // reading.
    if(cancelled) {
      return;
    }    
    is = connection.getInputStream();
    
    if(cancelled) {
        is.close();
        return;
      }    
    
    byte[] buffer = new byte[1024];
    fos = new FileOutputStream(filename);
    Log.i("DownFileThread ANA", "url =" + url  + " filename=" + filename);
    int ch = -1;
    // The flag is checked once per 1024-byte read, so cancellation takes effect only after the
    // read in progress returns.
    while (!cancelled) {
          ch = is.read(buffer);
          if(ch==-1)
            break;
          fos.write(buffer, 0, ch);
          downLoadFileSize +=ch;
    }
    
    is.close();
    // When cancelled, fos is left open here and is closed in the cancelled branch below.
    if(!cancelled)
      fos.close();
  } catch(Exception e) {
    if(is != null) {
      try {
        is.close();
      } catch (IOException e1) {
        e1.printStackTrace();
      }
    }
    if(fos != null) {
      try {
        fos.close();
      } catch (IOException e1) {
        e1.printStackTrace();
      }
    } 
    if (!cancelled) {
      sendFailure();
    }
    return;
  }
  
  if (cancelled) {
    if(is != null) {
       try {
           is.close();
       } catch (IOException e) {
         e.printStackTrace();
      }
    }
    if(fos!=null) {
       try {
         fos.close();
       } catch (IOException e) {
         e.printStackTrace();
       }
    }
  } else {
    Log.i("DownFileThread ANA", "ldh ldh downLoadFileSize = " + downLoadFileSize);
    // For example, a 57-byte reply reports failure, while a 101-byte file reports success.
    if(downLoadFileSize>100)
      sendSuccess();
    else
      sendFailure();
  }
    
  }

  @Override
  public void run() {
    download(url,filename);
  }
  
  
  

}
