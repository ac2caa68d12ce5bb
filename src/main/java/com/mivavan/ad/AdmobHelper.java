/*
 * Puts a network banner, an interstitial and house ads for other apps into a host activity's
 * container. setup must run first: it stores the activity and container, refreshes the cached
 * promo list in the background, adds a local banner and, on wide screens, a rotating app icon, and
 * then adds the network banner when Play services are present. onResume starts the icon rotation
 * through loadAdRunable and onPause stops it. initInterstitial must run before
 * enableInAppPurchaseAd. The fields shared between these paths are mContext, mContainer,
 * adsWillShow, postDelayCount and listAppAds.
 */
package com.mivavan.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivavan.ad.networklib.DHTRunNetworkTask;
import com.mivavan.explorer.core.util.PrefUtils;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.d_2;
import com.google.android.gms.ads.f;
import com.google.android.gms.ads.g;
import com.google.android.gms.ads.j;
import com.google.android.gms.ads.purchase.c;
import com.google.android.gms.ads.purchase.d;
import com.google.android.gms.common.e;

import java.util.ArrayList;

import org.dalritro.ad.AdApp;
import org.dalritro.ad.AdmobHelperInf;
import org.dalritro.ad.InAppPurchaseCallback;
import org.dalritro.ad.R;
import org.json.JSONArray;

public class AdmobHelper implements AdmobHelperInf {

	/**
	 * Set by setup; used for inflation, display metrics, preferences and starting intents, so most
	 * methods need setup to have run.
	 */
	private Activity mContext;

	/**
	 * Stays null when hasAd is false, Play services are unavailable or creation throws; the
	 * lifecycle methods then skip it.
	 */
	private AdView mAdView;

	/**
	 * Gets the network banner at index 0, with the local banner and icon appended after it.
	 */
	private ViewGroup mContainer;

	
	
	// ------begin public inteface --------------- //
	@Override
	public void setup(Activity context, final ViewGroup container, String adUnitId, boolean hasAd) {
		this.mContext = context;
		mContainer = container;
		// On API level 18 neither the promo cache nor the local views are set up, so
		// mLocalAdContainer and mMyAppView stay null and the null checks elsewhere skip them.
		if (android.os.Build.VERSION.SDK_INT != 18){
			setupAppAdsCache();
			setupLocalAdContainer();
		}
		setUpAd(hasAd, adUnitId);
		
	}
	@Override
	public void enableInAppPurchaseAd(final Context context, final InAppPurchaseCallback callback) {
		// Precondition: initInterstitial must have assigned mInterstitial.
		if (mInterstitial == null) {
			throw new RuntimeException("Should call initInterstitial() first");
		}
		
		d billDialog = new d() {

			@Override
			public boolean isValidPurchase(String productId) {
				// A null callback treats every product as invalid.
				return callback != null ? callback.isValidPurchase(productId) : false;
			}

			@Override
			public void onInAppPurchaseFinished(c result) {
				Log.i("Iap-Ad", "onInAppPurchaseFinished Start");
				int resultCode = result.c();
				Log.i("Iap-Ad", "result code: " + resultCode);
				String productId = result.a();
				// On RESULT_OK the purchase extras are logged and result.d() is invoked before the
				// callback is told; any other result code is only logged.
				if (resultCode == Activity.RESULT_OK) {
					Log.i("Iap-Ad", "purchased product id: " + productId);
					int responseCode = result.b().getIntExtra("RESPONSE_CODE", 0);
					String purchaseData = result.b().getStringExtra("INAPP_PURCHASE_DATA");
					Log.i("Iap-Ad", "response code: " + responseCode);
					Log.i("Iap-Ad", "purchase data: " + purchaseData);
					result.d();
					if (callback != null) {
						callback.onInAppPurchased(productId);
					}
				} else {
					Log.w("Iap-Ad", "Failed to purchase product: " + productId);
				}
				Log.i("Iap-Ad", "onInAppPurchaseFinished End");
			}

		};
		
		mInterstitial.a(billDialog, null);
	}
	@Override
	public boolean displayInterstitial(){
		// Returns true only after calling b() on a present interstitial whose a() reported true;
		// any throwable gives false.
		try{
			if (mInterstitial != null && mInterstitial.a() ){
				mInterstitial.b();
				return true;
			}
		}catch (Throwable e) {}
		
		return false;
	}
	@Override
	public boolean isGooglePlayServiceAvail(){
		boolean result = false;
		// At API level 8 or lower the check is never made and the result is false; a throwable
		// also gives false.
		if (Build.VERSION.SDK_INT > 8) {
			try {
				// 0 means Google Play services are available
				if (e.a(mContext) == 0) {
					result = true;
				}
			} catch (Throwable e) {}
		}
		return result;
	}
	@Override
	public void initInterstitial(Activity context, String adUnitId) {
		// Any throwable is swallowed, and mInterstitial keeps whatever was assigned before it.
		try{
			mInterstitial = new j(context);
			mInterstitial.a(adUnitId);

			// Create ad request.
			d_2 adRequest = new f().a();


			mInterstitial.a(new com.google.android.gms.ads.a() {
				public void onAdLoaded() {
				}
			});

			// Begin loading your interstitial.
			mInterstitial.a(adRequest);

		}catch (Throwable e) {}
	}
	
