/*
 * Turns a network Observable of strings into bus events. Each variant runs the source on an RxJava
 * io thread and wraps or parses every emitted string into a list of maps, each holding one text
 * entry under the key "STRING". It then switches to the Android main thread and posts a BusEvent
 * through BusProvider, keyed by the caller's nextParsing name. The two ExecuteObservable overloads
 * and JSONExecuteObservable also show a cancelable ProgressDialog whose message steps from 5%
 * through 25%, 50%, 75% and 99% as the stream advances, and they dismiss it on completion or
 * error. The variants differ in when they post: once per item, once at completion with every
 * string collected, or, for images, once at completion with a single code.
 */
package com.rendanix.dautomallsellcontract;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.rendanix.dautomallsellcontract.util.BusEvent;
import com.rendanix.dautomallsellcontract.util.BusProvider;
import com.rendanix.dautomallsellcontract.util.XmlPull;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

/*
    rx java 로 통신 결과를 처리해 버스로 전달
 */
class RxObservable {


    /*
    XML 결과를 파싱해 전달
     */
    static Disposable ExecuteObservable(Observable<String> observable,
                                        HashMap<String, String> hmArray,
                                        final String nextParsing,
                                        final ArrayList object,
                                        Context context){
        // The dialog is created and shown on the calling thread, so this must be called from the
        // UI thread with a Context that can host a dialog. Because no cancel listener is set,
        // pressing Back only hides the dialog while the request keeps running.
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("잠시만 기다려주세요. (5%)");
        dialog.setCancelable(true);
        dialog.show();

        // subscribeOn(io) moves the upstream work and the map step off the UI thread. The
        // observeOn(mainThread) below makes doOnNext and then the observer callbacks run on the UI
        // thread, in that order for each item.
        return observable
                .subscribeOn(Schedulers.io())
                .map(result->{
                    // map runs on the io thread, where the dialog cannot be touched directly, so
                    // the message update is posted to the main looper and applies later.
                    new Handler(Looper.getMainLooper()).post (new Runnable(){
                        @Override
                        public void run() {
                            dialog.setMessage("잠시만 기다려주세요. (25%)");
                        }
                    });

                    //에러가 나면 리턴되는 값이 다른 값이므로 파서에외 주지 않고 묶어서 다음 화면에 던져준다.
                    if ( result.indexOf("<rtn>") != -1 ) {
                        // A result containing "<rtn>" anywhere is caught here, before the "ERROR"
                        // test, and never reaches XmlPull. The raw string travels on as the single
                        // "STRING" entry, so a body such as "<rtn>-1</rtn>" becomes
                        // [{STRING=<rtn>-1</rtn>}].
                        ArrayList<HashMap<String, String>> sRtnValue1 = new ArrayList<>();
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("STRING", result);
                        sRtnValue1.add(hashMap);
                        return sRtnValue1;
                    }

                    //파서쪽에서 에러가 발생하면 "ERROR" 라는 문자가 넘어오게 되어있어
                    //아래와 같이 처리.. 나중에 제대로 처리할 필요는 있음..
                    if("ERROR".equals(result)){
                        // Only a result exactly equal to "ERROR" takes this branch; a longer
                        // string that merely contains it goes to the parser.
                        ArrayList<HashMap<String, String>> sRtnValue1 = new ArrayList<>();
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("STRING", result);
                        sRtnValue1.add(hashMap);
                        return sRtnValue1;
                    }else{
                        XmlPull xmlPull = new XmlPull();
                        // Every other result goes to XmlPull together with the caller's hmArray,
                        // and the list it returns is what listeners receive under nextParsing.
                        ArrayList<HashMap<String, String>> sRtnValue1 = xmlPull.getXmlData(result, hmArray);
                        return sRtnValue1;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<ArrayList<HashMap<String, String>>>() {
                    // doOnNext runs on the main thread just before onNext for the same item, so
                    // the 50% update is queued ahead of the 75% one.
                    @Override
                    public void accept(ArrayList<HashMap<String, String>> hashMaps) throws Exception {
                        new Handler(Looper.getMainLooper()).post (new Runnable(){
                            @Override
                            public void run() {
                                dialog.setMessage("잠시만 기다려주세요. (50%)");
                            }
                        });
                    }
                })
                .subscribeWith(new DisposableObserver<ArrayList<HashMap<String, String>>>() {
                    @Override
                    public void onNext(ArrayList<HashMap<String, String>> sRtnValue) {

                        new Handler(Looper.getMainLooper()).post (new Runnable(){
                            @Override
                            public void run() {
                                dialog.setMessage("잠시만 기다려주세요. (75%)");
                            }
                        });

                        // Each item becomes its own event. The list sits under nextParsing, and
                        // when the caller passed an object, that list is added as is under
                        // nextParsing + "_object". For example, nextParsing "login" yields the
                        // keys "login" and "login_object".
                        final HashMap<String,ArrayList> hashMap = new HashMap<>();
                        hashMap.put(nextParsing, sRtnValue);
                        if(object != null){
                            hashMap.put(nextParsing + "_object", object);
                        }
                        // An exception raised while posting is printed and swallowed here, so the
                        // stream goes on to later items and completion.
                        try {
                            BusProvider.getInstance().post(new BusEvent(hashMap));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error this overload only dismisses the dialog and logs the message.
                        // No BusEvent is posted, so listeners for nextParsing receive nothing for
                        // that call.
                        if (dialog.isShowing()){
                            dialog.dismiss();
                        }
                        Log.d("test"," onError : " + e.getMessage() );
                    }

                    @Override
                    public void onComplete() {
                        // onComplete already runs on the main thread, so the 99% text is queued
                        // behind this callback while the dismiss below happens at once.
                        new Handler(Looper.getMainLooper()).post (new Runnable(){
                            @Override
                            public void run() {
                                dialog.setMessage("잠시만 기다려주세요. (99%)");
                            }
                        });

                        if (dialog.isShowing()){
                            dialog.dismiss();
                        }
                    }

                });

    }

    /*
        결과 문자열을 그대로 모아 완료 시 전달
     */
    static Disposable ExecuteObservable(Observable<String> observable,
                                        final String nextParsing,
                                        Context context){
        // One list per call is shared by every emission. map appends to it on the io thread and
        // onComplete posts it, so it gathers all the strings the source emitted, in order.
        final ArrayList<HashMap<String, String>> sRtnValue = new ArrayList<>();

        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("잠시만 기다려주세요. (5%)");
        dialog.setCancelable(true);
        dialog.show();

        return observable
                .subscribeOn(Schedulers.io())
                .map(result->{
                    new Handler(Looper.getMainLooper()).post (new Runnable(){
                        @Override
                        public void run() {
                            dialog.setMessage("잠시만 기다려주세요. (25%)");
                        }
                    });

                    // Each emission adds one {STRING=result} map and returns the same growing
                    // list. Two emissions "a" and "b" therefore leave [{STRING=a}, {STRING=b}] for
                    // the completion event.
                    HashMap<String,String> hashMap = new HashMap<>();
                    hashMap.put("STRING", result);
                    sRtnValue.add(hashMap);
                    return sRtnValue;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<ArrayList<HashMap<String, String>>>() {
                    @Override
                    public void accept(ArrayList<HashMap<String, String>> hashMaps) throws Exception {
                        new Handler(Looper.getMainLooper()).post (new Runnable(){
                            @Override
                            public void run() {
                                dialog.setMessage("잠시만 기다려주세요. (50%)");
                            }
                        });
                    }
                })
                .subscribeWith(new DisposableObserver<ArrayList<HashMap<String, String>>>() {
                    // Items are not forwarded as they arrive; the single data event waits for
                    // onComplete.
                    @Override
                    public void onNext(ArrayList<HashMap<String, String>> sRtnValue) {
                    }

                    @Override
                    public void onError(Throwable e) {

                        if (dialog.isShowing()){
                            dialog.dismiss();
                        }
                        // A failed stream posts one event whose list holds only {STRING=-1} under
                        // nextParsing, in place of any strings collected so far. An RxJava stream
                        // never calls onComplete after onError, so this is the only event for the
                        // call.
                        final ArrayList<HashMap<String, String>> sRtnValue = new ArrayList<>();
                        HashMap<String,String> hashMap = new HashMap<>();
                        hashMap.put("STRING", "-1");
                        sRtnValue.add(hashMap);
                        final HashMap<String,ArrayList> hashMap1 = new HashMap<>();
                        hashMap1.put(nextParsing, sRtnValue);

                        try {
                            BusProvider.getInstance().post(new BusEvent(hashMap1));
                        }catch (Exception e1){
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete() {
                        new Handler(Looper.getMainLooper()).post (new Runnable(){
                            @Override
                            public void run() {
                                dialog.setMessage("잠시만 기다려주세요. (99%)");
                            }
                        });

                        if (dialog.isShowing()){
                            dialog.dismiss();
                        }
                        //데이터 콜백은 완료 시점에 처리

                        final HashMap<String,ArrayList> hashMap = new HashMap<>();
                        // The posted list is the same instance filled in map, and this overload
                        // adds no "_object" entry.
                        hashMap.put(nextParsing, sRtnValue);

                        try {
                            BusProvider.getInstance().post(new BusEvent(hashMap));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                });

    }


    /*
    JSON 결과 문자열 전달용
     */
    public static Disposable JSONExecuteObservable(Observable<String> observable,
                                        final String nextParsing,
                                        final ArrayList object,
                                                   Context context){

        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("잠시만 기다려주세요. (5%)");
        dialog.setCancelable(true);
        dialog.show();

        return observable
                .subscribeOn(Schedulers.io())
                .map(result->{
                    new Handler(Looper.getMainLooper()).post (new Runnable(){
                        @Override
                        public void run() {
                            dialog.setMessage("잠시만 기다려주세요. (25%)");
                        }
                    });

                    // Nothing is parsed here: every emission is wrapped as is in a fresh
                    // one-element list, and no "<rtn>" or "ERROR" check is made.
                    ArrayList<HashMap<String, String>> sRtnValue = new ArrayList<>();
                    HashMap<String,String> hashMap = new HashMap<>();
                    hashMap.put("STRING", result);
                    sRtnValue.add(hashMap);
                    return sRtnValue;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<ArrayList<HashMap<String, String>>>() {
                    @Override
                    public void accept(ArrayList<HashMap<String, String>> hashMaps) throws Exception {
                        new Handler(Looper.getMainLooper()).post (new Runnable(){
                            @Override
                            public void run() {
                                dialog.setMessage("잠시만 기다려주세요. (50%)");
                            }
                        });
                    }
                })
                .subscribeWith(new DisposableObserver<ArrayList<HashMap<String, String>>>() {
                    @Override
                    public void onNext(ArrayList<HashMap<String, String>> sRtnValue) {
                        new Handler(Looper.getMainLooper()).post (new Runnable(){
                            @Override
                            public void run() {
                                dialog.setMessage("잠시만 기다려주세요. (75%)");
                            }
                        });

                        // Posting mirrors the XML overload, with one event per item and the
                        // optional object under nextParsing + "_object".
                        final HashMap<String,ArrayList> hashMap = new HashMap<>();
                        hashMap.put(nextParsing, sRtnValue);
                        if(object != null){
                            hashMap.put(nextParsing + "_object", object);
                        }
                        try {
                            BusProvider.getInstance().post(new BusEvent(hashMap));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // As in the XML overload, errors only close the dialog and log; no event
                        // is posted.
                        if(dialog.isShowing())
                            dialog.dismiss();
                        Log.d("test"," onError : " + e.getMessage() );
                    }

                    @Override
                    public void onComplete() {
                        new Handler(Looper.getMainLooper()).post (new Runnable(){
                            @Override
                            public void run() {
                                dialog.setMessage("잠시만 기다려주세요. (99%)");
                            }
                        });

                        if (dialog.isShowing()){
                            dialog.dismiss();
                        }
                    }

                });
    }



    /*
    이미지 전용 처리
     */
    public static Disposable ExecuteObservableImage(Observable<String> observable,
                                        final String nextParsing,
                                             Context context){

        // No dialog is shown for images; the caller learns the outcome only through the bus.
        return observable
                .subscribeOn(Schedulers.io())
                .map(result->{
                    Log.i("test"," result================================" + result);
                    ArrayList<HashMap<String, String>> sRtnValue = new ArrayList<>();
                    HashMap<String,String> hashMap = new HashMap<>();
                    hashMap.put("STRING", result);
                    sRtnValue.add(hashMap);
                    return sRtnValue;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<ArrayList<HashMap<String, String>>>() {
                    @Override
                    public void accept(ArrayList<HashMap<String, String>> hashMaps) throws Exception {

                    }
                })
                .subscribeWith(new DisposableObserver<ArrayList<HashMap<String, String>>>() {
                    // 이미지 처리 결과: 호출마다 따로 두어 함께 도는 업로드끼리 섞이지 않게 함
                    boolean isImageSuccess = true;

                    @Override
                    public void onNext(ArrayList<HashMap<String, String>> sRtnValue) {
                        // Each item is the one-element list built in map, so index 0 is always
                        // present.
                        String result = sRtnValue.get(0).get("STRING");
                        Log.i("test"," onNext================================" + result);

                        // A single "-1" among the emissions marks the whole run as failed, and the
                        // flag never turns back to true. Emissions "0", "-1", "0" still end as a
                        // failure.
                        if("-1".equals(result)){
                            Log.i("test"," onNext==========isImageSuccess = false;========" + result);
                            isImageSuccess = false;
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i("test"," onError : " + e.getMessage() );

                        // The error path neither reads nor resets isImageSuccess; each call has its own.
                        final ArrayList<HashMap<String, String>> sRtnValue = new ArrayList<>();
                        HashMap<String,String> hashMap = new HashMap<>();
                        hashMap.put("STRING", "-1");
                        sRtnValue.add(hashMap);
                        final HashMap<String,ArrayList> hashMap1 = new HashMap<>();
                        hashMap1.put(nextParsing, sRtnValue);

                        try {
                            BusProvider.getInstance().post(new BusEvent(hashMap1));
                        }catch (Exception e1){
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete() {

                        //데이터 콜백은 완료 시점에 처리

                        final HashMap<String,ArrayList> hashMap = new HashMap<>();

                        // One event is posted per completed run, carrying only a code and not the
                        // emitted strings: {STRING=0} when no emission was "-1", otherwise
                        // {STRING=-1}.
                        if(isImageSuccess){
                            Log.i("test"," onComplete================================1" );
                            ArrayList<HashMap<String, String>> sRtnValue = new ArrayList<>();
                            HashMap<String,String> inMap = new HashMap<>();
                            inMap.put("STRING", "0");
                            sRtnValue.add(inMap);
                            hashMap.put(nextParsing, sRtnValue);
                        }else{
                            Log.i("test"," onComplete================================2" );
                            ArrayList<HashMap<String, String>> sRtnValue = new ArrayList<>();
                            HashMap<String,String> inMap = new HashMap<>();
                            inMap.put("STRING", "-1");
                            sRtnValue.add(inMap);
                            hashMap.put(nextParsing, sRtnValue);
                        }


                        try {
                            BusProvider.getInstance().post(new BusEvent(hashMap));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                });
    }
}
