/*
 * Base for Robolectric tests that use the app as a user would. Before each test it resets the
 * StubServers data, installs a good Wi-Fi signal and grants permissions. Screens are chained by
 * catching the Intent an activity started and building the next activity from it. Each activity
 * built through open is kept with its controller, so closeScreens can run its remaining lifecycle
 * afterwards. The wait helpers advance the main looper clock and also sleep in real time, because
 * server replies arrive on other threads. The higher helpers compose complete flows from launch
 * and QR login through car search, terms and input up to the main contract.
 */
package com.rendanix.dautomallsellcontract;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rendanix.dautomallsellcontract.util.AES256Chiper;
import com.rendanix.dautomallsellcontract.util.AppClass;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import stubs.StubServers;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * 앱을 사용자처럼 따라가는 도우미. 서버 대체물을 띄우고, 화면 사이의 이동은 앱이 시작한 인텐트로 한다.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    AppClass app;
    /**
     * Filled by open and emptied by close. close expects an entry, so closing the same activity
     * twice finds no controller.
     */
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    @Before
    public void startStubs() throws Exception {
        StubServers.start();
        // Reset on every test because the servers persist between tests.
        // carWithoutRegistryRecordClosesWithServerMessage, for example, deletes rows that the next
        // test needs back.
        StubServers.data.reset();
        StubServers.down = false;
        app = (AppClass) RuntimeEnvironment.getApplication();
        // Done before any screen opens, so whatever the app reads from WifiManager at startup sees
        // this signal.
        wifi(-45);
        // Granted up front so the app's permission checks pass during the flows.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE);
    }

    /** 열린 화면을 닫아 버스에서 내린다 (버스는 테스트 사이에 남음) */
    @After
    public void closeScreens() {
        // The keys are copied to an array first because close removes entries from the map.
        // Iterating keySet directly would throw ConcurrentModificationException.
        for (Activity activity : controllers.keySet().toArray(new Activity[0])) {
            close(activity);
        }
        // Dialogs shown in this test are forgotten, so showing() in the next test cannot match
        // them.
        clearDialogs();
    }

    /** 화면을 닫는다 (Robolectric 은 finish 뒤의 생명주기를 돌리지 않음) */
    void close(Activity activity) {
        ActivityController<? extends Activity> controller = controllers.remove(activity);
        try {
            // The catch handles a screen whose state rejects pause or stop, such as one that next
            // has already paused. That screen is destroyed directly.
            controller.pause().stop().destroy();
        } catch (RuntimeException alreadyPaused) {
            controller.destroy();
        }
    }

    static void clearDialogs() {
        ShadowDialog.reset();
    }

    void wifi(int rssi) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(rssi);
        // Later getConnectionInfo calls return this info and its RSSI, so a test can change the
        // signal mid-flow.
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
    }

    /** 메인 루퍼를 시계와 함께 돌리며 조건을 기다린다 (서버 응답은 실제 시간이 걸림) */
    static void waitUntil(String what, BooleanSupplier condition) {
        // Each of the 1500 rounds advances 50 ms of looper time and then sleeps 10 ms. That allows
        // up to 75 s of looper time and at least 15 s of real time before the test fails. The
        // condition is tested only after an idle, so even a condition that is already true costs
        // one round.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupted wait fails the test instead of silently ending early.
                throw new AssertionError(e);
            }
        }
        fail("기다렸지만 오지 않음: " + what);
    }

    /**
     * 40 rounds of 50 ms give 2 s of looper time with no real sleep. That is enough for work
     * posted by a click, but not for server replies, which need waitUntil.
     */
    static void settle() {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** 떠 있는 대화상자의 글자들 */
    static String texts(Dialog dialog) {
        StringBuilder sb = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // Every TextView subclass counts, including buttons and edit fields. Unlike
        // AppStart.print, hidden views are included.
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    static Dialog showing(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The list is scanned from newest to oldest, so the latest matching dialog wins. Dismissed
        // dialogs are skipped by the isShowing check.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && texts(shown.get(i)).contains(text)) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** 글자를 담은 대화상자가 뜰 때까지 기다린다 */
    static Dialog dialogWith(String text) {
        waitUntil("대화상자 " + text, () -> showing(text) != null);
        // Searched again because waitUntil only reports that a match appeared.
        return showing(text);
    }

    static void press(Dialog dialog, int which) {
        // The app shows both framework and support AlertDialogs. Any other Dialog fails the cast,
        // and which is a DialogInterface.BUTTON_* constant.
        View button = dialog instanceof android.app.AlertDialog
                ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        // Settles so that the click handler and any dialog or Intent it posts are in place before
        // the next step.
        settle();
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the screen is interactive
        // on return.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** from 이 시작한 다음 화면의 인텐트 */
    static Intent started(Activity from, Class<? extends Activity> type) {
        waitUntil(type.getSimpleName() + " 시작", () -> {
            // Peeking leaves the head Intent queued. The expected screen has to be the next one
            // started, because an unconsumed earlier Intent keeps the match false until the wait
            // fails.
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && type.getName().equals(next.getComponent().getClassName());
        });
        // This call consumes the Intent, so a later started() or getNextStartedActivity() sees the
        // one that follows.
        return shadowOf(from).getNextStartedActivity();
    }

    /** from 이 시작한 화면으로 넘어간다 (from 은 멈춤) */
    <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = started(from, type);
        // The leaving screen is paused only if it is tracked and not finishing. A finishing screen
        // is left for closeScreens.
        if (controllers.containsKey(from) && !from.isFinishing()) {
            controllers.get(from).pause();
        }
        return open(type, intent);
    }

    /** 팝업의 결과를 호출한 화면에 돌려준다 */
    void returnResult(Activity caller, Intent request, Activity popup) {
        // The popup is closed before its result is read from its shadow. request has to be the
        // Intent that started the popup, because receiveResult uses it to find the request code.
        close(popup);
        // This delivers the popup's code and data to the caller's onActivityResult.
        shadowOf(caller).receiveResult(request, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        settle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /**
     * There is no settle here, because text watchers run inside setText. moneyFieldsAddUpAndFormat
     * depends on this when it reads the reformatted fields right away.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** AES256Chiper 의 키로 만든 로그인 QR 글자 */
    static String qr(String plain) throws Exception {
        // Mirrors AES256Chiper.AES_Decode in encrypt mode, with the key and IV read from its
        // private fields, so a change there keeps the tests in step. NO_WRAP keeps the Base64 on
        // one line, as the scanned text would be.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(((String) field("secretKey")).getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec((byte[]) field("ivBytes")));
        return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    private static Object field(String name) throws Exception {
        // The fields are private statics, hence setAccessible and get(null).
        Field f = AES256Chiper.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /** 스캐너에 글자를 돌려준다 (contents 가 null 이면 시간 초과) */
    static void scan(Activity activity, int viewId, String contents) {
        click(activity, viewId);
        // The scanner Intent is only consumed, and CustomZxing itself is never built.
        Intent scanner = started(activity, com.rendanix.dautomallsellcontract.util.CustomZxing.class);
        Intent result = new Intent();
        // Null contents send RESULT_CANCELED with no SCAN_RESULT extra, which the app reports as a
        // scan time-out. Otherwise the text comes back with RESULT_OK.
        if (contents != null) {
            result.putExtra("SCAN_RESULT", contents);
        }
        shadowOf(activity).receiveResult(scanner, contents != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
    }

    Act0_QRLogin openApp() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Act0_QRLogin act0 = open(Act0_QRLogin.class, launch);
        // The launch screen counts as ready once appVersion holds more than 6 characters.
        waitUntil("버젼 표시", () -> text(act0, R.id.appVersion).length() > 6);
        return act0;
    }

    Act1_QRLoginCar login(String userCode) throws Exception {
        Act0_QRLogin act0 = openApp();
        // The user code gets a "U" prefix before encryption. For example, login("1001") scans the
        // encrypted form of "U1001".
        scan(act0, R.id.login_QRLogin, qr("U" + userCode));
        return next(act0, Act1_QRLoginCar.class);
    }

    Act2_SearchCar searchCar(Act1_QRLoginCar act1, String carNumber) {
        type(act1, R.id.car_SearchEdit, carNumber);
        click(act1, R.id.login_SearchCar);
        return next(act1, Act2_SearchCar.class);
    }

    /** 로그인부터 약관 동의까지 지나 계약서 입력 화면 */
    Act3_InputData openInput(String userCode, String carNumber) throws Exception {
        Act2_SearchCar act2 = searchCar(login(userCode), carNumber);
        Act1a_Privacy privacy = next(act2, Act1a_Privacy.class);
        click(privacy, R.id.privacy_checkmsg);
        click(privacy, R.id.privacy_btn);
        Act3_InputData act3 = next(privacy, Act3_InputData.class);
        // The bank list arrives from the server after the screen opens. fillRequired picks from
        // it, so the wait is needed first.
        waitUntil("은행 목록", () -> act3.bankNameList.size() > 0);
        return act3;
    }

    /** 필수 항목을 채운다 */
    static void fillRequired(Act3_InputData act3) {
        click(act3, R.id.input_refundBankName);
        ((android.support.v7.app.AlertDialog) dialogWith("우리은행")).getListView().performItemClick(null, 2, 2);
        settle();
        // The money fields below add up to the price: 1,000,000 + 2,000,000 + 7,000,000 =
        // 10,000,000.
        type(act3, R.id.input_refundBankNum, "1002-123-456789");
        type(act3, R.id.input_BuyerName, "홍길동");
        type(act3, R.id.input_BuyerTelnum, "010-9876-5432");
        type(act3, R.id.input_CarRunning, "42000");
        type(act3, R.id.input_GeyakMoney, "1000000");
        type(act3, R.id.input_JoongdoMoney, "2000000");
        type(act3, R.id.input_ZanMoney, "7000000");
        // Eight digits, which the screen reformats to "123456-78".
        type(act3, R.id.input_UseRegNum, "12345678");
    }

    /** 서명 팝업에 선을 긋고 확인, 결과를 호출한 화면에 돌려준다 */
    String sign(Activity caller) {
        Intent request = started(caller, Pop_Sign.class);
        Pop_Sign pop = open(Pop_Sign.class, request);
        // The drawing pad is taken to be the frame's first child.
        View pad = ((FrameLayout) pop.findViewById(R.id.frame)).getChildAt(0);
        stroke(pad, 20, 20, 150, 100);
        click(pop, R.id.btn_OK);
        returnResult(caller, request, pop);
        // The result is read after close, because the popup's shadow keeps its result Intent.
        return shadowOf(pop).getResultIntent().getStringExtra("sign");
    }

    /**
     * Sends DOWN, then ten MOVEs evenly spaced along the line, then UP, with times from t to t+11
     * ms. For (20,20) to (150,100), step 5 lands at (85,60).
     */
    static void stroke(View pad, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** 입력을 마치고 성능점검 확인 화면 */
    Act5_CheckCar openCheck(String userCode, String carNumber) throws Exception {
        Act3_InputData act3 = openInput(userCode, carNumber);
        fillRequired(act3);
        // All required fields are filled, so the next button leads to Act5 instead of a
        // missing-field dialog.
        click(act3, R.id.input_Nextbtn);
        return next(act3, Act5_CheckCar.class);
    }

    /** 성능점검 확인: 교부 확인을 체크하고 서명까지 */
    Act5_CheckCar signedCheck(String userCode, String carNumber) throws Exception {
        Act5_CheckCar act5 = openCheck(userCode, carNumber);
        click(act5, R.id.check_checkBox_msg);
        click(act5, R.id.check_Sign);
        sign(act5);
        return act5;
    }

    /** 성능점검 확인에 서명하고 종료까지 지나 본 계약서 화면 */
    Act4_MainContract openMain(String userCode, String carNumber) throws Exception {
        Act5_CheckCar act5 = signedCheck(userCode, carNumber);
        click(act5, R.id.check_Complete);
        // check_End shows only after Complete has been processed, which involves a server round
        // trip, so there is a wait before clicking it.
        waitUntil("서명 반영", () -> act5.findViewById(R.id.check_End).getVisibility() == View.VISIBLE);
        click(act5, R.id.check_End);
        return next(act5, Act4_MainContract.class);
    }
}
