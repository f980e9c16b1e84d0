/*
 * Shows the vehicle performance-check page for the current car in a WebView and collects the
 * buyer's confirmation checkbox, name and signature. Complete uploads the signature image, then a
 * stored procedure records buyer, date and file names, and the page reloads in its signed form.
 * End, before a send has finished, captures the WebView into a PNG, uploads it, runs the same
 * procedure again and moves on to Act4_MainContract. Print captures or reuses the same PNG and
 * hands it to the system print service. Server replies return through onBusEvent keyed by a tag
 * string, while sImageFileName, webSign, isPrintcheck and isSign carry state between these steps.
 */
package com.rendanix.dautomallsellcontract;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.rendanix.dautomallsellcontract.inf.Inf_ImageSendProgress;
import com.rendanix.dautomallsellcontract.util.BusEvent;
import com.rendanix.dautomallsellcontract.util.ConnSoap;
import com.rendanix.dautomallsellcontract.util.SendImage;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * Implements Inf_ImageSendProgress so SendImage can report upload progress through SendImageSize
 * while a file is sent.
 */
public class Act5_CheckCar extends  BaseActivity implements Inf_ImageSendProgress {

	private WebView mWebView;
	EditText check_BuyerName;
	CheckBox check_checkBox;
	ImageButton check_Complete;
	ImageButton check_Print;
	ImageView check_Sign;
	ImageButton check_End;
	ProgressBar progressBar;
	LinearLayout ll_progressBar;
	TextView txt_SNCheck_Progress;
	Button check_SNCheck_Disconnect;

	ProgressDialog dialogP;
	WebView check_Web;
	ProgressDialog dialog;

	LinearLayout check_area;

	/**
	 * Values from the previous screen's intent, passed on unchanged to Act4_MainContract when this
	 * screen moves forward.
	 */
	String sCarFullPaymentVatYN , sContractSelleeType , sContractSelleePost , sContractPayType, useRegNum;
	/**
	 * signFilePath and signFileName come from Pop_Sign's result and name the signature file that
	 * Complete uploads.
	 */
	String signFilePath;
	
	/**
	 * isSign and isCheck gate both Print and Complete; isSign becomes true only after a signature
	 * returns or when a send already finished.
	 */
	boolean isSign = false;
	boolean isCheck = false;


	/**
	 * Empty until printStart names a capture; Print and End both test for empty to decide whether
	 * a new capture is needed, and a failed save resets it to empty.
	 */
	String sImageFileName = "";
	String signFileName ="";
	/**
	 * Sent as sSignYN in the page URL, and chooses which file setImageDataExecute uploads: "N"
	 * sends the signature, "Y" sends the screen capture.
	 */
	String webSign = "N";

