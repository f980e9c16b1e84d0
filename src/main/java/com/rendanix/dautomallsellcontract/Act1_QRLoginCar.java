/*
 * Lets a user pick a car either by scanning a QR code or by typing a car number, then opens
 * Act2_SearchCar with the car code stored in appClass.sCarCode. A switch moves between the two
 * tabs, and two radio buttons choose the camera ID the scanner uses. A typed number goes through
 * getCarExistDataFlowable, and the reply comes back asynchronously in onBusEvent, which either
 * shows a message or hands the rows to getCarExistDataPasing. The search button stays disabled
 * from submission until onBusEvent runs. Scan results and the return from Act2_SearchCar both
 * arrive in onActivityResult, told apart by REQUEST_NODATA.
 */
package com.rendanix.dautomallsellcontract;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TabHost;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.squareup.otto.Subscribe;
import com.rendanix.dautomallsellcontract.util.BusEvent;
import com.rendanix.dautomallsellcontract.util.ConnSoap;
import com.rendanix.dautomallsellcontract.util.CustomZxing;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;

public class Act1_QRLoginCar extends BaseActivity {

    /**
     * Request code used when starting Act2_SearchCar; onActivityResult treats any other code as a
     * scanner result.
     */
    int REQUEST_NODATA = 0;
    TabHost tabHost;
    RadioButton logincar_camera1, logincar_camera2;
    /**
     * Camera ID given to the scanner; 1 is also the value logincar_camera1 sets, and
     * logincar_camera2 sets 0.
     */
    int cameraID = 1;
    EditText car_SearchEdit;
    ImageButton login_SearchCar;
    /**
     * Number from the last accepted search with spaces removed; getCarExistDataFlowable reads it
     * later, when it is subscribed.
     */
    String inputCarNumber = "";
    Switch carTabSw;

    ConnectivityManager manager;