	@Override
	public ArrayList getAdApps(Context c){
		// Parsed once and memoized, so a later cache refresh does not change the returned list.
		// Each object needs pkg, iurl, burl, ocurl and active; a missing key ends the loop and
		// keeps what was parsed, e.g. if the third object lacks "burl" the list holds two apps.
		if (listAppAds == null){
			listAppAds = new ArrayList();
			String content = MistUtils.readJsonCache(c);
			try {
				JSONArray jArray = new JSONArray(content);
				for (int i=0; i < jArray.length(); i++)
			    {
			        listAppAds.add(new AdApp(jArray.getJSONObject(i).getString("pkg"),jArray.getJSONObject(i).getString("iurl"),
			        		jArray.getJSONObject(i).getString("burl"),jArray.getJSONObject(i).getString("ocurl"),
			        		jArray.getJSONObject(i).getInt("active")));
			    }
			} catch (Throwable e) {
				e.printStackTrace();
			}
			
		}
		return listAppAds;
	}
	@Override
	public void onPause() {
		try{
			if (mAdView != null) mAdView.b();
			// Removes the pending rotation so it stops while paused.
			if (mMyAppView != null)mMyAppView.removeCallbacks(loadAdRunable);
		}catch (Throwable e) {}
	}
	@Override
	public void onDestroy() {
		try{
			if (mAdView != null) mAdView.c();
		}catch (Throwable e) {}
		
	}

	@Override
	public void onResume() {
		try{
			if (mAdView != null) mAdView.a();
			// The local banner is visible only when there is no network banner.
			showMyApps(mAdView == null);
			if (mMyAppView != null){
		    	// Runs the rotation now; the runnable then reschedules itself every 30 seconds
		    	// until onPause removes it.
		    	mMyAppView.post(loadAdRunable);
		    }
		}catch (Throwable e) {}

	}
	@Override
	public boolean hasAds(){
		return true;
	}
	// ------end public inteface --------------- //

	
	/**
	 * Listener cho add ad
	 *
	 */
	private class MyAdListener extends com.google.android.gms.ads.a {

		/**
		 * Falls back to the local banner when the network ad fails.
		 */
		@Override
		public void onAdFailedToLoad(int errorCode) {
			// show my apps here
			showMyApps(true);
		}

		@Override
		public void onAdLoaded() {
			super.onAdLoaded();


		}

	}
	
	private void setUpAd(boolean hasAd, String admobId) {
		
		try{
			// Only here is a network banner created, and only when both conditions hold.
			if (hasAd && isGooglePlayServiceAvail()) {
				try{

					mAdView = new AdView(mContext);
					mAdView.setAdSize(g.a);
					mAdView.setAdUnitId(admobId);
					mContainer.addView(mAdView, 0);
					d_2 adRequest = new f().a();
					mAdView.setAdListener(new MyAdListener());
					mAdView.a(adRequest);


				}catch (Throwable e) {}
			} 
			// Shows the local banner in every case; onResume hides it again once mAdView exists.
			showMyApps(true);
		}catch (Throwable e) {}
	}
	
