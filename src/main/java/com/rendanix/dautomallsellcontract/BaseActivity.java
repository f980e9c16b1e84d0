/*
 * Base for the app's screens. onCreate reads the application object, the network state and the
 * Wi-Fi signal, warns about a weak signal or a missing connection, and builds the dated photo
 * folder path. Subclasses use appClass, disposables and messageBox, and can call commaEdit to
 * format a number field with thousands separators. Registering with the Otto bus in onResume and
 * unregistering in onPause means @Subscribe handlers in subclasses get events only while the
 * screen is in the foreground.
 */
package com.rendanix.dautomallsellcontract;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.rendanix.dautomallsellcontract.util.AppClass;
import com.rendanix.dautomallsellcontract.util.BusProvider;

import io.reactivex.disposables.CompositeDisposable;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;

public class BaseActivity extends AppCompatActivity {

    public final static int SELLER_ADDRESS = 1001;
    public final static int BUYER_ADDRESS = 1002;
    public final static int STORE_ADDRESS = 1003;

    public final static int SELLER_SIGN = 2001;
    public final static int BUYER_SIGN = 2002;
    public final static int BUYER_SIGN3 = 2008;

    AppClass appClass;
    /**
     * Shared guard for every commaEdit watcher of this activity: true while a reformat is in
     * progress, so the setText it triggers is ignored.
     */
    boolean commactrl = false;

    String sFilePath = "";

    String tempPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/D_Temp";

    /**
     * Subclasses add their Rx subscriptions here.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    InputMethodManager imm;

    ConnectivityManager manager;
    NetworkInfo networkInfo;

    int yyyy;
    int mm;
    int dd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appClass = (AppClass)getApplication();

        imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        manager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);

        // A null value means no active connection and triggers the dialog below.
        networkInfo = manager.getActiveNetworkInfo();

        // WIFI RSSI 측정 (신호 세기)

        WifiManager wman = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wman.getConnectionInfo();
        // The signal strength is stored on the application object, and WifiRssiCheck reads it from
        // there.
        appClass._rssi = info.getRssi();
        WifiRssiCheck(this);

        // Cancelling this dialog leaves the screen open without a connection; the button opens the
        // Wi-Fi settings.
        if(networkInfo == null) {
            new AlertDialog.Builder(this)
                    .setTitle("통신오류(CODE: 000)")
                    .setMessage("네트워크 연결이 되어있지 않습니다.")
                    .setPositiveButton("확인", (dialog, which) -> {
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivityForResult(intent, 0);
                    })
                    .setCancelable(true)
                    .show();
        }

        // These fields also name the photo folder: a four-digit year, then two-digit month and
        // day, then the contract's sCarNum, which appears as the text null when the map lacks that
        // key.
        Calendar c = Calendar.getInstance();
        yyyy = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence mm+1 in the path: month index 0 becomes 01.
        mm = c.get(Calendar.MONTH);
        dd = c.get(Calendar.DATE);

        // 사진 촬영 경로 불러오기
        sFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                    "/Dauto_Sell/" + String.format(Locale.US, "%04d%02d%02d", yyyy, mm+1, dd) + "/" + appClass.contract_DataList.get("sCarNum");
    }

    /**
     * 저장된 wifi 신호의 세기가 약하면 알림을 띄움
     */
    public void WifiRssiCheck(Context context) {
        String strMessage = "";
        String strTitle = "WIFI RSSI";

        Log.i("devlog: WIFI_RSSI", "WIFI 신호 세기 (" +appClass._rssi +")");

        // -60 dBm or weaker triggers the warning: -70 shows it, -55 does not.
        if(-60 >= appClass._rssi) {
            strMessage = "WIFI 신호 세기가 약합니다. (" + appClass._rssi + ")";

            new android.app.AlertDialog.Builder(context)
                    .setTitle(strTitle)
                    .setMessage(strMessage)
                    .setPositiveButton("확인", null)
                    .show();
        }
    }

    /**
     * 가격 부분의 콤마 처리를 담당
     */
    public void commaEdit(EditText ed) {
        final DecimalFormat decimalFormat = new DecimalFormat("#,###");

        // Each call adds another watcher to the field.
        ed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (commactrl) {
                    return;
                }
                // The setText below fires onTextChanged again; the guard makes that inner call
                // return at once, and afterTextChanged clears it.
                commactrl = true;

                if (!s.toString().equals("")) {
                    // Commas are stripped and the number reformatted, so typing 12345 gives
                    // 12,345, and the cursor is then moved to the end.
                    String cedText = decimalFormat.format(Double.parseDouble(s.toString().replaceAll(",", "")));

                    ed.setText(cedText);
                    ed.setSelection(cedText.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                commactrl = false;
            }
        });
    }

    /**
     * 메시지 박스 출력
     */
    public void messageBox(Context context, String sTitle, String sMessage) {
        // Plain dialog whose only button dismisses it.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle(sTitle).setMessage(sMessage).setPositiveButton("확인", null).show();
    }

    /*** otto 설정을 위한 등록 및 해지 ***/

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregister in onPause, so replies arriving while another screen is in front
        // are not handled by this one.
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }
}
