/*
 * Drives the login screen through Robolectric: opening the app, asking for permissions, logging in
 * by QR code, leaving with the back key, and warning about a missing or weak network. Each test
 * opens the login activity with openApp from the shared base class. It then checks dialogs,
 * toasts, started intents and the session fields on the app object. Server answers come from
 * StubServers, and a test may change its tables with SQL or set its down flag before acting. The
 * one test that replaces the JVM security manager removes it again in a finally block.
 */
package com.rendanix.dautomallsellcontract;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.Settings;
import android.widget.RadioButton;
import android.widget.TextView;

import com.rendanix.dautomallsellcontract.util.AppClass;
import com.rendanix.dautomallsellcontract.util.CustomZxing;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;

import stubs.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 앱 열기, QR 로그인, 나가기, 네트워크 경고 */
public class LoginTest extends AppTestBase {

    @Test
    public void openAppShowsVersionEmptiesTempAndAsksUpdateWhenServerDiffers() throws Exception {
        // The temp folder gets a loose file plus a subfolder holding a file, so the checks below
        // can show that opening removes loose files but keeps a subfolder it cannot empty.
        File temp = new File(Environment.getExternalStorageDirectory(), "D_Temp");
        temp.mkdirs();
        File old = new File(temp, "old.png");
        assertTrue(old.createNewFile());
        File kept = new File(temp, "kept");
        kept.mkdirs();
        File inner = new File(kept, "inner.png");
        assertTrue(inner.createNewFile());
        // 지울 수 없는 하위 폴더가 있어도 열려야 함 (멈춘 화면은 20초 뒤 폴더를 비워 풀어 줌)
        Thread release = new Thread(() -> {
            try {
                Thread.sleep(20000);
                inner.delete();
            } catch (InterruptedException opened) {
            }
        });
        release.start();

        Act0_QRLogin act0 = openApp();
        // Interrupting once the app is open skips the delete, so inner.png stays and kept must
        // still exist below.
        release.interrupt();
        assertTrue(app instanceof AppClass);
        assertEquals("버젼 : 1.0.0", text(act0, R.id.appVersion));
        assertFalse(old.exists());
        assertTrue(kept.exists());
        // While the server's recorded version matches the installed 1.0.0, no dialog showing the
        // update text may be open.
        assertNull(showing("업데이트"));

        // Raising the server version to 1.0.1 makes it differ from the installed 1.0.0, so the
        // next open must show the new-update dialog with the download site in its text.
        StubServers.data.update("UPDATE app_version SET sPackageVersion = '1.0.1'");
        openApp();
        Dialog update = dialogWith("새 업데이트 파일이 있습니다.");
        assertTrue(texts(update).contains("https://www.sellcontract.example"));
    }

    @Test
    public void permissionsAreAskedAndDenialCloses() {
        // Only camera is denied, so it must be the first permission the screen requests.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        Act0_QRLogin act0 = openApp();
        assertEquals(Manifest.permission.CAMERA,
                shadowOf(act0).getLastRequestedPermission().requestedPermissions[0]);
        // The result lists camera as denied and three other entries as 0, which is
        // PERMISSION_GRANTED; this one denial is enough to finish the activity.
        act0.onRequestPermissionsResult(act0.CODE_PERMISSON, new String[]{Manifest.permission.CAMERA, "", "", ""},
                new int[]{PackageManager.PERMISSION_DENIED, 0, 0, 0});
        assertTrue(act0.isFinishing());
    }

    @Test
    public void qrLoginOpensCarScreenWithTheChosenCamera() throws Exception {
        Act0_QRLogin act0 = openApp();
        ((RadioButton) act0.findViewById(R.id.login_camera2)).setChecked(true);
        // Checking the second camera button unchecks the first, and the scanner intent then
        // carries camera id 0; -1 is only the default for a missing extra.
        assertFalse(((RadioButton) act0.findViewById(R.id.login_camera1)).isChecked());
        click(act0, R.id.login_QRLogin);
        Intent scanner = started(act0, CustomZxing.class);
        assertEquals(0, scanner.getIntExtra("SCAN_CAMERA_ID", -1));

        // A scan of U1001 opens the car screen, stores 1001 as the user code without the leading
        // letter, and fills the login data with the store name from the stub tables.
        Intent result = new Intent().putExtra("SCAN_RESULT", qr("U1001"));
        shadowOf(act0).receiveResult(scanner, android.app.Activity.RESULT_OK, result);
        next(act0, Act1_QRLoginCar.class);
        assertEquals("1001", app.sUserCode);
        assertEquals("한빛모터스", app.contract_LoginMyData.get("sStoreName"));
    }