	/**
	 * Set by Print so combineImage prints the saved PNG instead of uploading it; cleared once that
	 * print starts or the save fails.
	 */
	boolean isPrintcheck = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestFeature must run before setContentView, otherwise Android throws.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		// enableSlowWholeDocumentDraw has to be called before any WebView is created; it lets
		// screenshot2 draw the whole page rather than only the visible part.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			WebView.enableSlowWholeDocumentDraw();
		}
		setContentView(R.layout.act4_check_car);
		
		progressBar = findViewById(R.id.progressBar_Act5);
		ll_progressBar = findViewById(R.id.ll_progressBar_Act5);
		check_SNCheck_Disconnect = findViewById(R.id.check_SNCheck_Disconnect);
		ll_progressBar.setVisibility(View.GONE);
		check_SNCheck_Disconnect.setVisibility(View.GONE);
		txt_SNCheck_Progress = findViewById(R.id.txt_SNCheck_Progress_Act5);
		check_area = findViewById(R.id.check_area);

		check_BuyerName = findViewById(R.id.check_BuyerName);
		check_BuyerName.setText(appClass.contract_DataList.get("sBuyerName"));
		check_checkBox = findViewById(R.id.check_checkBox);
		// dialogP is not cancelable, so it blocks input from onPageStarted until onPageFinished
		// while its text follows the load percentage.
		dialogP = new ProgressDialog(Act5_CheckCar.this);
		dialogP.setMessage("불러오는 중입니다. 잠시만 기다려주세요. (0%)");
		dialogP.setCancelable(false);



		//prevAct intent
		sCarFullPaymentVatYN  = getIntent().getStringExtra("sCarFullPaymentVatYN");
		sContractSelleeType = getIntent().getStringExtra("sContractSelleeType");
		sContractSelleePost = getIntent().getStringExtra("sContractSelleePost");
		sContractPayType = getIntent().getStringExtra("sContractPayType");
		useRegNum = getIntent().getStringExtra("sUserRegNum");

		TextView act4_ContractName = findViewById(R.id.act4_ContractName);
		act4_ContractName.setText(getIntent().getStringExtra("isForYou"));
		check_Web = findViewById(R.id.check_Web);
		
		check_Web.setWebChromeClient(new WebChromeClient() {

			public void onProgressChanged(WebView view, int newProgress) {
				dialogP.setMessage("불러오는 중입니다. 잠시만 기다려주세요. (" + newProgress + "%)");
			}
		});


		check_Web.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				dialogP.show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				dialogP.dismiss();

			}
		});

		check_Complete = findViewById(R.id.check_Complete);
		check_Print = findViewById(R.id.check_Print);
		// Runs the same three checks as Complete, in the same order, and shows only the first one
		// that fails.
		check_Print.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (isCheck == false) {
					messageBox(Act5_CheckCar.this, "확인", "성능점검 교부사실 확인을 체크해주세요.");
				} else if (check_BuyerName.getText().toString().equals("")) {
					messageBox(Act5_CheckCar.this, "확인", "매수인 성명을 입력해주세요.");
				} else if (isSign == false) {
					messageBox(Act5_CheckCar.this, "확인", "서명란에 서명해주세요.");
				} else {

					// Both buttons come back after 2 seconds whatever the print does, so repeated
					// taps inside that window have no effect.
					check_Complete.setEnabled(false);
					check_Print.setEnabled(false);
					isPrintcheck = true;
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							check_Complete.setEnabled(true);
							check_Print.setEnabled(true);
						}
					}, 2000);

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {

							// With no capture yet, printStart saves one and combineImage then
							// prints it because isPrintcheck is set; otherwise the existing PNG is
							// printed directly.
							if(sImageFileName.equals("")){
								printStart();
							}else{
								doWebViewPrint();
							}


						}
					}, 500);


				}
			}});
		
		check_Sign = findViewById(R.id.check_Sign);
		// Pop_Sign returns the signature files to onActivityResult under BUYER_SIGN.
		check_Sign.setOnClickListener( view -> startActivityForResult(
				new Intent(Act5_CheckCar.this, Pop_Sign.class), BUYER_SIGN));
		
		findViewById(R.id.check_checkBox_msg).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Tapping the message text toggles the checkbox; the change listener below then
				// sets isCheck to the same value, so the two stay in step.
				if (isCheck) {
					check_checkBox.setChecked(false);
					isCheck = false;
				} else {
					check_checkBox.setChecked(true);
					isCheck = true;
				}
				
			}
		});
		
		check_checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				isCheck = arg1;
				
			}
		});


	check_Complete.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (isCheck == false) {
				messageBox(Act5_CheckCar.this, "확인", "성능점검 교부사실 확인을 체크해주세요.");
			} else if (check_BuyerName.getText().toString().equals("")) {
				messageBox(Act5_CheckCar.this, "확인", "매수인 성명을 입력해주세요.");
			} else if (isSign == false) {
				messageBox(Act5_CheckCar.this, "확인", "서명란에 서명해주세요.");
			} else {
				// completeGogo starts the signature upload chain; the remaining steps continue in
				// onBusEvent.
				completeGogo();
			}
		}
	});
	
		check_End = findViewById(R.id.check_End);
		check_End.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// After a finished send the contract is already stored, so End only opens
				// Act4_MainContract with the same extras.
				if(appClass.isSending){
					Intent intent = new Intent(Act5_CheckCar.this, Act4_MainContract.class);

					intent.putExtra("sUserRegNum" , useRegNum);
					intent.putExtra("sContractSelleeType" , sContractSelleeType);
					intent.putExtra("sContractSelleePost" , sContractSelleePost);
					intent.putExtra("sContractPayType" , sContractPayType);
					intent.putExtra("sCarFullPaymentVatYN" , sCarFullPaymentVatYN);
					intent.putExtra("isForYou" , getIntent().getStringExtra("isForYou"));

					startActivity(intent);
				}else{
					// End stays disabled until the upload chain ends, fails or is cancelled; the
					// cancel button appears after 5 seconds.
					check_End.setEnabled(false);
					ll_progressBar.setVisibility(View.VISIBLE);
					txt_SNCheck_Progress.setText("잠시만 기다리십시오.");
					check_SNCheck_Disconnect.setVisibility(View.GONE);

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							check_SNCheck_Disconnect.setVisibility(View.VISIBLE);
						}
					}, 5000);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// With no capture, one is saved first and combineImage uploads it
							// because isPrintcheck is false; an existing capture is uploaded
							// straight away.
							if(sImageFileName.equals("")) {
								printStart();
							}else{
								setImageDataExecute(appClass.sCarCode);
							}
						}
					}, 500);

				}

			}
		});

		check_SNCheck_Disconnect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// what == 1 makes progressHandler cancel all running requests.
				Message msg;
				msg = new Message();
				msg.what = 1;
				progressHandler.sendMessage(msg);
				// Cancelling also re-enables Complete and End so the user can retry at once.
				check_Complete.setEnabled(true);
				check_End.setEnabled(true);
			}
		});

		// Restores the signed state when a send already finished: stored signature bitmap, checked
		// box, Print and End shown, Complete hidden, and the page requested with sSignYN=Y.
		if (appClass.isSending) {

			webSign = "Y";
			isSign = true;
			check_checkBox.setChecked(true);
			check_Sign.setBackground(null);
			check_Print.setVisibility(View.VISIBLE);
			check_Sign.setImageBitmap(appClass.signBitmap);
			check_End.setVisibility(View.VISIBLE);
			check_Complete.setVisibility(View.GONE);
		}

		final WebSettings webSettings = check_Web.getSettings();
		webSettings.setSupportZoom(false);
		webSettings.setJavaScriptEnabled(true);

		//캐시 클리어
		check_Web.clearHistory();
		check_Web.clearCache(true);

		// The page is chosen by the car code and check date held in appClass, with webSign passed
		// as sSignYN.
		check_Web.loadUrl("https://api.vehicle-market.example/sub_car_check_m/car_check_m_print.aspx?sCarProductCode=" + appClass.sCarCode + "&sCarProductCheckDate=" + appClass.contract_DataList.get("sCarProductCheckDate")+ "&sSignYN=" +webSign);

	}


	/**
	 * With webSign still "N", setImageDataExecute uploads the signature file under tag
	 * setImageData; the cancel button appears after 5 seconds.
	 */
	void completeGogo(){

		ll_progressBar.setVisibility(View.VISIBLE);
		txt_SNCheck_Progress.setText("잠시만 기다리십시오.");
		check_SNCheck_Disconnect.setVisibility(View.GONE);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				check_SNCheck_Disconnect.setVisibility(View.VISIBLE);
			}
		}, 5000);

		check_Complete.setEnabled(false);

		setImageDataExecute(appClass.sCarCode);

	}

	/**
	 * Builds a ps_SetContract_Update3 call with product code, buyer name, contract date as digits,
	 * signature file name and capture file name; during Complete no capture exists yet, so the
	 * last argument is an empty literal.
	 */
	public Observable<String> setSignImageDataFlowable() {

		// defer reads the buyer name and file names at subscription time rather than when the
		// Observable is built.
		return Observable.defer(() -> {

			ConnSoap cs = new ConnSoap();
			// escape quotes so no value can break out of its SQL literal
			String carProductCode = sqlLiteral(appClass.contract_DataList.get("sCarProductCode"));
			String buyerName = sqlLiteral(check_BuyerName.getText().toString());
			String sQuery = "ps_SetContract_Update3 '"+carProductCode+"' ,'"+buyerName+"', '"+ sqlLiteral(dateFormating(appClass.contract_DataList.get("sNowDate")))+"', '"+ sqlLiteral(signFileName)+"', '"+ sqlLiteral(sImageFileName) +"'";

			return Observable.just(cs.Procedure_Execute01(sQuery));
		});
	}

	/**
	 * Doubles each single quote, so ab'c becomes ab''c; null stays null and is concatenated into
	 * the query as the text null.
	 */
	private static String sqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Turns the Korean date text into yyyyMMdd digits; input equal to the input_contractDate_empty
	 * string returns "0", and a null argument throws at the equals call.
	 */
	private String dateFormating(String strdate){

		String formatDate = "0";

		String[] yy ;
		String[] mm ;
		String dd;

		if(!strdate.equals(getString(R.string.input_contractDate_empty))){
			//20xx년 12월 2일
			yy = strdate.split("년 ");

			mm = yy[1].split("월 ");

			dd = mm[1].replace("일","");

			if(mm[0].length()<2){
				mm[0]="0"+mm[0];
			}

			if(dd.length()<2){
				dd = "0"+dd;
			}
			formatDate = yy[0] + mm[0] + dd;
		}

		return formatDate;
	}


	/**
	 * Prints the saved capture: a detached WebView loads a page holding only the PNG at full
	 * width, and onPageFinished passes that WebView to createWebPrintJob.
	 */
	private void doWebViewPrint() {

		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		//Create a new WebView and set the WebViewClient
		WebView webView = new WebView(this);
		webView.setLayoutParams(layoutParams2);

		webView.setWebChromeClient(new WebChromeClient() {

			public void onProgressChanged(WebView view, int newProgress) {
				dialogP.setMessage("이미지를 저장중입니다. (" + newProgress + "%)");
			}
		});


		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				dialogP.show();
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				try {
					if (dialogP.isShowing())
						dialogP.dismiss();

				} catch (Exception e) {
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.i("test", "page finished loading " + url);

				dialogP.dismiss();
				createWebPrintJob(view);
				mWebView = null;
			}
		});


		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {
				new AlertDialog.Builder(Act5_CheckCar.this.getApplicationContext())
						.setTitle("")
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new AlertDialog.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										result.confirm();
									}
								})
						.setCancelable(false)
						.create()
						.show();
				return true;
			}


			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final android.webkit.JsResult result) {
				new AlertDialog.Builder(Act5_CheckCar.this)
						.setTitle("")
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new AlertDialog.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										result.confirm();
									}
								})
						.setNegativeButton(android.R.string.cancel,
								new AlertDialog.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										result.cancel();
									}
								})
						.setCancelable(false)
						.create()
						.show();
				return true;
			}

			@Override
			public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
				WebView newWebView = new WebView(Act5_CheckCar.this);
				view.addView(newWebView);
				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
				transport.setWebView(newWebView);
				resultMsg.sendToTarget();
				return true;
			}
		});

		try {
			String filePath = sFilePath + "/" +sImageFileName;
			// decodeFile returns null when the file is missing or unreadable, so getWidth throws
			// and the catch shows the print error instead of printing.
			Bitmap bitmap = BitmapFactory.decodeFile(filePath);
			Log.v("Image data-->", bitmap+"");
			int imageWidth = bitmap.getWidth();
			Log.e("Width", imageWidth+"");
			filePath = "file://"+filePath;
			//Print image using webView
			String htmlDocument = "<html><head><title></title></head><body><img src="+filePath+" width=\"100%\"></body></html>";
			Log.v("MIS", htmlDocument+"");
			webView.getSettings().setSupportZoom(true);
			webView.loadDataWithBaseURL(null, htmlDocument, "text/html", "utf-8",null);
			webView.setVerticalScrollBarEnabled(false);
			webView.setHorizontalScrollBarEnabled(false);

		} catch (Exception e) {
			e.printStackTrace();
			messageBox(Act5_CheckCar.this, "인쇄 오류", "인쇄할 이미지를 불러올 수 없습니다.");
		}

		// mWebView keeps the detached WebView referenced until onPageFinished clears it.
		mWebView = webView;
	}


	/**
	 * Hands the loaded page to the system print dialog with default attributes; the job is named
	 * after the app.
	 */
	private void createWebPrintJob(WebView webView) {

		//Create a new instance of PrintManager
		PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
		String jobName = getString(R.string.app_name) + " Document";

		//Create a print job with name and adapter instance
		PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);
		printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());

	}









	/**
	 * Captures the WebView page under a new unique file name; combineImage then saves it and
	 * continues to print or upload.
	 */
	void printStart(){

		TimeZone tz;
		Locale currentLocale;
		Date m_strTime;
		SimpleDateFormat dFormat ;
		SimpleDateFormat dFormat1;

		// Both the date and time parts use Seoul time, whatever zone the device is in.
		tz = TimeZone.getTimeZone("Asia/Seoul");
		currentLocale = new Locale("KOREAN", "KOREA");

		m_strTime = new Date();

		// 날짜와 시간 모두 서울 시간으로
		dFormat = new SimpleDateFormat("yyyyMMdd", currentLocale);
		dFormat1 = new SimpleDateFormat("HHmmss", currentLocale);
		dFormat.setTimeZone(tz);
		dFormat1.setTimeZone(tz);

		String m_Date= dFormat.format(m_strTime);
		String m_Time= dFormat1.format(m_strTime);

		// nextInt(89999999) yields 0 to 89999998, so the suffix always has eight digits, from
		// 10000000 to 99999998.
		int iRegRandom1 = 10000000 + new Random().nextInt(89999999);

		// At 14:03:09 the name starts with "140309", followed by yyyyMMdd, an underscore and the
		// random digits, giving for example 140309yyyyMMdd_12345678.png.
		sImageFileName = m_Time+m_Date+"_"+String.valueOf(iRegRandom1) +".png";

		check_area.buildDrawingCache();

		combineImage(screenshot2(check_Web), check_area.getDrawingCache(), true);

	}


	//webView사용시

	public static Bitmap screenshot2(WebView webView) {


		// Measuring with UNSPECIFIED lets the WebView report its full content height, and laying
		// it out at that size makes draw render the whole page into a bitmap of the same size.
		webView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		webView.layout(0, 0, webView.getMeasuredWidth(), webView.getMeasuredHeight());

		webView.setDrawingCacheEnabled(true);
		webView.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(webView.getMeasuredWidth(),
				webView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		Paint paint = new Paint();
		int iHeight = bitmap.getHeight();
		canvas.drawBitmap(bitmap, 0, iHeight, paint);


		webView.draw(canvas);
		return bitmap;
	}


	/**
	 * Saves pageImage as PNG at sFilePath/sImageFileName and then continues to printing or uploading.
	 * A failed save stops there with a message.
	 * isVerticalMode only changes where the second copy of pageImage lands, and that copy falls outside
	 * the bitmap either way.
	 */
	private void combineImage(Bitmap pageImage, Bitmap areaImage, boolean isVerticalMode) {

		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inDither = true;
		option.inPurgeable = true;

		Bitmap bitmap;
		if (isVerticalMode) {
			bitmap = Bitmap.createScaledBitmap(pageImage, pageImage.getWidth(), pageImage
					.getHeight(), true);
		} else {
			bitmap = Bitmap.createScaledBitmap(pageImage, pageImage.getWidth(), pageImage
					.getHeight(), true);
		}

		Paint p = new Paint();
		p.setDither(true);
		p.setFlags(Paint.ANTI_ALIAS_FLAG);
		Canvas c = new Canvas(bitmap);

		c.drawBitmap(pageImage, 0, 0, p);
		if (isVerticalMode) {
			c.drawBitmap(pageImage, 0, pageImage.getHeight(), p);
		} else {

			c.drawBitmap(pageImage, pageImage.getWidth(), 0, p);
		}

		try {

			File file = new File(sFilePath);

			//이 경로내에 파일을 참조(접근)할 수 없다면
			if (!file.exists()) {
				//이 경로내에 폴더를 생성한다.
				file.mkdirs();
			}

			FileOutputStream fos = new FileOutputStream(sFilePath +
					"/" + 	sImageFileName);

			// PNG is lossless, so the quality argument 0 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, fos);

			fos.close();

			// Recycle the bitmap
			bitmap.recycle();
		} catch (Exception e) {
			e.printStackTrace();
			// 저장 실패: 없는 파일을 올리거나 인쇄하지 않고 처음부터 다시 하게 함
			sImageFileName = "";
			isPrintcheck = false;
			ll_progressBar.setVisibility(View.GONE);
			check_End.setEnabled(true);
			messageBox(Act5_CheckCar.this, "저장 실패", "이미지 저장에 실패하였습니다. 다시 시도해주세요.");
			return;
		}

		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}


		// isPrintcheck decides the route: Print goes to doWebViewPrint and clears the flag, while
		// End goes to setImageDataExecute, which uploads this PNG when webSign is "Y".
		if(isPrintcheck){
			doWebViewPrint();
			isPrintcheck = false;
		}else{
			setImageDataExecute(appClass.sCarCode);
		}
	}



	/**
	 * Starts an upload through RxObservable and keeps its Disposable in disposables so the cancel
	 * button can stop it; onBusEvent branches on the tag string given here.
	 */
	public void setImageDataExecute(String sCarProductCode) {




		if(webSign.equals("Y")){
	disposables.add(RxObservable.ExecuteObservableImage(setImageDataFlowable(sCarProductCode, sFilePath , sImageFileName), "setScreenData" , this));

			// After the capture upload is queued, a media-scanner broadcast registers the saved
			// PNG with the device media store.
			String sFilePath1 = sFilePath + "/" +sImageFileName;
			File fileCacheItem = new File(sFilePath1);
			getBaseContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fileCacheItem)));

		}else{
	disposables.add(RxObservable.ExecuteObservableImage(setImageDataFlowable(sCarProductCode, signFilePath , signFileName), "setImageData" , this));
			
		}

	}

	/**
	 * Wraps one SendImage.SendData call; defer delays the send until subscription, and merging a
	 * one-element list just re-emits that single result, while progress goes to SendImageSize.
	 */
	private Observable<String> setImageDataFlowable(String sCarProductCode , String filePath, String fileName) {

		return Observable.defer(()->{

			SendImage sendImage = new SendImage(this::SendImageSize);
			List<Observable<String>> observableList = new ArrayList<>();
			Observable<String> ObsendImage2 = Observable.just(sendImage.SendData(filePath, fileName, sCarProductCode, false));
			observableList.add(ObsendImage2);
			return Observable.merge(observableList);
		});
	}






	/**
	 * Called by SendImage during a send; it forwards the counts to progressHandler as a what == 0
	 * message, with arg1 the current count and arg2 the total, both narrowed to int. With iMax
	 * 2048 and iCurrent 512 the label reads 512/2048.
	 */
	@Override
	public void SendImageSize(long iMax, long iCurrent) {
		Log.i("test", "SendImageSize iMax = " + String.valueOf(iMax + " iCurrent = " + iCurrent));
		new Thread(new Runnable() {
			public void run() {
				progressBar.setMax((int) iMax);
				runOnUiThread(new Runnable(){
					public void run(){
						Message msg;
						msg = new Message();
						msg.what = 0;
						msg.arg1 = (int) iCurrent;
						msg.arg2 = (int) iMax;
						progressHandler.sendMessage(msg);
					}
				});
			}
		}).start();
	}

	/**
	 * Created during activity construction, so it handles messages on the main thread; what == 0
	 * updates the bar and label, and what == 1 cancels the uploads.
	 */
	Handler progressHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.i("test", "handleMessage iMax = ");
			if (msg.what == 0) {
				Log.i("test", "SendImageSize iMax = " + String.valueOf(" iCurrent22222222222 = " + msg.arg1));
				progressBar.setProgress(msg.arg1);
				txt_SNCheck_Progress.setText(String.valueOf(msg.arg1) + "/" + String.valueOf(msg.arg2));
			} else if (msg.what == 1) {
				// A disposed CompositeDisposable disposes anything added to it right away, so
				// after 500 ms it is replaced with a new one before the next upload can be queued.
				disposables.dispose();
				disposables.clear();

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (disposables.isDisposed())
							disposables = new CompositeDisposable();

						Log.i("test", "handler  what 11111=========================");
						ll_progressBar.setVisibility(View.GONE);
						check_SNCheck_Disconnect.setVisibility(View.GONE);
					}
				}, 500);

				messageBox(Act5_CheckCar.this, "취소", "취소되었습니다. 다시 시도해주세요.");

				check_Complete.setEnabled(true);

			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK stores the sign file name, path and decoded bitmap, but only BUYER_SIGN
		// also shows the bitmap and marks the form as signed; a RESULT_OK without data would throw
		// at getStringExtra.
		if (resultCode == RESULT_OK) { 

			signFileName = data.getStringExtra("signName");
			signFilePath = data.getStringExtra("signPath");

			appClass.signBitmap = BitmapFactory.decodeFile(data.getStringExtra("sign"));
			
			
			switch(requestCode){
			case BUYER_SIGN:
				check_Sign.setBackground(null);
				check_Sign.setImageBitmap(appClass.signBitmap);
				isSign = true;
				break;
			}
		}
	}

	@Subscribe
	public void onBusEvent(BusEvent event) {
		Log.i("test", "=========================processData===============================");
		HashMap<String, ArrayList> hValue = event.object;
		String nextParsing = "";

		Set<String> keySet = hValue.keySet();
		Iterator<String> iter = keySet.iterator();
		while (iter.hasNext()) {
			nextParsing = iter.next();
		}
		ArrayList<HashMap<String, String>> sRtnValue = hValue.get(nextParsing);

		try {
			// A first row holding "-1" under key "-1" is ignored; "ERROR" re-enables Complete and
			// shows a network message; any other STRING value is dispatched by tag.
			if (!"-1".equals(sRtnValue.get(0).get("-1"))) {
				if ("ERROR".equals(sRtnValue.get(0).get("STRING"))) {
					Log.e("통신오류(CODE: 001)", sRtnValue.get(0).get("STRING"));
					messageBox(Act5_CheckCar.this, "통신오류(CODE: 001)", "통신이 원활하지 않습니다.");

					check_Complete.setEnabled(true);

				} else if (sRtnValue.get(0).get("STRING") != null) {
					if ("setImageData".equals(nextParsing)) {
						check_SNCheck_Disconnect.setVisibility(View.GONE);
						ll_progressBar.setVisibility(View.GONE);
						check_SNCheck_Disconnect.setVisibility(View.GONE);

						// "0" means the signature upload succeeded, so the contract row is updated
						// next under tag UpdateSignImageFile; any other value shows a failure and
						// closes the screen.
						if ("0".equals(sRtnValue.get(0).get("STRING"))) {
							disposables.add(RxObservable.ExecuteObservable(setSignImageDataFlowable(), null, "UpdateSignImageFile", null, this));
						} else {
							check_Complete.setEnabled(true);
							messageBox(Act5_CheckCar.this, "실패", "신청 실패!!\n잠시 후 다시 시도해 주세요.");
							finish();
						}
					} else if ("UpdateSignImageFile".equals(nextParsing)) {
						// Once the signature is stored, End and Print replace Complete, and the
						// page reloads with sSignYN=Y so the next capture shows the signed
						// version.
						check_End.setVisibility(View.VISIBLE);
						check_Print.setVisibility(View.VISIBLE);
						check_Complete.setVisibility(View.GONE);
						webSign = "Y";

						check_Web.loadUrl("https://api.vehicle-market.example/sub_car_check_m/car_check_m_print.aspx?sCarProductCode=" + appClass.sCarCode + "&sCarProductCheckDate=" + appClass.contract_DataList.get("sCarProductCheckDate") + "&sSignYN=" + webSign);

					} else if ("setScreenData".equals(nextParsing)) {
						// 화면 이미지가 올라간 뒤("0")에만 완료 처리, 실패하면 종료를 다시 누를 수 있게 함
						if ("0".equals(sRtnValue.get(0).get("STRING"))) {
							disposables.add(RxObservable.ExecuteObservable(setSignImageDataFlowable(), null, "Updatefinish", null, this));
						} else {
							ll_progressBar.setVisibility(View.GONE);
							check_SNCheck_Disconnect.setVisibility(View.GONE);
							check_End.setEnabled(true);
							messageBox(Act5_CheckCar.this, "실패", "신청 실패!!\n잠시 후 다시 시도해 주세요.");
						}
					} else if ("Updatefinish".equals(nextParsing)) {
						// isSending marks the contract as sent, so End and a recreated screen go
						// straight to the signed state and to Act4_MainContract.
						appClass.isSending = true;
						check_End.setEnabled(true);
						check_SNCheck_Disconnect.setVisibility(View.GONE);
						ll_progressBar.setVisibility(View.GONE);
						Intent intent = new Intent(Act5_CheckCar.this, Act4_MainContract.class);

						intent.putExtra("sUserRegNum", useRegNum);
						intent.putExtra("sContractSelleeType", sContractSelleeType);
						intent.putExtra("sContractSelleePost", sContractSelleePost);
						intent.putExtra("sContractPayType", sContractPayType);
						intent.putExtra("sCarFullPaymentVatYN", sCarFullPaymentVatYN);
						intent.putExtra("isForYou", getIntent().getStringExtra("isForYou"));

						startActivity(intent);
					}
				}
			}

		} catch (Exception e) {
			// Any exception, such as an empty result list, is only printed, and the screen stays
			// as it was.
			e.printStackTrace();
		}
	}

}
