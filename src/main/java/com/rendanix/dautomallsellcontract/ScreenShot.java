/*
 * Captures a View into a PNG file under the given folder and name, asks the media scanner to index
 * it, and reports the outcome to an Inf_ScreenShot listener. ScreenShot(view) waits one second on
 * the main looper before drawing, then sends a result message through mHandler. mHandler then
 * calls OnScreenShotResult with the stored iFlag on success, or with -1 on any exception.
 */
package com.rendanix.dautomallsellcontract;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.rendanix.dautomallsellcontract.inf.Inf_ScreenShot;

import java.io.File;
import java.io.FileOutputStream;

public class ScreenShot {
    Context context;
    Inf_ScreenShot inf_screenShot;
    /**
     * Returned to the listener on success, so one listener can tell several captures apart.
     */
    int iFlag = -1;

    String path;
    String fileimgName = "";

    public ScreenShot(Context context, Inf_ScreenShot inf_screenShot, int iFlag, String path, String fileName){
        this.context = context;
        this.inf_screenShot = inf_screenShot;
        this.iFlag = iFlag;
        this.path = path;
        this.fileimgName = fileName;
    }


    public void ScreenShot(final View view)
    {

        final Handler delayHandler = new Handler(Looper.getMainLooper());

        // This what=0 message is ignored by handleMessage; only what=1 messages reach the
        // listener.
        Message msg = mHandler.obtainMessage();
        msg.what = 0;
        mHandler.sendMessage(msg);

        // The capture runs one second later on the main looper and uses the view's size at that
        // moment.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                try {

                    // A view with zero width or height makes createBitmap throw. That is caught
                    // below and reported as -1.
                    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);

                    Canvas c = new Canvas(bitmap);

                    view.draw(c);

                    // 지정된 경로로 저장.

                    File folder = new File(path);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }

                    File pFile = new File(path, fileimgName);

                    // 같은 이름의 파일이 있으면 새 PNG 로 덮어씀. 저장 실패는 아래 catch 에서 -1 로 알림
                    FileOutputStream os = new FileOutputStream(pFile);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, os);
                    os.flush();
                    os.close();
                    view.setDrawingCacheEnabled(false);

                    // The broadcast asks the media scanner to index the new file so that gallery
                    // apps can list it.
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(pFile)));

                    // Success and failure both travel as what=1, told apart only by ISSEND being
                    // "0" or "-1".
                    Bundle bun = new Bundle();
                    bun.putString("ISSEND", "0");
                    Message msg = mHandler.obtainMessage();
                    msg.setData(bun);
                    msg.what = 1;
                    mHandler.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();

                    Bundle bun = new Bundle();
                    bun.putString("ISSEND", "-1");
                    Message msg = mHandler.obtainMessage();
                    msg.setData(bun);
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                }

            }
        },1000);
    }

    /**
     * A Handler built without a Looper binds to the thread that constructs ScreenShot, so the
     * listener is called on that thread. Constructing it on a thread without a looper throws.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);

            if(msg.what != 0) {
                String isSendYn = msg.getData().getString("ISSEND");

                // For iFlag 3, success calls OnScreenShotResult(3, name) and failure calls
                // OnScreenShotResult(-1, name). The file name is passed in both cases.
                if ("0".equals(isSendYn)) {
                    inf_screenShot.OnScreenShotResult(iFlag, fileimgName);
                } else {
                    inf_screenShot.OnScreenShotResult(-1, fileimgName);
                }
            }
        }
    };
}
