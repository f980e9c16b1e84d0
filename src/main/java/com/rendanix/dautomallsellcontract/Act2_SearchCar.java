/*
 * Runs a chain of four server lookups for the car in appClass.sCarCode, then opens the privacy
 * screen with the contract type. Each request is started through RxObservable under a name, and
 * its reply comes back on the Otto bus to onBusEvent, which routes it by that name: getCarData to
 * CarDataPasing, getKUData to getKuDataParsing, getKUDBData to getKUDBDataPasing, then getUserData
 * to UserDataPasing. Each parser starts the next request, so the steps run in that order. State
 * passed between steps lives in appClass.contract_DataList, appClass.namCode and the wonbuCode and
 * isForYou fields. A car not on sale, a false result or a server error stops the chain with a
 * dialog.
 */
package com.rendanix.dautomallsellcontract;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

public class Act2_SearchCar extends BaseActivity {
    /**
     * Title view that only the second contract-type branch in getKUDBDataPasing rewrites.
     */
    TextView act2_ContractName;

    /**
     * Contract record code taken from the getKUData JSON reply; getKUDBDataFlowable reads it when
     * its request is subscribed, so it must be set first.
     */
    String wonbuCode;

    /**
     * Contract-type label sent to Act1a_Privacy; it stays "N" until getKUDBDataPasing replaces it
     * with one of two titles.
     */
    String isForYou = "N";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act2_search);

        act2_ContractName = findViewById(R.id.act2_ContractName);

        // Starts the lookup chain; nothing else on this screen runs until the getCarData reply
        // reaches onBusEvent.
        getCarDataExecute();
    }

    /**
     * 계약서 서비스 함수 호출
     */
    private void getCarDataExecute(){
        // Each key names a field of the car row, with an empty default; later steps read
        // sCarStatus, sCarProductNum and sUserCode from the stored row.
        HashMap<String, String> hmArray = new HashMap<String, String>();

        hmArray.put("sCarProductCode",""); // 업체별자동차코드
        hmArray.put("sCarName1",""); // 모델명
        hmArray.put("sCarName2",""); // 등급명
        hmArray.put("sCarName3",""); // E/G/Mi
        hmArray.put("sCarName4",""); // T/M
        hmArray.put("sCarName5",""); // 외장색
        hmArray.put("sCarName6",""); // 내장색
        hmArray.put("sCarProductNum",""); // 등록번호
        hmArray.put("sCarProductYearMonth",""); // 연식
        hmArray.put("iCarProductMoney",""); // 가격
        hmArray.put("sCarProductStatus",""); // 상태
        hmArray.put("sCarProductMileage",""); // 주행거리
        hmArray.put("sCarStatus",""); // 판매상태 (1.판매중)
        hmArray.put("sCarIdNum",""); // 차대번호
        hmArray.put("sCarCC",""); // 배기량
        hmArray.put("sCarFormCode1",""); // 업체별색상코드
        hmArray.put("sCarFormUpCode1",""); // 상위업체별색상코드
        hmArray.put("sCarFormName1",""); // 외장색
        hmArray.put("sCarFormCode2",""); // 업체별색상코드
        hmArray.put("sCarFormUpCode2",""); // 상위업체별색상코드
        hmArray.put("sCarFormName2",""); // 내장색
        hmArray.put("sCarFormCode3",""); // 업체별색상코드
        hmArray.put("sCarFormUpCode3",""); // 상위업체별색상코드
        hmArray.put("sCarFormName3",""); // 기타보충색상코드
        hmArray.put("sCarProduceNum",""); // 제조번호
        hmArray.put("sCarTypeCode",""); // 신차제원코드
        hmArray.put("sStoreName",""); // 상사명
        hmArray.put("sStoreBusinessNum",""); // 상사사업자번호
        hmArray.put("sStoreUseName",""); // 상사용도명
        hmArray.put("sUserCode",""); // 담당자코드
        hmArray.put("sUserName",""); // 담당자명
        hmArray.put("sUserTelnum",""); // 판매자전화번호
        hmArray.put("sUserBankNum",""); // 계좌번호
        hmArray.put("sUserBankUseName",""); // 계좌번호용도명
        hmArray.put("sBankCode",""); // 은행코드
        hmArray.put("sStoreNum",""); // 상사위수
        hmArray.put("sStoreTelnum",""); // 판매자상사전화번호
        hmArray.put("sStoreAddress",""); // 판매자상사주소
        hmArray.put("sStoreAddressSub",""); // 판매자상사주소(상세)
        hmArray.put("sStoreSealImageFile",""); // 상사인감파일명
        hmArray.put("sStoreCode",""); // 상사코드
        hmArray.put("sStoreLevel",""); // 상사레벨
        hmArray.put("sCarProductCheckImageFileName",""); // 상태점검파일명
        hmArray.put("sContractNumber",""); // 매매계약일련번호
        hmArray.put("sContractYear",""); // 매매계약년도
        hmArray.put("sCarDealerName",""); // 협약딜러명
        hmArray.put("sCarProductCheckDate","");

        // The name "getCarData" is what onBusEvent matches to hand the reply to CarDataPasing; the
        // subscription is kept in disposables.
        disposables.add(RxObservable.ExecuteObservable(getCarDataFlowable(), hmArray, "getCarData", null, this));
    }

    /**
     * 계약서용
     */
    public Observable<String> getCarDataFlowable() {
        // defer postpones the SOAP call, and the reads of appClass.sCarCode and sUserCode, until
        // subscription, so each subscribe issues a fresh query.
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() throws Exception {
                ConnSoap cs = new ConnSoap();
                return Observable.just(cs.Procedure_Input01("ps_GetContractProductCar_Info5 "+quoteLiteral(appClass.sCarCode)+", "+quoteLiteral(appClass.sUserCode)+", '1'"));
            }
        });
    }

    /**
     * KU
     */
    public Observable<String> getKUDBDataFlowable() {
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() throws Exception {
                ConnSoap cs = new ConnSoap();
                // wonbuCode is read here at subscription time, after getKuDataParsing has stored
                // it.
                return Observable.just(cs.Procedure_Input01("ps_GetKUContractInfo "+quoteLiteral(appClass.sUserCode)+", "+quoteLiteral(wonbuCode)));
            }
        });
    }

    /**
     * User Data 호출
     */
    private void getUserDatas(String sUserCode) {
        // Keys name the user and store fields expected in the reply, each with an empty default.
        HashMap<String, String> hmArray = new HashMap<String, String>();

        hmArray.put("sUserName","");
        hmArray.put("sUserTelnum","");
        hmArray.put("sStoreName","");
        hmArray.put("sStoreAddress","");
        hmArray.put("sStoreAddressSub","");
        hmArray.put("sBankCode","");
        hmArray.put("sUserBankNum","");
        hmArray.put("sUserBankUseName","");

        hmArray.put("sStoreSealImageFile", "");
        hmArray.put("sStoreTelnum", "");
        hmArray.put("sBankCode2", "");
        hmArray.put("sStoreBankNum2", "");
        hmArray.put("sStoreBankUseName2", "");


        hmArray.put("sStoreUseName","");

        // sUserCode is either the logged-in user or the contract's user, as chosen in
        // getKUDBDataPasing.
        disposables.add(RxObservable.ExecuteObservable(getUserDataFlowable(sUserCode), hmArray, "getUserData", null, this));
    }

    /**
     * KU 서비스
     */
    public Observable<String> getKUDataFlowable(final String sCarNumber) {
        // Unlike the other queries, this one is keyed by the car registration number and the
        // package name, and its reply is a JSON string parsed by getKuDataParsing.
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() {
                try {
                    ConnSoap cs = new ConnSoap();
                    // 예외가 나면 그 원인을 그대로 구독자에게 넘김
                    return Observable.just(cs.CarWonbuDetail_Search("Select", appClass.sUserCode, sCarNumber, getPackageName()));
                } catch(Exception ex) {
                    ex.printStackTrace();
                    return Observable.error(ex);
                }
            }
        });
    }

    /**
     * User Data 서비스
     */
    public Observable<String> getUserDataFlowable(final String sUserCode) {
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() {
                ConnSoap cs = new ConnSoap();
                return Observable.just(cs.Procedure_Input01("ps_GetUserData "+quoteLiteral(sUserCode)));
            }
        });
    }

    /**
     * 프로시저 인자를 문자열 리터럴로 변환
     */
    private static String quoteLiteral(String value) {
        // Wraps the value in single quotes and doubles each embedded quote, so a'b becomes 'a''b';
        // String.valueOf turns null into the text null, sent as 'null'.
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * 계약서 서비스 처리
     */
    private void CarDataPasing(ArrayList<HashMap<String, String>> dataList) {
        int i;

        // Only the last row survives in contract_DataList; later steps read and extend that one
        // map.
        for (i = 0; i < dataList.size(); i++) {
            appClass.contract_DataList = dataList.get(i);
        }

        // If sCarStatus is missing, equals throws on null. The exception is caught in onBusEvent,
        // which shows a communication error, and the chain stops.
        String scarStatus = appClass.contract_DataList.get("sCarStatus");

        if(!scarStatus.equals("1")) // 판매중(1)이 아니면 오류
        {
            // The dialog's button closes the screen without setting a result, so the chain ends
            // here.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(appClass.contract_DataList.get("sCarProductNum"))
                    .setMessage("판매중인 차량이 아닙니다.")
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
        }
        else {

            // KU 조회
            disposables.add(RxObservable.JSONExecuteObservable(getKUDataFlowable(appClass.contract_DataList.get("sCarProductNum")), "getKUData", null, this));
        }
    }

    /**
     * KU 서비스 처리
     */
    private void getKuDataParsing(String sJsonData)
    {
        JSONObject jsonBody = null;



        try
        {
            // JSONObject.get throws when a key is absent. Any missing field skips both branches
            // and ends up in the catch below, which shows a communication error.
            jsonBody = new JSONObject(sJsonData);

            String sResult = jsonBody.get("result").toString();                     // true : 성공, false : 실패
            String sMessage = jsonBody.get("message").toString();                   // 실패 시 메시지
            // Stored before result is checked, because getKUDBDataFlowable reads this field in
            // the next step.
            wonbuCode = jsonBody.get("sCarWonbuDetailCode").toString();              // 원부코드
            String sKuCarWonbuDetailRegDate = jsonBody.get("sCarWonbuDetailRegDate").toString();         // KU협약일시



            // A result other than "true" or "false" takes neither branch, so the chain stops with
            // no message.
            if("true".equals(sResult))
            {
                // Moves to the third step, the getKUDBData query that uses the wonbuCode stored
                // above.
                getKUDBDataExecute(sKuCarWonbuDetailRegDate);
            }
            else if("false".equals(sResult))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(sMessage)
                        .setMessage("판매중인 차량이 아닙니다.")
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            messageBox(this, "통신오류(CODE: 001)", "통신이 원활하지 않습니다.");
        }
    }

    /**
     * KU protocol 호출
     */
    private void getKUDBDataExecute(String sKuCarWonbuDetailRegDate){
        // VHCTY_ASORT_NM is the one field expected from the row; getKUDBDataPasing copies it into
        // contract_DataList.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("VHCTY_ASORT_NM","");
        disposables.add(RxObservable.ExecuteObservable(getKUDBDataFlowable(), hashMap, "getKUDBData", null, this));
    }

    @Subscribe
    public void onBusEvent(BusEvent event) {
        HashMap<String, ArrayList> hValue = event.object;
        String nextParsing = "";
        Set<String> keySet = hValue.keySet();


        // 마지막 키가 응답한 요청의 이름
        Iterator<String> iter = keySet.iterator();
        while(iter.hasNext()) {
            nextParsing = iter.next();
        }

        // If no key matched a request, nextParsing stays empty, sRtnValue is null and get(0)
        // throws, landing in the catch below.
        ArrayList<HashMap<String, String>> sRtnValue = hValue.get(nextParsing);

        // An empty list makes get(0) throw. That exception is caught here along with any thrown by
        // the parsers, and shown as a communication error.
        try {
            // A row holding "-1" under the key "-1" ends handling silently, with no message and no
            // next step.
            if("-1".equals(sRtnValue.get(0).get("-1"))) {
                return;
            }

            if ("ERROR".equals(sRtnValue.get(0).get("STRING"))) {
                Log.e("통신오류(CODE: 001)", sRtnValue.get(0).get("STRING"));
                messageBox(this, "통신오류(CODE: 001)", "통신이 원활하지 않습니다.");
            } else {
                // Replies with a STRING entry are single text values (the JSON from getKUData, or
                // a getCarData status); replies without one are field rows handed to the parsers
                // in the else branch.
                if (sRtnValue.get(0).get("STRING") != null) {
                    if ("getKUData".equals(nextParsing)) {
                        getKuDataParsing(sRtnValue.get(0).get("STRING"));
                    } else if("getCarData".equals(nextParsing)) {
                        // For getCarData, the text reply <rtn>NO</rtn> closes the screen with
                        // RESULT_OK; any other text reply for getCarData, getUserData or
                        // getKUDBData is ignored.
                        if("<rtn>NO</rtn>".equals(sRtnValue.get(0).get("STRING"))) {
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                } else {
                    if ("getUserData".equals(nextParsing)) {
                        UserDataPasing(sRtnValue);
                    } else if ("getKUDBData".equals(nextParsing)) {
                        getKUDBDataPasing(sRtnValue);
                    } else if ("getCarData".equals(nextParsing)) {
                        CarDataPasing(sRtnValue);
                    }
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
            messageBox(this, "통신오류(CODE: 001)", "통신이 원활하지 않습니다.");
        }
    }

    /**
     * getKUDBData 의 결과를 파싱
     */
    private void getKUDBDataPasing(ArrayList<HashMap<String, String>> dataList) {
        int i;
        String VHCTY_ASORT_NM = "";
        // Keeps the value from the last row, or null if that row lacks the key.
        for (i = 0; i < dataList.size(); i++) {
            VHCTY_ASORT_NM = dataList.get(i).get("VHCTY_ASORT_NM");
        }
        appClass.contract_DataList.put("VHCTY_ASORT_NM", VHCTY_ASORT_NM);

        // A match with the logged-in user picks the first label and that user's data; otherwise
        // the second label is shown and the user data comes from the contract's own sUserCode. A
        // missing sUserCode throws here and is caught in onBusEvent.
        if(appClass.contract_DataList.get("sUserCode").equals(appClass.sUserCode))
        {
            isForYou = "매매계약서";

            getUserDatas(appClass.sUserCode);
        }
        else
        {
            isForYou = "매매 알선계약서";
            act2_ContractName.setText("매매 알선계약서");
            getUserDatas(appClass.contract_DataList.get("sUserCode"));
        }
    }

    private void UserDataPasing(ArrayList<HashMap<String, String>> dataList) {
        int i;
        // Only the last row is kept in appClass.namCode before the next screen starts.
        for(i = 0; i < dataList.size(); i++) {
            appClass.namCode = dataList.get(i);
        }

        // Final step: opens Act1a_Privacy with the label chosen in getKUDBDataPasing, without
        // finishing this screen.
        Intent intent = new Intent(this, Act1a_Privacy.class);
        intent.putExtra("isForYou", isForYou);
        startActivity(intent);
    }
}
