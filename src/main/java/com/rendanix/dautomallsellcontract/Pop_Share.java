/*
 * Sends a contract image to a buyer by text message or by email, from a two-tab popup. A send
 * button checks its input, disables itself and runs Image_Message_Sending or Image_EMail_Sending
 * through RxObservable.JSONExecuteObservable under a tag equal to the method's name. onBusEvent
 * picks the tag from the event's map key: a finished image send starts the matching carCheck call,
 * and that call's reply goes to a parsing method. The parsing method shows the outcome and enables
 * the button again. The Observables are deferred, so the phone number and email fields are read
 * when each call is subscribed, not when the button is pressed.
 */
package com.rendanix.dautomallsellcontract;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.rendanix.dautomallsellcontract.util.BusEvent;
import com.rendanix.dautomallsellcontract.util.ConnSoap;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class Pop_Share extends BaseActivity {
    /**
     * share_email holds the part before "@" and share_email2 the domain; the send code and the
     * success message join them as share_email + "@" + share_email2.
     */
    EditText share_telNum, share_email, share_email2;
    Button share_btnSMS, share_btnEmail;
    /**
     * sBuyerNumber prefills the phone field; the contract number used in the sends comes from
     * appClass.contract_DataList, not from sContractNumber.
     */
    String sBuyerNumber, sContractNumber;
    String sImgFileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pop_share);

        final TabHost tabHost = findViewById(R.id.tabhost);
        tabHost.setup();
        TabHost.TabSpec tabSpecTab1 = tabHost.newTabSpec("Tab1");
        tabSpecTab1.setIndicator("메세지 전송").setContent(R.id.tab1);

        TabHost.TabSpec tabSpecTab2 = tabHost.newTabSpec("Tab2");
        tabSpecTab2.setIndicator("이메일 전송").setContent(R.id.tab2);

        tabHost.addTab(tabSpecTab1);
        tabHost.addTab(tabSpecTab2);

        // The tab colours set here match the "Tab1" branch of the change listener below, so the
        // first tab looks selected before any tab change happens.
        tabHost.setCurrentTab(0);
        final TextView tv = tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
        tv.setTextColor(Color.parseColor("#484749"));
        tv.setTextSize(18);

        final TextView tv2 = tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
        tv2.setTextColor(Color.parseColor("#FFC5C5C5"));
        tv2.setTextSize(18);

        tabHost.getTabWidget().getChildTabViewAt(0).setBackgroundColor(getResources().getColor(android.R.color.white));
        tabHost.getTabWidget().getChildTabViewAt(1).setBackgroundColor(Color.parseColor("#EBEBEB"));

        share_telNum = findViewById(R.id.share_telNum);
        share_email = findViewById(R.id.share_email);
        share_email2 = findViewById(R.id.share_email2);
        share_btnSMS = findViewById(R.id.share_btnSMS);
        share_btnEmail = findViewById(R.id.share_btnEmail);

        sBuyerNumber = getIntent().getStringExtra("buyerPhone");
        sContractNumber = getIntent().getStringExtra("sContractNumber");
        sImgFileName = getIntent().getStringExtra("sImgFileName");
        share_telNum.setText(sBuyerNumber);
        // The watcher is added after setText, so the prefilled number is shown exactly as passed
        // in and only later edits are formatted.
        share_telNum.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        // Puts the cursor after the prefilled number so typing continues at its end.
        share_telNum.setSelection(share_telNum.length());

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            public void onTabChanged(String tabId) {
                // Any tab id other than "Tab1" is treated as the email tab; the selected tab gets
                // the white background and the dark text colour, and the other tab the grey ones.
                if (tabId.equals("Tab1")) {
                    tabHost.getTabWidget().getChildTabViewAt(0).setBackgroundColor(    getResources().getColor(android.R.color.white));
                    tabHost.getTabWidget().getChildTabViewAt(1).setBackgroundColor(Color.parseColor("#EBEBEB"));
                    // 글자 변경
                    tv.setTextColor(Color.parseColor("#484749"));
                    tv2.setTextColor(Color.parseColor("#FFC5C5C5"));

                } else {
                    tabHost.getTabWidget().getChildTabViewAt(0).setBackgroundColor(Color.parseColor("#EBEBEB"));
                    tabHost.getTabWidget().getChildTabViewAt(1).setBackgroundColor(getResources().getColor( android.R.color.white));
                    // 글자 변경
                    tv.setTextColor(Color.parseColor("#FFC5C5C5"));
                    tv2.setTextColor(Color.parseColor("#484749"));
                }
            }
        });

        share_btnSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The length includes the dashes added by the formatting watcher, so any text of
                // five or more characters passes this check.
                if(share_telNum.getText().toString().length() < 5) {
                    messageBox(Pop_Share.this, "연락처를 입력해주세요.", "");
                } else {
                    // The tag "Image_Message_Sending" must match the name onBusEvent tests for, or
                    // the second step is never started.
                    disposables.add(RxObservable.JSONExecuteObservable(Image_Message_Sending(), "Image_Message_Sending", null, Pop_Share.this));
                    v.setEnabled(false); // 결과가 올 때까지 다시 누르지 못하게 함
                }
            }
        });

        share_btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked; the two fields are joined with "@" as they are, with
                // no format check.
                if(!share_email.getText().toString().equals("") && !share_email2.getText().toString().equals("")) {
                    disposables.add(RxObservable.JSONExecuteObservable(Image_EMail_Sending(), "Image_EMail_Sending", null, Pop_Share.this));
                    v.setEnabled(false);
                } else {
                    messageBox(Pop_Share.this, "이메일 주소를 정확하게 입력해주세요.", "");
                }
            }
        });

        ImageButton btn_addressKind = findViewById(R.id.btn_addressKind);
        btn_addressKind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list order matters: indexes 0 to 4 map to the domains in the switch below,
                // and index 5 ("(직접입력)") reaches the default case.
                final CharSequence[] maillList = {"네이버(naver.com)", "구글(gmail.com)", "다음(hanmail.net)" , "핫메일(hotmail.com)", "네이트(nate.com)", "(직접입력)"};

                new AlertDialog.Builder(Pop_Share.this)
                        .setTitle("이메일 선택")
                        .setItems(maillList, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        share_email2.setText("naver.com");
                                        break;
                                    case 1:
                                        share_email2.setText("gmail.com");
                                        break;
                                    case 2:
                                        share_email2.setText("hanmail.net");
                                        break;
                                    case 3:
                                        share_email2.setText("hotmail.com");
                                        break;
                                    case 4:
                                        share_email2.setText("nate.com");
                                        break;
                                    // The direct-entry choice empties the domain field so the user
                                    // can type one by hand.
                                    default:
                                        share_email2.setText("");
                                        break;
                                }
                            }
                        })
                        .setCancelable(true)
                        .create().show();
            }
        });
    }

    /**
     * Second step of the text-message path, started by onBusEvent once the image send succeeds;
     * dashes are stripped, so "010-1234-5678" is sent as "01012345678".
     */
    public Observable<String> carCheckPhoneFlowable() {
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() throws Exception {

                ConnSoap CS = new ConnSoap();
                return Observable.just(CS.CarCheckInfo_Message_Send(appClass.contract_DataList.get("sContractNumber"), share_telNum.getText().toString().replace("-", ""), appClass.sUserCode, getPackageName()));
            }
        });
    }

    /**
     * Second step of the email path, started by onBusEvent once Image_EMail_Sending succeeds; the
     * address is rebuilt from both email fields at subscription time.
     */
    public Observable<String> carCheckEmailFlowable2() {
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() throws Exception {

                ConnSoap CS = new ConnSoap();
                return Observable.just(CS.CarCheckInfo_Email_Send(appClass.contract_DataList.get("sContractNumber"), share_email.getText().toString() + "@" + share_email2.getText().toString(), appClass.sUserCode, getPackageName()));
            }
        });
    }

    public Observable<String> Image_Message_Sending() {
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() throws Exception {

                ConnSoap CS = new ConnSoap();
                // The image URL is built from appClass.sCarCode and the file name received in the
                // intent.
                String sFileUrl = "https://image.autosale.example/image_product_contract/" + appClass.sCarCode + "/" + sImgFileName;
                return Observable.just(CS.Image_Message_Send("4", appClass.contract_DataList.get("sCarNum"), sFileUrl, share_telNum.getText().toString().replace("-", ""), appClass.sUserCode, getPackageName()));
            }
        });
    }

    public Observable<String> Image_EMail_Sending() {
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() throws Exception {

                ConnSoap CS = new ConnSoap();
                String sFileUrl = "https://image.autosale.example/image_product_contract/" + appClass.sCarCode + "/" + sImgFileName;
                return Observable.just(CS.Image_EMail_Send("4", appClass.contract_DataList.get("sCarNum"), sFileUrl, share_email.getText().toString() + "@" + share_email2.getText().toString(), appClass.sUserCode, getPackageName()));
            }
        });
    }

    /**
     * MESSAGE 전송 결과 값 parsing
     */
    private void ContractInfo_Message_Parsing(String sJsonData) {

        try {
            // A reply such as {"result":true,"message":"Success"} passes, because
            // get("result").toString() gives "true"; a missing key throws a JSONException, which
            // is caught with no dialog.
            JSONObject Jobj = new JSONObject(sJsonData);
            String sResult = Jobj.get("result").toString();
            String sMessage = Jobj.get("message").toString();

            if("true".equals(sResult) && "Success".equals(sMessage)) {
                // messageBoxSend closes this popup when the user confirms; the failure box below
                // leaves it open so the user can try again.
                messageBoxSend(this, "전송 성공", share_telNum.getText().toString() + "에 전송되었습니다.");
            } else {
                messageBox(this, "전송 실패", "다시 시도해주세요.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs after both the success and the failure paths, including a parse exception, so
        // the SMS button is always enabled again here.
        share_btnSMS.setEnabled(true);
    }

    /**
     * EMAIL 전송 결과 값 parsing
     */
    private void ContractInfo_Email_Parsing(String sJsonData) {

        try {
            JSONObject Jobj = new JSONObject(sJsonData);
            String sResult = Jobj.get("result").toString();
            String sMessage = Jobj.get("message").toString();

            if("true".equals(sResult) && "Success".equals(sMessage)) {
                messageBoxSend(this, "전송 성공", share_email.getText().toString() + "@" + share_email2.getText().toString() + "에 전송되었습니다.");
            } else {
                messageBox(this, "전송 실패", "다시 시도해주세요.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Same as the SMS path: the email button is enabled again whatever the parse outcome.
        share_btnEmail.setEnabled(true);
    }

    /**
     * Like a plain message box, except that its confirm button finishes the activity; it is used
     * only for a successful send.
     */
    public void messageBoxSend(Context context, String sTitle, String sMessage) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(sTitle)
                .setMessage(sMessage)
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        finish();
                    }
                }).show();
    }


//    버스 이벤트 리스너 시작
    @Subscribe
    public void onBusEvent(BusEvent busEvent) {
        // The map key is the tag given when the call was started, and its value holds the result
        // rows.
        HashMap<String, ArrayList> hValue = busEvent.object;

        // key add
        String nextParsing = "";
        // Only the last key the iteration reaches is kept; with an empty map nextParsing stays "",
        // and the lookup below finds no list unless such a key exists.
        Set<String> keySet = hValue.keySet();
        Iterator<String> iter = keySet.iterator();
        while (iter.hasNext()) {
            nextParsing = iter.next();
        }

        // sJsonData 가져옴
        ArrayList<HashMap<String, String>> sRtnValue = hValue.get(nextParsing);
        try {
            Log.i("test", "sRtnValue.get(0).get(\"STRING\") = " + sRtnValue.get(0).get("STRING"));

            // An error marker, an "ERROR" string or a missing STRING value all stop the chain
            // without any message to the user; the buttons can be pressed again. The try block
            // catches a null or empty result list.
            if ("-1".equals(sRtnValue.get(0).get("-1")) || "ERROR".equals(sRtnValue.get(0).get("STRING")) || sRtnValue.get(0).get("STRING") == null) {
                share_btnSMS.setEnabled(true);
                share_btnEmail.setEnabled(true);
            } else {
                // Each tag moves the chain one step: an image-send tag starts the matching
                // carCheck call, and a carCheck tag hands its JSON text to a parser.
                if ("Image_Message_Sending".equals(nextParsing)) {
                    //            Image_Message_Sending 끝나면 Phone 호출
                    disposables.add(RxObservable.JSONExecuteObservable(carCheckPhoneFlowable(), "carCheckPhoneFlowable", null, Pop_Share.this));

                } else if ("Image_EMail_Sending".equals(nextParsing)) {
                    //            Image_EMail_Sending 끝나면 Email 호출
                    disposables.add(RxObservable.JSONExecuteObservable(carCheckEmailFlowable2(), "carCheckEmailFlowable2", null, Pop_Share.this));

                } else if ("carCheckPhoneFlowable".equals(nextParsing)) {
                    ContractInfo_Message_Parsing(sRtnValue.get(0).get("STRING"));

                } else if ("carCheckEmailFlowable2".equals(nextParsing)) {
                    ContractInfo_Email_Parsing(sRtnValue.get(0).get("STRING"));
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
//    버스 이벤트 리스너 끝
}
