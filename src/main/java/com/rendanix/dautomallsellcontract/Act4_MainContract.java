/*
 * Shows a vehicle sale contract filled from the shared appClass.contract_DataList map, collects
 * seller, buyer and dealer signatures through Pop_Sign, and submits the contract. Confirming
 * Complete names a PNG file, and setCarDataFlowable sends the contract as a stored-procedure call.
 * Each reply that reaches onBusEvent under its tag starts the next request: addSendData,
 * addSendData2, setDealerSend, getKUData, sendYeonhap, then sMapNull. The last step captures
 * printArea_All into sFilePath and uploads it, reporting progress through SendImageSize and
 * progressHandler. A "0" reply to the upload reveals print, share and exit; the failure branches
 * re-enable the Complete button so the chain can be run again.
 */
package com.rendanix.dautomallsellcontract;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.squareup.otto.Subscribe;
import com.rendanix.dautomallsellcontract.inf.Inf_ImageSendProgress;
import com.rendanix.dautomallsellcontract.inf.Inf_ScreenShot;
import com.rendanix.dautomallsellcontract.util.BusEvent;
import com.rendanix.dautomallsellcontract.util.ConnSoap;
import com.rendanix.dautomallsellcontract.util.SendImage;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.Nullable;
import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import static com.bumptech.glide.request.RequestOptions.centerCropTransform;
import static com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf;
import static com.bumptech.glide.request.RequestOptions.skipMemoryCacheOf;

/**
 * Implements Inf_ScreenShot so the ScreenShot helper can report back through OnScreenShotResult.
 * Implements Inf_ImageSendProgress so SendImage can report upload progress through SendImageSize.
 */
public class Act4_MainContract extends BaseActivity implements Inf_ScreenShot, Inf_ImageSendProgress {

    /**
     * Base address for seal images: the sellcontract.image system property if set, otherwise the
     * built-in default, always followed by /image_store/. takeSetInputData appends a seal file
     * name from namCode or contract_DataList to it.
     */
    private static final String IMAGE_STORE = System.getProperty("sellcontract.image", "https://image.contract-store.example") + "/image_store/";   //인감 이미지 주소 (설정 sellcontract.image)

    // 이미지 전송 프로그레스바, 텍스트뷰

    ProgressBar progressBar;

    /**
     * Container for the progress bar and its text. It is made visible when the screenshot starts
     * and hidden again on upload reply, send failure or cancel.
     */
    LinearLayout ll_progressBar;

    /**
     * Cancel button for the image stage. The sMapNull branch makes it visible 5000 ms after the
     * capture starts; tapping it posts what = 1 to progressHandler.
     */
    Button main_SNCheck_Disconnect;

    /**
     * Shows either the "please wait, saving image" text or the "current/max" upload count written
     * by progressHandler.
     */
    TextView txt_SNCheck_Progress;

    /**
     * Top label that receives "계약서 번호 : " plus the server-assigned number in ContractDataPasing,
     * so the number appears in the shared screen.
     */
    TextView contractNum;

    ScrollView main_ScrollView;

    /**
     * printArea_All is the view passed to ScreenShot, so whatever it contains is what gets saved,
     * uploaded and later printed.
     */
    LinearLayout printArea_part1, printArea_part2, printArea_All;

    /**
     * main_protect and main_Cancel are made visible only after a "0" reply to the upload.
     * main_protect then answers every tap with a "cannot edit" message.
     */
    ImageView  main_protect,
                main_Cancel;

    /**
     * Progress dialog with a wait message. The sMapNull branch dismisses it only if it is
     * currently showing.
     */
    ProgressDialog contractDialog;

    TextView main_Complete_msg;

    // part1 - 매매업체 정보
    EditText    main_StoreName,
                main_StoreCEO,
                main_StoreDealer,
                main_StoreAddressDetail,
                main_StoreTelnum;
    TextView    main_StoreAddress;

    // part1 - 양도인 정보
    EditText    main_SellerName,
                main_SellerAddressDetail,
                main_SellerTelnum;

    /**
     * Mirror of main_SellerName; the seller-name watcher copies every edit into it.
     */
    TextView main_SellerName2;

    // part1 - 양수인 정보
    EditText    main_BuyerName,
                main_BuyerAddressDetail,
                main_BuyerTelnum;

    /**
     * Mirror of main_BuyerName; the buyer-name watcher copies every edit into it.
     */
    TextView main_BuyerName2;

    TextView input_MemeMoneyTitle;

    // part2 - 상단
    TextView    main_ContractNum,
                main_ContractDate,
                main_ContractDate2;

    // part2 - 자동차양도내용
    EditText    main_PaytoCar,
                main_PaytoMoney,
                main_PaytoCarNum,
                main_PaytoCard,
                main_PaytoRemit,
                main_Installment;

    // part2 - 자동차표시
    TextView    main_Vat;
    /**
     * Shows the business registration number taken from the sUserRegNum intent extra.
     */
    EditText    main_regnum,
                main_CarNum,
                main_CarName,
                main_CarType,
                main_Car17Num,
                main_CarRunning;

    // part2 - 차량대금정산
    TextView    main_GeyakDate,
                main_JoongdoDate,
                main_ZanDate;
    EditText    main_GeyakMoney,
                main_JoongdoMoney,
                main_ZanMoney,
                main_MemeMoney;

    // part2 - 추가계산
    EditText    main_RegisterMoney,
                main_AgencySusuMoney,
                main_MemeSusuMoney,
                main_ManageMoney,
                main_Seizr;

    // part2 - 차량인도일자/비고
    TextView    main_CarSendDate;
    EditText    main_Memo;

    // part2 - 부가세 포함여부, 수입차 구분, 사업자번호
    String sCarFullPaymentVatYN, sCarImportType, sUserRegNum;

    // part2 - 양도소득세 출처 & 1차지급
    EditText    main_BankUserName_Sellee,  //양도인
                main_BankNum_Sellee;

    TextView    main_BankName_Sellee;

    EditText    main_BankUserName,
                main_BankNum;

    TextView main_BankName;

    // part2 - 날짜 선택
    int dateButtonSelect = 0;
    /**
     * Bottom rule text, filled from R.string.rule10 with the contract date inserted.
     */
    TextView main_LastRule; //하단 규약


    // part3 - 서명 /도장
    ImageView main_sellerSign, main_buyerSign, main_buyerSign2, main_buyerSign3, main_sellerSign2,
            main_StoreStamp, main_NamStoreStamp,main_NamStoreStamp2;
    /**
     * Gate checked first by Complete. It is set true by a seller signature result, or at load time
     * when the seller and dealer names differ.
     */
    Boolean isSellerSign = false;
    /**
     * Gate checked second by Complete; only a BUYER_SIGN result sets it true.
     */
    Boolean isBuyerSign = false;
    /**
     * Gate for the dealer signature. It starts true and is set false only when the seller and
     * dealer names differ; a BUYER_SIGN3 result sets it back to true.
     */
    Boolean is3Sign = true;

    // part3 - 버튼
    ImageButton main_Complete, main_Share, main_Print,  main_next;

    // 화면 터치 제스처용
    GestureDetector gestureDetector;

    /**
     * Empty until the user confirms completion, then set to the generated PNG name. onBackPressed
     * treats a non-empty value as "submission started". The same name is used by the screenshot,
     * the upload, the share extra and the print page.
     */
    String sImgFileName = "";

    /**
     * Inverse zoom factor for the scroll view, kept between 0.5 and 1.0. The view is drawn at 1 /
     * mScale, so it ranges from 1x to 2x.
     */
    private float mScale = 1.0f;
    private ScaleGestureDetector mScaleDetector;

    /**
     * Holds the print WebView from doWebViewPrint until its page finishes loading, so the object
     * stays referenced while the print job is created.
     */
    private WebView mWebView;

    /**
     * Seller label built in takeSetInputData from namCode; it replaces the seller name loaded from
     * contract_DataList.
     */
    String sellerN = "";

    /**
     * Store name without any prefix before a double space. setCarDataFlowable computes it and then
     * escapes it into the query.
     */
    String stor_Name = "";