    IntentIntegrator integratorQR;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act1_qrlogin_car);

        manager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);

        tabHost = findViewById(R.id.tabhost);
        tabHost.setup();
        TabHost.TabSpec tabSpec1 = tabHost.newTabSpec("tab1");
        TabHost.TabSpec tabSpec2 = tabHost.newTabSpec("tab2");
        tabSpec1.setIndicator("page1").setContent(R.id.tab1);
        tabSpec2.setIndicator("pag2").setContent(R.id.tab2);
        tabHost.addTab(tabSpec1);
        tabHost.addTab(tabSpec2);
        tabHost.setCurrentTab(0);


        logincar_camera1 = findViewById(R.id.logincar_camera1);
        logincar_camera2 = findViewById(R.id.logincar_camera2);
        car_SearchEdit = findViewById(R.id.car_SearchEdit);
        login_SearchCar = findViewById(R.id.login_SearchCar);
        carTabSw = findViewById(R.id.carTabSw);

        // QR 인식 객체 생성
        integratorQR = new IntentIntegrator(Act1_QRLoginCar.this);
        integratorQR.setCaptureActivity(CustomZxing.class);
        integratorQR.setOrientationLocked(false);
        integratorQR.setCameraId(cameraID);
        integratorQR.setPrompt("Scanning...");
        // The scan gives up after 10000 ms, and the empty result is handled in onActivityResult.
        integratorQR.setTimeout(10000);


        findViewById(R.id.login_QRCar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set again on every click because the radio buttons may have changed cameraID
                // after onCreate configured the integrator.
                integratorQR.setCameraId(cameraID);
                integratorQR.initiateScan();
            }
        });

        login_SearchCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All spaces are removed, so "12 ab 3456" becomes "12ab3456" (8 chars) and passes
                // the check below, while "12 3" becomes "123" (3 chars) and is rejected.
                inputCarNumber = car_SearchEdit.getText().toString().replaceAll(" ", "");

                if (inputCarNumber.length() <= 3) {
                    new AlertDialog.Builder(Act1_QRLoginCar.this)
                            .setTitle("입력 오류")
                            .setMessage("차량번호를 정확하게 입력해주세요.")
                            .setPositiveButton("확인", null)
                            .setCancelable(true)
                            .show();

                } else {
                    HashMap<String, String> hmArray = new HashMap<>();
                    hmArray.put("sCarProductCode", "");
                    hmArray.put("sStoreName", "");


                    // The "getCarExistData" tag is the same string onBusEvent compares with the
                    // event key to route the reply to getCarExistDataPasing.
                    disposables.add(
                            RxObservable.ExecuteObservable(getCarExistDataFlowable(), hmArray, "getCarExistData", null, Act1_QRLoginCar.this));

                    // Disabled to block repeat searches while a reply is pending; onBusEvent
                    // enables it again after handling the reply, errors included.
                    login_SearchCar.setEnabled(false);
                }
            }
        });



        logincar_camera1.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b == true){

                    // Unchecking the other button keeps only one camera choice checked; the
                    // uncheck events this causes are ignored by the b test.
                    logincar_camera2.setChecked(false);
                    cameraID = 1;

                }
            }
        });

        logincar_camera2.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if(b == true){

                    logincar_camera1.setChecked(false);
                    cameraID = 0;

                }
            }
        });

        carTabSw.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if(b == true){

                    // Switch on shows the second tab (index 1), switch off returns to the first
                    // (index 0).
                    tabHost.setCurrentTab(1);

                }else{

                    tabHost.setCurrentTab(0);
                }
            }
        });


    }


    public Observable<String> getCarExistDataFlowable() {
        // defer builds the query only on subscription, so it uses the inputCarNumber the click
        // handler set just before subscribing.
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() throws Exception {

                ConnSoap cs = new ConnSoap();

                // 작은따옴표를 이스케이프하여 쿼리 문자열 주입 방지
                return  Observable.just(cs.Procedure_Input01("ps_GetCarExist '" + inputCarNumber.replace("'", "''") + "'"));
            }
        });
    }

    /**
     * Takes sCarProductCode from the first row only and opens Act2_SearchCar under REQUEST_NODATA,
     * so its result returns to onActivityResult; an empty list throws here, which onBusEvent's
     * catch turns into the communication-error message.
     */
    private void getCarExistDataPasing(ArrayList<HashMap<String, String>> dataList){

        appClass.sCarCode = dataList.get(0).get("sCarProductCode");

        Intent intent = new Intent(Act1_QRLoginCar.this, Act2_SearchCar.class);
        startActivityForResult(intent, REQUEST_NODATA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == REQUEST_NODATA) {
            // RESULT_OK from Act2_SearchCar leads to the no-car-information message.
            if(resultCode == RESULT_OK){

                messageBox(Act1_QRLoginCar.this, "접속 오류", "차량 정보가 없습니다.");
            }
        } else {
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            // With no returned Intent nothing happens, not even the timeout message.
            if (data != null) {

                try {

                    // 스캔 시간 초과나 취소로 내용이 없으면 NullPointerException 으로 아래 메시지
                    appClass.sCarCode = Objects.requireNonNull(result.getContents());

                    Intent intent = new Intent(Act1_QRLoginCar.this, Act2_SearchCar.class);
                    startActivityForResult(intent, REQUEST_NODATA);

                }catch(NullPointerException e){

                    messageBox(Act1_QRLoginCar.this, "접속 오류", "스캔 시간 초과, 다시 시도해주세요.");
                }
            }
        }
    }

    @Subscribe
    public void onBusEvent(BusEvent event) {
        HashMap<String, ArrayList> hValue = event.object;

        ArrayList<HashMap<String, String>> sRtnValue;

        String nextParsing = "";

        Set<String> keySet = hValue.keySet();
        Iterator<String> iter = keySet.iterator();

        // Walks to the last key in the key set; with a one-entry map that is the only key, and it
        // becomes the tag used for routing below.
        while (iter.hasNext()) {
            nextParsing = iter.next();
        }

        sRtnValue = hValue.get(nextParsing);

        try {
            // If the first row's "-1" entry equals "-1", no message is shown; the button is still
            // re-enabled below.
            if (!"-1".equals(sRtnValue.get(0).get("-1"))) {

                if ("ERROR".equals(sRtnValue.get(0).get("STRING"))) {
                    messageBox(Act1_QRLoginCar.this, "통신오류(CODE: 001)", "통신이 원활하지 않습니다.");

                } else {
                    // A non-null STRING value other than ERROR is shown as no car found for this
                    // tag; rows with no STRING entry are treated as car data.
                    if (sRtnValue.get(0).get("STRING") != null) {

                        if ("getCarExistData".equals(nextParsing)) {

                            messageBox(Act1_QRLoginCar.this, "검색 결과", "검색된 차량이 없습니다.");
                        }

                    } else {
                        if ("getCarExistData".equals(nextParsing)) {
                            getCarExistDataPasing(sRtnValue);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Catches failures such as a null or empty result list, and any failure inside
            // getCarExistDataPasing, and reports them as a communication error.
            ex.printStackTrace();
            messageBox(Act1_QRLoginCar.this, "통신오류(CODE: 001)", "통신이 원활하지 않습니다.");
        }


        // Runs after every outcome of the try block, so the button locked at submission is
        // released.
        login_SearchCar.setEnabled(true);
    }

    /**
     * Replaces the default back behaviour: it opens Act0_QRLogin and resets the listed shared
     * fields in appClass, so the next login starts from empty values.
     */
    public void onBackPressed() {

        startActivity(new Intent(Act1_QRLoginCar.this, Act0_QRLogin.class));

        appClass.isSending = false;
        appClass.sUserCode = "";
        appClass.sCarCode = "";
        appClass.contract_DataList.clear();
        appClass.contract_LoginMyData.clear();
        appClass.namCode.clear();
        appClass.signBitmap = null;
    }
}
