/*
 * Drives the contract input screen that openInput reaches for user 1001 and plate 12가3456. It
 * checks the fields prefilled from the car and dealer data, the money sums and formatting, the
 * registration-number dash, the date pickers, and the order of the required-field checks. It also
 * checks the account-holder checks against StubServers, the address popup and leaving with back.
 * The extras handed to Act5_CheckCar and the values in app.contract_DataList show how the typed
 * input becomes contract data.
 */
package com.rendanix.dautomallsellcontract;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** 계약서 입력, 은행과 예금주 확인, 주소 입력 */
public class InputDataTest extends AppTestBase {

    @Test
    public void inputIsPrefilledAndNextOpensCheckSheetWithTheData() throws Exception {
        Act3_InputData act3 = openInput("1001", "12가3456");
        assertEquals("매매계약서", text(act3, R.id.act3_ContractName));
        assertEquals("12가3456", text(act3, R.id.input_CarNum));
        assertEquals("중형 승용", text(act3, R.id.input_CarType));
        assertEquals("KMHE341ABMA123456", text(act3, R.id.input_Car17Num));
        assertEquals("이딜러", text(act3, R.id.input_SellerName));
        // The store code and name are joined with two spaces.
        assertEquals("11-2233  한빛모터스", text(act3, R.id.input_StoreName));
        assertEquals("서울시 강서구 공항대로 100", text(act3, R.id.input_StoreAddress));
        assertEquals("압류 0 건 / 저당 0 건", text(act3, R.id.input_Seizr));

        fillRequired(act3);
        ((CheckBox) act3.findViewById(R.id.input_check_company)).setChecked(true);
        ((CheckBox) act3.findViewById(R.id.input_Vat)).setChecked(false);
        // The sMemo value asserted below is read after this click on input_etcMemo.
        click(act3, R.id.input_etcMemo);
        click(act3, R.id.input_Nextbtn);

        Intent check = started(act3, Act5_CheckCar.class);
        // The "12345678" typed by fillRequired leaves as "123456-78".
        assertEquals("123456-78", check.getStringExtra("sUserRegNum"));
        assertEquals("2", check.getStringExtra("sContractSelleeType"));
        assertEquals("1", check.getStringExtra("sContractPayType"));
        assertEquals("N", check.getStringExtra("sCarFullPaymentVatYN"));
        assertEquals("매매계약서", check.getStringExtra("isForYou"));
        assertEquals("홍길동", app.contract_DataList.get("sBuyerName"));
        // The running distance is stored formatted: 42000 becomes "42,000".
        assertEquals("42,000", app.contract_DataList.get("sCarRunning"));
        assertEquals("대리수령 확인", app.contract_DataList.get("sMemo"));
        // The price is the sum 1,000,000 + 2,000,000 + 7,000,000. Commas are stripped because it
        // is stored formatted.
        assertEquals("10000000", app.contract_DataList.get("sMemeMoney").replace(",", ""));
    }

    @Test
    public void moneyFieldsAddUpAndFormat() throws Exception {
        Act3_InputData act3 = openInput("1001", "12가3456");
        type(act3, R.id.input_GeyakMoney, "1000000");
        // Input that is already formatted with commas is accepted alongside plain digits.
        type(act3, R.id.input_JoongdoMoney, "2,000,000");
        type(act3, R.id.input_ZanMoney, "7000000");
        assertEquals("7,000,000", text(act3, R.id.input_ZanMoney));
        assertEquals("10000000", text(act3, R.id.input_MemeMoney).replace(",", ""));
        // With nothing paid in cash or by card, the whole 10,000,000 defaults to remittance.
        assertEquals("10000000", text(act3, R.id.input_PaytoRemit).replace(",", ""));

        type(act3, R.id.input_PaytoMoney, "3000000");
        type(act3, R.id.input_PaytoCard, "2000000");
        // The remittance is what remains: 10,000,000 − 3,000,000 cash − 2,000,000 card =
        // 5,000,000, and the installment stays 0.
        assertEquals("5000000", text(act3, R.id.input_PaytoRemit).replace(",", ""));
        assertEquals("0", text(act3, R.id.input_PaytoInstallment));

        type(act3, R.id.input_PaytoRemit, "4000000");
        // Lowering the remittance to 4,000,000 moves the remaining 1,000,000 into the installment.
        assertEquals("1000000", text(act3, R.id.input_PaytoInstallment).replace(",", ""));
    }