    /**
     * Binds every view and attaches the watchers before calling takeSetInputData. That order
     * matters because the setText calls in takeSetInputData must find the watchers already
     * attached so that they fire.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act5_main);

        contractDialog = new ProgressDialog(this);
        contractDialog.setMessage("잠시만 기다려주세요.");
        contractDialog.setCancelable(true);



        progressBar = findViewById(R.id.progressBar_Act4);
        ll_progressBar = findViewById(R.id.ll_progressBar_Act4);

        main_SNCheck_Disconnect = findViewById(R.id.main_SNCheck_Disconnect);
        txt_SNCheck_Progress = findViewById(R.id.txt_SNCheck_Progress_Act4);


        //화면쉐어용 최 상단 계약서번호
        contractNum = findViewById(R.id.contractNum);

        main_ScrollView = findViewById(R.id.main_ScrollView);

        //화면프린트용
        printArea_part1 = findViewById(R.id.printArea_part1);
        printArea_part2 = findViewById(R.id.printArea_part2);
        printArea_All= findViewById(R.id.printArea_All);

        // 보호장치
        main_protect = findViewById(R.id.main_protect);
        // 종료
        main_Cancel = findViewById(R.id.main_Cancel);

        // 완료 메시지
        main_Complete_msg = findViewById(R.id.main_Complete_msg);

        main_StoreName = findViewById(R.id.main_StoreName);
        main_StoreCEO = findViewById(R.id.main_StoreCEO);
        main_StoreDealer = findViewById(R.id.main_StoreDealer);
        main_StoreAddress = findViewById(R.id.main_StoreAddress);
        main_StoreAddressDetail = findViewById(R.id.main_StoreAddressDetail);
        main_StoreTelnum = findViewById(R.id.main_StoreTelnum);

        // The overlay only becomes visible after a successful send. From then on, taps on the
        // covered form reach this listener and show the "cannot edit" message.
        main_protect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageBox(Act4_MainContract.this, "수정불가", "계약서 작성 후, 수정 할 수 없습니다.");

            }
        });

        main_SellerName = findViewById(R.id.main_SellerName);
        main_SellerName2 = findViewById(R.id.main_SellerName2);
        // Keeps the second seller-name label equal to the editable seller name on every change,
        // including programmatic setText calls.
        main_SellerName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                main_SellerName2.setText(s);
            }
        });
        main_SellerAddressDetail = findViewById(R.id.main_SellerAddressDetail);
        main_SellerTelnum = findViewById(R.id.main_SellerTelnum);

        main_BuyerName = findViewById(R.id.main_BuyerName);
        main_BuyerName2 = findViewById(R.id.main_BuyerName2);
        // Each buyer-name change is copied into main_StoreDealer as well as the buyer mirror
        // label. Because of this, takeSetInputData sets the dealer name after the buyer name so
        // the stored dealer value is kept.
        main_BuyerName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                main_StoreDealer.setText(s);
                main_BuyerName2.setText(s);
            }
        });
        main_BuyerAddressDetail = findViewById(R.id.main_BuyerAddressDetail);
        main_BuyerTelnum = findViewById(R.id.main_BuyerTelnum);

        // These watchers insert hyphens as the numbers are typed. setCarDataFlowable removes the
        // hyphens again before sending.
        main_BuyerTelnum.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        main_SellerTelnum.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        main_StoreTelnum.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        input_MemeMoneyTitle = findViewById(R.id.taeja2);

        // part2 - 상단
        main_ContractNum = findViewById(R.id.main_ContractNum);
        main_ContractDate = findViewById(R.id.main_ContractDate);
        main_ContractDate2 = findViewById(R.id.main_ContractDate2);

        // part2 - 자동차양도내용
        main_PaytoCar = findViewById(R.id.main_PaytoCar);
        main_PaytoMoney = findViewById(R.id.main_PaytoMoney);
        main_PaytoCarNum = findViewById(R.id.main_PaytoCarNum);
        main_PaytoCard = findViewById(R.id.main_PaytoCard);
        main_PaytoRemit = findViewById(R.id.main_PaytoRemit);
        main_Installment = findViewById(R.id.main_Installment);

        // part2 - 자동차표시
        main_Vat = findViewById(R.id.main_Vat);
        main_regnum = findViewById(R.id.main_regnum);
        main_CarNum = findViewById(R.id.main_CarNum);
        main_CarName = findViewById(R.id.main_CarName);
        main_CarType = findViewById(R.id.main_CarType);
        main_Car17Num = findViewById(R.id.main_Car17Num);
        main_CarRunning = findViewById(R.id.main_CarRunning);

        // part2 - 차량대금정산
        main_GeyakDate = findViewById(R.id.main_GeyakDate);
        main_GeyakMoney = findViewById(R.id.main_GeyakMoney);
        // Any edit to the down payment, the interim payment or the balance recomputes
        // main_MemeMoney through moneyHap.
        main_GeyakMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                moneyHap();
            }
        });

        main_JoongdoDate = findViewById(R.id.main_JoongdoDate);
        main_JoongdoMoney = findViewById(R.id.main_JoongdoMoney);
        main_JoongdoMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                moneyHap();
            }
        });

        main_ZanDate = findViewById(R.id.main_ZanDate);

        main_ZanMoney = findViewById(R.id.main_ZanMoney);
        main_ZanMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                moneyHap();
            }
        });

        main_MemeMoney = findViewById(R.id.main_MemeMoney);

        // part2 - 추가계산
        main_RegisterMoney = findViewById(R.id.main_RegisterMoney);
        main_AgencySusuMoney = findViewById(R.id.main_AgencySusuMoney);
        main_MemeSusuMoney = findViewById(R.id.main_MemeSusuMoney);
        main_ManageMoney = findViewById(R.id.main_ManageMoney);
        main_Seizr = findViewById(R.id.main_Seizr);

        // part2 - 차량인도일자/비고
        main_CarSendDate = findViewById(R.id.main_CarSendDate);
        main_Memo = findViewById(R.id.main_Memo);

        // 금액 입력란 콤마 처리
        commaEdit(main_CarRunning);
        // Amounts in these fields may carry commas. commaFormating and moneyHap strip the commas
        // before the values are parsed or sent.
        commaEdit(main_GeyakMoney);
        commaEdit(main_JoongdoMoney);
        commaEdit(main_ZanMoney);
        commaEdit(main_MemeMoney);
        commaEdit(main_RegisterMoney);
        commaEdit(main_AgencySusuMoney);
        commaEdit(main_MemeSusuMoney);
        commaEdit(main_ManageMoney);
        commaEdit(main_Installment);

       // part2 - 명의신탁 출처 & 1차지급
        main_BankUserName_Sellee = findViewById(R.id.main_BankUserName_Sellee);
        main_BankNum_Sellee = findViewById(R.id.main_BankNum_Sellee);
        main_BankName_Sellee = findViewById(R.id.main_BankName_Sellee);

        main_BankName = findViewById(R.id.main_BankName);
        main_BankUserName = findViewById(R.id.main_BankUserName);
        main_BankNum = findViewById(R.id.main_BankNum);

        // Any edit to the account number overwrites the account holder with the current seller
        // name. This also happens when takeSetInputData sets the number, so the stored holder name
        // must be applied afterwards.
        main_BankNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                main_BankUserName.setText(main_SellerName.getText());
            }
        });


        // 계약자 사인
        main_sellerSign = findViewById(R.id.main_sellerSign);
        main_sellerSign2 = findViewById(R.id.main_sellerSign2);
        main_buyerSign = findViewById(R.id.main_buyerSign);
        main_buyerSign2 = findViewById(R.id.main_buyerSign2);
        main_buyerSign3 = findViewById(R.id.main_buyerSign3); //상품용 서명

        //버튼 3개
        main_Complete = findViewById(R.id.main_Complete);
        main_Share = findViewById(R.id.main_Share);
        main_Print = findViewById(R.id.main_Print);

        //페이지 이동 버튼
        main_next = findViewById(R.id.main_next);

        // Detector fed by dispatchTouchEvent; GestureListener claims onDown and double taps.
        gestureDetector = new GestureDetector(Act4_MainContract.this, new GestureListener());

        // Pinch handler that zooms the whole scroll view through a zero-length ScaleAnimation
        // rather than by resizing the layout.
        mScaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The previous scale is kept so the animation can run from the old displayed size
                // to the new one.
                float prevScale = mScale;
                // Spreading the fingers gives a factor above 1 and lowers mScale, which enlarges
                // the view. For example, factor 1.2 from mScale 1.0 gives 0.8, which is displayed
                // at 1.25x.
                mScale += 1.0f - detector.getScaleFactor();

                // With the lower clamp the largest zoom is 1 / 0.5 = 2x.
                if (mScale < 0.5f) { // Minimum scale condition:
                    mScale = 0.5f;
                }

                // With the upper clamp the view never shrinks below its normal 1x size.
                if (mScale > 1.0f) { // Maximum scale condition:
                    mScale = 1.0f;
                }

                // Scales from 1/prevScale to 1/mScale around the gesture focus point. Steps of 0.8
                // then 0.6, for example, animate from 1.25x to about 1.67x.
                final ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f / prevScale, 1.0f / mScale, 1.0f / prevScale, 1.0f / mScale, detector.getFocusX(), detector.getFocusY());
                // Zero duration with fillAfter makes the animation act as an immediate, persistent
                // transform of the scroll view.
                scaleAnimation.setDuration(0);
                scaleAnimation.setFillAfter(true);
                main_ScrollView.startAnimation(scaleAnimation);

                return true;
            }
        });

        main_StoreStamp = findViewById(R.id.main_StoreStamp);
        main_NamStoreStamp = findViewById(R.id.main_NamStoreStamp);
        main_NamStoreStamp2 = findViewById(R.id.main_NamStoreStamp2);

        //하단 rule
        main_LastRule = findViewById(R.id.main_LastRule);

        // Cancel for the image stage: posts what = 1 so progressHandler disposes the running
        // requests and resets the progress UI.
        main_SNCheck_Disconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = 1;
                progressHandler.sendMessage(msg);
            }
        });

        // Runs last because it writes into views bound above and depends on the watchers already
        // being attached.
        takeSetInputData();
    }

    //계약서 앞단에서 가져옴
    void takeSetInputData() {

        // part1 - 양도인 정보
        main_ContractNum.setText(appClass.contract_DataList.get("sContractNumber")); //계약서번호
        // The seller name fields receive sUserName only for the moment. The namCode branch further
        // down replaces both with sellerN, but the account-number watcher may copy this interim
        // value first.
        main_SellerName.setText(appClass.contract_DataList.get("sUserName")); //매도인명
        main_SellerName2.setText(appClass.contract_DataList.get("sUserName")); //매도인명 2
        // Joins the address and its detail with a space. A key missing from the map is
        // concatenated as the text "null".
        main_SellerAddressDetail.setText(appClass.contract_DataList.get("sStoreAddress") + " " + appClass.contract_DataList.get("sUserAddressSub")); //매도인주소
        main_SellerTelnum.setText(appClass.contract_DataList.get("sUserTelnum")); //매도인전화

        // part1 - 양수인 정보
        main_BuyerName.setText(appClass.contract_DataList.get("sBuyerName")); //매수인명
        // Setting main_BuyerName above has already copied the buyer name into main_StoreDealer
        // through its watcher.
        main_BuyerName2.setText(appClass.contract_DataList.get("sBuyerName")); //매수인명2
        main_BuyerAddressDetail.setText(appClass.contract_DataList.get("sBuyerAddress") + " " + appClass.contract_DataList.get("sBuyerAddressDetail")); //매수인주소
        main_BuyerTelnum.setText(appClass.contract_DataList.get("sBuyerTelnum")); //매수인전화

        // part2 - 매매업체 정보
        main_StoreName.setText(appClass.contract_DataList.get("sStoreName")); //업체명
        main_StoreCEO.setText(appClass.contract_DataList.get("sStoreUseName")); //대표자명
        // Must come after the buyer name is set, because the buyer watcher would otherwise
        // overwrite the dealer name with the buyer's name.
        main_StoreDealer.setText(appClass.contract_DataList.get("sCarDealerName")); //취급자명
        main_StoreTelnum.setText(appClass.contract_DataList.get("sStoreTelnum")); //업체전화
        main_StoreAddress.setText(appClass.contract_DataList.get("sStoreAddress")); //업체주소

        main_StoreAddressDetail.setText(appClass.contract_DataList.get("sStoreAddressSub")); //업체주소상세
        Resources res = getResources();
        // The one date string is used for the bottom rule and for both contract-date labels.
        // dateFormating later turns it into yyyyMMdd for the server.
        String nowDate = appClass.contract_DataList.get("sNowDate");

        //★규약
        main_LastRule.setText(String.format(res.getString(R.string.rule10), "   " + nowDate + "   "));

        // part2 - 상단
        main_ContractDate.setText(nowDate); //작성일자
        main_ContractDate2.setText(nowDate); //작성일자2

        // part2 - 자동차표시
        main_CarNum.setText(appClass.contract_DataList.get("sCarNum")); //차량번호
        main_CarName.setText(appClass.contract_DataList.get("sCarName")); //차명
        main_CarType.setText(appClass.contract_DataList.get("sCarType")); //형식
        main_Car17Num.setText(appClass.contract_DataList.get("sCar17Num")); //차대번호
        main_CarRunning.setText(appClass.contract_DataList.get("sCarRunning")); //주행거리

        //계약서명 표시
        TextView act5_ContractName = findViewById(R.id.act5_ContractName);
        // Contract title comes from the isForYou intent extra.
        act5_ContractName.setText(getIntent().getStringExtra("isForYou"));

        // part2 - 자동차표시2

        sCarFullPaymentVatYN = getIntent().getStringExtra("sCarFullPaymentVatYN"); //부가세표시
        // The sCarFullPaymentVatYN extra must be present, because calling equals on a null value
        // throws. Only "Y" or "y" ticks the VAT-included box.
        if (sCarFullPaymentVatYN.equals("Y") ||sCarFullPaymentVatYN.equals("y") ) {
            main_Vat.setText("[ v ] 부가세 포함");
        } else {
            main_Vat.setText("[   ] 부가세 포함");
        }
        sUserRegNum = getIntent().getStringExtra("sUserRegNum"); //사업자번호
        main_regnum.setText(sUserRegNum); //사업자번호

        // part2 - 차량대금정산
        main_GeyakDate.setText(appClass.contract_DataList.get("sGeyakDate")); //계약금일자

        // Each of the three installment setText calls fires moneyHap and rewrites main_MemeMoney.
        // The following assignment of sMemeMoney overwrites that sum, so the stored total is shown
        // until an installment field is edited.
        main_GeyakMoney.setText(appClass.contract_DataList.get("sGeyakMoney")); //계약금금액
        main_JoongdoDate.setText(appClass.contract_DataList.get("sJoongdoDate")); //중도금일자
        main_JoongdoMoney.setText(appClass.contract_DataList.get("sJoongdoMoney")); //중도금금액
        main_ZanDate.setText(appClass.contract_DataList.get("sZanDate")); //잔금일자
        main_ZanMoney.setText(appClass.contract_DataList.get("sZanMoney")); //잔금금액
        main_MemeMoney.setText(appClass.contract_DataList.get("sMemeMoney")); //매매금액

        // part2 - 추가계산
        main_RegisterMoney.setText(appClass.contract_DataList.get("sRegisterMoney")); //대행금액
        main_AgencySusuMoney.setText(appClass.contract_DataList.get("sAgencySusuMoney")); //대행수수료금액
        main_MemeSusuMoney.setText(appClass.contract_DataList.get("sMemeSusuMoney")); //매매수수료금액
        main_ManageMoney.setText(appClass.contract_DataList.get("sManageMoney")); //관리비금액
        // Display only: setCarDataFlowable reads the SEIZR_CO map key, not this field.
        main_Seizr.setText(appClass.contract_DataList.get("sSeizr")); // SEIZR_CO

        // part2 - 차량인도일자/비고
        main_CarSendDate.setText(appClass.contract_DataList.get("sSendCarDate")); //차량인도일자
        main_Memo.setText(appClass.contract_DataList.get("sMemo")); //특약사항/비고

        // part2 - 명의신탁 출처 & 1차지급
        main_BankName.setText(appClass.contract_DataList.get("sBankName")); //양도소득출처은행명 적용

        // Firing the BankNum watcher copies the seller name, which is still sUserName at this
        // point, into the holder field. The next line then restores the stored holder, so these
        // two lines must stay in this order.
        main_BankNum.setText(appClass.contract_DataList.get("sBankNum")); //양도소득출처계좌번호
        main_BankUserName.setText(appClass.contract_DataList.get("sUserBankUseName")); //양도소득출처예금주
        main_BankName_Sellee.setText(appClass.contract_DataList.get("sBankName_Sellee")); //양도소득출처은행명 적용
        main_BankNum_Sellee.setText(appClass.contract_DataList.get("sBankNum_Sellee")); //양도소득출처계좌번호
        main_BankUserName_Sellee.setText(appClass.contract_DataList.get("sUserBankUseName_Sellee")); //양도소득출처예금주

        main_PaytoMoney.setText(appClass.contract_DataList.get("sPaytoMoney")); //업체입금금액
        main_PaytoCarNum.setText(appClass.contract_DataList.get("sPaytoCarNum")); //업체입금계좌
        main_PaytoCar.setText(appClass.contract_DataList.get("sPaytoCar"));//현금결재액
        main_PaytoCard.setText(appClass.contract_DataList.get("sPaytoCard")); //카드결재액
        main_PaytoRemit.setText(appClass.contract_DataList.get("sPaytoRemit")); //송금결재액
        main_Installment.setText(appClass.contract_DataList.get("sPaytoInstallment")); //카드 할부개월수

        // part3 - 서명 / 도장
        main_sellerSign2.setBackground(null); //셀러 2 삭제
        // Clearing the background removes the placeholder from the second seller and buyer
        // signature boxes; the signature results later fill them with images.
        main_buyerSign2.setBackground(null); //바이어 2 삭제
        // Debug log of the seller and dealer names before the branch that compares them.
        Log.d("zzzzz000", main_SellerName.getText().toString() + " / " + main_StoreDealer.getText().toString());

        // Different seller and dealer names mean a dealer signature in main_buyerSign3 is still
        // required (is3Sign false). In that case the seller signature counts as done and the store
        // seal stands in for it. A missing sUserName key throws here.
        if (!appClass.contract_DataList.get("sUserName").equals(appClass.contract_DataList.get("sCarDealerName"))) {

            is3Sign = false;

            //상품용 명의변경 매도인 자동기입
            sellerN = appClass.namCode.get("sStoreName") + " " + appClass.namCode.get("sStoreUseName") + "(상품용)";
            // Removing the placeholder leaves the seller signature box empty; it is not checked
            // again because isSellerSign is now true.
            main_sellerSign.setBackground(null); //셀러 1 삭제
            isSellerSign = true;

            // Uses the namCode seal file name, unlike the store seal below, which uses the
            // contract_DataList file name.
            String img_url = IMAGE_STORE + appClass.namCode.get("sStoreSealImageFile");
            // Skipping the memory cache, using no disk cache and then clearing Glide's memory
            // makes every load fetch the seal image from the network again.
            Glide.with(Act4_MainContract.this).load(img_url).apply(skipMemoryCacheOf(true)).apply(centerCropTransform()).apply(diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(main_NamStoreStamp);
            Glide.get(Act4_MainContract.this).clearMemory();
            Glide.with(Act4_MainContract.this).load(img_url).apply(skipMemoryCacheOf(true)).apply(centerCropTransform()).apply(diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(main_NamStoreStamp2);
            Glide.get(Act4_MainContract.this).clearMemory();


        } else {
            // When the seller and dealer names match, the label uses namCode sUserName. Only the
            // placeholder of the dealer signature box is cleared, and is3Sign stays true so no
            // dealer signature is demanded.
            sellerN = appClass.namCode.get("sStoreName") + " " + appClass.namCode.get("sUserName") + "(상품용)";
            main_buyerSign3.setBackground(null); //바이어 3 삭제
        }

        // This setText also fires the seller watcher, so main_SellerName2 would follow even
        // without the next line.
        main_SellerName.setText(sellerN); //매도인명
        main_SellerName2.setText(sellerN); //매도인명 2

        // The store seal comes from the contract_DataList file name and is loaded with the same
        // no-cache settings.
        String img_url = IMAGE_STORE + appClass.contract_DataList.get("sStoreSealImageFile");

        Glide.with(Act4_MainContract.this).load(img_url).apply(skipMemoryCacheOf(true)).apply(centerCropTransform()).apply(diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(main_StoreStamp);
        Glide.get(Act4_MainContract.this).clearMemory();

        //수입차 여부 판단
        String carType = main_CarType.getText().toString();
        if (carType.contains("승용") || carType.contains("승합")) { //국산차 시 12
            sCarImportType = "12";
        } else { //수입차 시 3
            sCarImportType = "3";
        }
    }


    // 금액 합산
    void moneyHap() {
        // Sums the three installment fields and writes the total into the sale amount. An empty
        // field counts as 0, and commas are removed before parsing.
        long i_Geyak = 0, i_JoongdoMoney = 0, i_ZanMoney = 0;

        // The empty check only covers "". Any other text that is not digits or commas makes
        // Long.parseLong throw inside the text watcher.
        if (!"".equals(main_GeyakMoney.getText().toString())) {
            i_Geyak = Long.parseLong(main_GeyakMoney.getText().toString().replace(",",""));
        }
        if (!"".equals(main_JoongdoMoney.getText().toString())) {
            i_JoongdoMoney = Long.parseLong(main_JoongdoMoney.getText().toString().replace(",",""));
        }
        if (!"".equals(main_ZanMoney.getText().toString())) {
            i_ZanMoney = Long.parseLong(main_ZanMoney.getText().toString().replace(",",""));
        }
        // Example: "1,000,000", "" and "500" give 1000000 + 0 + 500 = 1000500.
        long hap = i_Geyak + i_JoongdoMoney + i_ZanMoney;

        // The sum is written without separators.
        main_MemeMoney.setText(String.valueOf(hap));
    }
    //확대/축소 및 제스처 처리
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Calling super first lets the child views handle the touch before the gesture detectors
        // see it. The method then returns the GestureDetector's result rather than the result of
        // super.
        super.dispatchTouchEvent(event);
        mScaleDetector.onTouchEvent(event);
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * onClick handler for the four date fields. It turns the tapped view into a selector code
     * before opening the picker.
     */
    public void btn_MainDate(View v) {

        // The cases fall through on purpose, so each one adds one more increment. The down-payment
        // date ends at 4, the interim date at 3, the balance date at 2 and the delivery date at 1.
        dateButtonSelect = 0;
        // 1 차량인도일자
        // 2 잔금지급완료일자
        // 3 중도금지급완료일자
        // 4 계약금지급완료일자

        switch (v.getId()) {
            case R.id.main_GeyakDate: // 계약금지급완료일자
                dateButtonSelect++;
            case R.id.main_JoongdoDate: // 중도금지급완료일자
                dateButtonSelect++;
            case R.id.main_ZanDate: // 잔금지급완료일자
                dateButtonSelect++;
            case R.id.main_CarSendDate: // 차량인도일자
                dateButtonSelect++;
                break;
            default:
                // Any other view leaves without opening the picker.
                return;
        }
        datePick();
    }

