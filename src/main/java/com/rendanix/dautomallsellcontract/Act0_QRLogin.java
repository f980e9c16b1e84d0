/*
 * Drives a QR-code login screen: on creation it asks for camera, storage and Wi-Fi permissions,
 * requests the current app version from the server and empties a temporary folder. Tapping the
 * login button starts a ZXing scan with the camera chosen by two mutually exclusive radio buttons;
 * the scanned text is AES-decrypted and, if it contains a U, sent as a login request. Both server
 * calls are deferred observables handed to RxObservable.ExecuteObservable under a name,
 * getVersionData or getLoginData, and onBusEvent routes each reply by that same name. A login
 * reply whose user code equals the scanned one opens Act1_QRLoginCar.
 */
package com.rendanix.dautomallsellcontract;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.squareup.otto.Subscribe;
import com.rendanix.dautomallsellcontract.util.AES256Chiper;
import com.rendanix.dautomallsellcontract.util.BusEvent;
import com.rendanix.dautomallsellcontract.util.ConnSoap;
import com.rendanix.dautomallsellcontract.util.CustomZxing;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class Act0_QRLogin extends BaseActivity implements View.OnClickListener {

    IntentIntegrator integratorQR;
    /**
     * Request code passed to requestPermissions and checked in onRequestPermissionsResult, so
     * results for other request codes are ignored.
     */
    final int CODE_PERMISSON = 1001;
    RadioButton login_camera1, login_camera2;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
     * the first press always counts as more than 2 seconds after it.
     */
    private long time = 0;
    TextView appVersion;
    /**
     * Camera passed to the scanner; it starts at 1 to match login_camera1, is rewritten by the
     * radio listeners, and is applied again in onClick before each scan.
     */
    int cameraID = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act0_qrlogin);

        integratorQR = new IntentIntegrator(Act0_QRLogin.this);
        integratorQR.setCaptureActivity(CustomZxing.class);// 커스텀 바코드 캡처뷰 적용
        integratorQR.setOrientationLocked(false);// 세로, 가로 자유롭게 설정
        integratorQR.setCameraId(cameraID);
        integratorQR.setPrompt("Scanning...");// 하단에 나타나는 글자 설정
        // The timeout is in milliseconds, so a scan gives up after 10 seconds.
        integratorQR.setTimeout(10000);// TIMEOUT 설정

        appVersion = findViewById(R.id.appVersion);
        findViewById(R.id.login_QRLogin).setOnClickListener(this);//QR코드
        login_camera1 = findViewById(R.id.login_camera1);//1전면  0후면
        login_camera2 = findViewById(R.id.login_camera2);

        // The two buttons are kept exclusive by hand: checking one unchecks the other and sets
        // cameraID, while the unchecked callback (isChecked false) changes nothing.
        login_camera1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    login_camera2.setChecked(false);
                    cameraID = 1;
                }
            }
        });
        login_camera2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    login_camera1.setChecked(false);
                    cameraID = 0;
                }
            }
        });

        // The permission prompt appears only when at least one of the five permissions is missing;
        // the version request and the cleanup run either way.
        onPermisson();

        getVersion();

        removeFiles();

    }

    private void getInstallPackage() {
        String packageName = "com.sindoh.officemobilev2";
        try {
            PackageManager pm = getBaseContext().getPackageManager();
            pm.getPackageInfo(packageName.trim(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            new AlertDialog.Builder(this)
                    .setTitle("신도리코(Sindoh) 플러그인 설치")
                    .setMessage("신도리코 프린터 사용시, 플러그인 앱 설치가 필요합니다.")
                    .setPositiveButton("확인", (dialog, which) -> {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + packageName));
                        startActivity(intent);
                    })
                    .setCancelable(true)
                    .show();
        }
    }

    /**
     * Deletes the entries of tempPath, or creates the folder when tempPath is not a directory.
     * File.delete removes a directory only when it is empty, so files and empty subfolders go on
     * the first pass; the next pass finds either an empty listing or only non-empty subfolders,
     * and the loop stops. Contents nested inside subfolders are left in place.
     */
    void removeFiles() {
        File folder = new File(tempPath);
        if (folder.isDirectory()) {
            try {
                while (folder.exists()) {
                    File[] folder_list = folder.listFiles(); //파일리스트 얻어오기
                    int iDeleted = 0;

                    for (int j = 0; j < folder_list.length; j++) {
                        if (folder_list[j].delete()) iDeleted++; //파일 삭제
                    }

                    // 비었거나 더 지울 수 있는 것이 없으면 (비지 않은 하위 폴더 등) 끝냄
                    if (folder_list.length == 0 || iDeleted == 0) {
                        break;
                    }
                }
            } catch (Exception e) {
                e.getStackTrace();
            }
        } else {
            folder.mkdirs();//폴더생성
        }
    }

    /**
     * Starts the version query; onBusEvent compares the name getVersionData to send the reply to
     * VersionDataPasing. The map's keys include sPackageVersion, the field VersionDataPasing reads
     * from the first row.
     */
    public void getVersion() {
        HashMap<String, String> hmArray = new HashMap<>();
        hmArray.put("sPackageName", "");
        hmArray.put("sPackageVersion", "");

        disposables.add(RxObservable.ExecuteObservable(getVersionFlowable(), hmArray, "getVersionData", null, this));
    }

    public Observable<String> getVersionFlowable() {
        // Observable.defer postpones the SOAP call until subscription, so calling this method does
        // no network work by itself and each subscriber triggers a fresh call.
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() {
                ConnSoap cs = new ConnSoap();
                // The package name is wrapped in single quotes inside the procedure text.
                return Observable.just(cs.Procedure_Input01("ps_GetVersion '" + getApplication().getPackageName() + "'"));
            }
        });
    }

    /**
     * Reads sPackageVersion from the first row and compares it with the installed versionName by
     * exact string equality; any difference, including a newer local version or 1.0 against 1.0.0,
     * shows the update dialog. With an empty list nothing happens, and the version label is not
     * set either.
     */
    private void VersionDataPasing(ArrayList<HashMap<String, String>> DataList) {
        HashMap<String, String> hmData = new HashMap<>();

        if (DataList.size() > 0) {
            String sServerPackageVersion = DataList.get(0).get("sPackageVersion");

            PackageInfo pi = null;
            try {
                pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            String sVersionName = pi.versionName;
            appVersion.setText("버젼 : " + sVersionName);

            TextView message = new TextView(this);
            message.setPadding(30, 0, 0, 0);//(L,T,R,B)

            // Linkify turns web addresses in the update message into spans, and the
            // LinkMovementMethod set below is what lets a tap on them follow the link.
            SpannableString s = new SpannableString(getText(R.string.updatemessage1));
            Linkify.addLinks(s, Linkify.WEB_URLS);
            message.setText(s);

            message.setMovementMethod(LinkMovementMethod.getInstance());

            Log.i("test", "iServerPackageVersion = " + sServerPackageVersion);
            Log.i("test", "sVersionName = " + sVersionName);

            // Example: installed 1.2.3 and server 1.2.4 differ, so the dialog opens; its cancel
            // button only dismisses it.
            if (!sVersionName.equals(sServerPackageVersion)) {

                try {

                    new android.app.AlertDialog.Builder(this)
                            .setTitle("업데이트")
                            .setMessage("새 업데이트 파일이 있습니다.")
                            .setView(message)
                            .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // cameraID may have changed through the radio buttons since onCreate, so it is applied
        // again just before the scan starts.
        integratorQR.setCameraId(cameraID);
        integratorQR.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Decryption runs only when data is non-null; a NullPointerException anywhere in the try
        // block is reported as a scan timeout.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (data != null) {
            String sCyperSendBody;
            try {
                // The decrypted text must contain U somewhere, and every U is then removed before
                // login, so U1234 becomes 1234. Failures from bad block size or padding show an
                // invalid-access message, while the other crypto exceptions end without any
                // message.
                sCyperSendBody = AES256Chiper.AES_Decode(result.getContents());
                // U가 붙어야 정보가 들어있는 QR코드임..
                if (sCyperSendBody.contains("U"))
                    getLoginDataExecute(sCyperSendBody.replace("U", ""));
                else
                    messageBox(this, "접속 오류", "잘못된 접근입니다.");

            } catch (NullPointerException e) {
                messageBox(this, "접속 오류", "스캔 시간 초과, 다시 시도해주세요.");
            } catch (IllegalBlockSizeException e) {
                messageBox(this, "접속 오류", "잘못된 접근입니다.");
            } catch (UnsupportedEncodingException uee) {
                uee.getStackTrace();
            } catch (NoSuchAlgorithmException nae) {
                nae.getStackTrace();
            } catch (NoSuchPaddingException npe) {
                npe.getStackTrace();
            } catch (InvalidKeyException ike) {
                ike.getStackTrace();
            } catch (InvalidAlgorithmParameterException ipe) {
                ipe.getStackTrace();
            } catch (BadPaddingException bpe) {
                messageBox(this, "접속 오류", "잘못된 접근입니다.");
            }
        }
    }

    /**
     * Stores the scanned code in appClass.sUserCode before the request, so LoginDataListPasing can
     * compare the reply against it; synchronized makes the method lock on this activity. The name
     * getLoginData routes the reply in onBusEvent.
     */
    private synchronized void getLoginDataExecute(String sSendData) {

        appClass.sUserCode = sSendData;

        HashMap<String, String> hmArray = new HashMap<>();
        hmArray.put("sUserCode", "");
        hmArray.put("sUserId", "");
        hmArray.put("sStoreCode", "");
        hmArray.put("sStoreName", "");
        hmArray.put("sUserName", "");
        hmArray.put("sUserTelnum", "");
        hmArray.put("sUserEmail", "");
        hmArray.put("iUserLevel", "");
        hmArray.put("sUserRegIp", "");
        hmArray.put("sUserRegDate", "");
        hmArray.put("sUserUpDate", "");
        hmArray.put("sUserLastDate", "");
        hmArray.put("sUserPicturePath", "");
        hmArray.put("sUserMemo", "");
        hmArray.put("sUserPw", "");

        hmArray.put("sStoreAddress", "");
        hmArray.put("sStoreBusinessNum", "");
        hmArray.put("sStoreUseName", "");
        hmArray.put("sStoreBusinessImageFile", "");
        hmArray.put("sStoreKuBusinessNum", "");
        hmArray.put("sStoreTelnum", "");

        disposables.add(RxObservable.ExecuteObservable(getLoginDataFlowable(sSendData), hmArray, "getLoginData", null, this));
    }

    public Observable<String> getLoginDataFlowable(String sQRString) {
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() throws Exception {
                // Runs only on subscription; for example a scanned ab'c is embedded as 'ab''c',
                // followed by two fixed arguments.
                ConnSoap cs = new ConnSoap();
                // 작은따옴표를 이중으로 처리해 쿼리 문자열이 깨지지 않게 함
                return Observable.just(cs.Procedure_Input01("ps_LoginQR1 '"+ sQRString.replace("'", "''") + "', 'MOBILE_DEALER', '" + "3, 12" +"'"));
            }
        });
    }

    /**
     * Checks five permissions and, if any one is missing, asks for all five at once; when all are
     * already granted no request is made, so onRequestPermissionsResult is not called for this
     * code.
     */
    void onPermisson() {
        int permissonCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int permissonCheck2 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissonCheck3 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE);
        int permissonCheck4 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissonCheck5 = ContextCompat.checkSelfPermission(this, Manifest.permission.CHANGE_WIFI_STATE);

        if (permissonCheck != PackageManager.PERMISSION_GRANTED ||
                permissonCheck2 != PackageManager.PERMISSION_GRANTED ||
                permissonCheck3 != PackageManager.PERMISSION_GRANTED ||
                permissonCheck4 != PackageManager.PERMISSION_GRANTED ||
                        permissonCheck5 != PackageManager.PERMISSION_GRANTED) {
            // The request order (camera, write storage, access Wi-Fi state, change Wi-Fi state,
            // read storage) differs from the check order above, and grantResults follows this
            // request order.
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.CHANGE_WIFI_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            }, CODE_PERMISSON);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first three results are checked, that is camera, write storage and access Wi-Fi
        // state; denying any of them, or getting fewer than three results, closes the screen.
        if (requestCode == CODE_PERMISSON) {
            // 요청이 취소되면 결과 배열이 비어 있음 (거부와 같이 처리)
            if (grantResults.length > 2 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                // 허용했을 경우
            } else {
                // 거부했을 경우
                finish();
            }
        }
    }


    /**
     * Keeps the last row of the reply in appClass.contract_LoginMyData, then opens the next screen
     * only if that row's sUserCode equals the code stored by getLoginDataExecute; otherwise it
     * shows a login error.
     */
    private void LoginDataListPasing(ArrayList<HashMap<String, String>> DataList) {

        for (int i = 0; i < DataList.size(); i++) {
            appClass.contract_LoginMyData = (DataList.get(i));
        }

        if ((appClass.contract_LoginMyData.get("sUserCode")).equals(appClass.sUserCode))
            startActivity(new Intent(this, Act1_QRLoginCar.class));
        else
            messageBox(this, "로그인 오류", "잘못된 접근입니다.");
    }

    /**
     * Handles server replies posted on the bus. The event's map is keyed by request name; the loop
     * keeps the last key the iterator returns, which for a single-key map is its only key, and
     * that key selects both the list and the handler.
     */
    @Subscribe
    public void onBusEvent(BusEvent event) {
        Log.i("test", "=========================processData===============================");

        HashMap<String,ArrayList> hValue = event.object;

        ArrayList sRtnValue = null;
        String nextParsing = "";
        Set<String> keySet = hValue.keySet();
        Iterator iter = keySet.iterator();
        while (iter.hasNext()) {
            nextParsing = (String) iter.next();
        }
        sRtnValue = hValue.get(nextParsing);

        try {
            // The first row decides the path: when its value under key -1 equals -1 everything is
            // skipped, STRING equal to ERROR shows a communication error, any other non-null
            // STRING is treated as a failure reply, and only rows without STRING reach the
            // parsers. An empty list throws here and is caught below, so nothing is shown.
            if (!"-1".equals(((HashMap<String, String>) sRtnValue.get(0)).get("-1"))) {
                if ("ERROR".equals(((HashMap<String, String>) sRtnValue.get(0)).get("STRING"))) {
                    Log.e("통신오류(CODE: 001)", ((HashMap<String, String>) sRtnValue.get(0)).get("STRING"));
                    messageBox(this, "통신오류(CODE: 001)", "통신이 원활하지 않습니다.");
                } else if ((((HashMap<String, String>) sRtnValue.get(0)).get("STRING")) != null) {
                    if ("getLoginData".equals(nextParsing)) {
                        Log.d("zzzz", "Login Fail!");
                        // Only the exact reply <rtn>NO</rtn> shows the no-permission message;
                        // other STRING values on a login reply are only logged.
                        if ("<rtn>NO</rtn>".equals(((HashMap<String, String>) sRtnValue.get(0)).get("STRING")))
                            messageBox(this, "접속 오류", "접근 권한이 없습니다.");
                    }

                } else if ("getVersionData".equals(nextParsing)) {
                    VersionDataPasing(sRtnValue);
                } else if ("getLoginData".equals(nextParsing)) {
                    if (sRtnValue.size() > 0) {
                        LoginDataListPasing(sRtnValue);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {

        // Example: a first press is always at least 2000 ms after 0, so it records the time and
        // shows the toast; a second press within 2 seconds finishes every activity in the task and
        // exits the process, while a later one restarts the window.
        if ((System.currentTimeMillis() - time) >= 2000){
            time = System.currentTimeMillis();
            Toast.makeText(getApplicationContext(), "한번 더 누르면 종료합니다.", Toast.LENGTH_SHORT).show();
        }else if ((System.currentTimeMillis() - time) < 2000){
            finishAffinity();
            System.runFinalization();
            System.exit(0);
        }
    }
}
