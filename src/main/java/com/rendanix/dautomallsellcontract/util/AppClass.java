/*
 * Application subclass holding process-wide mutable state: user and car codes, contract data maps,
 * Wi-Fi signal level, a sending flag, label arrays and a signature bitmap. Fields are public and
 * unsynchronized, so any holder of the instance reads and writes them directly.
 */
package com.rendanix.dautomallsellcontract.util;

import android.app.Application;
import android.graphics.Bitmap;

import java.util.HashMap;

public class AppClass extends Application
{
    public String sUserCode = "";                           //사원 코드
    public String sCarCode = "";                            //차량 코드

    public HashMap<String, String> contract_DataList = new HashMap<>();
    public HashMap<String, String> contract_LoginMyData = new HashMap<>();

    public HashMap<String, String> namCode = new HashMap<>();

    public int _rssi = 0;                       //WIFI 신호 세기

    public Boolean isSending = false;

    public CharSequence[] nameList;                         //서버통신 (오리지널)
    public CharSequence[] contentList;                      //서버통신 (오리지널)
    public CharSequence[] codeList;                         //서버통신 (오리지널)

    public Bitmap signBitmap = null;
}