	private void setupAppAdsCache(){
		try{
			long appAdExpiration = PrefUtils.getLongPreference(mContext
    				, "pref_expiration_time_key", 0);
			// Refreshes when the cache file is missing or the stored expiry has passed; the
			// default of 0 means a missing preference always counts as expired. Downloads only
			// when a network is connected.
			if (!MistUtils.checkCacheFileExist(mContext) || System.currentTimeMillis() > appAdExpiration){
				if(MistUtils.checkInternetConnection(mContext)){
					DHTRunNetworkTask nTask = new DHTRunNetworkTask(mContext);
    				// From API 11 the thread pool executor lets the download run alongside other
    				// AsyncTasks instead of queuing behind them.
    				if (Build.VERSION.SDK_INT >= 11) {
    					nTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
    							System.getProperty("ads.data.url", "http://ads.example/dataapi"));
    				} else {
    					nTask.execute(System.getProperty("ads.data.url", "http://ads.example/dataapi"));
    				}
				}
			}

		}catch (Throwable e) {}
	}

	/*
     * Start Local ads section 
     * 
     * */
	
	private ImageView mLocalAdContainer;
	/**
	 * Null on narrow screens or API level 18, and the rotation is then never posted.
	 */
	ImageView  mMyAppView;
	/**
	 * App currently shown in the icon; null means the generic icon, and a click then opens the
	 * more-apps page.
	 */
	AdApp adsWillShow = null;
	j mInterstitial;
	/**
	 * Its parity chooses between a random promo app and the generic icon.
	 */
	long postDelayCount = 0;
	ArrayList listAppAds = null;

	Runnable loadAdRunable = new Runnable() {
	    public void run() {
	        
	    	// Wraps to 0 so the c + 1 in loadIconAppAds cannot overflow.
	    	if (postDelayCount == Long.MAX_VALUE){
				postDelayCount = 0;
			}
			loadIconAppAds(postDelayCount);
	    	
	        
	        // Reschedules itself 30000 ms later.
	        mMyAppView.postDelayed(loadAdRunable, 30 * 1000);
	    }
	};
	
	/**
	 * Even counts try a random cached app and odd counts show the generic icon, e.g. c=0 random,
	 * c=1 generic, c=2 random. An app without a cached image is downloaded if online, otherwise
	 * the generic icon is shown. A throwable skips the increment, so the next run repeats the same
	 * parity.
	 */
	final void loadIconAppAds(long c){

		try{
			if(c % 2 == 0){
				if (MistUtils.checkCacheFileExist(mContext)){
					ArrayList listAppAds = getAdApps(mContext);
					if (listAppAds.size() > 0){
						adsWillShow = MistUtils.randomAppAds(listAppAds);
						if (!MistUtils.checkImageCacheExist(mContext,adsWillShow.getPkg())){
							if(MistUtils.checkInternetConnection(mContext)){
								if (Build.VERSION.SDK_INT >= 11) {
									new DownloadImageTask(mContext, mMyAppView, adsWillShow.getPkg())
										.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
											adsWillShow.getiUrl());
								}else{
									new DownloadImageTask(mContext, mMyAppView, adsWillShow.getPkg())
									.execute(adsWillShow.getiUrl());
								}
								
							}else{
								showAllAppsAd();
							}
						}else{
							// The package name is the cache file name for that app's image.
							mMyAppView.setImageBitmap(BitmapFactory.decodeFile(MistUtils.getImageCachePath(mContext,adsWillShow.getPkg())));
						}
					}else{
						showAllAppsAd();
					}
				}else{
					showAllAppsAd();
				}
			}else{
				showAllAppsAd();
			}
			postDelayCount = c + 1;
		}catch (Throwable e) {
			e.printStackTrace();
		}
	}
	/**
	 * The local banner opens the more-apps page when clicked.
	 */
	private void setupLocalAdContainer(){
		try{
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mLocalAdContainer = (ImageView) vi.inflate(R.layout.ad_mivavan_banner, null);
			mContainer.addView(mLocalAdContainer);
			mLocalAdContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onMoreApps();
				}
			});
			
			//checking screen width to add my app Ad contain 
			final Display display = mContext.getWindowManager().getDefaultDisplay();
		    DisplayMetrics outMetrics = new DisplayMetrics ();
		    display.getMetrics(outMetrics);
		    float density  = mContext.getResources().getDisplayMetrics().density;
		    float dpWidth  = outMetrics.widthPixels / density;
		    // The icon is added only above 350 dp, e.g. 1080 px at density 3.0 is 360 dp (added),
		    // while 720 px at 2.25 is 320 dp (skipped).
		    if (dpWidth > 350){
			    mMyAppView = (ImageView) vi.inflate(R.layout.ad_my_apps, null);
			    // Width 0 with weight 1 gives it the remaining width in a LinearLayout parent; 48
			    // dp tall and an 8 dp left margin, e.g. 144 px and 24 px at density 3.0.
			    LinearLayout.LayoutParams id = new LinearLayout.LayoutParams(
	                    0,
	                    (int)(48 * density));
			    id.leftMargin =  (int)(8 * density);
			    id.weight = 1;
			    id.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			    mMyAppView.setLayoutParams(id);
			    
				
				mContainer.addView(mMyAppView);
				mMyAppView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the shown app's ocurl, or the generic page when no app is
						// selected.
						if (adsWillShow == null){
			    			onMoreApps();	
			    			
			    		}else {
			    			onMoreApps(adsWillShow.getoUrl());
			    		}
					}
				});
		    }
		}catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Needs mMyAppView to exist. Clearing adsWillShow sends later clicks to the generic page.
	 */
	private void showAllAppsAd(){
		mMyAppView.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.ic_other_app));
        adsWillShow = null;
	}
	
	/**
	 * No-op when the local banner was never created.
	 */
	protected void showMyApps(boolean show){
		if (mLocalAdContainer != null) {
			if (show){
		    	mLocalAdContainer.setVisibility(View.VISIBLE);
		    }else{
		    	mLocalAdContainer.setVisibility(View.GONE);
		    }
		}
	}
	/**
	 * Failures such as no activity for the URL are printed, not thrown.
	 */
	protected void onMoreApps(String url){
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
		    intent.setData(Uri.parse(url));
			mContext.startActivity(intent);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	protected void onMoreApps(){
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The host package name is appended as the query string.
			intent.setData(Uri.parse("http://apps.example/?"+mContext.getPackageName()));
			mContext.startActivity(intent);
		} catch (Throwable e) {
		}
	}
	
}
