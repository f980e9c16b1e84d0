/*
 * Exercises the main contract screen after login and car selection. It covers the signature checks
 * before completion, sending the contract, the seals on a brokerage sale, the failure and cancel
 * paths, and the store address popup. It also covers sharing, printing, leaving and pinch zoom.
 * openMain from the base class opens the screen for a user code and a car number, and signAll,
 * confirmComplete and completed chain the steps most tests repeat. Results are read from the
 * screen, from the app's session maps, and from StubServers' tables and FTP folder. touch and
 * pinch build raw two-finger events so the zoom handling receives a real multi-pointer gesture.
 */
package com.rendanix.dautomallsellcontract;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import stubs.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 본 계약서 완료와 전송, 인감, 공유, 인쇄, 확대, 나가기 */
public class MainContractTest extends AppTestBase {

    /**
     * Fills the seller and buyer sign slots, the two signatures an ordinary sale needs before
     * completion is allowed.
     */
    void signAll(Act4_MainContract act4) {
        click(act4, R.id.main_sellerSign);
        sign(act4);
        click(act4, R.id.main_buyerSign);
        sign(act4);
    }

    /**
     * Presses complete and accepts the confirmation, leaving the caller to check what follows.
     */
    void confirmComplete(Act4_MainContract act4) {
        click(act4, R.id.main_Complete);
        press(dialogWith("작성을 완료하시겠습니까?"), DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Returns a screen whose contract has already been sent, for the tests of what is allowed
     * afterwards: share, print and leave.
     */
    Act4_MainContract completed() throws Exception {
        Act4_MainContract act4 = openMain("1001", "12가3456");
        signAll(act4);
        confirmComplete(act4);
        press(dialogWith("계약서 전송에 성공하였습니다."), DialogInterface.BUTTON_POSITIVE);
        return act4;
    }

    @Test
    public void completedContractIsSavedSentCapturedAndUploaded() throws Exception {
        Act4_MainContract act4 = openMain("1001", "12가3456");
        // Completion is refused for the missing seller sign first, and only once that is given for
        // the missing buyer sign.
        click(act4, R.id.main_Complete);
        press(dialogWith("양도인의 서명이 필요합니다."), DialogInterface.BUTTON_POSITIVE);
        click(act4, R.id.main_sellerSign);
        sign(act4);
        // The seller's signature is shown in the second seller image view.
        assertNotNull(((ImageView) act4.findViewById(R.id.main_sellerSign2)).getDrawable());
        click(act4, R.id.main_Complete);
        press(dialogWith("양수인의 서명이 필요합니다."), DialogInterface.BUTTON_POSITIVE);
        click(act4, R.id.main_buyerSign);
        sign(act4);

        // DatePickerDialog counts months from 0, so 2027, 0, 15 is shown as 2027년 1월 15일.
        click(act4, R.id.main_ZanDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2027, 0, 15);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("2027년 1월 15일", text(act4, R.id.main_ZanDate));
        // The bank list dialog is found by a bank name it contains, and clicking position 1
        // chooses the bank that the saved row must hold below.
        click(act4, R.id.main_BankName);
        ((android.support.v7.app.AlertDialog) dialogWith("신한은행")).getListView().performItemClick(null, 1, 1);
        settle();

        confirmComplete(act4);
        dialogWith("계약서 전송에 성공하였습니다.");
        // After a successful send, complete is hidden while print, share and the done message
        // become visible.
        assertEquals(View.GONE, act4.findViewById(R.id.main_Complete).getVisibility());
        assertEquals(View.VISIBLE, act4.findViewById(R.id.main_Print).getVisibility());
        assertEquals(View.VISIBLE, act4.findViewById(R.id.main_Share).getVisibility());
        assertEquals(View.VISIBLE, act4.findViewById(R.id.main_Complete_msg).getVisibility());

        // The contract number in the session map is both shown on screen and used as the key of
        // the saved row.
        String number = app.contract_DataList.get("sContractNumber");
        assertEquals("계약서 번호 : " + number, text(act4, R.id.contractNum));
        // The saved row must hold the buyer, the sale amount, the chosen bank, edit flag Y and an
        // image name whose file in the car's FTP folder is not empty.
        List<String> row = StubServers.data.one("SELECT sBuyerName, iSaleMoney, sBankName, sEditYN, sImageFileName"
                + " FROM contract WHERE sContractNumber = ?", number);
        assertEquals("홍길동", row.get(0));
        assertEquals("10000000", row.get(1));
        assertEquals("신한은행", row.get(2));
        assertEquals("Y", row.get(3));
        assertTrue(new File(StubServers.ftpRoot, "image_product_contract/C1001/" + row.get(4)).length() > 0);
        // The outbox is read in iSeq order, so this fixes both which four methods are sent and the
        // order they are sent in.
        assertEquals("ContractInfo_Ecal_Send,ContractInfo_Ku_Send1,CarProductCheck_Ku_Send,CarWonbuDetail_Ku_Send",
                StubServers.data.one("SELECT LISTAGG(sMethod, ',') WITHIN GROUP (ORDER BY iSeq) FROM outbox").get(0));
    }

    @Test
    public void brokerageContractNeedsTheDealersSignAndShowsBothSeals() throws Exception {
        // For car 34나5678 the seller is shown as the dealer store and its representative, marked
        // for product use.
        Act4_MainContract act4 = openMain("1001", "34나5678");
        assertEquals("누리자동차상사 박대표(상품용)", text(act4, R.id.main_SellerName));
        // The store seal and both dealer seals are checked in a wait loop until all three images
        // are set.
        waitUntil("인감", () -> ((ImageView) act4.findViewById(R.id.main_StoreStamp)).getDrawable() != null
                && ((ImageView) act4.findViewById(R.id.main_NamStoreStamp)).getDrawable() != null
                && ((ImageView) act4.findViewById(R.id.main_NamStoreStamp2)).getDrawable() != null);

        // No seller sign is asked for on this sale; completion needs the buyer sign, then the
        // dealer's sign in the third slot, and only then shows the confirm dialog.
        click(act4, R.id.main_Complete);
        press(dialogWith("양수인의 서명이 필요합니다."), DialogInterface.BUTTON_POSITIVE);
        click(act4, R.id.main_buyerSign);
        sign(act4);
        click(act4, R.id.main_Complete);
        press(dialogWith("취급자의 서명이 필요합니다."), DialogInterface.BUTTON_POSITIVE);
        click(act4, R.id.main_buyerSign3);
        sign(act4);
        click(act4, R.id.main_Complete);
        assertNotNull(dialogWith("작성을 완료하시겠습니까?"));
    }

    @Test
    public void refusedSaveShowsErrorAndEnablesCompleteAgain() throws Exception {
        Act4_MainContract act4 = openMain("1001", "12가3456");
        signAll(act4);
        // Setting the car status to 2 makes the save fail: the error dialog shows, complete is
        // enabled again and no contract row is written.
        StubServers.data.update("UPDATE car SET sCarStatus = '2' WHERE sCarProductCode = 'C1001'");
        confirmComplete(act4);
        dialogWith("통신이 원활하지 않습니다.");
        assertTrue(act4.findViewById(R.id.main_Complete).isEnabled());
        assertNull(StubServers.data.one("SELECT 1 FROM contract"));
    }

    @Test
    public void cancelDuringSendingEnablesCompleteAgain() throws Exception {
        Act4_MainContract act4 = openMain("1001", "12가3456");
        signAll(act4);
        click(act4, R.id.main_Complete);
        ((android.app.AlertDialog) dialogWith("작성을 완료하시겠습니까?"))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        act4.findViewById(R.id.main_SNCheck_Disconnect).performClick();
        dialogWith("취소되었습니다. 다시 시도해주세요.");
        assertTrue(act4.findViewById(R.id.main_Complete).isEnabled());
    }

    @Test
    public void storeAddressIsChangedThroughThePopup() throws Exception {
        Act4_MainContract act4 = openMain("1001", "12가3456");
        click(act4, R.id.main_StoreAddress);
        // The popup is built from the recorded intent, and its result is delivered back so that
        // the new address shows on the contract screen.
        Intent request = started(act4, Pop_Address.class);
        Pop_Address pop = open(Pop_Address.class, request);
        type(pop, R.id.address_Edit, "서울시 마포구 새주소 7");
        click(pop, R.id.btn_OK);
        returnResult(act4, request, pop);
        assertEquals("서울시 마포구 새주소 7", text(act4, R.id.main_StoreAddress));
    }

    @Test
    public void shareBySmsAndEmail() throws Exception {
        Act4_MainContract act4 = completed();
        click(act4, R.id.main_Share);
        Intent request = started(act4, Pop_Share.class);
        // The buyer's phone from the contract is passed to the share popup.
        assertEquals("010-9876-5432", request.getStringExtra("buyerPhone"));
        Pop_Share share = open(Pop_Share.class, request);
        // A partial number such as 0101 gets the enter-contact dialog instead of a send.
        type(share, R.id.share_telNum, "0101");
        click(share, R.id.share_btnSMS);
        press(dialogWith("연락처를 입력해주세요."), DialogInterface.BUTTON_POSITIVE);

        type(share, R.id.share_telNum, "010-9876-5432");
        click(share, R.id.share_btnSMS);
        press(dialogWith("010-9876-5432에 전송되었습니다."), DialogInterface.BUTTON_POSITIVE);
        // A successful SMS finishes the popup, so it is reopened from the same intent for the
        // e-mail part.
        assertTrue(share.isFinishing());
        close(share);

        share = open(Pop_Share.class, request);
        click(share, R.id.share_btnEmail);
        press(dialogWith("이메일 주소를 정확하게 입력해주세요."), DialogInterface.BUTTON_POSITIVE);
        // The domain is chosen from a list: position 1 puts gmail.com in the second field, and the
        // address sent joins the two fields with @.
        type(share, R.id.share_email, "buyer");
        click(share, R.id.btn_addressKind);
        ((android.app.AlertDialog) dialogWith("구글(gmail.com)")).getListView().performItemClick(null, 1, 1);
        settle();
        assertEquals("gmail.com", text(share, R.id.share_email2));
        click(share, R.id.share_btnEmail);
        dialogWith("buyer@gmail.com에 전송되었습니다.");

        // Each share leaves two outbox entries with the same target, and the phone is stored
        // without its dashes.
        assertEquals("01098765432,01098765432,buyer@gmail.com,buyer@gmail.com", StubServers.data.one(
                "SELECT LISTAGG(sTarget, ',') WITHIN GROUP (ORDER BY iSeq) FROM outbox WHERE sMethod LIKE 'Image%'"
                        + " OR sMethod LIKE 'CarCheckInfo%'").get(0));
    }

    @Test
    public void printSendsTheSavedContractThroughAWebView() throws Exception {
        Act4_MainContract act4 = completed();
        click(act4, R.id.main_Print);
        // mWebView is private, so reflection reads it.
        Field field = Act4_MainContract.class.getDeclaredField("mWebView");
        field.setAccessible(true);
        android.webkit.WebView web = (android.webkit.WebView) field.get(act4);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The print HTML must reference the saved contract image by its folder and file name.
        assertTrue(html.contains(act4.sFilePath + "/" + act4.sImgFileName));
        // Simulating the end of the page load must make the screen drop its WebView reference.
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        assertNull(field.get(act4));
    }

    @Test
    public void leavingAfterCompletionClearsTheSession() throws Exception {
        Act4_MainContract act4 = completed();
        act4.onBackPressed();
        // After completion, back asks before returning to the first screen; accepting opens login
        // and clears the user code and the contract map.
        press(dialogWith("첫 화면으로 돌아갑니다."), DialogInterface.BUTTON_POSITIVE);
        started(act4, Act0_QRLogin.class);
        assertEquals("", app.sUserCode);
        assertTrue(app.contract_DataList.isEmpty());
    }

    /**
     * Builds one event with a finger for each x value, all at y 200, with pointer ids 0, 1 and so
     * on, sharing the given down time so that the events form one gesture.
     */
    static MotionEvent touch(long down, int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // After the pointers come meta state 0, button state 0, x and y precision 1, device id 0,
        // edge flags 0, touchscreen source and flags 0.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xs.length, properties, coords,
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /**
     * Puts two fingers fromSpan apart, moves the second in ten equal steps to toSpan, then lifts
     * both; for 300 to 900 the second finger goes from x 320 to 920 in steps of 60.
     */
    static void pinch(Act4_MainContract act4, float fromSpan, float toSpan) {
        long down = SystemClock.uptimeMillis();
        act4.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 20));
        // The shifted index makes the pointer-down action refer to the second finger, at index 1.
        act4.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                20, 20 + fromSpan));
        for (int i = 1; i <= 10; i++) {
            // The sleep moves the clock on, so each move gets a later event time than the one
            // before.
            SystemClock.sleep(10);
            act4.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, 20, 20 + fromSpan + (toSpan - fromSpan) * i / 10));
        }
        act4.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                20, 20 + toSpan));
        act4.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, 20));
    }

    @Test
    public void pinchScalesTheContractBetweenHalfAndFull() throws Exception {
        Act4_MainContract act4 = openMain("1001", "12가3456");
        Field scale = Act4_MainContract.class.getDeclaredField("mScale");
        scale.setAccessible(true);
        // Spreading from 300 to 900 leaves the private scale at 0.5 and starts an animation on the
        // scroll view, and narrowing from 900 to 300 brings it back to 1.0.
        pinch(act4, 300, 900);
        assertEquals(0.5f, scale.getFloat(act4), 0.001f);
        assertNotNull(act4.findViewById(R.id.main_ScrollView).getAnimation());
        pinch(act4, 900, 300);
        assertEquals(1.0f, scale.getFloat(act4), 0.001f);
    }
}