    @Test
    public void registrationNumberGetsItsDash() throws Exception {
        Act3_InputData act3 = openInput("1001", "12가3456");
        EditText regNum = act3.findViewById(R.id.input_UseRegNum);
        regNum.setText("1234567");
        // Seven digits stay plain. The dash appears only once the eighth digit is appended.
        assertEquals("1234567", regNum.getText().toString());
        regNum.append("8");
        assertEquals("123456-78", regNum.getText().toString());
    }

    @Test
    public void datePickersFillTheirOwnField() throws Exception {
        Act3_InputData act3 = openInput("1001", "12가3456");
        String today = text(act3, R.id.input_ContractDate);
        click(act3, R.id.input_JoongdoDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so month 0 is shown as 1월.
        picker.updateDate(2027, 0, 15);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("2027년 1월 15일", text(act3, R.id.input_JoongdoDate));
        // Each picker fills only the field that opened it, so the other dates keep the contract
        // date.
        assertEquals(today, text(act3, R.id.input_GeyakDate));
        assertEquals(today, text(act3, R.id.input_ZanDate));
    }

    @Test
    public void firstMissingFieldInDisplayOrderIsReported() throws Exception {
        Act3_InputData act3 = openInput("1001", "12가3456");
        // The car number is cleared, yet the buyer name is reported first. The checks follow
        // display order: buyer name, running distance, car number, then price.
        type(act3, R.id.input_CarNum, "");
        click(act3, R.id.input_Nextbtn);
        press(dialogWith("양수인 성명을 입력해주세요."), DialogInterface.BUTTON_POSITIVE);
        // The reported field also receives focus.
        assertTrue(act3.findViewById(R.id.input_BuyerName).hasFocus());

        type(act3, R.id.input_BuyerName, "홍길동");
        type(act3, R.id.input_BuyerTelnum, "010-9876-5432");
        click(act3, R.id.input_Nextbtn);
        press(dialogWith("주행거리를 입력해주세요."), DialogInterface.BUTTON_POSITIVE);

        type(act3, R.id.input_CarRunning, "42000");
        click(act3, R.id.input_Nextbtn);
        press(dialogWith("자동차 등록번호를 입력해주세요."), DialogInterface.BUTTON_POSITIVE);

        type(act3, R.id.input_CarNum, "12가3456");
        click(act3, R.id.input_Nextbtn);
        press(dialogWith("매매금액을 입력해주세요."), DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void storeBankIsPreselectedAndItsHolderChecked() throws Exception {
        Act3_InputData act3 = openInput("1001", "12가3456");
        assertEquals("국민은행", text(act3, R.id.input_BankName));
        assertEquals("123-45-678901", text(act3, R.id.input_BankNum));

        click(act3, R.id.input_BankUserNameCheck);
        press(dialogWith("정상 확인되었습니다."), DialogInterface.BUTTON_NEGATIVE);
        // A successful check fills in the holder name and disables the check button.
        assertEquals("이딜러", text(act3, R.id.input_BankUserName));
        assertFalse(act3.findViewById(R.id.input_BankUserNameCheck).isEnabled());

        type(act3, R.id.input_BankNum, "123-45-678902");
        // Editing the account number enables the check again. The stub has no holder for this
        // number.
        assertTrue(act3.findViewById(R.id.input_BankUserNameCheck).isEnabled());
        click(act3, R.id.input_BankUserNameCheck);
        dialogWith("예금주를 확인할 수 없습니다.");
    }

    @Test
    public void refundBankIsChosenFromTheServerList() throws Exception {
        Act3_InputData act3 = openInput("1001", "12가3456");
        click(act3, R.id.input_refundBankUserNameCheck);
        // Checking before a refund bank is chosen only prompts for the bank.
        press(dialogWith("등록비 환불 은행을 선택해주세요."), DialogInterface.BUTTON_POSITIVE);

        click(act3, R.id.input_refundBankName);
        android.support.v7.app.AlertDialog banks = (android.support.v7.app.AlertDialog) dialogWith("우리은행");
        banks.getListView().performItemClick(null, 2, 2);
        settle();
        assertEquals("우리은행", text(act3, R.id.input_refundBankName));
        // Choosing position 2 stores the bank's name on screen and its code "020" in the contract
        // data.
        assertEquals("020", app.contract_DataList.get("sBankCode_Sellee"));

        type(act3, R.id.input_refundBankNum, "10");
        click(act3, R.id.input_refundBankUserNameCheck);
        // The two-digit account number is refused with the account-number prompt.
        press(dialogWith("등록비 환불 계좌번호를 입력해주세요."), DialogInterface.BUTTON_POSITIVE);

        type(act3, R.id.input_refundBankNum, "1002-123-456789");
        click(act3, R.id.input_refundBankUserNameCheck);
        press(dialogWith("정상 확인되었습니다."), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("홍길동", text(act3, R.id.input_refundBankUserName));
    }

    @Test
    public void addressPopupFillsTheMatchingField() throws Exception {
        Act3_InputData act3 = openInput("1001", "12가3456");
        ((EditText) act3.findViewById(R.id.input_BuyerTelnum)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        Intent request = started(act3, Pop_Address.class);
        Pop_Address pop = open(Pop_Address.class, request);
        type(pop, R.id.address_Edit, "부산시 해운대구 센텀로 5");
        type(pop, R.id.address_PostNumber, "48058");
        click(pop, R.id.btn_OK);
        returnResult(act3, request, pop);
        assertEquals("부산시 해운대구 센텀로 5", text(act3, R.id.input_BuyerAddress));

        click(act3, R.id.input_SellerAddress);
        request = started(act3, Pop_Address.class);
        pop = open(Pop_Address.class, request);
        type(pop, R.id.address_Edit, "인천시 서구 매매로 1");
        click(pop, R.id.btn_OK);
        returnResult(act3, request, pop);
        assertEquals("인천시 서구 매매로 1", text(act3, R.id.input_SellerAddress));
        // Each popup result fills only the field that requested it, so the buyer address survives
        // the seller popup.
        assertEquals("부산시 해운대구 센텀로 5", text(act3, R.id.input_BuyerAddress));

        click(act3, R.id.input_StoreAddress);
        request = started(act3, Pop_Address.class);
        pop = open(Pop_Address.class, request);
        type(pop, R.id.address_Edit, "바뀌지 않음");
        // Exit returns no data, so the store address keeps its loaded value.
        click(pop, R.id.btn_exit);
        assertTrue(pop.isFinishing());
        returnResult(act3, request, pop);
        assertEquals("서울시 강서구 공항대로 100", text(act3, R.id.input_StoreAddress));

        fillRequired(act3);
        click(act3, R.id.input_Nextbtn);
        // The postcode typed in the buyer popup is the one sent as sContractSelleePost.
        assertEquals("48058", started(act3, Act5_CheckCar.class).getStringExtra("sContractSelleePost"));
    }

    @Test
    public void backAsksBeforeLeavingInput() throws Exception {
        Act3_InputData act3 = openInput("1001", "12가3456");
        // Set beforehand so the test can see that confirming back clears it.
        app.isSending = true;
        act3.onBackPressed();
        press(dialogWith("뒤로 가시겠습니까?"), DialogInterface.BUTTON_POSITIVE);
        assertFalse(app.isSending);
        started(act3, Act1_QRLoginCar.class);
    }
}
