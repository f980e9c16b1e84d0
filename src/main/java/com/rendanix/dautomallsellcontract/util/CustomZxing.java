/*
 * Barcode capture screen inheriting all scanning from the library CaptureActivity; onCreate only
 * calls super.
 */
package com.rendanix.dautomallsellcontract.util;

import android.os.Bundle;

import com.journeyapps.barcodescanner.CaptureActivity;

public class CustomZxing extends CaptureActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
}