    /**
     * Opens a date picker that starts at yyyy, mm and dd. The chosen date goes to the field
     * selected by dateButtonSelect.
     */
    void datePick() {
        //DatePickerDialog 리스너 연결
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based, hence + 1. The result has the "Y년 M월 D일" form
                // that dateFormating later parses back.
                String datePicker = year + "년 " + (month + 1) + "월 " + dayOfMonth + "일";
                switch (dateButtonSelect) {
                    case 1:
                        main_CarSendDate.setText(datePicker);
                        break;
                    case 2:
                        main_ZanDate.setText(datePicker);
                        break;
                    case 3:
                        main_JoongdoDate.setText(datePicker);
                        break;
                    case 4:
                        main_GeyakDate.setText(datePicker);
                        break;
                }
            }
        }, yyyy, mm, dd);
        // The back key and touches outside do not close the picker.
        datePickerDialog.setCancelable(false);
        datePickerDialog.show();
    }

    /**
     * Shared onClick handler that dispatches on the view id. Request codes sent to Pop_Address and
     * Pop_Sign bring the results back through onActivityResult.
     */
    public void btn_MainActivity(View v) {
        switch (v.getId()) {
            // Opens the bank list; the choice sets the bank name and the sBankCode entry.
            case R.id.main_BankName:
                bankDialog();
                break;
            case R.id.main_StoreAddress:
                Intent intent = new Intent(Act4_MainContract.this, Pop_Address.class);
                startActivityForResult(intent, STORE_ADDRESS);
                break;
            // Each signature box starts Pop_Sign with its own request code, so onActivityResult
            // knows which images and flags to update.
            case R.id.main_sellerSign:
                Intent sellerSign = new Intent(Act4_MainContract.this, Pop_Sign.class);
                startActivityForResult(sellerSign, SELLER_SIGN);
                break;
            case R.id.main_buyerSign:
                Intent buyerSign = new Intent(Act4_MainContract.this, Pop_Sign.class);
                startActivityForResult(buyerSign, BUYER_SIGN);
                break;
            case R.id.main_buyerSign3: //상품용 서명
                Intent buyerSign3 = new Intent(Act4_MainContract.this, Pop_Sign.class);
                startActivityForResult(buyerSign3, BUYER_SIGN3);
                break;

            case R.id.main_Cancel:
                // Exit prompt after completion. On confirm it goes to the QR login screen and
                // resets the shared appClass state used by the contract screens.
                new AlertDialog.Builder(Act4_MainContract.this)
                        .setTitle("완료")
                        .setMessage("첫 화면으로 돌아갑니다.")
                        .setCancelable(true)
                        .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Starts the login screen before clearing the shared map. This
                                // activity is not finished here, so it stays on the back stack.
                                startActivity(new Intent(Act4_MainContract.this, Act0_QRLogin.class));
                                appClass.isSending = false;
                                appClass.sUserCode = "";
                                appClass.sCarCode = "";
                                appClass.contract_DataList.clear();
                                appClass.contract_LoginMyData.clear();
                                appClass.namCode.clear();
                                appClass.signBitmap=null;
                            }
                        })
                        .show();
                break;

            // Prints the captured contract image through a WebView; the image exists only after a
            // capture has saved sImgFileName.
            case R.id.main_Print:
                //프린트

                doWebViewPrint();

                break;

            case R.id.main_Share:
                // Hands the buyer phone, the contract number and the image file name to Pop_Share.
                Intent intentSend = new Intent(Act4_MainContract.this, Pop_Share.class);
            intentSend.putExtra("buyerPhone",main_BuyerTelnum.getText().toString());
            intentSend.putExtra("sContractNumber",appClass.contract_DataList.get("sContractNumber"));
            intentSend.putExtra("sImgFileName",sImgFileName);
                startActivity(intentSend);
                break;

            // Submission starts here, but only after the three signature gates pass in a fixed
            // order: seller, then buyer, then dealer.
            case R.id.main_Complete: //계약서 전송

                if (isSellerSign == false) {
                    messageBox(Act4_MainContract.this, "서명 요구", "양도인의 서명이 필요합니다.");
                } else if (isBuyerSign == false) {
                    messageBox(Act4_MainContract.this, "서명 요구", "양수인의 서명이 필요합니다.");
                } else if (is3Sign == false) {
                    // A missing dealer signature also scrolls to the top, where the dealer field
                    // and signature area are placed.
                    messageBox(Act4_MainContract.this, "서명 요구", "취급자의 서명이 필요합니다.");
                    // Requesting focus and then clearing it moves focus to the dealer field and
                    // leaves no field focused.
                    main_StoreDealer.requestFocus(); // 커서위치
                    main_StoreDealer.clearFocus();
                    main_ScrollView.scrollTo(0, 0);

                } else {
                    // Confirmation dialog; only the positive button starts the send.
                    new AlertDialog.Builder(Act4_MainContract.this)
                            .setTitle("[자동차 매매 계약서]")
                            .setMessage("작성을 완료하시겠습니까?")
                            .setCancelable(true)
                            .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Disabling the button keeps a second tap from starting
                                    // another chain while this one runs. The failure branches in
                                    // onBusEvent, sendFailed, KuDataParsing and the cancel path
                                    // re-enable it.
                                    main_Complete.setEnabled(false); //버튼 비활성
                                    // The file-name timestamp always uses the Asia/Seoul time
                                    // zone, whatever the device zone is.
                                    TimeZone tz = TimeZone.getTimeZone("Asia/Seoul");
                                    Locale currentLocale = new Locale("KOREAN", "KOREA");
                                    Date m_strTime = new Date();
                                    SimpleDateFormat dFormat = new SimpleDateFormat("yyyyMMdd", currentLocale);
                                    SimpleDateFormat dFormat1 = new SimpleDateFormat("HHmmss", currentLocale);
                                    dFormat.setTimeZone(tz);
                                    dFormat1.setTimeZone(tz);
                                    String m_Date = dFormat.format(m_strTime);
                                    String m_Time = dFormat1.format(m_strTime);

                                    int iRegRandom1 = 0;
                                    Random r = new Random();
                                    // nextInt(89999999) returns 0 to 89999998, so the suffix is an
                                    // eight-digit number from 10000000 to 99999998.
                                    iRegRandom1 = r.nextInt(89999999) + 10000000; //난수 발생
                                    // The name is six time digits, then eight date digits, an
                                    // underscore, the random number and ".png". The time comes
                                    // first in the name.
                                    sImgFileName = m_Time + m_Date + "_" + String.valueOf(iRegRandom1) + ".png";

                                    // Moves focus to a fixed field and clears it so no input keeps
                                    // focus during the send.
                                    focusAllclear(); // 포커스 모두 해제
                                    // Starts the server chain. The file name must already be set,
                                    // because setCarDataFlowable puts it in the query.
                                    insertData();
                                }
                            })
                            .show();
                }
                break;
        }
    }
    /**
     * Requests focus on the store-address detail field and then clears it, which leaves no field
     * focused.
     */
    void focusAllclear(){

        main_StoreAddressDetail.requestFocus(); // 기본위치(업체주소상세)
        main_StoreAddressDetail.clearFocus();
    }

    /**
     * Builds an off-screen WebView whose page shows the saved contract PNG at full width. Once the
     * page has loaded, it hands the view to the print framework.
     */
    private void doWebViewPrint() {
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // This local view is stored in the field only at the end of the method, so it stays
        // referenced until loading finishes.
        WebView mWebView = new WebView(this);
        mWebView.setLayoutParams(layoutParams2);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView itself load every URL.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The print job can only be created after the page has loaded; otherwise the image
                // would not be part of the printed document.
                Log.i("test","page finished loading "+url);
                createWebPrintJob(view);
                // Releases the reference kept by doWebViewPrint once the print adapter exists.
                Act4_MainContract.this.mWebView = null;
            }
        });

        // Answers JavaScript alerts and confirms with native dialogs. Window requests are answered
        // with a child WebView.
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // The alert resolves the JsResult only through its OK button, because the dialog
                // cannot be cancelled.
                new AlertDialog.Builder(getApplicationContext())
                        .setTitle("")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        }).setCancelable(false).create().show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // Confirm maps OK to result.confirm and Cancel to result.cancel, so the page
                // always gets an answer.
                new AlertDialog.Builder(Act4_MainContract.this)
                        .setTitle("")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.cancel();
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();

                return true;
            }

            // Creates a new WebView, adds it inside the requesting view and returns it through the
            // WebViewTransport in resultMsg.
            @Override
            public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture,  Message resultMsg) {
                WebView newWebView = new WebView(Act4_MainContract.this);
                view.addView(newWebView);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }
        });

        try {
            // Same directory and name that ScreenShot wrote to when the capture started.
            String filePath = sFilePath + "/" + sImgFileName;
            // The decode is only used for logging. If the file is missing or unreadable the result
            // is null, getWidth throws, and the catch skips loading, so no print job starts.
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            Log.v("Image data-->" , "" + bitmap);
            int imageWidth = bitmap.getWidth();
            Log.e("Width",""+imageWidth);
            filePath = "file://" + filePath;
            // The img src is not quoted; the generated name contains only digits, an underscore
            // and ".png".
            String html = "<html><head><title></title></head><body><img src=" + filePath + " width=\"100%\"></body></html>";
            Log.v("MIS" , ""+html);
            mWebView.getSettings().setSupportZoom(true);
            mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            mWebView.setVerticalScrollBarEnabled(false);
            mWebView.setHorizontalScrollBarEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 인쇄가 끝날 때까지 WebView 참조 유지
        this.mWebView = mWebView;
    }

    /**
     * Creates a print job from the loaded WebView, named after the app name plus " Document", with
     * default print attributes.
     */
    private void createWebPrintJob(WebView webView) {
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        String jobName = getString(R.string.app_name) + " Document";

        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);

        printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
    }

    /**
     * Returns a File for the given name inside sFilePath without creating it.
     */
    private File getOutputMediaFile(String sFilename) {
        File mediaFile = new File(sFilePath + File.separator + sFilename);
        return mediaFile;
    }

    /**
     * Single-choice bank list. nameList and codeList are parallel arrays, so the same index gives
     * both the name and the code.
     */
    void bankDialog() {
        android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);

        dialogBuilder.setTitle("거래 은행을 선택하세요.");

        dialogBuilder.setItems(appClass.nameList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The visible name and the sBankCode entry used by setCarDataFlowable are updated
                // together.
                main_BankName.setText(appClass.nameList[item].toString());
                appClass.contract_DataList.put("sBankCode", appClass.codeList[item].toString());
            }
        });
        android.support.v7.app.AlertDialog alertDialogObject = dialogBuilder.create();
        alertDialogObject.show();
    }


    /**
     * Deferred upload of the captured PNG. Nothing is sent until the observable is subscribed, and
     * each subscription sends the file again.
     */
    private Observable<String> setImageDataFlowable(String sFileName, String sCarProductCode) {
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() throws Exception {
                // The method reference routes SendImage progress callbacks to SendImageSize.
                SendImage sendImage = new SendImage(Act4_MainContract.this::SendImageSize);
                List<Observable<String>> observableList = new ArrayList<>();
                // SendData runs synchronously inside call(), so the upload happens during
                // subscription and its string reply becomes the single emitted item.
                Observable<String> ObsendImage1 = Observable.just(sendImage.SendData(sFilePath, sFileName, sCarProductCode, false));
                observableList.add(ObsendImage1);
                // Merging a one-element list emits exactly that one reply.
                return Observable.merge(observableList);
            }
        });
    }

    /**
     * Progress callback from SendImage with total and sent byte counts. The values reach the UI
     * through progressHandler as what = 0.
     */
    @Override
    public void SendImageSize(final long iMax, final long iCurrent) {
        Log.i("test","SendImageSize iMax = " + String.valueOf(iMax + " iCurrent = " + iCurrent));
        new Thread(new Runnable() { //progress bar 값 적용
            @Override
            public void run() {
                // The maximum is set from a worker thread, while the current value goes through
                // the UI thread and the handler.
                progressBar.setMax((int) iMax); //프로그래스 바 값 설정

                Act4_MainContract.this.runOnUiThread(new Runnable() { //화면 처리를 위해 적용
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = 0;
                        // Both counts are cast to int, so values beyond the int range wrap.
                        msg.arg1 = (int) iCurrent;
                        msg.arg2 = (int) iMax;
                        progressHandler.sendMessage(msg);
                    }
                });
            }
        }).start();
    }

    /**
     * UI-side handler: what = 0 shows upload progress and what = 1 cancels the image stage.
     */
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i("test", "handleMessage iMax = ");
            if (msg.what == 0) { //프로그래스바 값 설정
                Log.i("test", "SendImageSize iMax = " + String.valueOf(" iCurrent22222222222 = " + msg.arg1));
                // Shows progress as "current/max", using the raw counts from SendImageSize.
                progressBar.setProgress(msg.arg1);
                txt_SNCheck_Progress.setText(String.valueOf(msg.arg1) + "/" + String.valueOf(msg.arg2));
            } else if (msg.what == 1) { //취소 클릭 시
                // Disposing stops every running request in the shared composite, and a disposed
                // CompositeDisposable disposes anything added to it later.
                disposables.dispose();
                disposables.clear();
                // After 500 ms a disposed composite is replaced with a new one, so the next
                // submission can add its requests. The progress views are hidden at the same time.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (disposables.isDisposed()) {
                            disposables = new CompositeDisposable();
                        }
                        Log.i("test", "handler  what 11111=========================");

                        ll_progressBar.setVisibility(View.GONE);
                        main_SNCheck_Disconnect.setVisibility(View.GONE);
                    }
                }, 500);

                // The cancel message shows at once, and Complete is re-enabled so the user can
                // submit again.
                messageBox(Act4_MainContract.this, "취소", "취소되었습니다. 다시 시도해주세요.");
                main_Complete.setEnabled(true); //버튼 활성
            }
        }
    };

    /**
     * Turns "Y년 M월 D일" into yyyyMMdd, padding month and day to two digits. Any text other than the
     * empty-date placeholder must follow that form, or the array indexing throws.
     */
    private String dateFormating(String strdate) {
        String formatDate = "0";
        // A field still showing the input_contractDate_empty placeholder is sent as "0".
        if (!strdate.equals(getString(R.string.input_contractDate_empty))) {
            String[] yy = strdate.split("년 ");
            String[] mm = yy[1].split("월 ");
            String dd = mm[1].replace("일", "");

            // Example: "YYYY년 3월 5일" splits into "YYYY", "3" and "5", which are padded to
            // "YYYY0305".
            if (mm[0].length() < 2) {
                mm[0] = "0" + mm[0];
            }
            if (dd.length() < 2) {
                dd = "0" + dd;
            }
            formatDate = yy[0] + mm[0] + dd;
        }
        return formatDate;
    }

    /**
     * Removes thousands separators only; the result may still be empty, which is then sent as ''.
     */
    private String commaFormating(String strnum) {
        String formatNum = strnum.replace(",", "");
        return formatNum;
    }

    // 쿼리 문자열 값의 작은따옴표 이스케이프
    private String sqlEscape(String value) {
        // Doubling single quotes keeps a value inside its quoted SQL literal. A null value stays
        // null, and string concatenation then writes it as the text "null".
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Builds and sends the ps_SetContract6 call when subscribed. Its reply arrives in onBusEvent
     * as "setCarDataExcu".
     */
    public Observable<String> setCarDataFlowable() {
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() throws Exception {
                ConnSoap cs = new ConnSoap();

                // Copies the edited buyer name back into the shared map before the query is built.
                appClass.contract_DataList.put("sBuyerName", main_BuyerName.getText().toString());

                // An unselected bank becomes "" so the query never contains the text "null" for
                // it.
                if (appClass.contract_DataList.get("sBankCode") == null) {
                    appClass.contract_DataList.put("sBankCode", "");
                }

                // A store name with a double space keeps only the part after the first double
                // space. Example: "12  Store" becomes "Store". More than one double space keeps
                // only the second piece.
                if (main_StoreName.getText().toString().contains("  ")) {
                    String[] storeNum_Name = main_StoreName.getText().toString().split("  ");
                    stor_Name = storeNum_Name[1];
                } else {
                    stor_Name = main_StoreName.getText().toString();
                }
                // These three values come from intent extras, not from the form.
                String sContractSelleeType = sqlEscape(getIntent().getStringExtra("sContractSelleeType")); //타입1, 타입2
                String sContractSelleePost = sqlEscape(getIntent().getStringExtra("sContractSelleePost")); // 양도인 입력자 구분
                String sContractPayType = sqlEscape(getIntent().getStringExtra("sContractPayType")); // 양도돈 입금시기 표시


                // Contract number and year as they are in the map at this point;
                // ContractDataPasing replaces them with the server's reply.
                String contractNumber = sqlEscape(appClass.contract_DataList.get("sContractNumber")); //계약서번호

                String contractYear = sqlEscape(appClass.contract_DataList.get("sContractYear"));

                String sUserCode = sqlEscape(appClass.sUserCode); //사용자코드
                String carProductCode = sqlEscape(appClass.contract_DataList.get("sCarProductCode")); //차량상품코드

                String buyerName = sqlEscape(main_BuyerName.getText().toString()); //매수인명
                // Removes the hyphens added by PhoneNumberFormattingTextWatcher.
                String buyerTelnum = sqlEscape(main_BuyerTelnum.getText().toString().replace("-", "")); //매수인전화
                String buyerAddress = sqlEscape(appClass.contract_DataList.get("sBuyerAddress")); //매수인주소
                String buyerAddressDetail = sqlEscape(appClass.contract_DataList.get("sBuyerAddressDetail")); //매수인 주소상세

                String sellerName = sqlEscape(main_SellerName.getText().toString()); //매도인명
                String sellerTelnum = sqlEscape(main_SellerTelnum.getText().toString().replace("-", "")); //매도인전화
                String storeAddress = sqlEscape(appClass.contract_DataList.get("sStoreAddress")); //업체주소
                String userAddressSub = sqlEscape(appClass.contract_DataList.get("sUserAddressSub")); //매도인 주소상세

                String stor_Name = sqlEscape(Act4_MainContract.this.stor_Name); //업체명
                String storeCeo = sqlEscape(main_StoreCEO.getText().toString()); //대표자명
                String storeDealer = sqlEscape(main_StoreDealer.getText().toString()); //취급자명

                // The date fields go through dateFormating, so each is yyyyMMdd or "0".
                String contractMaewnDate = sqlEscape(dateFormating(main_ContractDate.getText().toString())); //작성일자

                // Amount fields go through commaFormating, so each is sent as plain digits.
                String geyakMoney = sqlEscape(commaFormating(main_GeyakMoney.getText().toString())); //계약금금액
                String joongdoMoney = sqlEscape(commaFormating(main_JoongdoMoney.getText().toString())); //중도금금액
                String zanMoney = sqlEscape(commaFormating(main_ZanMoney.getText().toString())); //잔금금액

                String geyakDate = sqlEscape(dateFormating(main_GeyakDate.getText().toString())); //계약금지급일자
                String joongdoDate = sqlEscape(dateFormating(main_JoongdoDate.getText().toString())); //중도금지급일자
                String zanDate = sqlEscape(dateFormating(main_ZanDate.getText().toString())); //잔금지급일자

                String registerMoney = sqlEscape(commaFormating(main_RegisterMoney.getText().toString())); //대행금액
                String agencySusuMoney = sqlEscape(commaFormating(main_AgencySusuMoney.getText().toString())); //대행수수료금액
                String memeSusuMoney = sqlEscape(commaFormating(main_MemeSusuMoney.getText().toString())); //매매수수료금액
                String manageMoney = sqlEscape(commaFormating(main_ManageMoney.getText().toString())); //관리비금액
                String carSendDate = sqlEscape(dateFormating(main_CarSendDate.getText().toString())); //차량인도일자

                // These two values come from the SEIZR_CO and MRTG_CO keys of the shared map.
                String Seizr = sqlEscape(appClass.contract_DataList.get("SEIZR_CO"));
                String Mrtg = sqlEscape(appClass.contract_DataList.get("MRTG_CO"));

                // File name generated when completion was confirmed; the upload later uses the
                // same name.
                String sImageFileName = sqlEscape(sImgFileName); //이미지 파일명
                String sBankCode = sqlEscape(appClass.contract_DataList.get("sBankCode")); //양도소득 세금 납부 출처
                String sBankName = sqlEscape(main_BankName.getText().toString()); //출처은행명
                String sBankAccountNum = sqlEscape(main_BankNum.getText().toString().replace("-", "")); //출처계좌번호

                // Fixed value "1" sent in this position of the call.
                String MomeyIsYN = "1";
                String SamjanMoney = sqlEscape(commaFormating(main_MemeMoney.getText().toString())); //매매금액

                String sMemo = sqlEscape(main_Memo.getText().toString()); //특약사항/비고
                String sCar17Num = sqlEscape(main_Car17Num.getText().toString()); //차대번호
                String sUserBankUseName = sqlEscape(main_BankUserName.getText().toString()); //예금주
                // sUserRegNum comes from an intent extra; a null value throws here, and the error
                // surfaces through the observable.
                String sUserBuyRegNum = sqlEscape(sUserRegNum.replace("-", "")); //사업자번호
                String sCarFullPaymentVatYN = sqlEscape(Act4_MainContract.this.sCarFullPaymentVatYN); // 부가세 포함여부

                String sBankCodeSellee = sqlEscape(appClass.contract_DataList.get("sBankCode_Sellee"));
                String sBankNameSellee = sqlEscape(main_BankName_Sellee.getText().toString());
                String sBankAccountNumSellee = sqlEscape(main_BankNum_Sellee.getText().toString().replace("-","")); //출처계좌번호
                String sUserBankUseNameSellee = sqlEscape(main_BankUserName_Sellee.getText().toString());
                String sPaytoInstallment = sqlEscape(commaFormating(main_Installment.getText().toString())); //할부개월
                String sPaytoMoney = sqlEscape(commaFormating(main_PaytoMoney.getText().toString()));
                String sPaytoCard = sqlEscape(commaFormating(main_PaytoCard.getText().toString()));
                String sPaytoRemit = sqlEscape(commaFormating(main_PaytoRemit.getText().toString()));
                String sPaytoCar = sqlEscape(commaFormating(main_PaytoCar.getText().toString()));
                String sPaytoCarNum = sqlEscape(main_PaytoCarNum.getText().toString());

                // Arguments are positional, so their order must match the procedure's parameter
                // list. The literal '' entries fill positions this screen does not supply.
                String sQuery2 = "ps_SetContract6 " + "'" + contractNumber + "', " + "'" + contractYear + "', " + "'', "
                        + "'" + sUserCode + "', "
                        + "'" + carProductCode + "', " + "'" + sContractSelleeType + "', " + "'" + buyerName + "', "
                        + "'" + buyerTelnum + "', " + "'" + buyerAddress + "', "
                        + "'" + buyerAddressDetail + "', " + "'" + sContractSelleePost + "', "
                        + "'" + sellerName + "', " + "'" + sellerTelnum + "', "
                        + "'" + storeAddress + "', " + "'" + userAddressSub + "', " + "'', '', '', " + "'" + stor_Name + "', "
                        + "'" + storeCeo + "', " + "'" + storeDealer + "', "
                        + "'" + contractMaewnDate + "', " + "'" + geyakMoney + "', "
                        + "'" + joongdoMoney + "', " + "'" + zanMoney + "', "
                        + "'" + geyakDate + "', " + "'" + joongdoDate + "', "
                        + "'" + zanDate + "', " + "'" + registerMoney + "', "
                        + "'" + agencySusuMoney + "', " + "'" + memeSusuMoney + "', "
                        + "'" + manageMoney + "', " + "'" + carSendDate + "', "
                        + "'" + Seizr + "', " + "'" + Mrtg + "', " + "'" + sImageFileName + "', " + "'" + sContractPayType + "', "
                        + "'" + sBankCode + "', " + "'" + sBankName + "', " + "'" + sBankAccountNum + "', " + "'" + MomeyIsYN + "', "
                        + "'" + SamjanMoney + "', " + "'" + sMemo + "', " + "'" + sCar17Num + "', "
                        + "'" + sUserBankUseName + "', " + "'" + sUserBuyRegNum + "', " + "'" + sCarFullPaymentVatYN + "', "
                        + "'" + sBankCodeSellee + "', " + "'" + sBankNameSellee + "', " + "'" + sBankAccountNumSellee + "', " + "'" + sUserBankUseNameSellee + "', "
                        + "'" + sPaytoInstallment + "', " + "'" + sPaytoMoney + "', " + "'" + sPaytoCard + "', " + "'" + sPaytoRemit + "', "
                        + "'" + sPaytoCar + "', " + "'" + sPaytoCarNum + "'"
                ;

                // The whole procedure reply is emitted as one string.
                return Observable.just(cs.Procedure_Input01(sQuery2));
            }
        });

    }

    /**
     * Calls ps_setContractEdit with the car product code. Its reply arrives as "sMapNull", which
     * starts the screen capture.
     */
    public Observable<String> setsMapNullFlowable(){
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() throws Exception {
                ConnSoap cs = new ConnSoap();
                String sQuery = "ps_setContractEdit '" + sqlEscape(appClass.contract_DataList.get("sCarProductCode")) + "'";
                return Observable.just(cs.Procedure_Input01(sQuery));
            }
        });
    }

    /**
     * Called by ScreenShot: 1 starts the upload, -1 reports a send failure, and any other value
     * does nothing.
     */
    @Override
    public void OnScreenShotResult(int iResult, String sFileName) {
        if (iResult == 1)
        {
            // Uploads under the sImgFileName field, not the sFileName argument. The reply comes
            // back as "setImageData".
            disposables.add(RxObservable.ExecuteObservableImage(setImageDataFlowable(sImgFileName, appClass.contract_DataList.get("sCarProductCode")
            ), "setImageData", Act4_MainContract.this));
        }
        else if(iResult == -1)
        {
            sendFailed();
        }

    }

    // 전송 실패: 진행 표시를 닫고 알린 뒤 완료 버튼을 다시 켬
    private void sendFailed() {
        // Hides the progress views and the cancel button, shows the communication error, and
        // re-enables Complete for a retry.
        ll_progressBar.setVisibility(View.GONE);
        main_SNCheck_Disconnect.setVisibility(View.GONE);
        messageBox(this, "통신오류(CODE: 001)","통신이 원활하지 않습니다.");
        main_Complete.setEnabled(true); //버튼 활성
    }

    private void insertData() {
        // 전송용 데이터 모으기


        HashMap<String, String> hmArray = new HashMap<String, String>(); //본인용 빈 그릇
        // Placeholder keys for the contract number and year, passed along with the request.
        hmArray.put("sContractNumber", ""); //계약서 번호를 임시로 빈 그릇과 연결
        hmArray.put("sContractYear", ""); //계약서 년도를 임시로 빈 그릇과 연결

        // The first step of the chain; its reply is handled in onBusEvent under "setCarDataExcu".
        disposables.add(RxObservable.ExecuteObservable(setCarDataFlowable(), hmArray, "setCarDataExcu", null, Act4_MainContract.this));

    }

    /**
     * Stores the server-assigned contract number and year in the shared map, shows the number at
     * the top, and starts the "addSendData" request.
     */
    private void ContractDataPasing(ArrayList<HashMap<String, String>> _DataList) {

        // With several rows the last one wins, because each row overwrites the same two keys. An
        // empty list keeps the previous values.
        for (int i = 0; i < _DataList.size(); i++) {
            HashMap<String, String> hmUse = _DataList.get(i);
            appClass.contract_DataList.put("sContractNumber",hmUse.get("sContractNumber"));
            appClass.contract_DataList.put("sContractYear",hmUse.get("sContractYear"));
        }
        contractNum.setText("계약서 번호 : " + appClass.contract_DataList.get("sContractNumber")); // 화면쉐어용 계약서번호 표시
        // Must run after the map update, because addFlowable takes the newly stored number.
        disposables.add(RxObservable.JSONExecuteObservable(addFlowable(appClass.contract_DataList.get("sContractNumber")), "addSendData", null, Act4_MainContract.this));
    }

    /**
     * sendContract with the contract number, the car product code, the fixed "1" and "POST", the
     * user code and the package name. Its reply arrives as "addSendData".
     */
    public Observable<String> addFlowable(String sContractNumber){
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() throws Exception {
                ConnSoap cs = new ConnSoap();
                return Observable.just(cs.sendContract(sContractNumber, appClass.contract_DataList.get("sCarProductCode"),"1","POST", appClass.sUserCode, getPackageName()));
            }
        });
    }

    /**
     * sendContract2 with the contract number, car product code, user code and package name. Its
     * reply arrives as "addSendData2".
     */
    public Observable<String> addFlowable2(String sContractNumber){
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() throws Exception {
                ConnSoap cs = new ConnSoap();
                return Observable.just(cs.sendContract2(sContractNumber, appClass.contract_DataList.get("sCarProductCode"), appClass.sUserCode, getPackageName()));
            }
        });
    }

    /**
     * CarProductCheck_Ku_Send with the product code, check date and user code. The chain passes an
     * empty date, and the reply arrives as "setDealerSend".
     */
    public Observable<String> setCheckSendFlowable(String sCarProductCode, String sCarProductCheckDate, String sUserCode){
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() throws Exception {
                ConnSoap cs = new ConnSoap();
                return Observable.just(cs.CarProductCheck_Ku_Send(sCarProductCode, sCarProductCheckDate, sUserCode, getPackageName()));
            }
        });
    }

    /**
     * CarWonbuDetail_Ku_Send with appClass.sCarCode and the detail code parsed by KuDataParsing.
     * Its reply arrives as "sendYeonhap".
     */
    public Observable<String> sendYeonhapFlowable(String wonbuCode){
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() throws Exception {
                ConnSoap cs = new ConnSoap();
                return Observable.just(cs.CarWonbuDetail_Ku_Send(appClass.sCarCode, wonbuCode, appClass.sUserCode, getPackageName()));
            }
        });
    }

    /**
     * Ku_Car_Wonbu_Search with the "Select" action and the car number from the form. Its reply
     * arrives as "getKUData".
     */
    public Observable<String> getKUDataFlowable(String sCarNumber){
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() throws Exception {
                ConnSoap cs = new ConnSoap();
                return Observable.just(cs.Ku_Car_Wonbu_Search("Select", appClass.sUserCode, sCarNumber, getPackageName()));
            }
        });
    }

    /**
     * Reads sCarWonbuDetailCode from the JSON reply and passes it to the "sendYeonhap" request.
     */
    private void KuDataParsing(String sJsonData){
        try{
            JSONObject jObject = new JSONObject(sJsonData);
            String wonbuCode = jObject.get("sCarWonbuDetailCode").toString();
            disposables.add(RxObservable.ExecuteObservable(sendYeonhapFlowable(wonbuCode), "sendYeonhap", Act4_MainContract.this));
        }
        catch (Exception ex){
            // Malformed JSON or a missing key ends the chain here with the communication error and
            // re-enables Complete.
            ex.printStackTrace();
            messageBox(Act4_MainContract.this, "통신오류(CODE: 001)", "통신이 원활하지 않습니다.");
            main_Complete.setEnabled(true); //버튼 활성
        }
    }

    /**
     * Calls ps_SetContract_Update with the number, year and image file name from the map, plus an
     * empty fourth argument, and returns the Procedure_Execute01 reply.
     */
    public Observable<String> setCheckImageDataFlowable(){
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() throws Exception {
                ConnSoap cs = new ConnSoap();
                String sQuery = "ps_SetContract_Update '"+sqlEscape(appClass.contract_DataList.get("sContractNumber"))+"' ,'"+sqlEscape(appClass.contract_DataList.get("sContractYear"))+"','"+sqlEscape(appClass.contract_DataList.get("sImageFileName"))+"',''";
                return Observable.just(cs.Procedure_Execute01(sQuery));
            }
        });
    }

    /**
     * Calls ps_SetContract_Update2 with the car product code, the sign name, the contract date as
     * yyyyMMdd and the sign image file from the map.
     */
    public Observable<String> setSignImageDataFlowable(){
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() throws Exception {
                ConnSoap cs = new ConnSoap();
                String sQuery = "ps_SetContract_Update2 '"+sqlEscape(appClass.contract_DataList.get("sCarProductCode")) +
                        "' ,'"+sqlEscape(appClass.contract_DataList.get("sCarProductCheckSignName")) + "', '" + sqlEscape(dateFormating(main_ContractDate.getText().toString())) +
                        "', '"+sqlEscape(appClass.contract_DataList.get("sCarProductCheckSignImageFile"))+"'";
                return Observable.just(cs.Procedure_Execute01(sQuery));
            }
        });
    }


    /**
     * Receives the results of every request and moves the submission to its next step. The map key
     * is the tag given when the request was started, and its value is the list of result rows.
     */
    @Subscribe
    public void onBusEvent(BusEvent event) {

        // 이벤트로 받은 객체
        HashMap<String, ArrayList> hValue = event.object;

        String nextParsing = "";
        Set<String> keySet = hValue.keySet();
        Iterator<String> iter = keySet.iterator();
        // The loop keeps the last key iterated. With the single entry this code expects, that is
        // the request's tag.
        while (iter.hasNext()) {
            nextParsing = iter.next();
        }
        ArrayList<HashMap<String, String>> sRtnValue = hValue.get(nextParsing); //hValue가 가진 key값으로 value를 찾아서 돌려줌..

        try {
            // Every check reads only the STRING value of the first row. An empty list throws here
            // and lands in the catch, which only prints the trace.
            if ("-1".equals(sRtnValue.get(0).get("STRING"))) {
                //ERROR
                sendFailed();
            }  else if ("ERROR".equals(sRtnValue.get(0).get("STRING"))) {
                // An "ERROR" reply to any request shows the communication error and re-enables
                // Complete.
                Log.e("통신오류(CODE: 001)", sRtnValue.get(0).get("STRING"));
                messageBox(Act4_MainContract.this, "통신오류(CODE: 001)", "통신이 원활하지 않습니다.");
                main_Complete.setEnabled(true); //버튼 활성
            } else {
                // A non-null STRING means a plain reply. A null STRING means data rows, which only
                // the "setCarDataExcu" step handles.
                if (sRtnValue.get(0).get("STRING") != null) {
                    if ("setCarDataExcu".equals(nextParsing)) {
                        Log.d("zzz", "전송시작");
                        // Any plain reply other than "<rtn>YES</rtn>" is treated as a failure. A
                        // "<rtn>YES</rtn>" reply only logs and starts no further step.
                        if (!"<rtn>YES</rtn>".equals(sRtnValue.get(0).get("STRING"))) {
                            main_Complete.setEnabled(true); //버튼 활성
                            messageBox(Act4_MainContract.this, "통신오류(CODE: 001)", "통신이 원활하지 않습니다.");
                        }
                    } else if ("setImageData".equals(nextParsing)){
                        // The upload reply ends the image stage, so the progress views are hidden
                        // whatever the result.
                        ll_progressBar.setVisibility(View.GONE);
                        main_SNCheck_Disconnect.setVisibility(View.GONE);
                        // "0" means success: Complete is hidden and print, share, exit, the
                        // protection overlay and the completion text are shown.
                        if ("0".equals(sRtnValue.get(0).get("STRING"))) {
                            main_Complete.setVisibility(View.GONE);
                            main_Print.setVisibility(View.VISIBLE);
                            main_Share.setVisibility(View.VISIBLE);
                            main_protect.setVisibility(View.VISIBLE);
                            main_Complete_msg.setVisibility(View.VISIBLE);
                            main_Cancel.setVisibility(View.VISIBLE);
                            messageBox(Act4_MainContract.this, "성공","계약서 전송에 성공하였습니다.");
                        }else {
                            main_Complete.setEnabled(true); //버튼 활성
                            messageBox(Act4_MainContract.this, "통신오류(CODE: 001)", "통신이 원활하지 않습니다.");
                        }
                    }
                    else if ("addSendData".equals(nextParsing)) {
                        // Each of these tags starts the next request of the chain: addSendData
                        // leads to addSendData2, then setDealerSend, then getKUData.
                        disposables.add(RxObservable.JSONExecuteObservable(addFlowable2(appClass.contract_DataList.get("sContractNumber")), "addSendData2", null, Act4_MainContract.this));
                    }
                    else if("addSendData2".equals(nextParsing)){
                        disposables.add(RxObservable.JSONExecuteObservable(setCheckSendFlowable(appClass.contract_DataList.get("sCarProductCode"), "", appClass.sUserCode), "setDealerSend", null, Act4_MainContract.this));
                    }
                    else if ("setDealerSend".equals(nextParsing)){
                        disposables.add(RxObservable.JSONExecuteObservable(getKUDataFlowable(main_CarNum.getText().toString()), "getKUData", null, Act4_MainContract.this));
                    }
                    else if ("getKUData".equals(nextParsing)){
                        // The getKUData reply is JSON; KuDataParsing takes the detail code from it
                        // for the next request.
                        KuDataParsing(sRtnValue.get(0).get("STRING"));
                    }
                    else if ("sendYeonhap".equals(nextParsing)){
                        // After sendYeonhap, the edit-state call runs; its reply "sMapNull" starts
                        // the capture.
                        disposables.add(RxObservable.ExecuteObservable(setsMapNullFlowable(), null, "sMapNull",null, this));
                    }
                    else if("sMapNull".equals(nextParsing)){
                        // The dialog is dismissed before the capture.
                        if(contractDialog.isShowing()){
                            contractDialog.dismiss();
                        }
                        /** 화면 캡쳐 **/
                        ll_progressBar.setVisibility(View.VISIBLE);
                        txt_SNCheck_Progress.setText("잠시만 기다리십시오. 이미지 저장중입니다.");

                        // Captures printArea_All into sFilePath/sImgFileName. ScreenShot reports
                        // back through OnScreenShotResult, which starts the upload.
                        ScreenShot screenShot = new ScreenShot(Act4_MainContract.this, Act4_MainContract.this, 1, sFilePath, sImgFileName);
                        screenShot.ScreenShot(printArea_All);

                        // The cancel button appears only after 5000 ms, so a quick capture and
                        // upload finishes without it being shown.
                        new Handler().postDelayed(new Runnable() { //5초 후 취소 버튼 표시
                            @Override
                            public void run() {
                                main_SNCheck_Disconnect.setVisibility(View.VISIBLE);
                            }
                        }, 5000);
                    }
                } else {
                    // Contract rows from the first step carry the server-assigned number and year.
                    if ("setCarDataExcu".equals(nextParsing)) {
                        ContractDataPasing(sRtnValue);
                    }
                }
            }

        } catch (Exception cx) {
            // Exceptions in any branch are only printed. Complete then stays disabled until
            // another path re-enables it.
            cx.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // Only RESULT_OK results are used, so a cancelled Pop_Sign or Pop_Address leaves the form
        // unchanged.
        if (resultCode == RESULT_OK) {
            // The returned "sign" path is decoded once before the switch and used only by the
            // signature cases.
            Bitmap bitmap = BitmapFactory.decodeFile(data.getStringExtra("sign"));
            switch (requestCode) {
                // Both seller and buyer address results are read here but not written into any
                // view.
                case SELLER_ADDRESS:
                    String address0 = data.getStringExtra("ADDRESS");
                    break;
                case STORE_ADDRESS:
                    String address = data.getStringExtra("ADDRESS");
                    main_StoreAddress.setText(address);
                    break;
                case BUYER_ADDRESS: //양수인 주소
                    String address2 = data.getStringExtra("ADDRESS");
                    String buyerPost = data.getStringExtra("POSTNUMBER");
                    // The buyer postal number is kept only in the shared map.
                    appClass.contract_DataList.put("sBuyerPostNumber", buyerPost);
                    break;

                // A dealer signature clears the placeholder, shows the image and satisfies the
                // third gate.
                case BUYER_SIGN3://상품용서명
                    main_buyerSign3.setBackground(null); //바이어 3 삭제
                    main_buyerSign3.setImageBitmap(bitmap);
                    is3Sign = true;
                    break;
                // A seller signature fills both seller boxes and satisfies the first gate.
                case SELLER_SIGN://판매자
                    main_sellerSign.setImageBitmap(bitmap);
                    main_sellerSign.setBackground(null); //셀러 1 삭제
                    main_sellerSign2.setImageBitmap(bitmap);
                    // When the seller and dealer names match, the seller's signature is also shown
                    // in the dealer box, which the load step left empty in this case.
                    if(appClass.contract_DataList.get("sUserName").equals(appClass.contract_DataList.get("sCarDealerName"))){//상품용일경우 2번째여도 바이어꺼로 올라가게함
                        main_buyerSign3.setImageBitmap(bitmap);
                    }
                    isSellerSign = true;
                    break;

                // A buyer signature fills both buyer boxes and satisfies the second gate.
                case BUYER_SIGN://구매자
                    main_buyerSign.setImageBitmap(bitmap);
                    main_buyerSign.setBackground(null); //바이어 1 삭제
                    main_buyerSign2.setImageBitmap(bitmap);
                    isBuyerSign = true;

                    break;
            }
        }
    }

    /**
     * Before completion is confirmed, Back leaves normally. After that it shows the same reset
     * prompt as the exit button.
     */
    @Override

    public void onBackPressed() {

        // sImgFileName becomes non-empty only when the user confirms completion.
        if(sImgFileName.equals("")){
            super.onBackPressed();
        }else{
            new AlertDialog.Builder(Act4_MainContract.this)
                    .setTitle("완료")
                    .setMessage("첫 화면으로 돌아갑니다.")
                    .setCancelable(true)
                    .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Same reset as the exit button: go to login and clear the shared
                            // codes, the maps and the signature bitmap.
                            startActivity(new Intent(Act4_MainContract.this, Act0_QRLogin.class));
                            appClass.isSending = false;
                            appClass.sUserCode = "";
                            appClass.sCarCode = "";
                            appClass.contract_DataList.clear();
                            appClass.contract_LoginMyData.clear();
                            appClass.namCode.clear();
                            appClass.signBitmap=null;
                        }
                    })
                    .show();
        }
    }


    //화면 터치 정보 가져옴
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Returning true on down lets the detector keep following the gesture.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /**
         * Double taps are claimed without any further action.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }

    }
}
