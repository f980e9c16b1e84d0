/*
 * Covers the signature pad popup and the performance-check sheet that leads to the main contract.
 * It tests what the pad saves and the order of checks before completion. It also tests uploading
 * the sign and the captured sheet into StubServers' FTP folder and tables, plus the failure,
 * cancel and print paths. Upload failures are forced by setting the sellcontract.ftp.port system
 * property to 1, and the earlier value is put back in finally. openCheck opens the sheet for a
 * user and a car, and signedCheck gives a sheet that completion accepts straight away.
 */
package com.rendanix.dautomallsellcontract;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import stubs.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 서명, 성능점검 확인과 서명 전송, 인쇄 */
public class SignCheckTest extends AppTestBase {

    /**
     * A pixel counts as ink when it is not fully transparent and its red is below 80, so a white
     * or empty background never counts.
     */
    static boolean inked(Bitmap bitmap, int x, int y) {
        int pixel = bitmap.getPixel(x, y);
        return Color.alpha(pixel) > 0 && Color.red(pixel) < 80;
    }

    @Test
    public void signPadSavesOnlyTheStrokesDrawnAfterClear() throws Exception {
        Act5_CheckCar act5 = openCheck("1001", "12가3456");
        click(act5, R.id.check_Sign);
        Intent request = started(act5, Pop_Sign.class);
        Pop_Sign pop = open(Pop_Sign.class, request);
        // The drawing view is the frame's first child.
        View pad = ((FrameLayout) pop.findViewById(R.id.frame)).getChildAt(0);
        // A line at y 10 is drawn and then cleared, and a line at y 80 is kept, so the saved image
        // must be inked at (55, 80) and blank at (55, 10).
        stroke(pad, 10, 10, 100, 10);
        click(pop, R.id.btn_Clear);
        stroke(pad, 10, 80, 100, 80);
        click(pop, R.id.btn_OK);

        Intent result = shadowOf(pop).getResultIntent();
        File folder = new File(Environment.getExternalStorageDirectory(), "D_Temp");
        // The result carries the folder, the file name and the full path, and these must agree
        // with one another.
        assertEquals(folder.getAbsolutePath(), result.getStringExtra("signPath"));
        File png = new File(folder, result.getStringExtra("signName"));
        assertEquals(png.getAbsolutePath(), result.getStringExtra("sign"));
        Bitmap sign = BitmapFactory.decodeFile(png.getPath());
        assertTrue(inked(sign, 55, 80));
        assertFalse(inked(sign, 55, 10));

        returnResult(act5, request, pop);
        assertNotNull(((ImageView) act5.findViewById(R.id.check_Sign)).getDrawable());

        // The temp folder is emptied and replaced by a plain file of the same name, so the pad
        // cannot save, and OK must then end the popup with RESULT_CANCELED.
        for (File file : folder.listFiles()) {
            assertTrue(file.delete());
        }
        assertTrue(folder.delete() && folder.createNewFile());
        click(act5, R.id.check_Sign);
        Pop_Sign unsaved = open(Pop_Sign.class, started(act5, Pop_Sign.class));
        click(unsaved, R.id.btn_OK);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unsaved).getResultCode());
    }

    @Test
    public void checkSheetChecksInOrderThenUploadsSignAndScreen() throws Exception {
        Act5_CheckCar act5 = openCheck("1001", "12가3456");
        assertEquals("홍길동", text(act5, R.id.check_BuyerName));
        // Completion checks come in this order: the delivery-confirmation checkbox, the buyer name
        // (cleared here to trigger it), then the signature.
        click(act5, R.id.check_Complete);
        press(dialogWith("성능점검 교부사실 확인을 체크해주세요."), DialogInterface.BUTTON_POSITIVE);
        click(act5, R.id.check_checkBox_msg);
        type(act5, R.id.check_BuyerName, "");
        click(act5, R.id.check_Complete);
        press(dialogWith("매수인 성명을 입력해주세요."), DialogInterface.BUTTON_POSITIVE);
        type(act5, R.id.check_BuyerName, "홍길동");
        click(act5, R.id.check_Complete);
        press(dialogWith("서명란에 서명해주세요."), DialogInterface.BUTTON_POSITIVE);

        click(act5, R.id.check_Sign);
        String signPath = sign(act5);
        click(act5, R.id.check_Complete);
        // After completion, End and print appear in place of complete, the sign file is in the
        // car's FTP folder and its name is stored in car_check_sign.
        waitUntil("서명 반영", () -> act5.findViewById(R.id.check_End).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, act5.findViewById(R.id.check_Print).getVisibility());
        assertEquals(View.GONE, act5.findViewById(R.id.check_Complete).getVisibility());
        File folder = new File(StubServers.ftpRoot, "image_product_contract/C1001");
        String signName = new File(signPath).getName();
        assertTrue(new File(folder, signName).exists());
        assertEquals(signName, StubServers.data.one(
                "SELECT sSignImageFile FROM car_check_sign WHERE sCarProductCode = 'C1001'").get(0));

        // Pressing End opens the main contract with the app's sending flag set, and the row gains
        // the buyer name and a non-empty screen image file.
        click(act5, R.id.check_End);
        started(act5, Act4_MainContract.class);
        assertTrue(app.isSending);
        List<String> row = StubServers.data.one(
                "SELECT sBuyerName, sScreenImageFile FROM car_check_sign WHERE sCarProductCode = 'C1001'");
        assertEquals("홍길동", row.get(0));
        assertTrue(new File(folder, row.get(1)).length() > 0);
    }

    @Test
    public void failedScreenUploadLetsEndBePressedAgain() throws Exception {
        Act5_CheckCar act5 = signedCheck("1001", "12가3456");
        click(act5, R.id.check_Complete);
        waitUntil("서명 반영", () -> act5.findViewById(R.id.check_End).getVisibility() == View.VISIBLE);
        // The old port is kept so that finally can restore it, while port 1 makes the screen
        // upload fail.
        String port = System.getProperty("sellcontract.ftp.port");
        System.setProperty("sellcontract.ftp.port", "1");
        try {
            click(act5, R.id.check_End);
            press(dialogWith("신청 실패!!"), DialogInterface.BUTTON_POSITIVE);
        } finally {
            System.setProperty("sellcontract.ftp.port", port);
        }
        // After the failed upload the sheet stays open with End enabled, and once the port is back
        // a second press opens the main contract.
        assertNull(shadowOf(act5).peekNextStartedActivity());
        assertTrue(act5.findViewById(R.id.check_End).isEnabled());
        click(act5, R.id.check_End);
        started(act5, Act4_MainContract.class);
    }

    @Test
    public void failedSignUploadClosesTheCheckSheet() throws Exception {
        Act5_CheckCar act5 = signedCheck("1001", "12가3456");
        String port = System.getProperty("sellcontract.ftp.port");
        System.setProperty("sellcontract.ftp.port", "1");
        try {
            // Here the sign upload fails during completion, so the sheet finishes and no
            // car_check_sign row is written.
            click(act5, R.id.check_Complete);
            dialogWith("신청 실패!!");
        } finally {
            System.setProperty("sellcontract.ftp.port", port);
        }
        assertTrue(act5.isFinishing());
        assertNull(StubServers.data.one("SELECT 1 FROM car_check_sign"));
    }

    @Test
    public void cancelStopsTheUpload() throws Exception {
        Act5_CheckCar act5 = signedCheck("1001", "12가3456");
        // Complete is clicked and cancel is pressed straight after, so the upload is stopped and
        // complete must be visible and enabled again.
        act5.findViewById(R.id.check_Complete).performClick();
        act5.findViewById(R.id.check_SNCheck_Disconnect).performClick();
        press(dialogWith("취소되었습니다. 다시 시도해주세요."), DialogInterface.BUTTON_POSITIVE);
        assertTrue(act5.findViewById(R.id.check_Complete).isEnabled());
        assertEquals(View.VISIBLE, act5.findViewById(R.id.check_Complete).getVisibility());
    }

    @Test
    public void printSendsTheCapturedSheetThroughAWebView() throws Exception {
        Act5_CheckCar act5 = signedCheck("1001", "12가3456");
        click(act5, R.id.check_Print);
        Field field = Act5_CheckCar.class.getDeclaredField("mWebView");
        field.setAccessible(true);
        // The private print WebView is checked in a wait loop until it is set; the reflection
        // exception is wrapped because the lambda cannot throw a checked exception.
        waitUntil("인쇄용 WebView", () -> {
            try {
                return field.get(act5) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        WebView web = (WebView) field.get(act5);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        String file = html.substring(html.indexOf("file://") + 7, html.indexOf(".png") + 4);
        assertNotNull(BitmapFactory.decodeFile(file));
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
    }
}
