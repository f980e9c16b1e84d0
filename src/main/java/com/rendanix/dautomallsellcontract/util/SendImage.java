/*
 * Shrinks a JPEG on local storage and sends it by FTP into a per-product folder, passing byte
 * progress to the Inf_ImageSendProgress given at construction. SendData is the entry point: when
 * isResize is set it first rewrites the file in place through compressBitmap and createThumbnail,
 * then calls UploadFtpFile. The upload result, "0" for success or "-1" for failure, is kept in the
 * instance field sSuccessFlag, which both the transfer listener callbacks and the exception
 * handlers write before it is returned.
 */
package com.rendanix.dautomallsellcontract.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.rendanix.dautomallsellcontract.inf.Inf_ImageSendProgress;

import it.sauronsoftware.ftp4j.FTPAbortedException;
import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferException;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SendImage {

	Context context =  null;
  boolean isSendYN = false;
  /**
   * Written by the upload listener and the catch blocks in UploadFtpFile and returned from it; it
   * is set per outcome, not reset at the start of each upload.
   */
  private String sSuccessFlag = "-1";	//전송실패

  Inf_ImageSendProgress inf_imageSendProgress;
  
  public SendImage( Inf_ImageSendProgress inf_imageSendProgress){
  	this.inf_imageSendProgress = inf_imageSendProgress;
  }
  /**
	* @fn public void compressBitmap(File f, int inSampleSize, int iQuality, String strFilePath, String filename)
	* @brief 이미지를 축소 로딩 후 압축 저장
	* @param f File
	*/
  public void compressBitmap(File f, int inSampleSize, int iQuality, String strFilePath, String filename)
  {
  	Bitmap bm = null;
  	Log.i("test","==================compressBitmap=======================");
  	try
    {
      //비트맵 로딩
      BitmapFactory.Options options = new BitmapFactory.Options();
      // A sample size of 2 decodes every second pixel in each direction, so a 2000x3000 file loads
      // as 1000x1500 and uses a quarter of the memory.
      options.inSampleSize=inSampleSize;
      FileInputStream is = new FileInputStream(f);
      bm = BitmapFactory.decodeStream(is, null, options);
      // The stream is fully decoded before this call, so the thumbnail may be written over the
      // same file that was just read.
      createThumbnail(bm, strFilePath, filename, iQuality);
      is.close();
    }
    catch(Exception e)
    {
    	e.printStackTrace();
    }
  }
	
  public static void createThumbnail(Bitmap inBitmap, String strFilePath, String filename, int iQuality)
  {
  	OutputStream out = null;
  	File fileCacheItem = null;
  	Log.i("test","==================createThumbnail=======================");

  	//파일 존재유무를 체크하여 없으면 만듬
    File file = new File(strFilePath);
    if(!file.exists()){
      file.mkdirs();
    }

    // The output path is built the same way SendData builds its input path, so with equal
    // arguments the source image is replaced.
    fileCacheItem = new File(strFilePath+"/"+filename);
    
    int inHeight = 0;
    int inWidth = 0;
    
    try 
    {
    	//원본 이미지 사이즈 구하기
      inHeight = inBitmap.getHeight();
      inWidth = inBitmap.getWidth();
        
      // createNewFile does nothing if the file already exists, and the FileOutputStream then
      // truncates it.
      fileCacheItem.createNewFile();
      out = new FileOutputStream(fileCacheItem);
      // The smaller ratio wins so both sides fit. For example, 1000x1000 gives min(0.72, 1.28) =
      // 0.72, producing 720x720, and 360x640 gives 2.0, producing 720x1280, so small images are
      // enlarged.
      float fScale = Math.min(720f / inWidth, 1280f / inHeight);	//비율을 지켜 720x1280 안에 맞춤
      inBitmap = Bitmap.createScaledBitmap( inBitmap, Math.round(inWidth * fScale), Math.round(inHeight * fScale),  true);	//이미지 크기 조정
      inBitmap.compress(Bitmap.CompressFormat.JPEG, iQuality, out);
      out.flush();
      
    } 
    catch (Exception e) 
    {
    	e.printStackTrace();
    }
    finally
    {
      try 
      {
      	// Runs on success and failure alike. The scaled bitmap is recycled here, but the bitmap
      	// first passed in is not.
      	out.close();
      	inBitmap.recycle();
      } 
      catch (Exception e) 
      {
        e.printStackTrace();
      }
    }
    
  }	
	
  /**
   * Returns "0" when the upload succeeds and "-1" when it fails. With isResize, the file at
   * imageFilePath/sFileName is overwritten by a JPEG at quality 90 scaled to fit 720x1280 before
   * it is sent.
   */
  public String SendData(String imageFilePath, String sFileName, String sCarProductCode, boolean isResize ){
  	File file = new File(imageFilePath+"/"+sFileName);
  	String sSuccFlag = "-1";	//default Error
  	if (isResize == true){	//리사이즈 후 전송
  		this.compressBitmap(file, 2, 90, imageFilePath, sFileName );
  		// An empty file after compression is reported as "0" without any upload.
  		if(file.length() > 0){
  			sSuccFlag = this.UploadFtpFile(imageFilePath, sFileName, sCarProductCode);	//리사이즈 파일 전송
  		}else{
  			sSuccFlag = "0";	//default success
  		}
  		
  	}else{	//원본 전송
  		sSuccFlag = this.UploadFtpFile(imageFilePath, sFileName, sCarProductCode);	//원본파일 전송
  	}
  	
		return sSuccFlag;
  }
  
	private String UploadFtpFile(String imageFilePath, String sFileName, String sCarProductCode){
		Log.i("sendData_Tog","============================="+"UploadFtpFile"+
				"=================================="+ imageFilePath+" sFileName = "+sFileName);
		FTPClient client = new FTPClient();
		String sId = "";
    String sPass = "";
    
    File file = new File(imageFilePath+"/"+sFileName);
    sId = "FTP_USER_PLACEHOLDER";
  	try {
      sPass = "FTP_PASSWORD_PLACEHOLDER";
      // Host and port come from system properties and fall back to the given defaults when those
      // properties are unset.
      client.connect(System.getProperty("sellcontract.ftp.host", "ftp.host.example"), Integer.getInteger("sellcontract.ftp.port", 1189));
      client.login(sId, sPass);
      client.setCharset("UTF-8");

      client.changeDirectory("image_product_contract"); // 업로드 폴더 지정
      // 만약 폴더가 없는 경우 에러가 발생하기 때문에 폴더가 없는 경우를 대비하여 
      // 새로운 업로드 전에 폴더를 생성후 업로드 하기 위해 try~catch문으로 감쌌습니다.
      try
      {
          // The exception is swallowed, so an already existing product folder does not stop the
          // upload; the next changeDirectory still fails if the folder is truly absent.
          client.createDirectory(sCarProductCode);
      }catch(Exception ee) {
            // not care......
      }
      client.changeDirectory(sCarProductCode);

      // upload blocks until the transfer ends, and the listener callbacks run during this call,
      // which is why sSuccessFlag is settled before the return.
      client.upload(file, new FTPDataTransferListener() {
          long iFileSendSize = 0;
          public void started() {
              // 전송 시작
          	Log.i("test","UploadFtpFile started = ");
          	// Resets the running byte count so progress starts from zero for this transfer.
          	iFileSendSize = 0;
          	  				  		
          	inf_imageSendProgress.SendImageSize(file.length(), 0);	//진행율 업데이트
          }

          public void transferred(int length) {
          	// 전송된 크기 누적
          	Log.i("test","UploadFtpFile transferred = "+String.valueOf(length));
  				  iFileSendSize += length;
  				  // Reports the file size and cumulative bytes sent; for example, after chunks of
  				  // 4096 and 2048 bytes the second value is 6144.
  				  inf_imageSendProgress.SendImageSize(file.length(), iFileSendSize);	//진행율 업데이트
          }

          public void completed() {
          	// 전송 완료
          	Log.i("test","UploadFtpFile completed = ");			  
  				  inf_imageSendProgress.SendImageSize(file.length(),file.length());
  				  sSuccessFlag = "0";	//default success
          }

          public void aborted() {
            // This transfer has been aborted.
          	sSuccessFlag = "-1";
          	Log.i("test","UploadFtpFile aborted = ");
          }

          public void failed() {
          	// 전송 실패
          	Log.i("test","UploadFtpFile failed = ");
          	sSuccessFlag = "-1";
          }
      });

      // false closes the socket without sending QUIT.
      client.disconnect(false);


  } catch (IOException e) {
  	sSuccessFlag = "-1";
  	Log.i("test","UploadFtpFile failed IOException=1111111111111 ");
      e.printStackTrace();
      } catch (IllegalStateException e) {
  	sSuccessFlag = "-1";
  	Log.i("test","UploadFtpFile failed IllegalStateException=22222222222222 ");
      e.printStackTrace();
  } catch (FTPIllegalReplyException e) {
  	sSuccessFlag = "-1";
  	Log.i("test","UploadFtpFile failed FTPIllegalReplyException=333333333333 ");
      e.printStackTrace();
  } catch (FTPException e) {
  	e.printStackTrace();
      sSuccessFlag = "-1";
      Log.i("test","UploadFtpFile failed FTPException=44444444444444444 ");
      e.printStackTrace();
  } catch (FTPDataTransferException e) {
  	sSuccessFlag = "-1";
  	Log.i("test","UploadFtpFile failed FTPDataTransferException=55555555555555555555555 ");
      e.printStackTrace();
  } catch (FTPAbortedException e) {
  	sSuccessFlag = "-1";
  	Log.i("test","UploadFtpFile failed FTPAbortedException=6666666666666666666666 ");
      e.printStackTrace();
  } catch (NullPointerException e) {
  	sSuccessFlag = "-1";
  	Log.i("test","UploadFtpFile failed NullPointerException=7777777777777777777777 ");
      e.printStackTrace();
  } finally {
  	try {
  		// Ensures a connection left open by an exception before the disconnect above is still
  		// closed.
  		if (client.isConnected()) client.disconnect(false);	//실패로 끝나도 연결을 닫음
  	} catch (Exception e) {
  		e.printStackTrace();
  	}
  }
		return sSuccessFlag;
		
	}

  
}
