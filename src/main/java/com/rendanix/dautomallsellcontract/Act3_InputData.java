/*
 * Collects the seller, buyer, store, vehicle, payment and bank-account details of a vehicle sale
 * contract on one scrolling form, prefilled from shared maps on the application object and from
 * server data. onCreate binds every view and listener, then starts the bank list request and fills
 * defaults. The amount fields are chained by text watchers, so the sale price, remittance and
 * installment figures update as the user types. Bank list and holder-check requests go out as
 * deferred SOAP calls whose replies come back through onBusEvent, which routes them by tag to
 * CarBankPasing or BankUserPasing. The next button validates required fields in a fixed order,
 * copies the values into contract_DataList and opens Act5_CheckCar with the remaining choices as
 * extras.
 */
package com.rendanix.dautomallsellcontract;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.rendanix.dautomallsellcontract.util.BusEvent;
import com.rendanix.dautomallsellcontract.util.ConnSoap;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class Act3_InputData extends BaseActivity
{
    ScrollView input_Scroll;

    /**
     * These views are filled by code: the address popup, the bank dialog, the date picker or the
     * holder check, as well as the defaults set in inputData.
     */
    TextView input_SellerAddress, input_BankName, input_refundBankName, input_refundBankUserName
            , input_ZanDate, input_JoongdoDate, input_GeyakDate, input_SendCarDate, input_StoreAddress, input_BuyerAddress, input_BankUserName;
    EditText input_SellerName, input_SellerAddressDetail, input_SellerTelnum, input_UseRegNum, input_BuyerName, input_BuyerAddressDetail, input_BuyerTelnum,
            input_Car17Num, input_CarType, input_CarName, input_CarRunning, input_CarNum, input_StoreDealer, input_BankNum
            , input_refundBankNum, input_MemeMoney, input_GeyakMoney, input_JoongdoMoney, input_ZanMoney, input_RegisterMoney, input_AgencySusuMoney
            , input_MemeSusuMoney, input_ManageMoney, input_PaytoRemit, input_PaytoCard, input_PaytoCar, input_PaytoMoney, input_PaytoCarNum
            , input_PaytoInstallment, input_Seizr, input_StoreName, input_StoreCEO, input_StoreAddressDetail, input_StoreTelnum, input_Memo;

    ImageButton input_BankUserNameCheck, input_refundBankUserNameCheck;
    CheckBox input_check_solo, input_check_company, input_check_money, input_check_card, input_Vat;
    /**
     * Starts as "Y" and changes only when input_Vat is toggled, so "Y" is forwarded until that box
     * is unchecked, whatever the box's initial state in the layout.
     */
    String nowDate, isForYou, sCarFullPaymentVatYN = "Y";
    /**
     * Selects which date field the next picker result goes to: 1 send-car, 2 Zan, 3 Joongdo, 4
     * Geyak. The value 0 matches no case, so a result arriving with 0 is dropped.
     */
    int dateButtonSelect = 0;

    /**
     * Parallel lists filled from the bank list reply. The same index in all three describes one
     * bank, and both bankDialog and CarBankPasing rely on that alignment.
     */
    ArrayList<String> bankNameList, bankCodeList, bankContentList;
    /**
     * Decides which account a bank-dialog pick or a holder-check result applies to. "매매업자" means
     * the vehicle-price account (input_BankName/input_BankNum); any other value means the refund
     * account.
     */
    String bankflag = "양수인_환불";

    /**
     * These choices are passed to Act5_CheckCar as extras. The sellee type is "1" or "2" from the
     * solo/company boxes, and the pay type is "1" or "2" from the money/card boxes. The post stays
     * empty until a buyer address returns a postal number.
     */
    String sContractSelleeType = "1", sContractPayType = "1", sContractSelleePost = "";
    /**
     * Bank content values sent with the holder checks, the first for the vehicle-price account and
     * the second for the refund account. Both stay empty until a bank is chosen; CarBankPasing can
     * preselect only the first.
     */
    String checkBankContent="", checkBankContent2="";

    /**
     * Views and listeners are bound first; then getBankCode starts the bank list request and
     * inputData fills defaults. Because of this order, text set in inputData already passes
     * through watchers attached here, such as the phone number formatters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act3_input);

        input_Scroll = findViewById(R.id.input_Scroll);

        // mm is shifted by one, so it is zero-based like the date picker's month: mm 0 and dd 5
        // give "... 1월 5일".
        nowDate = yyyy+"년 "+(mm+1)+"월 "+dd+"일";
        TextView input_ContractDate = findViewById(R.id.input_ContractDate);
        input_ContractDate.setText(nowDate);

        // Shown as the contract title and forwarded unchanged to Act5_CheckCar; a missing extra
        // leaves it null.
        isForYou = getIntent().getStringExtra("isForYou");
        TextView act3_ContractName = findViewById(R.id.act3_ContractName);
        act3_ContractName.setText(isForYou);

        input_check_solo = findViewById(R.id.input_check_solo);
        input_check_company = findViewById(R.id.input_check_company);

        input_check_money = findViewById(R.id.input_check_money);
        input_check_card = findViewById(R.id.input_check_card);

        input_BankUserNameCheck = findViewById(R.id.input_BankUserNameCheck);
        input_refundBankUserNameCheck = findViewById(R.id.input_refundBankUserNameCheck);

        input_Vat = findViewById(R.id.input_Vat);
        // Maps the VAT box to "Y" or "N" on every toggle.
        input_Vat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    sCarFullPaymentVatYN = "Y";
                }
                else
                {
                    sCarFullPaymentVatYN = "N";
                }
            }
        });

        // The solo and company boxes behave as a radio pair: checking one sets sContractSelleeType
        // and unchecks the other. Unchecking a box changes nothing, so if both end up cleared the
        // last checked value remains.
        input_check_solo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    sContractSelleeType = "1";
                    input_check_company.setChecked(false);
                }
            }
        });

        input_check_company.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    sContractSelleeType = "2";
                    input_check_solo.setChecked(false);
                }
            }
        });

        // The money and card boxes form the same kind of radio pair for the pay type: "1" for
        // money, "2" for card. Clearing both keeps the previous value.
        input_check_money.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    sContractPayType = "1";
                    input_check_card.setChecked(false);
                }
            }
        });

        input_check_card.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    sContractPayType = "2";
                    input_check_money.setChecked(false);
                }
            }
        });

        // Checks the holder of the vehicle-price account. The request is sent only when the bank
        // name has at least two characters and the account number at least three.
        input_BankUserNameCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(input_BankName.getText().length() < 2)
                {
                    messageBox(Act3_InputData.this, "거래 은행 미선택", "차량대금 거래 은행을 선택해주세요.");
                }
                else if(input_BankNum.getText().length() < 3)
                {
                    messageBox(Act3_InputData.this, "계좌번호 미입력", "차량대금 계좌번호를 입력해주세요.");
                }
                else
                {
                    // bankflag must be set before the request, because BankUserPasing reads it
                    // when the success dialog is confirmed to decide which holder field to fill.
                    bankflag = "매매업자";
                    // onBusEvent matches the tag "BankUserCheck" to hand the reply to
                    // BankUserPasing. bankUse_Search defers its call, so the request runs only on
                    // subscription.
                    disposables.add(RxObservable.JSONExecuteObservable(bankUse_Search(checkBankContent,input_BankNum.getText().toString()), "BankUserCheck", null, Act3_InputData.this));
                }
            }
        });

        // Refund-account version of the check above, using checkBankContent2 and the refund
        // account number.
        input_refundBankUserNameCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(input_refundBankName.getText().length() < 2)
                {
                    messageBox(Act3_InputData.this, "거래 은행 미선택", "등록비 환불 은행을 선택해주세요.");
                }
                else if(input_refundBankNum.getText().length() < 3)
                {
                    messageBox(Act3_InputData.this, "계좌번호 미입력", "등록비 환불 계좌번호를 입력해주세요.");
                }
                else
                {
                    bankflag = "양수인_환불";
                    disposables.add(RxObservable.JSONExecuteObservable(bankUse_Search(checkBankContent2,input_refundBankNum.getText().toString()), "BankUserCheck", null, Act3_InputData.this));
                }
            }
        });

        input_SellerAddress = findViewById(R.id.input_SellerAddress);
        input_SellerAddressDetail = findViewById(R.id.input_SellerAddressDetail); // 양도인 주소 상세
        input_SellerAddress.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        input_SellerAddressDetail.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        input_SellerTelnum = findViewById(R.id.input_SellerTelnum);
        // Puts the cursor after any existing text. The field is normally empty here, because
        // inputData fills it later.
        input_SellerTelnum.setSelection(input_SellerTelnum.getText().length());
        // Formats the number as it is typed; the setText in inputData also passes through this
        // watcher.
        input_SellerTelnum.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        // The keyboard's next action opens the address popup instead of moving focus. Returning
        // true consumes that action; any other action falls through to default handling.
        input_SellerTelnum.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_NEXT)
                {
                    Intent intent = new Intent(Act3_InputData.this, Pop_Address.class);
                    startActivityForResult(intent,SELLER_ADDRESS);
                    return true;
                }
                return false;
            }
        });

        input_SellerName = findViewById(R.id.input_SellerName);
        input_SellerName.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        input_UseRegNum = findViewById(R.id.input_UseRegNum);
        input_BuyerName = findViewById(R.id.input_BuyerName);
        input_BuyerAddress = findViewById(R.id.input_BuyerAddress);
        input_BuyerAddressDetail = findViewById(R.id.input_BuyerAddressDetail);

        input_BuyerName.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        input_BuyerAddress.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        input_BuyerAddressDetail.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        input_BuyerTelnum = findViewById(R.id.input_BuyerTelnum);
        input_BuyerTelnum.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        input_BuyerTelnum.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_NEXT)
                {
                    Intent intent = new Intent(Act3_InputData.this, Pop_Address.class);
                    startActivityForResult(intent,BUYER_ADDRESS);
                    return true;
                }
                return false;
            }
        });

        // Second watcher on the buyer phone field. Every edit resets the text colour to black, so
        // any colour set elsewhere is cleared once the number changes.
        input_BuyerTelnum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                input_BuyerTelnum.setTextColor(getResources().getColor(android.R.color.black));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Inserts a '-' separator into the registration number as it is typed.
        input_UseRegNum.addTextChangedListener(new TextWatcher() {
            private static final char space = '-';

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Acts only when the length is a positive multiple of 8. Typing "12345678": the
                // char at index 6 is '7', a digit, and splitting on '-' gives one piece, so '-' is
                // inserted at index 6, giving "123456-78". The insert re-enters this method with
                // length 9, not a multiple of 8, so it stops there.
                if(s.length() > 0 && (s.length() % 8) == 0){
                    char num = s.charAt(s.length() - 2);
                    // The piece count caps how many separators can be added. TextUtils.split
                    // treats the separator as a regular expression, and for '-' that matches the
                    // literal character.
                    if( Character.isDigit(num) && (TextUtils.split(s.toString(), String.valueOf(space)).length <= 3)){
                        s.insert(s.length() - 2,String.valueOf(space));
                    }

                }
            }
        });

        input_StoreName = findViewById(R.id.input_StoreName);
        input_StoreCEO = findViewById(R.id.input_StoreCEO);
        input_StoreDealer = findViewById(R.id.input_StoreDealer);
        input_StoreAddress = findViewById(R.id.input_StoreAddress);
        input_StoreAddressDetail = findViewById(R.id.input_StoreAddressDetail);

        input_StoreTelnum = findViewById(R.id.input_StoreTelnum);
        input_StoreTelnum.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        input_StoreTelnum.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_NEXT)
                {
                    Intent intent = new Intent(Act3_InputData.this, Pop_Address.class);
                    startActivityForResult(intent,STORE_ADDRESS);
                    return true;
                }
                return false;
            }
        });

        input_CarNum = findViewById(R.id.input_CarNum);
        input_CarName = findViewById(R.id.input_CarName);
        input_CarType = findViewById(R.id.input_CarType);

        input_Car17Num = findViewById(R.id.input_Car17Num);
        input_CarRunning = findViewById(R.id.input_CarRunning);
        input_GeyakDate = findViewById(R.id.input_GeyakDate);
        input_JoongdoDate = findViewById(R.id.input_JoongdoDate);
        input_ZanDate = findViewById(R.id.input_ZanDate);
        input_MemeMoney = findViewById(R.id.input_MemeMoney);
        input_RegisterMoney = findViewById(R.id.input_RegisterMoney);
        input_AgencySusuMoney = findViewById(R.id.input_AgencySusuMoney);
        input_MemeSusuMoney = findViewById(R.id.input_MemeSusuMoney);
        input_ManageMoney = findViewById(R.id.input_ManageMoney);
        input_GeyakMoney = findViewById(R.id.input_GeyakMoney);
        input_JoongdoMoney = findViewById(R.id.input_JoongdoMoney);
        input_ZanMoney = findViewById(R.id.input_ZanMoney);
        input_PaytoCar = findViewById(R.id.input_PaytoCar);
        input_PaytoMoney = findViewById(R.id.input_PaytoMoney);
        input_PaytoCarNum = findViewById(R.id.input_PaytoCarNum);
        input_PaytoCard = findViewById(R.id.input_PaytoCard);
        input_PaytoRemit = findViewById(R.id.input_PaytoRemit);
        input_PaytoInstallment = findViewById(R.id.input_PaytoInstallment);

        input_PaytoCarNum.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // Editing the remittance recomputes the installment. moneyResult also writes this field,
        // so changes to the sale price or other payment fields reach moneyInstallment through this
        // watcher.
        input_PaytoRemit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                moneyInstallment();
            }
        });

        // Each of the three staged payments (Geyak, Joongdo, Zan) recomputes the total in
        // input_MemeMoney through moneyHap.
        input_GeyakMoney.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                moneyHap();
            }
        });

        input_JoongdoMoney.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                moneyHap();
            }
        });

        input_ZanMoney.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                moneyHap();
            }
        });

        // A change to the sale price or to the money, car or card payment recomputes the
        // remittance through moneyResult. Because moneyHap writes the sale price, edits to the
        // staged payments cascade here as well.
        input_MemeMoney.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                moneyResult();
            }
        });

        input_PaytoMoney.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                moneyResult();
            }
        });

        input_PaytoCard.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                moneyResult();
            }
        });

        input_PaytoCar.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                moneyResult();
            }
        });

        input_Seizr = findViewById(R.id.input_Seizr);
        input_SendCarDate = findViewById(R.id.input_SendCarDate);
        input_Memo = findViewById(R.id.input_Memo);

        // commaEdit is applied to the mileage and every amount field. The amount methods remove
        // ',' before parsing, so comma-grouped text still parses.
        commaEdit(input_CarRunning);
        commaEdit(input_GeyakMoney);
        commaEdit(input_JoongdoMoney);
        commaEdit(input_ZanMoney);
        commaEdit(input_MemeMoney);
        commaEdit(input_RegisterMoney);
        commaEdit(input_AgencySusuMoney);
        commaEdit(input_MemeSusuMoney);
        commaEdit(input_ManageMoney);
        commaEdit(input_PaytoMoney);
        commaEdit(input_PaytoCar);
        commaEdit(input_PaytoCard);
        commaEdit(input_PaytoRemit);
        commaEdit(input_PaytoInstallment);

        input_refundBankName = findViewById(R.id.input_refundBankName);
        input_refundBankNum = findViewById(R.id.input_refundBankNum);
        input_refundBankUserName = findViewById(R.id.input_refundBankUserName);

        // Any edit to the refund account number re-enables its holder check button and restores
        // the normal background. A number changed after a successful check therefore has to be
        // checked again.
        input_refundBankNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                input_refundBankUserNameCheck.setBackground(getDrawable(R.drawable.btn_bankchcek));
                input_refundBankUserNameCheck.setEnabled(true);

            }
        });

        input_BankName = findViewById(R.id.input_BankName);
        input_BankNum = findViewById(R.id.input_BankNum);
        input_BankUserName = findViewById(R.id.input_BankUserName);

        bankNameList = new ArrayList<>();
        bankCodeList = new ArrayList<>();
        bankContentList = new ArrayList<>();

        // Same reset for the vehicle-price account, done in onTextChanged. The setText in
        // CarBankPasing also triggers it, so the button is enabled after a bank is preselected.
        input_BankNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                input_BankUserNameCheck.setBackground(getDrawable(R.drawable.btn_bankchcek));
                input_BankUserNameCheck.setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Until this reply reaches CarBankPasing, the bank lists stay empty and bankDialog shows
        // no banks.
        getBankCode();
        inputData();
    }

    /**
     * Sums the three staged payments into the sale price. Empty fields count as 0 and commas are
     * removed before Long.parseLong, so "1,000,000", empty and "9,000,000" write "10000000". Any
     * other non-digit text makes parseLong throw NumberFormatException.
     */
    void moneyHap()
    {
        long i_Geyak  = 0, i_JoongdoMoney = 0, i_ZanMoney = 0;

        if(!"".equals(input_GeyakMoney.getText().toString())) {
            i_Geyak = Long.parseLong(input_GeyakMoney.getText().toString().replace(",",""));
        }

        if(!"".equals(input_JoongdoMoney.getText().toString())) {
            i_JoongdoMoney = Long.parseLong(input_JoongdoMoney.getText().toString().replace(",",""));
        }

        if(!"".equals(input_ZanMoney.getText().toString())) {
            i_ZanMoney = Long.parseLong(input_ZanMoney.getText().toString().replace(",",""));
        }

        long hap = i_Geyak + i_JoongdoMoney + i_ZanMoney;

        // Writing the sale price fires its watcher, so moneyResult, and through it
        // moneyInstallment, run inside this call.
        input_MemeMoney.setText(String.valueOf(hap));
        // The underline background is applied once the text exceeds three characters, i.e. from
        // 1000 upward. Nothing here restores the earlier background for shorter values.
        if(input_MemeMoney.getText().length()>3){
            input_MemeMoney.setBackground(ContextCompat.getDrawable(this, R.drawable.input_border_under));
        }
    }

    /**
     * Remittance is the sale price minus the cash, trade-in car and card payments, with empty
     * fields read as 0. For a sale price of 10,000,000, cash 2,000,000, car 3,000,000 and no card,
     * it writes "5000000". The result can be negative, e.g. "-500000", and is written without
     * commas.
     */
    void moneyResult()
    {
        long PaytoMoney  = 0, PaytoCar = 0, PaytoCard = 0, MemeMoney = 0;

        if(!"".equals(input_PaytoMoney.getText().toString())) {
            PaytoMoney = Long.parseLong(input_PaytoMoney.getText().toString().replace(",",""));
        }
        if(!"".equals(input_PaytoCar.getText().toString())) {
            PaytoCar = Long.parseLong(input_PaytoCar.getText().toString().replace(",",""));
        }
        if(!"".equals(input_PaytoCard.getText().toString())) {
            PaytoCard = Long.parseLong(input_PaytoCard.getText().toString().replace(",",""));
        }

        if(!"".equals(input_MemeMoney.getText().toString())) {
            MemeMoney = Long.parseLong(input_MemeMoney.getText().toString().replace(",",""));
        }

        long result = MemeMoney - PaytoMoney - PaytoCar - PaytoCard;

        // Setting the remittance fires its watcher, so moneyInstallment runs right after this
        // write.
        input_PaytoRemit.setText(String.valueOf(result));
        if(input_PaytoRemit.getText().length()>3){
            input_PaytoRemit.setBackground(ContextCompat.getDrawable(this, R.drawable.input_border_under));
        }
    }

    /**
     * Installment is the sale price minus cash, car, card and remittance. Right after moneyResult,
     * the remittance equals the sale price minus the other three, so this gives 0. It becomes
     * non-zero only when the user edits the remittance: in the example above, lowering it to
     * 4,000,000 gives 1000000.
     */
    void moneyInstallment()
    {
        long PaytoMoney  = 0, PaytoCar = 0, PaytoCard = 0, MemeMoney = 0, PaytoRemit = 0;

        if(!"".equals(input_PaytoMoney.getText().toString())) {
            PaytoMoney = Long.parseLong(input_PaytoMoney.getText().toString().replace(",",""));
        }
        if(!"".equals(input_PaytoCar.getText().toString())) {
            PaytoCar = Long.parseLong(input_PaytoCar.getText().toString().replace(",",""));
        }
        if(!"".equals(input_PaytoCard.getText().toString())) {
            PaytoCard = Long.parseLong(input_PaytoCard.getText().toString().replace(",",""));
        }

        if(!"".equals(input_MemeMoney.getText().toString())) {
            MemeMoney = Long.parseLong(input_MemeMoney.getText().toString().replace(",",""));
        }

        if(!"".equals(input_PaytoRemit.getText().toString())) {
            PaytoRemit = Long.parseLong(input_PaytoRemit.getText().toString().replace(",",""));
        }

        long result = MemeMoney - PaytoMoney - PaytoCar - PaytoCard - PaytoRemit;

        input_PaytoInstallment.setText(String.valueOf(result));
        if(input_PaytoInstallment.getText().length()>3){
            input_PaytoInstallment.setBackground(ContextCompat.getDrawable(this, R.drawable.input_border_under));
        }
    }


    /**
     * Sets all four date fields to today and fills the defaults. Car fields come from
     * contract_DataList, seller fields from namCode, and store fields from contract_LoginMyData
     * and contract_DataList.
     */
    void inputData()
    {
        input_SendCarDate.setText(nowDate);
        input_GeyakDate.setText(nowDate);
        input_JoongdoDate.setText(nowDate);
        input_ZanDate.setText(nowDate);

        input_CarNum.setText(appClass.contract_DataList.get("sCarProductNum"));
        input_CarName.setText(appClass.contract_DataList.get("sCarName2"));
        input_CarType.setText(appClass.contract_DataList.get("VHCTY_ASORT_NM"));
        input_Car17Num.setText(appClass.contract_DataList.get("sCarIdNum"));

        input_SellerName.setText(appClass.namCode.get("sUserName"));
        input_SellerAddress.setText(appClass.namCode.get("sStoreAddress"));
        input_SellerAddressDetail.setText(appClass.namCode.get("sStoreAddressSub"));

        // Parentheses are stripped before PhoneNumberUtils formats the number for the device's
        // default country.
        String buyerTelnumEdit = appClass.namCode.get("sUserTelnum").replace(")","");
        buyerTelnumEdit = buyerTelnumEdit.replace("(","");
        input_SellerTelnum.setText(PhoneNumberUtils.formatNumber(buyerTelnumEdit, Locale.getDefault().getCountry()));

        if(input_SellerAddress.getText().equals("") || input_SellerAddress.getText().equals(" ")) {
            String storeAddress = "가상시 가상구 예시로 1";
            input_SellerAddress.setText(storeAddress);
            input_SellerAddressDetail.setText("예시상회");
        }

        String nullCheck = "";
        // The business number prefixes the store name, followed by two spaces, only when it is
        // neither empty nor the text "null". For "123" and store name "X", the field shows "123
        // X".
        if(!appClass.contract_LoginMyData.get("sStoreKuBusinessNum").equals("") && !appClass.contract_LoginMyData.get("sStoreKuBusinessNum").equals("null")){
            nullCheck = appClass.contract_LoginMyData.get("sStoreKuBusinessNum")+"  ";
        }

        String storeName = nullCheck + appClass.contract_LoginMyData.get("sStoreName");
        input_StoreName.setText(storeName);
        input_StoreCEO.setText(appClass.contract_LoginMyData.get("sStoreUseName"));
        input_StoreDealer.setText(appClass.contract_LoginMyData.get("sUserName"));
        input_StoreAddress.setText(appClass.contract_DataList.get("sStoreAddress"));
        input_StoreAddressDetail.setText(appClass.contract_DataList.get("sStoreAddressSub"));

        String storeTelnumEdit = appClass.contract_LoginMyData.get("sStoreTelnum").replace(")","");
        storeTelnumEdit = storeTelnumEdit.replace("(","");
        input_StoreTelnum.setText(PhoneNumberUtils.formatNumber(storeTelnumEdit, Locale.getDefault().getCountry()));

        // 매도인 번호가 없으면 위에서 채운 상사 번호로
        if(input_SellerTelnum.getText().toString().equals("") || input_SellerTelnum.getText().toString().equals(" ")) {
            input_SellerTelnum.setText(input_StoreTelnum.getText());
        }

        if(input_StoreAddress.getText().equals("") || input_StoreAddress.getText().equals(" ")) {
            String storeAddress = "가상시 가상구 예시로 1";
            input_StoreAddress.setText(storeAddress);
            input_StoreAddressDetail.setText("예시상회");
        }

        // Missing seizure and mortgage counts are written back into contract_DataList as "0", so
        // later reads of these keys see "0" rather than null.
        if(appClass.contract_DataList.get("SEIZR_CO")==null)
        {
            appClass.contract_DataList.put("SEIZR_CO","0");
        }
        if(appClass.contract_DataList.get("MRTG_CO")==null)
        {
            appClass.contract_DataList.put("MRTG_CO","0");
        }
        // Counts of 2 and 0 give "압류 2 건 / 저당 0 건".
        String seizure = "압류 "+appClass.contract_DataList.get("SEIZR_CO")+" 건 / 저당 "+appClass.contract_DataList.get("MRTG_CO")+" 건";
        input_Seizr.setText(seizure);
    }

    /**
     * Calls the stored procedure "ps_GetBankList" with three empty parameters. The reply is tagged
     * "getBankData" for onBusEvent.
     */
    void getBankCode()
    {
        HashMap<String, String> bankArray = new HashMap<>();

        bankArray.put("sBankName", "");
        bankArray.put("sBankCode", "");
        bankArray.put("sBankContent", "");

        disposables.add(RxObservable.ExecuteObservable(getBankDataFlowable("ps_GetBankList"), bankArray, "getBankData",null,this));
    }

    /**
     * Wraps the SOAP procedure call in Observable.defer, so nothing is sent when the observable is
     * built. Each subscription creates a new ConnSoap, runs the call and emits its single string
     * result.
     */
    public Observable<String> getBankDataFlowable(final String query)
    {
        return Observable.defer(new Callable<ObservableSource<? extends String>>()
        {
            @Override
            public ObservableSource<? extends String> call() throws Exception {
                ConnSoap cs = new ConnSoap();
                return Observable.just(cs.Procedure_Input01(query));
            }
        });
    }

    /**
     * Looks up the holder of an account. It sends the bank content value, the account number, the
     * current sale price text, "POST", the user code and the package name. The sale price is read
     * from input_MemeMoney on subscription, not when this method is called.
     */
    public Observable<String> bankUse_Search(final String checkBank, final String BankNum)
    {
        return Observable.defer(new Callable<ObservableSource<? extends String>>()
        {
            @Override
            public ObservableSource<? extends String> call() throws Exception {
                ConnSoap cs = new ConnSoap();
                return Observable.just(cs.BankUse_Search(checkBank, BankNum, input_MemeMoney.getText().toString(), "POST", appClass.sUserCode, getPackageName()));
            }
        });
    }

    /**
     * Appends each bank row to the three parallel lists and preselects the stored vehicle-price
     * bank. Index i points at the entry just appended, because the lists start empty in onCreate
     * and are filled only here.
     */
    private void CarBankPasing(ArrayList<HashMap<String, String>> dataList)
    {
        for (int i =0; i<dataList.size(); i++)
        {
            HashMap<String, String> hmUse = dataList.get(i);

            bankNameList.add(hmUse.get("sBankName"));
            bankCodeList.add(hmUse.get("sBankCode"));
            bankContentList.add(hmUse.get("sBankContent"));

            // When a code equals namCode's sBankCode2, that bank's name and content value are
            // filled in, along with the stored account number and holder name. The user can then
            // run the holder check without opening the bank dialog.
            if(appClass.namCode.get("sBankCode2").equals(bankCodeList.get(i)))
            {
                input_BankName.setText(bankNameList.get(i));
                checkBankContent = bankContentList.get(i);
                input_BankNum.setText(appClass.namCode.get("sStoreBankNum2"));
                input_BankUserName.setText(appClass.namCode.get("sStoreBankUseName2"));
            }
        }
    }

    /**
     * A match needs both result "true" and message "Success". The holder name from "body" is
     * shown, and the check button is disabled until the account number changes. A missing key
     * throws JSONException, which is shown as a communication error.
     */
    private void BankUserPasing(String sJsonData)
    {
        try {

            JSONObject jsonBody = new JSONObject(sJsonData);
            String sResult  = jsonBody.get("result").toString();
            String sMessage = jsonBody.get("message").toString();
            String body     = jsonBody.get("body").toString();

            if("true".equals(sResult) && "Success".equals(sMessage))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(Act3_InputData.this);
                builder.setTitle(sMessage)
                        .setMessage("정상 확인되었습니다.")
                        .setNegativeButton("확인", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                if(bankflag.equals("매매업자"))
                                {
                                    input_BankUserName.setText(body);
                                    input_BankUserNameCheck.setBackground(Act3_InputData.this.getDrawable(R.drawable.input_btn_check));
                                    input_BankUserNameCheck.setEnabled(false);
                                }
                                else
                                {
                                    input_refundBankUserName.setText(body);
                                    input_refundBankUserNameCheck.setBackground(Act3_InputData.this.getDrawable(R.drawable.input_btn_check));
                                    input_refundBankUserNameCheck.setEnabled(false);
                                }
                            }
                        })
                        .show();
            }
            else
            {
                // Any other reply shows the server's message and leaves fields and buttons
                // unchanged.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("검색 결과").setMessage(sMessage)
                        .setNegativeButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            messageBox(Act3_InputData.this, "통신오류(CODE: 001)", "통신이 원활하지 않습니다.");
        }
    }

    /**
     * Handles taps on the form's buttons and tappable fields by view id.
     */
    public void btn_InputActivity(View v)
    {
        // Reset on every tap so the fall-through below counts from zero; a leftover value would
        // send the picked date to the wrong field.
        dateButtonSelect = 0;
        switch (v.getId()) {
            case R.id.input_etcMemo:
                // Appends the fixed text right after any existing memo, with no separator, then
                // moves the cursor to the end.
                String ets_memo = input_Memo.getText() + "대리수령 확인";
                input_Memo.setText(ets_memo);
                input_Memo.setSelection(input_Memo.getText().length());
                break;
            case R.id.input_etcMemo2:
                String ets_memo2 = input_Memo.getText() + "대리인 직접입력";
                input_Memo.setText(ets_memo2);
                input_Memo.setSelection(input_Memo.getText().length());
                break;
            case R.id.input_BankName:
                // Marks the pick as the vehicle-price bank before showing the dialog; the refund
                // case below sets the other flag.
                bankflag = "매매업자";
                bankDialog();
                break;
            case R.id.input_Nextbtn:
                // Fields are checked in this order and only the first failing one is reported.
                // Minimum lengths: the two phone numbers need 5 characters, the car number 6,
                // input_Car17Num 16 and the sale price 3. Every other checked field needs 2.
                if (input_SellerName.getText().length() <= 1) {
                    focusEdit("양도인 성명을 입력해주세요.", input_SellerName);
                } else if (input_SellerTelnum.getText().length() <= 4) {
                    focusEdit("양도인 전화번호를 입력해주세요.", input_SellerTelnum);
                } else if (input_BuyerName.getText().length() <= 1) {
                    focusEdit("양수인 성명을 입력해주세요.", input_BuyerName);
                } else if (input_BuyerTelnum.getText().length() <= 4) {
                    focusEdit("양수인 전화번호를 입력해주세요.", input_BuyerTelnum);
                } else if (input_StoreName.getText().length() <= 1) {
                    focusEdit("상호명을 입력해주세요.", input_StoreName);
                } else if (input_StoreCEO.getText().length() <= 1) {
                    focusEdit("대표자 성명을 입력해주세요.", input_StoreCEO);
                } else if (input_StoreDealer.getText().length() <= 1) {
                    focusEdit("취급자 성명을 입력해주세요.", input_StoreDealer);
                } else if (input_CarRunning.getText().length() <= 1) {
                    focusEdit("주행거리를 입력해주세요.", input_CarRunning);
                } else if (input_CarNum.getText().length() <= 5) {
                    focusEdit("자동차 등록번호를 입력해주세요.", input_CarNum);
                } else if (input_CarType.getText().length() <= 1) {
                    focusEdit("차종을 입력해주세요.", input_CarType);
                } else if (input_CarName.getText().length() <= 1) {
                    focusEdit("차명을 입력해주세요.", input_CarName);
                } else if (input_Car17Num.getText().length() <= 15) {
                    focusEdit("차대번호를 입력해주세요.", input_Car17Num);
                } else if (input_MemeMoney.getText().length() <= 2) {
                    focusEdit("매매금액을 입력해주세요.", input_MemeMoney);
                } else {
                    // Every form value is copied into contract_DataList as displayed text, not as
                    // parsed numbers.
                    appClass.contract_DataList.put("sCarNum", input_CarNum.getText().toString());
                    appClass.contract_DataList.put("sCarType", input_CarType.getText().toString());
                    appClass.contract_DataList.put("sCarName", input_CarName.getText().toString());
                    appClass.contract_DataList.put("sCar17Num", input_Car17Num.getText().toString());
                    appClass.contract_DataList.put("sCarRunning", input_CarRunning.getText().toString());
                    appClass.contract_DataList.put("sSeizr", input_Seizr.getText().toString());

                    appClass.contract_DataList.put("sUserName", input_SellerName.getText().toString());
                    appClass.contract_DataList.put("sCarDealerName", input_StoreDealer.getText().toString());
                    appClass.contract_DataList.put("sUserTelnum", input_SellerTelnum.getText().toString());
                    appClass.contract_DataList.put("sUserAddress", input_SellerAddress.getText().toString());
                    appClass.contract_DataList.put("sUserAddressSub", input_SellerAddressDetail.getText().toString());

                    appClass.contract_DataList.put("sStoreName", input_StoreName.getText().toString());
                    appClass.contract_DataList.put("sStoreUseName", input_StoreCEO.getText().toString());
                    appClass.contract_DataList.put("sStoreTelnum", input_StoreTelnum.getText().toString());
                    appClass.contract_DataList.put("sStoreAddress", input_StoreAddress.getText().toString());
                    appClass.contract_DataList.put("sStoreAddressSub", input_StoreAddressDetail.getText().toString());

                    appClass.contract_DataList.put("sNowDate", nowDate);
                    appClass.contract_DataList.put("sSendCarDate", input_SendCarDate.getText().toString());

                    appClass.contract_DataList.put("sBuyerName", input_BuyerName.getText().toString());
                    appClass.contract_DataList.put("sBuyerTelnum", input_BuyerTelnum.getText().toString());
                    appClass.contract_DataList.put("sBuyerAddress", input_BuyerAddress.getText().toString());
                    appClass.contract_DataList.put("sBuyerAddressDetail", input_BuyerAddressDetail.getText().toString());

                    appClass.contract_DataList.put("sGeyakDate", input_GeyakDate.getText().toString());
                    appClass.contract_DataList.put("sGeyakMoney", input_GeyakMoney.getText().toString());
                    appClass.contract_DataList.put("sJoongdoDate", input_JoongdoDate.getText().toString());
                    appClass.contract_DataList.put("sJoongdoMoney", input_JoongdoMoney.getText().toString());
                    appClass.contract_DataList.put("sZanDate", input_ZanDate.getText().toString());
                    appClass.contract_DataList.put("sZanMoney", input_ZanMoney.getText().toString());
                    appClass.contract_DataList.put("sMemeMoney", input_MemeMoney.getText().toString());
                    appClass.contract_DataList.put("sRegisterMoney", input_RegisterMoney.getText().toString());
                    appClass.contract_DataList.put("sAgencySusuMoney", input_AgencySusuMoney.getText().toString());
                    appClass.contract_DataList.put("sMemeSusuMoney", input_MemeSusuMoney.getText().toString());
                    appClass.contract_DataList.put("sManageMoney", input_ManageMoney.getText().toString());
                    appClass.contract_DataList.put("sMemo", input_Memo.getText().toString());

                    appClass.contract_DataList.put("sPaytoMoney", input_PaytoMoney.getText().toString());
                    appClass.contract_DataList.put("sPaytoCarNum", input_PaytoCarNum.getText().toString());
                    appClass.contract_DataList.put("sPaytoCar", input_PaytoCar.getText().toString());
                    appClass.contract_DataList.put("sPaytoCard", input_PaytoCard.getText().toString());
                    appClass.contract_DataList.put("sPaytoRemit", input_PaytoRemit.getText().toString());
                    appClass.contract_DataList.put("sPaytoInstallment", input_PaytoInstallment.getText().toString());

                    appClass.contract_DataList.put("sBankName", input_BankName.getText().toString());
                    appClass.contract_DataList.put("sBankNum", input_BankNum.getText().toString());
                    appClass.contract_DataList.put("sUserBankUseName", input_BankUserName.getText().toString());
                    appClass.contract_DataList.put("sBankName_Sellee", input_refundBankName.getText().toString());
                    appClass.contract_DataList.put("sBankNum_Sellee", input_refundBankNum.getText().toString());
                    appClass.contract_DataList.put("sUserBankUseName_Sellee", input_refundBankUserName.getText().toString());

                    // Choices that are not in contract_DataList travel as extras. The registration
                    // number goes only as an extra and is not put into contract_DataList.
                    Intent intent = new Intent(this, Act5_CheckCar.class);

                    intent.putExtra("sCarFullPaymentVatYN", sCarFullPaymentVatYN);
                    intent.putExtra("sContractSelleeType", sContractSelleeType);
                    intent.putExtra("sContractSelleePost", sContractSelleePost);
                    intent.putExtra("sContractPayType", sContractPayType);
                    intent.putExtra("isForYou", isForYou);

                    String useRegNum = input_UseRegNum.getText().toString();
                    intent.putExtra("sUserRegNum", useRegNum);

                    // This activity is not finished here.
                    startActivity(intent);
                }
                break;

            case R.id.input_refundBankName:
                bankflag = "양수인_환불";
                bankDialog();
                break;

            // Each address field opens the popup with the request code that onActivityResult uses
            // to choose the target field.
            case R.id.input_BuyerAddress:
                Intent intent2 = new Intent(this, Pop_Address.class);
                startActivityForResult(intent2,BUYER_ADDRESS);
                break;

            case R.id.input_StoreAddress:
                Intent intent3 = new Intent(this, Pop_Address.class);
                startActivityForResult(intent3,STORE_ADDRESS);
                break;

            case R.id.input_SellerAddress:
                Intent intent = new Intent(this, Pop_Address.class);
                startActivityForResult(intent,SELLER_ADDRESS);
                break;

            // fall-through: Geyak=4, Joongdo=3, Zan=2, SendCar=1
            case R.id.input_GeyakDate:
                dateButtonSelect++;
            case R.id.input_JoongdoDate:
                dateButtonSelect++;
            case R.id.input_ZanDate:
                dateButtonSelect++;
            case R.id.input_SendCarDate:
                dateButtonSelect++;
                datePick();
                break;
        }
    }

    /**
     * Shows the loaded banks as a list. The picked index selects name, code and content value from
     * the same position of the three arrays. bankflag, set by the caller, decides whether the
     * vehicle-price or the refund account is updated.
     */
    void bankDialog()
    {
        // The arrays are copied onto the application object and read back from there in the click
        // handler, so they reflect the lists as they were when the dialog opened.
        appClass.nameList = bankNameList.toArray(new String[bankNameList.size()]);
        appClass.codeList = bankCodeList.toArray(new String[bankCodeList.size()]);
        appClass.contentList = bankContentList.toArray(new String[bankContentList.size()]);

        android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        dialogBuilder.setTitle("거래 은행을 선택하세요.");
        dialogBuilder.setItems(appClass.nameList, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int item) {

                if (bankflag.equals("매매업자")) {
                    // The bank code goes straight into contract_DataList. The bank name goes only
                    // to the view and reaches the map when the next button is pressed.
                    appClass.contract_DataList.put("sBankCode", appClass.codeList[item].toString());

                    // A new bank invalidates any earlier holder check, so the button is re-enabled
                    // with its normal background. Focus and the keyboard then move to the account
                    // number.
                    input_BankUserNameCheck.setBackground(Act3_InputData.this.getDrawable(R.drawable.btn_bankchcek));
                    input_BankUserNameCheck.setEnabled(true);

                    input_BankName.setText(appClass.nameList[item].toString());
                    checkBankContent = appClass.contentList[item].toString();
                    input_BankNum.requestFocus();
                    imm.showSoftInput(input_BankNum, 0);
                }
                else{
                    appClass.contract_DataList.put("sBankCode_Sellee", appClass.codeList[item].toString());

                    input_refundBankUserNameCheck.setBackground(Act3_InputData.this.getDrawable(R.drawable.btn_bankchcek));
                    input_refundBankUserNameCheck.setEnabled(true);

                    input_refundBankName.setText(appClass.nameList[item].toString());
                    checkBankContent2 = appClass.contentList[item].toString();
                    input_refundBankNum.requestFocus();
                    imm.showSoftInput(input_refundBankNum, 0);

                }
            }
        });

        android.support.v7.app.AlertDialog alertDialogObject = dialogBuilder.create();
        alertDialogObject.show();
    }

    /**
     * Opens a date picker starting at the inherited yyyy, mm and dd. The chosen date is written
     * into the field selected by dateButtonSelect.
     */
    void datePick()
    {
        DatePickerDialog datePickerDialog =
            new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
            {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
                {
                    // DatePicker months are zero-based, hence the +1: month 0 and day 5 give "...
                    // 1월 5일".
                    String datePicker = year + "년 " + (month + 1) + "월 " + dayOfMonth + "일";
                    switch (dateButtonSelect)
                    {
                        case 1:
                            input_SendCarDate.setText(datePicker);
                            break;
                        case 2:
                            input_ZanDate.setText(datePicker);
                            break;
                        case 3:
                            input_JoongdoDate.setText(datePicker);
                            break;
                        case 4:
                            input_GeyakDate.setText(datePicker);
                            break;
                    }
                }
            }, yyyy, mm, dd);
        // Back presses and outside taps do not dismiss the picker.
        datePickerDialog.setCancelable(false);
        datePickerDialog.show();
    }

    /**
     * Reports a missing field. Once the dialog is confirmed, it scrolls to that field, puts the
     * cursor at the end of its text, shows the keyboard and focuses it.
     */
    void focusEdit(String msg, EditText et)
    {
        // Focus goes to the seller name first, whatever field failed. The failing field receives
        // focus only in the dialog's button handler.
        input_SellerName.requestFocus();
        android.support.v7.app.AlertDialog.Builder build = new android.support.v7.app.AlertDialog.Builder(this);
        build.setTitle("입력 오류").setMessage(msg).setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                // The scroll offset is the field's bottom edge, measured relative to its parent,
                // plus 100 pixels.
                input_Scroll.scrollTo(0, et.getBottom()+100);

                et.setSelection(et.getText().toString().length());
                imm.showSoftInput(et, 0);
                et.requestFocus();

            }
        }).setCancelable(false).show();
    }

    /**
     * Request codes come from the address popup: SELLER_ADDRESS is the seller, BUYER_ADDRESS the
     * buyer and STORE_ADDRESS the store. Only the buyer's request also stores the postal number. A
     * cancelled popup changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        // Only RESULT_OK is handled, and data is read without a null check. A successful popup
        // must therefore return an intent carrying its extras.
        if(resultCode == Activity.RESULT_OK)
        {
            String address;
            switch (requestCode)
            {
                case SELLER_ADDRESS:
                    // After the address is set, focus and the keyboard move to the matching detail
                    // field so the rest can be typed.
                    address = data.getStringExtra("ADDRESS");
                    input_SellerAddress.setText(address);
                    input_SellerAddressDetail.requestFocus();
                    imm.showSoftInput(input_SellerAddressDetail, 0);
                    break;
                case BUYER_ADDRESS:
                    address = data.getStringExtra("ADDRESS");
                    sContractSelleePost = data.getStringExtra("POSTNUMBER");
                    input_BuyerAddress.setText(address);
                    input_BuyerAddressDetail.requestFocus();
                    imm.showSoftInput(input_BuyerAddressDetail, 0);
                    break;
                case STORE_ADDRESS:
                    address = data.getStringExtra("ADDRESS");
                    input_StoreAddress.setText(address);
                    input_StoreAddressDetail.requestFocus();
                    imm.showSoftInput(input_StoreAddressDetail, 0);
                    break;
            }
        }
    }

    /**
     * Receives replies to the requests started here. The map's key is the tag given with the
     * request, and its value is the list of returned rows.
     */
    @Subscribe
    public void onBusEvent(BusEvent event)
    {
        HashMap<String, ArrayList> hValue = event.object;
        String nextParsing = "";
        Set keySet = hValue.keySet();
        Iterator iter = keySet.iterator();
        // Keeps the last key the iterator yields; for a single-key map that is the only tag.
        while (iter.hasNext()) {
            nextParsing = (String)iter.next();
        }

        // Error detection looks only at the first row. A "-1" key holding "-1", or a "STRING"
        // value of "ERROR", is shown as a communication error.
        ArrayList<HashMap<String, String>> sRtnValue = hValue.get(nextParsing);
        try
        {
            // 오류 대응
            if ("-1".equals(sRtnValue.get(0).get("-1")) || "ERROR".equals(sRtnValue.get(0).get("STRING")))
            {
                messageBox(Act3_InputData.this, "통신오류(CODE: 001)", "통신이 원활하지 않습니다.");
            }
            else
            {
                if ("getBankData".equals(nextParsing))
                {
                    CarBankPasing(sRtnValue);
                }
                else if("BankUserCheck".equals(nextParsing))
                {
                    // For the holder check, the first row's "STRING" value carries the raw JSON
                    // reply that BankUserPasing parses.
                    BankUserPasing(sRtnValue.get(0).get("STRING"));
                }
            }
        }
        catch (Exception ex)
        {
            // Other failures, such as an empty row list, are only printed; the user sees no
            // message.
            ex.printStackTrace();
        }
    }

    /**
     * Back asks for confirmation instead of leaving. Cancel keeps the form; confirm clears
     * appClass.isSending and opens Act1_QRLoginCar. super.onBackPressed is not called, so this
     * activity is not finished here.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setTitle("입력한 내용은 저장되지 않습니다.")
                .setMessage("뒤로 가시겠습니까?")
                .setCancelable(true)
                .setNegativeButton("취소", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        appClass.isSending = false;
                        startActivity(new Intent(Act3_InputData.this, Act1_QRLoginCar.class));
                    }
                })
                .show();
    }
}