    @Test
    public void qrLoginErrors() throws Exception {
        Act0_QRLogin act0 = openApp();
        // A code with another prefix letter and plain text both give the invalid-access dialog, a
        // null scan gives the timeout dialog, and U1003 gives the no-permission dialog.
        scan(act0, R.id.login_QRLogin, qr("X1001"));
        press(dialogWith("잘못된 접근입니다."), DialogInterface.BUTTON_POSITIVE);

        scan(act0, R.id.login_QRLogin, "plain text");
        press(dialogWith("잘못된 접근입니다."), DialogInterface.BUTTON_POSITIVE);

        scan(act0, R.id.login_QRLogin, null);
        press(dialogWith("스캔 시간 초과, 다시 시도해주세요."), DialogInterface.BUTTON_POSITIVE);

        scan(act0, R.id.login_QRLogin, qr("U1003"));
        press(dialogWith("접근 권한이 없습니다."), DialogInterface.BUTTON_POSITIVE);

        // With the stub server down, the communication-error dialog appears and no activity is
        // started, so a failed login stays on this screen.
        StubServers.down = true;
        scan(act0, R.id.login_QRLogin, qr("U1001"));
        dialogWith("통신이 원활하지 않습니다.");
        assertNull(shadowOf(act0).peekNextStartedActivity());
    }

    @Test
    public void backTwiceOnLoginExits() {
        Act0_QRLogin act0 = openApp();
        // The first press only shows the press-again toast and keeps the activity open.
        act0.onBackPressed();
        assertEquals("한번 더 누르면 종료합니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(act0.isFinishing());

        // This manager allows every permission but rejects exit, so the app's exit call becomes a
        // SecurityException whose message carries the status, and the test JVM keeps running.
        SecurityManager exitBlocker = new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(exitBlocker);
        try {
            act0.onBackPressed();
            // Reaching this line means the second press returned without trying to exit.
            throw new AssertionError("종료하지 않음");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Cleared in finally so the blocker never outlives this test.
            System.setSecurityManager(null);
        }
        // The activity is already finishing, so finish was called before the exit attempt.
        assertTrue(act0.isFinishing());
    }

    @Test
    public void backOnCarScreenReturnsToLoginAndClearsSession() throws Exception {
        Act1_QRLoginCar act1 = login("1001");
        // Back from the car screen reopens login and empties both the user code and the login data
        // map.
        act1.onBackPressed();
        started(act1, Act0_QRLogin.class);
        assertEquals("", app.sUserCode);
        assertTrue(app.contract_LoginMyData.isEmpty());
    }

    @Test
    public void noNetworkWarnsAndOpensWifiSettings() {
        // A null active network means no connection; the warning carries error code 000, and its
        // positive button opens Wi-Fi settings.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Act0_QRLogin act0 = openApp();
        Dialog warning = dialogWith("네트워크 연결이 되어있지 않습니다.");
        assertTrue(texts(warning).contains("통신오류(CODE: 000)"));
        press(warning, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(act0).getNextStartedActivity().getAction());
    }

    @Test
    public void weakWifiWarnsFromMinusSixty() {
        // -60 warns and shows the value, while -59 does not, so the warning starts at -60 and
        // covers weaker signals.
        wifi(-60);
        openApp();
        assertNotNull(dialogWith("WIFI 신호 세기가 약합니다. (-60)"));

        // Dialogs from the first open are cleared so that showing cannot find the earlier warning.
        clearDialogs();
        wifi(-59);
        openApp();
        assertNull(showing("WIFI"));
    }
}
