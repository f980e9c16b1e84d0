/*
 * Covers the route from login to the terms screen for user 1001 on the StubServers data. It tests
 * plate-number and car-QR search, the messages for malformed, unknown or unsellable cars, and
 * which contract type and dealer data are loaded for the user's own car versus another dealer's
 * car. It also tests that the terms have to be agreed before input.
 */
package com.rendanix.dautomallsellcontract;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;

import stubs.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 차량 찾기, 계약 자료 불러오기, 약관 동의 */
public class CarSearchTest extends AppTestBase {

    @Test
    public void carNumberSearchOpensContractLoading() throws Exception {
        Act1_QRLoginCar act1 = login("1001");
        searchCar(act1, "12가 3456");
        // The plate is typed with a space and still resolves to car code C1001, the same car as
        // the spaceless "12가3456".
        assertEquals("C1001", app.sCarCode);
    }

    @Test
    public void carNumberSearchErrors() throws Exception {
        Act1_QRLoginCar act1 = login("1001");
        // A malformed plate gets the format message.
        type(act1, R.id.car_SearchEdit, "12 가");
        click(act1, R.id.login_SearchCar);
        press(dialogWith("차량번호를 정확하게 입력해주세요."), DialogInterface.BUTTON_POSITIVE);

        // A well-formed plate with no match gets a different message.
        type(act1, R.id.car_SearchEdit, "99허9999");
        click(act1, R.id.login_SearchCar);
        press(dialogWith("검색된 차량이 없습니다."), DialogInterface.BUTTON_POSITIVE);
        // The search button is enabled again after the errors, so the user can retry.
        assertTrue(act1.findViewById(R.id.login_SearchCar).isEnabled());
    }

    @Test
    public void carQrAndTabSwitch() throws Exception {
        Act1_QRLoginCar act1 = login("1001");
        TabHost tabs = act1.findViewById(R.id.tabhost);
        ((Switch) act1.findViewById(R.id.carTabSw)).setChecked(true);
        // The switch selects the tab: checked shows tab 1, and unchecked goes back to tab 0.
        assertEquals(1, tabs.getCurrentTab());
        ((Switch) act1.findViewById(R.id.carTabSw)).setChecked(false);
        assertEquals(0, tabs.getCurrentTab());

        // A cancelled scan shows the time-out message and starts no screen.
        scan(act1, R.id.login_QRCar, null);
        press(dialogWith("스캔 시간 초과, 다시 시도해주세요."), DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(act1).getNextStartedActivity());

        // A car QR carries the car code itself, which ends up in app.sCarCode.
        scan(act1, R.id.login_QRCar, "C1002");
        next(act1, Act2_SearchCar.class);
        assertEquals("C1002", app.sCarCode);
    }

    @Test
    public void ownCarLoadsSaleContractWithRegistryData() throws Exception {
        Act2_SearchCar act2 = searchCar(login("1001"), "12가3456");
        Intent privacy = started(act2, Act1a_Privacy.class);
        // The contract name travels as "isForYou". The registry fields land in
        // app.contract_DataList, and the dealer's data lands in app.namCode.
        assertEquals("매매계약서", privacy.getStringExtra("isForYou"));
        assertEquals("12가3456", app.contract_DataList.get("sCarProductNum"));
        assertEquals("중형 승용", app.contract_DataList.get("VHCTY_ASORT_NM"));
        assertEquals("이딜러", app.namCode.get("sUserName"));
    }

    @Test
    public void otherDealersCarLoadsBrokerageContractWithThatDealersData() throws Exception {
        Act2_SearchCar act2 = searchCar(login("1001"), "34나5678");
        // For another dealer's car, the contract becomes the brokerage form and namCode holds that
        // dealer's name and seal file.
        assertEquals("매매 알선계약서", started(act2, Act1a_Privacy.class).getStringExtra("isForYou"));
        assertEquals("매매 알선계약서", text(act2, R.id.act2_ContractName));
        assertEquals("최딜러", app.namCode.get("sUserName"));
        assertEquals("seal_S002.png", app.namCode.get("sStoreSealImageFile"));
    }

    @Test
    public void carNotOnSaleClosesAfterMessage() throws Exception {
        Act2_SearchCar act2 = searchCar(login("1001"), "56다7890");
        press(dialogWith("판매중인 차량이 아닙니다."), DialogInterface.BUTTON_POSITIVE);
        assertTrue(act2.isFinishing());
    }

    @Test
    public void carWithoutRegistryRecordClosesWithServerMessage() throws Exception {
        // With the car's wonbu row removed, the server's message text appears inside the
        // not-on-sale dialog.
        StubServers.data.update("DELETE FROM wonbu WHERE sCarProductNum = ?", "12가3456");
        Act2_SearchCar act2 = searchCar(login("1001"), "12가3456");
        assertTrue(texts(dialogWith("판매중인 차량이 아닙니다.")).contains("원부 정보가 없습니다."));
    }

    @Test
    public void unknownCarReturnsToCarScreenWithMessage() throws Exception {
        Act1_QRLoginCar act1 = login("1001");
        scan(act1, R.id.login_QRCar, "C9999");
        Intent request = started(act1, Act2_SearchCar.class);
        Act2_SearchCar act2 = open(Act2_SearchCar.class, request);
        // For an unknown code, Act2 finishes itself with RESULT_OK. The message then appears on
        // Act1 once that result is delivered.
        waitUntil("Act2 닫힘", act2::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(act2).getResultCode());
        returnResult(act1, request, act2);
        assertNotNull(dialogWith("차량 정보가 없습니다."));
    }

    @Test
    public void termsMustBeAgreedBeforeInput() throws Exception {
        Act2_SearchCar act2 = searchCar(login("1001"), "12가3456");
        Act1a_Privacy privacy = next(act2, Act1a_Privacy.class);
        assertEquals("매매계약서", ((TextView) privacy.findViewById(R.id.act1a_ContractName)).getText().toString());
        // Without the checkbox, the button only shows the agreement prompt.
        click(privacy, R.id.privacy_btn);
        press(dialogWith("이용약관에 동의해주세요."), DialogInterface.BUTTON_POSITIVE);

        click(privacy, R.id.privacy_checkmsg);
        click(privacy, R.id.privacy_btn);
        assertEquals("매매계약서", started(privacy, Act3_InputData.class).getStringExtra("isForYou"));
    }

    @Test
    public void backOnTermsReturnsToCarScreen() throws Exception {
        Act1a_Privacy privacy = next(searchCar(login("1001"), "12가3456"), Act1a_Privacy.class);
        // Back finishes the terms screen and starts Act1_QRLoginCar.
        privacy.onBackPressed();
        assertTrue(privacy.isFinishing());
        started(privacy, Act1_QRLoginCar.class);
    }
}
