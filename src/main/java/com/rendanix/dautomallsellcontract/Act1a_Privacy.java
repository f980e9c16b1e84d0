/*
 * Shows a remote terms-of-use page in a WebView and lets the user go on to Act3_InputData only
 * after ticking the agreement checkbox. A blocking progress dialog follows page loading, and the
 * "isForYou" extra from the caller is shown as a title and passed on to Act3_InputData.
 */
package com.rendanix.dautomallsellcontract;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.TextView;

public class Act1a_Privacy extends BaseActivity {

    private final String PRIVACY_URL = "https://api.carsales.example/sub_contract_m/contract_m_use_agree.asp";
    WebView privacy_web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act1a_privacy);

        privacy_web = findViewById(R.id.privacy_web);


        // Not cancelable, so the user waits until onPageFinished dismisses it, while the chrome
        // client updates the percentage in its message.
        final ProgressDialog dialogP = new ProgressDialog(Act1a_Privacy.this);
        dialogP.setMessage("불러오는 중입니다. 잠시만 기다려주세요. (0%)");
        dialogP.setCancelable(false);

        privacy_web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                dialogP.setMessage("불러오는 중입니다. 잠시만 기다려주세요. ("+newProgress+"%)");
            }
        });

        privacy_web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Shown at each page start; onPageFinished dismisses it again.
                dialogP.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                dialogP.dismiss();
            }
        });

        // History and cache, disk files included, are cleared before loading, so the terms are
        // fetched fresh and not taken from cache.
        privacy_web.clearHistory();
        privacy_web.clearCache(true);
        privacy_web.loadUrl(PRIVACY_URL);


        final CheckBox privacy_check = findViewById(R.id.privacy_check);

        // Tapping the text toggles the checkbox, so either the text or the box can be used to
        // agree.
        findViewById(R.id.privacy_checkmsg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(privacy_check.isChecked()){
                    privacy_check.setChecked(false);
                }else{
                    privacy_check.setChecked(true);
                }
            }
        });

        findViewById(R.id.privacy_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(privacy_check.isChecked()){

                    Intent intent = new Intent(Act1a_Privacy.this, Act3_InputData.class);
                    // The caller's "isForYou" value is passed on unchanged; if the caller gave
                    // none, null is passed on.
                    intent.putExtra("isForYou", getIntent().getStringExtra("isForYou"));
                    startActivity(intent);

                }else{

                    new AlertDialog.Builder(Act1a_Privacy.this)
                            .setTitle("이용약관에 동의해주세요.")
                            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            })
                            .setCancelable(false)
                            .show();
                }
            }
        });


        TextView act1a_ContractName = findViewById(R.id.act1a_ContractName);
        act1a_ContractName.setText(getIntent().getStringExtra("isForYou"));
    }

    public void onBackPressed() {
        // The default handler finishes this activity first, and then Act1_QRLoginCar is started as
        // a new screen.
        super.onBackPressed();
        startActivity(new Intent(Act1a_Privacy.this, Act1_QRLoginCar.class));
    }
}
