/*
 * Collects an address and a postal code in a title-less popup. OK returns both to the caller as
 * the "ADDRESS" and "POSTNUMBER" string extras with RESULT_OK. Exit only finishes, so the caller
 * gets Activity's default RESULT_CANCELED and no data.
 */
package com.rendanix.dautomallsellcontract;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

/**
 * 주소 입력 팝업. 확인 시 주소와 우편번호를 호출한 화면에 돌려준다.
 */
public class Pop_Address extends AppCompatActivity {

    EditText address_Edit, address_PostNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, because AppCompat refuses window features once
        // content is installed.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pop_address);

        address_Edit = findViewById(R.id.address_Edit);
        address_PostNumber = findViewById(R.id.address_PostNumber);

        findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        findViewById(R.id.btn_OK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // An untouched field is sent as an empty string, not left out. For example, a
                // popup where only the address was typed still carries POSTNUMBER as "".
                intent.putExtra("ADDRESS", address_Edit.getText().toString());
                intent.putExtra("POSTNUMBER", address_PostNumber.getText().toString());
                // The result has to be set before finish() so that it is delivered to the caller.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
