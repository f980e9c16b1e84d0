/*
 * Shows a full-screen pad where the user signs with a finger, then saves the drawing as a PNG file
 * and returns where it was saved. SignCanvas builds every stroke into one Path and redraws it on
 * each touch. The OK button calls captureView, which writes the image into the D_Temp folder and
 * sets strFileName. It then returns the path, the name and the folder to the caller, with
 * RESULT_OK only if the file was written.
 */
package com.rendanix.dautomallsellcontract;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class Pop_Sign extends AppCompatActivity {

    SignCanvas signPad;
    String strFileName;
    /**
     * Computed once when the activity is created, as the D_Temp folder under the external storage
     * root.
     */
    String strFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/D_Temp";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pop_sign);

        FrameLayout frlSign = findViewById(R.id.frame);
        signPad = new SignCanvas(this);
        frlSign.addView(signPad);

        findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        findViewById(R.id.btn_Clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                signPad.Clear_Canvas();
            }
        });

        findViewById(R.id.btn_OK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();

                // captureView must run before strFileName is read below, because
                // captureView is what sets it. It returns null when the file could not be saved.
                String sign = captureView(signPad);
                intent.putExtra("sign", sign);
                intent.putExtra("signName", strFileName);
                intent.putExtra("signPath", strFolderPath);
                // The caller gets the extras either way; with RESULT_CANCELED, "sign" is null.
                setResult(sign != null ? RESULT_OK : RESULT_CANCELED, intent);
                finish();
            }
        });
    }

    /**
     * Holds one Path that collects every stroke until Clear_Canvas resets it.
     */
    protected class SignCanvas extends View {


        Paint paint = new Paint();
        Path path = new Path();

        public SignCanvas(Context context) {
            super(context);

            paint.setColor(Color.BLACK);
            // 선의 굵기를 줍니다.
            paint.setStrokeWidth(14);
            // Paint 스타일을 지정합니다
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);

        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float touchX = event.getX();
            float touchY = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // moveTo starts a new subpath, so separate strokes are not joined by a line.
                    path.moveTo(touchX, touchY);
                    break;
                case MotionEvent.ACTION_MOVE:
                    path.lineTo(touchX, touchY);
                    break;
                case MotionEvent.ACTION_UP:
                default :
                    break;
            }

            // Redraws on every event so the line follows the finger as it moves.
            invalidate();

            // Returning true claims the gesture, so the view keeps receiving the move events after
            // the first touch.
            return true;
        }

        protected void Clear_Canvas() {
            path.reset();

            invalidate();
        }
    }


    /**
     * Saves the view's drawing cache as a PNG under a name built from the Seoul time and date plus
     * a random number, and returns the full path, or null if the file could not be written.
     */
    public String captureView(View view) {
        view.buildDrawingCache();
        Bitmap pageBMP = view.getDrawingCache();

        //저장할 폴더를 지정하고 해당 폴더가 없을 시 생성한다.
        File mediaStorageDir = new File(strFolderPath);
        // mkdirs is not checked; if the folder cannot be made, opening the file fails below and
        // the method returns null.
        if(!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }

        //현재 시간을 파일명에 추가하기 위해 세팅한다.
        TimeZone tz;
        Locale lc;
        // This uses the two-arg constructor with these literal strings as language and country.
        // 날짜와 시간 모두 서울 시간으로
        lc = new Locale("KOREAN", "KOREA");
        tz = TimeZone.getTimeZone("Asia/Seoul");
        Date m_strTime = new Date();
        String m_Date = "";
        String m_Time = "";
        SimpleDateFormat dFormat = new SimpleDateFormat ("yyyyMMdd", lc);
        SimpleDateFormat tFormat = new SimpleDateFormat ("HHmmss", lc);
        dFormat.setTimeZone(tz);
        tFormat.setTimeZone(tz);
        m_Date = dFormat.format(m_strTime);
        m_Time = tFormat.format(m_strTime);

        Random generator = new Random();
        // nextInt(89999999) gives 0 to 89999998, so the number is 10000000 to 99999998 and always
        // has eight digits.
        int iRegRandom1 = 10000000 + generator.nextInt(89999999);
        // Time comes before date, giving names in the form HHmmssyyyyMMdd_NNNNNNNN.png.
        strFileName = m_Time + m_Date + "_" + String.valueOf(iRegRandom1) + ".png";
        String strFilePath = strFolderPath + "/" + strFileName;

        File fileCacheItem = new File(strFilePath);
        FileOutputStream fos = null;
        try {
            // 저장하지 못하면 경로 대신 null
            fos = new FileOutputStream(fileCacheItem);
            pageBMP.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Asks the media scanner to index the new file so that media apps can find it.
        getBaseContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fileCacheItem)));
        return strFilePath;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Touches outside the window are reported as unhandled; every other touch on the activity
        // is consumed.
        if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            return false;
        }

        return true;
    }


    /**
     * The default back behaviour finishes without setting a result, so the caller receives
     * RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
