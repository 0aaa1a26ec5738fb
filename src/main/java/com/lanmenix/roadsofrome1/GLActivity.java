/*
 * Hosts the native game and bridges it to Android services. onCreate sets up a fullscreen window,
 * crash reporting, billing, cross-promotion and offerwall hooks. It then asks native code to
 * validate the expansion data file: if the file is invalid it starts the downloader service and
 * shows a progress screen, otherwise it inflates the OpenGL layout. gameMode and
 * isDownloadingResources keep each screen from being set up twice, and a completed download
 * re-runs validation to switch screens. Static helpers reach the live activity through sInstance
 * for the keyboard, URLs, purchases and preferences, while billing callbacks report back to native
 * code through nativeAsyncResult.
 */
package com.lanmenix.roadsofrome1;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Messenger;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.IBillingHandler;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.google.android.vending.expansion.downloader.Constants;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.caldavo.crosspromo.CrossPromoActivity;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class GLActivity extends AppCompatActivity implements IDownloaderClient, IBillingHandler
{

	/**
	 * Full path of the main expansion file, rewritten by every loadDataPath call and empty until
	 * the first one.
	 */
	public static String DATA_PATH="";
	/**
	 * Set in initializeGameUI before the GL layout is inflated, so GLRenderer.onSurfaceCreated can
	 * pass it to nativeInit.
	 */
	public static String PROFILE_PATH="";

	private static final int OBB_VERSION_CODE = 20;
	private static final String LOG_TAG = "GLActivity";

	static { 
		// Runs at class initialisation, before any native method below can be called.
		System.loadLibrary("ror1");
	}

	/**
	 * Set first in onCreate and cleared in onDestroy; helpers that check it for null return
	 * quietly when no activity is alive.
	 */
	private static GLActivity sInstance; // instance of this activity 

	private ProgressBar mPB;

	private TextView mStatusText;
	private TextView mProgressText;
	private Button mRetryButton;
	private IStub mDownloaderClientStub;
	private IDownloaderService mRemoteService;

	/**
	 * Result names passed as the first argument of nativeAsyncResult.
	 */
	private static final String ASYNC_RESPONSE_PURCHASE_OK			 		= "purchase_ok";
	private static final String ASYNC_RESPONSE_PURCHASE_RESTORED			 	= "purchase_restored";
	private static final String ASYNC_RESPONSE_PURCHASE_HISTORY_RESTORED		= "purchase_history_restored";
	private static final String ASYNC_RESPONSE_PURCHASE_HISTORY_ERROR			= "purchase_history_error";
	private static final String ASYNC_RESPONSE_PURCHASE_ERROR				 	= "purchase_error";
	private static final String ASYNC_RESPONSE_PURCHASE_UNAVAILABLE			= "purchase_unavailable";
	private static final String ASYNC_RESPONSE_SHAREPOST_OK					= "sharepost_ok";
	private static final String ASYNC_RESPONSE_SHAREPOST_ERROR				= "sharepost_error";
	private static final String ASYNC_RESPONSE_OBJECTLIKE_OK					= "objectlike_ok";
	private static final String ASYNC_RESPONSE_OBJECTLIKE_ERROR				= "objectlike_error";

	private Handler uiHandler;

	private GLSurface glSurface = null;
	/**
	 * 0 before any screen, 1 after initializeDownloadUI, 2 after initializeGameUI; each init
	 * returns early if its value is already set.
	 */
	private int gameMode = 0;
	private static boolean isKeyBoardActive = false;
	/**
	 * True from initializeDownloadUI until completion or failure; while true,
	 * checkResourceDownload does nothing and loadDataPath keeps a partial file.
	 */
	private boolean isDownloadingResources = false;
	static private MediaLink mMediaLink = null;
	/**
	 * Makes verifyDownload act once per completed download; onDownloadStateChanged resets it
	 * before verifying.
	 */
	boolean alreadyVerified=false;
	private int debugCounter=0;
	private boolean doubleBackToExitPressedOnce = false;
	/**
	 * Set by the second quick back press; onStop then kills the process 1800 ms later.
	 */
	private boolean forceQuit = false;

	private BillingProcessor billingProc = null;

	//native methods
	public static native void nativeInit(String dataDirectory, String locale);
	public static native void nativeResize(int w, int h);
	public static native void nativeRender();
	public static native void nativeTouch(int action, int count, int[] id, int[] x, int[] y);
	public static native void nativeScaleBegin( final float scale, final float focusX, final float focusY );
	public static native void nativeScale( final float scale, final float focusX, final float focusY );
	public static native void nativeScaleEnd();
	private static native void nativeKeyEvent(int keyCode, int unicodeChar);
	private static native void nativeStop();
	public static native void nativePause();
	public static native void nativeResume();
	public static native void nativeRecreate();
	private static native void nativeAsyncResult(String resultName, String result);
	private native static boolean nativeValidateResource(String fileName);


	@Override 
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		// Crash reporting starts before the rest of onCreate, so failures further down are
		// reported.
		Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());

		Log.i(LOG_TAG, "onCreate(...)");

		sInstance = this;

		// Runs before mMediaLink is fetched below; restoreState skips the call while the static
		// field is still null.
		if(savedState != null){
			restoreState(savedState);
		}

		mMediaLink = MediaLink.getInstance();
		mMediaLink.setContext(this);

		uiHandler = new Handler();
		// Must precede setContentView, which happens later inside checkResourceDownload.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		hideSystemUi();

		createBillingProcessor();

		// Chooses between the download screen and the game screen; it needs the billing processor
		// created just above.
		checkResourceDownload();
		CrossPromoActivity.initCrossPromo(this);
		OfferwallManager.onCreate(this);
		checkPermissions();

	}

    private static final int PERMISSIONS_REQUEST_WRITE_STORAGE = 1;

    private void checkPermissions() {
		// Requests both storage permissions together under request code 1 when write access is
		// missing.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {

			// Permission is not granted

				ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
					PERMISSIONS_REQUEST_WRITE_STORAGE);
			}
	}
	
	//download FORK
	private void checkResourceDownload(){
		if(isDownloadingResources){
			//already in download, do nothing
			return;
		}
		// A valid data file goes straight to the game screen; otherwise the downloader decides
		// whether work is needed.
		if(!loadDataPath()){
			try {
				Intent launchIntent =GLActivity.this.getIntent() ;
				// The relaunch intent copies the launch action and categories and is handed to the
				// downloader service so it can reopen this activity; FLAG_UPDATE_CURRENT updates
				// an existing pending intent rather than adding another.
				Intent intent = new Intent(GLActivity.this,GLActivity.this.getClass());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setAction(launchIntent.getAction());
				if(launchIntent.getCategories() != null){
					for(String cat: launchIntent.getCategories()){
						intent.addCategory(cat);
					}
				}

				PendingIntent pendingIntent =  PendingIntent.getActivity( GLActivity.this,0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, ResDownloaderService.class);
				
				// In this branch neither screen is set up here; a later call, for example from
				// onResume, retries loadDataPath.
				if(startResult == DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED){//no need, valid resourse. go ahead
					Log.w(LOG_TAG, "no resource download is required...");
				}else{
					initializeDownloadUI();
					Log.w(LOG_TAG, "initializing resource download...");
				}
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(LOG_TAG, "Cannot find own package!");
				e.printStackTrace();
			}
		}else{
			initializeGameUI();
		}
		
	}
	
	private void hideSystemUi() {
		int flags = this.getWindow().getDecorView().getSystemUiVisibility();
  
        // Below API 18 the current flags are written back unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

		this.getWindow().getDecorView().setSystemUiVisibility(flags);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.i(LOG_TAG, "onWindowFocusChanged. hasFocus=" + hasFocus);
		super.onWindowFocusChanged(hasFocus);
		// Reapplied on every focus change so the bars stay hidden after dialogs, the keyboard or
		// task switches.
		hideSystemUi();
	}
	private void verifyDownload(){
		if(alreadyVerified)
			return;
		if(loadDataPath()){
			alreadyVerified=true;
			initializeGameUI();
		}
	}
		
	private boolean loadDataPath() {
		//load data path first
		DATA_PATH = getDataFileName(true, OBB_VERSION_CODE);
		Log.w(LOG_TAG, String.format("ResourceDataFile: %s\n", DATA_PATH));
		// Validation is done natively; an invalid file is deleted unless a download is running, so
		// a half-written download survives.
		boolean valid=nativeValidateResource(DATA_PATH);
		if(!valid){//not valid try to delete
			File file=new File(DATA_PATH);
			if(!isDownloadingResources && file.exists())
				file.delete();}
		
		
		return valid;
	}

	private String getDataFileName(boolean isMain, int versionCode)	{
		Context ctx = getApplicationContext();

		String packageName = ctx.getPackageName();
		// External storage root, then Constants.EXP_PATH, then the package name, then the main
		// expansion file name built for version code 20.
		String dirPath = Environment.getExternalStorageDirectory().toString() + Constants.EXP_PATH + packageName;
		return dirPath + File.separator + Helpers.getExpansionAPKFileName(ctx, isMain, versionCode);
	}	

	@Override
	protected void onPause() {
		if (glSurface != null) {
			glSurface.onPause();
			// nativePause is queued onto the GL thread so it runs on the same thread as
			// nativeRender, not concurrently with a frame.
			glSurface.queueEvent(new Runnable() {
				public void run() {
					Log.i(LOG_TAG, "pausing OpenGL Renderer");
					nativePause();
				}
			});
		}
		showKeyboard(false);
		super.onPause();
		OfferwallManager.onPause(this);
	}

	@Override
	protected void onResume() {
		// Re-checks the data on every resume, so a file that became valid while paused switches to
		// the game screen; the guards make repeat calls harmless.
		checkResourceDownload();//this will re init game
		if (glSurface != null) {
			glSurface.onResume();
			glSurface.queueEvent(new Runnable() {
				public void run() {
					Log.i(LOG_TAG, "resuming OpenGL Renderer");
					nativeResume();
				}
			});
		}
		if(billingProc != null){
			billingProc.resume();
		}
		super.onResume();
		OfferwallManager.onResume(this);

	}

	@Override protected void onStart() {
		super.onStart();
		mMediaLink.start();
		// The stub exists only after initializeDownloadUI; connecting in onStart and disconnecting
		// in onStop limits progress callbacks to the visible activity.
		if(mDownloaderClientStub!=null)
			mDownloaderClientStub.connect(this);
	}

	@Override protected void onStop() {
		nativeStop();
		if(mDownloaderClientStub!=null)
			mDownloaderClientStub.disconnect(this);
		mMediaLink.stop();
		super.onStop();
		if (forceQuit) {
			// Only after a double back press; the 1800 ms delay lets finish complete before the
			// process is killed.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}, 1800);
		}
	}

	@Override
	protected void onDestroy() {

		Log.i(LOG_TAG, "onDestroy(...)");

		if(billingProc != null)
		{
			billingProc.destroy();
		}

		sInstance = null;

		super.onDestroy();

		OfferwallManager.onDestroy(this);

	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i(LOG_TAG, "onSaveInstanceState()");
		mMediaLink.saveState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		restoreState(savedInstanceState);
	}

	protected void restoreState(Bundle savedState){
		Log.i(LOG_TAG, "restoreState()");
		if(mMediaLink != null)
		{
			mMediaLink.restoreState(savedState);
		}
	}

	private void initializeGameUI(){
		// gameMode becomes 2 before the glSurface check, so even an early return below blocks
		// later calls.
		if(gameMode == 2){return;}
		gameMode = 2;

		//get path to save profile
		PROFILE_PATH = getFilesDir().getAbsolutePath();
		Log.w(LOG_TAG, String.format("DataFilesDir = %s\n", PROFILE_PATH));

		// An existing surface means the layout is already in place, so it is not inflated again.
		if(glSurface!=null){//is called after destroy.
			Log.w(LOG_TAG, ">>>called initializeGameUI() after destroy");
			return;}
		//start media link state saving
		mMediaLink.setResourceFile(DATA_PATH);
		
		setContentView(R.layout.main);
		glSurface = findViewById(R.id.glView);
		if (glSurface == null) {
			return;
		}
	}

	public static GLActivity getInstance() {        
		return sInstance;    
	}

	@Override
	public void onBackPressed() {
		if (doubleBackToExitPressedOnce) {
			forceQuit = true;
			this.finish();
			return;
		}

		this.doubleBackToExitPressedOnce = true;
		Toast.makeText(this, getString(R.string.click_quit), Toast.LENGTH_SHORT).show();
		// Example: a press at 0 s shows the toast and arms the flag; a second press before 2 s
		// finishes and sets forceQuit, otherwise the flag resets at 2 s.
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				doubleBackToExitPressedOnce=false;
			}
		}, 2000);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the superclass and so to onBackPressed; other keys go to native code with
		// their Unicode character, and returning false lets the system handle them too.
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			return super.onKeyDown(keyCode, event);
		}

		nativeKeyEvent(keyCode, event.getUnicodeChar());

		return false; 
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void createBillingProcessor()
	{
		// Repeat calls keep the first processor.
		if(billingProc != null)
		{
			return;
		}
		
		billingProc = new BillingProcessor(this);
		billingProc.setBillingHandler(this);
	}
	
	public static void showKeyboard( final boolean on ){
		final GLActivity activity = getInstance();
		if(activity == null || activity.glSurface==null)
			return;
		// Posted to the UI thread so the call works from any thread, including the renderer
		// thread.
		activity.runOnUiThread(new Runnable() {
	        @Override
			public void run(){
	        	InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	        	if(manager != null){
	        		// Hiding also restores immersive mode and refocuses the surface;
	        		// isKeyBoardActive changes only when the input manager exists.
	        		if(on)
	        			manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	        		else{
	        			manager.hideSoftInputFromWindow(activity.glSurface.getWindowToken(), 0 );
	        			activity.hideSystemUi();
	        			activity.glSurface.requestFocus();
	        		}
	        		isKeyBoardActive = on;
	        	}
	        }
	    });
	}
	
	public static boolean isKeyboardAcceptingText(){
		GLActivity activity = getInstance();
		if(activity == null)
			return false;
	    InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	    if(manager != null)
	    	return manager.isAcceptingText();
	    
	    return false;
	}
	
	public static boolean isKeyboardActive(){
		return isKeyBoardActive;
	}

	public static boolean isTablet(){
		DisplayMetrics dm = new DisplayMetrics();
		getInstance().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Squared diagonal in inches: 1080 by 1920 pixels at 400 dpi gives 2.7 and 4.8 inches,
		// 7.29 + 23.04 = 30.33, and its root of about 5.5 is below 7, so false.
		float screenDiagInch = (( dm.heightPixels / dm.ydpi ) * ( dm.heightPixels / dm.ydpi )) + (( dm.widthPixels / dm.xdpi ) * ( dm.widthPixels / dm.xdpi ));
        return Math.sqrt(screenDiagInch) >= 7.0;
	}
	
	public static boolean isNetworkAvailable(){
		ConnectivityManager cm = (ConnectivityManager) getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnected();
	}
	public void restoreUI() {
		uiHandler.post(new Runnable(){
			@Override
			public void run() {
				hideSystemUi();
			}				
		});
	}

	public static void openURL( final String url ) {
		final GLActivity activity = getInstance();
		
		if( activity == null )
			return;
		activity.runOnUiThread( new Runnable() {
			public void run() {
				String fullUrl = url;
				if(!fullUrl.contains("://"))
					fullUrl = "http://" + fullUrl;
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(fullUrl));
				activity.startActivity(i);				
			}
		});
	}
	
	public static void OpenRateURL() {

		GLActivity instance = GLActivity.getInstance();

		final String app_package = instance.getPackageName();
		// Opens the store app first; if nothing handles the market scheme, the catch opens the
		// store web page for the same package.
		Uri uri = Uri.parse("market://details?id=" + app_package);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
				Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

		try {
			instance.startActivity(intent);
	    }
		catch (ActivityNotFoundException anfe) {
	      	instance.startActivity(new Intent(
	        	Intent.ACTION_VIEW,
	          	Uri.parse("http://play.google.com/store/apps/details?id=" + app_package)));
	    	}
	}

	public static void checkPoint(String mode, String data) {
		// Splits on spaces into key=value pairs; tokens with no '=' or more than one, such as
		// x=1=2, are dropped, and an empty string skips parsing.
		if(!data.isEmpty()) {
			String[] array = data.split(" ");
			Map<String,String> params = new HashMap<String, String>();

			for(String str : array) {
				String[] paramArr = str.split("=");
				if(paramArr.length == 2) {
					params.put(paramArr[0], paramArr[1]);
				}
			}
		}
	}

	public static void purchase(String productId) {
		GLActivity instance = GLActivity.getInstance();
		
		if(instance == null)
			return;
		
		// The outcome arrives later through onProductPurchased or onBillingError.
		instance.billingProc.purchaseItem(productId);
		
	}
	
	public static void restorePurchases() {
		GLActivity instance = GLActivity.getInstance();
		
		if(instance == null)
			return;
		
		// A false return is reported to native code at once as a history error.
		if(instance.billingProc.restorePurchases() == false) {
			Log.i(LOG_TAG, "purchase_history: error");
			nativeAsyncResult(ASYNC_RESPONSE_PURCHASE_HISTORY_ERROR, "");
		}
	}

	public static void putBooleanValue(String key, boolean value){//save a boolean value to shared preferences
		// getPreferences uses a file private to this activity, and commit writes it synchronously;
		// getBooleanValue returns false for keys never stored.
		SharedPreferences pref = GLActivity.getInstance().getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor ed = pref.edit();
		ed.putBoolean(key, value);
		ed.commit();
	}

	public static boolean getBooleanValue(String key) {
		SharedPreferences pref = GLActivity.getInstance().getPreferences(MODE_PRIVATE);
		return pref.getBoolean(key, false);
	}

	@Override
	public void onProductPurchased(String productId) {

		Log.i(LOG_TAG,"onProductPurchased");
		nativeAsyncResult(ASYNC_RESPONSE_PURCHASE_OK, productId);
	}

	@Override
	public void onPurchaseNotFound() {

		Log.i(LOG_TAG,"onPurchaseNotFound");
		// Reported under the purchase history result name with an empty payload.
		nativeAsyncResult(ASYNC_RESPONSE_PURCHASE_HISTORY_ERROR, "");
	}

	@Override
	public void onBillingError(int errorCode) {

		Log.i(LOG_TAG,"onBillingError");

		// Each listed code is mapped to a result name and reason; any other code sends nothing to
		// native code.
		switch (errorCode)
		{
			case 3:
				nativeAsyncResult(ASYNC_RESPONSE_PURCHASE_ERROR, "billing_unavailable");
				break;

			case 4:
				nativeAsyncResult(ASYNC_RESPONSE_PURCHASE_UNAVAILABLE, "<productId>");
				break;

			case 6:
				nativeAsyncResult(ASYNC_RESPONSE_PURCHASE_ERROR, "billing_other_error");
				break;

			case 5:
				nativeAsyncResult(ASYNC_RESPONSE_PURCHASE_ERROR, "billing_developer_error");
				break;

			case 2:
				nativeAsyncResult(ASYNC_RESPONSE_PURCHASE_ERROR, "billing_response_error");
				break;

			case -2:
				nativeAsyncResult(ASYNC_RESPONSE_PURCHASE_ERROR, "billing_invalid_signature");
				break;
		}

	}

	@Override
	public void onBillingInitialized() {
		Log.i(LOG_TAG, "Billing Subsystem Initialized");

	}

	private void initializeDownloadUI() {
		// Creates the downloader stub before inflating the layout; the stub is connected in
		// onStart.
		if(gameMode == 1){return;}
		gameMode = 1;
		isDownloadingResources = true;
		mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, ResDownloaderService.class);
		setContentView(R.layout.download);

		mPB = findViewById(R.id.progressBar);
		mStatusText = findViewById(R.id.statusText);
		mProgressText = findViewById(R.id.textViewProgress);
		mRetryButton = findViewById(R.id.retryButton);
		mRetryButton.setVisibility(View.INVISIBLE);
		mRetryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retrying works because downloadFailed cleared isDownloadingResources, so
				// checkResourceDownload runs again instead of returning.
				mRetryButton.setVisibility(View.INVISIBLE);
				setStatusMessage(R.string.download_waiting);
				checkResourceDownload();
			}
		});
	}

	private void downloadFailed(int resId){
		// Cleared so the retry button can restart the download.
		isDownloadingResources=false;
		setStatusMessage(resId);
		mRetryButton.setVisibility(View.VISIBLE);
	}

	private void setStatusMessage(int resId) {
		// The text view is null until the download layout is inflated.
		if(mStatusText==null ) return;
		mStatusText.setText(getResources().getString(resId));
	}

	/*
	 * (non-Javadoc)
	 * @see com.google.android.vending.expansion.downloader.IDownloaderClient#onServiceConnected(android.os.Messenger)
	 */
	@Override
	public void onServiceConnected (Messenger m) {
		// Hands the service this client's messenger so it can send state and progress callbacks.
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
		mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
	}

	/*
	 * (non-Javadoc)
	 * @see com.google.android.vending.expansion.downloader.IDownloaderClient#onDownloadStateChanged(int)
	 */
	@Override
	public void onDownloadStateChanged(int newState) {
		Log.w(LOG_TAG, "onDownloadStateChanged : " + newState);
		boolean showProgress = false;
		// States 2 and 3 fall into the default branch, which like any unlisted state shows an
		// indeterminate bar; listed failure states clear the download flag, and all but 14 show
		// the retry button.
		switch (newState) {
		case 2:
		case 3:
			setStatusMessage(R.string.state_connecting);
			// falls through: connecting shows an indeterminate progress bar
		default:
			showProgress = true;
			break;
		case 4:
			setStatusMessage(R.string.state_downloading);
			break;
		case 5:
			setStatusMessage(R.string.state_completed);
			mProgressText.setText(R.string.state_download_done);
			mPB.setProgress(mPB.getMax());
			// Both flags are reset before verifying, so loadDataPath may delete an invalid file
			// and verifyDownload is not skipped; the early return leaves the bar's mode alone.
			alreadyVerified = false;
			isDownloadingResources = false;
			verifyDownload();
			return;
		case 7:
			break;
		case 6:
		case 8:
		case 9:
			downloadFailed(R.string.state_paused_network_unavailable);
			break;
		case 14:
			setStatusMessage(R.string.state_paused_sdcard_unavailable);
			isDownloadingResources=false;
			break;
		case 15:
			downloadFailed(R.string.download_failed_unlicensed);
			break;
		case 16:
			downloadFailed(R.string.download_failed_fetching_url);
			break;
		case 17:
		case 18:
		case 19:
			downloadFailed(R.string.state_failed);
			break;
		}
		// True means no known fraction, so the bar animates instead of showing progress.
		mPB.setIndeterminate(showProgress);
	}

	/*
	 * (non-Javadoc)
	 * @see com.google.android.vending.expansion.downloader.IDownloaderClient#onDownloadProgress(com.google.android.vending.expansion.downloader.DownloadProgressInfo)
	 */
	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		// Byte counts are shifted right by 8 so they fit in the bar's int range: 1,048,576 total
		// and 524,288 done become 4096 and 2048, and the text shows 50%.
		mPB.setMax((int) (progress.mOverallTotal >> 8));
		mPB.setProgress((int) (progress.mOverallProgress >> 8));
		mProgressText.setText(Long.toString(progress.mOverallProgress*100L/progress.mOverallTotal) + "% - " +
							  Helpers.getDownloadProgressString(progress.mOverallProgress, progress.mOverallTotal));
	}


}
