/*
 * Creates, loads, shows and recycles the Mimo SDK ad workers for five ad kinds: banner, splash,
 * interstitial, float and stimulate-download. init must run first, because it stores the activity
 * that every later call inflates views into and reports events to. loadAd builds the container
 * view and worker for one kind. showAd then displays that kind, and it dereferences the
 * interstitial, float and download workers, so those need a prior loadAd call. The worker fields,
 * container views and the static mHasStimulate flag are the state that loadAd, the SDK listener
 * callbacks, showAd and the recycle methods share.
 */
package com.lantatra.ad;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lantatra.tc3.mi.R;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.FloatAd;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.jaldanix.tc3.ServerLink;
import com.jaldanix.tc3.UnityPlayerActivity;
import com.xiaomi.ad.common.pojo.AdType;

public class AdView {
	private static final String TAG = "AdView";	
	

	/**
	 * One worker per ad kind, each assigned by the matching branch of loadAd; the banner worker
	 * can also be created lazily in showAd.
	 */
	private  IAdWorker mSplashAd = null;
	private  IAdWorker mBannerAd = null;
	private  IAdWorker mInterstitialAd = null;
	private  IAdWorker mFloatAd = null;
	private  IAdWorker mDownAd = null;
	
	/**
	 * These IDs also select the branch in loadAd, showAd and onDestroy, which compare with ==, so
	 * callers must pass these same constant references; any other string takes the final
	 * stimulate-download branch in loadAd and showAd and matches nothing in onDestroy.
	 */
	public static final String splash_ID = "YOUR_SPLASH_AD_ID";	
	public static final String banner_ID = "YOUR_BANNER_AD_ID";	
	public static final String interstitial_ID = "YOUR_INTERSTITIAL_AD_ID";
	public static final String float_ID = "YOUR_FLOAT_AD_ID";	
	public static final String down_ID = "YOUR_DOWN_AD_ID";
	
	/**
	 * Set true by the download worker's onAdLoaded and false on dismiss or failure; showAd reads
	 * it to decide between showing the download ad and the fallback path.
	 */
	public static boolean 	 mHasStimulate = false;


	private Activity	 	 		m_activity = null;
	/**
	 * The same activity as m_activity, cast so listeners can call addEvent and the selected
	 * callbacks; init throws ClassCastException if the activity is not a UnityPlayerActivity.
	 */
	private UnityPlayerActivity	 	_activity = null;


	private ViewGroup 				containerBanner = null;
	private ViewGroup 				containersplash = null;

	private ViewGroup 				containerInterstitial = null;
	private ViewGroup 				containerDown = null;
	/**
	 * Root of the inflated stimulate layout; it is kept GONE after loading and made VISIBLE only
	 * by showAd when a download ad is ready.
	 */
	public View downView = null;


	/**
	 * Stores the activity and, on Android 6.0 and above, asks for the three permissions as one
	 * group.
	 */
	public void init(Activity xActivity) {
		m_activity = xActivity;
		_activity = (UnityPlayerActivity) xActivity;
		

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// All three permissions are requested if any one is missing.
			if (ContextCompat.checkSelfPermission(m_activity,
					"android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(m_activity,
							"android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(m_activity,
					"android.permission.INTERNET") != PackageManager.PERMISSION_GRANTED) {
				// Request code 0; the grant result is not examined here, so later ad calls run
				// whether or not permission was granted.
				ActivityCompat
						.requestPermissions(
								m_activity,
								new String[] {
										"android.permission.WRITE_EXTERNAL_STORAGE",
										"android.permission.READ_PHONE_STATE",
										"android.permission.INTERNET" }, 0);
			}
		}
	}		
	
	/**
	 * Does nothing until ServerLink.isStartLine is true and a banner worker exists; it recycles
	 * the worker and calls showAd, which sees the field still non-null and calls loadAndShow on
	 * that same worker and containerBanner.
	 */
	public void refreshBanner()
	{
		if(ServerLink.isStartLine && mBannerAd != null)
		{
			onDestroy(banner_ID);
			showAd(banner_ID);
		}
	}
	
	
	/**
	 * Each branch inflates a layout, adds it on top of the activity content and creates a worker
	 * bound to its container; calling it twice for one kind stacks a second view and replaces the
	 * field.
	 */
	public   void loadAd(String xADID) {
		if(xADID == banner_ID)
		{
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			// Inflated with a null parent so the MATCH_PARENT by WRAP_CONTENT params built above
			// take effect when addContentView attaches it.
			View adView = LayoutInflater.from(this.m_activity).inflate(R.layout.banner_ad, null);
			containerBanner = adView.findViewById(R.id.container);
			m_activity.addContentView(adView, layoutParams);				
			try {
				    // The banner worker is only created here; nothing is loaded until showAd or
				    // refreshBanner calls loadAndShow.
				    mBannerAd = AdWorkerFactory.getAdWorker(this.m_activity, containerBanner, new MimoAdListener() {
					@Override
					public void onAdPresent() {
						Log.e(TAG, "onAdPresent");
						_activity.addEvent("banner显示成功");
					}

					@Override
					public void onAdClick() {
						Log.e(TAG, "onAdClick");
					}

					@Override
					public void onAdDismissed() {
						Log.e(TAG, "onAdDismissed");	
					}

					@Override
					public void onAdFailed(String s) {
						Log.e(TAG, "onAdFailed");
					}

					@Override
					public void onAdLoaded(int i) {
						Log.e(TAG, "onAdLoaded");
					}

					@Override
					public void onStimulateSuccess() {
						Log.e(TAG, "onStimulateSuccess");
					}
				}, AdType.AD_BANNER);	

			} catch (Exception e) {
				e.printStackTrace();
			}	
		}else if(xADID ==  splash_ID)
		{
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			View xContain  = LayoutInflater.from(this.m_activity).inflate(R.layout.splash_ad, null);	
			containersplash = xContain.findViewById(R.id.container);
			m_activity.addContentView(xContain, layoutParams);				
		
			
			try {
				// The splash worker is created and immediately loads and shows its ad, with no
				// separate showAd step.
				mSplashAd = AdWorkerFactory.getAdWorker(this.m_activity, containersplash, new MimoAdListener() {
			    @Override
			    public void onAdPresent() {
			        Log.d(TAG, "onAdPresent");
			    }

			    @Override
			    public void onAdClick() {
			        Log.d(TAG, "onAdClick");
			    }

			    @Override
			    public void onAdDismissed() {
			        Log.d(TAG, "onAdDismissed");
			    }

			    @Override
			    public void onAdFailed(String s) {
			        Log.e(TAG, "ad fail message : " + s);
			    }

			    @Override
			    public void onAdLoaded(int i) {

			    }

			    @Override
			    public void onStimulateSuccess() {

			    }
			}
			, AdType.AD_SPLASH);
				
				mSplashAd.loadAndShow(splash_ID);
				
			}catch(Exception e)
			{
			 e.printStackTrace();	
			}
			

		}else if(xADID == interstitial_ID)
		{			
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			// The interstitial reuses the splash_ad layout for its container.
			View xContain  = LayoutInflater.from(this.m_activity).inflate(R.layout.splash_ad, null);	
			containerInterstitial = xContain.findViewById(R.id.container);
			m_activity.addContentView(xContain, layoutParams);				
		
			try
			{
				mInterstitialAd = AdWorkerFactory.getAdWorker(this.m_activity, containerInterstitial, new MimoAdListener() {
						   @Override
						  public void onAdPresent() {
							       Log.e(TAG, "onAdPresent");				
						       }

						       @Override
						       public void onAdClick() {
						    	   Log.e(TAG, "onAdClick");
						        	
						        }

						        @Override
						        public void onAdDismissed() {
						        	  Log.e(TAG, "onAdDismissed");
						        	
						        }

						        @Override
		
						        public void onAdFailed(String s) {
						        	  Log.e(TAG, "onAdFailed");
						        	   _activity.addEvent("插屏加载失败:"+s);						        	 							     						         
						        }

					        
						        @Override
						        public void onAdLoaded(int i) {
						        	 Log.e(TAG, "ad loaded");
						        }

						        @Override
						        public void onStimulateSuccess() {  
						        	
						        	_activity.addEvent("插屏加载成功");
						        }
					}
					, AdType.AD_INTERSTITIAL);
				
				    // Only preloads; showAd decides whether to show now or load first.
				    mInterstitialAd.load(interstitial_ID);
				
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}	
		}
		else if(xADID == float_ID)
		{
			try {
				  // The float worker attaches to the window's decor view, so no layout is inflated
				  // for it.
				  mFloatAd = AdWorkerFactory.getAdWorker(this.m_activity, (ViewGroup) this.m_activity.getWindow().getDecorView(), new MimoAdListener() {
				       @Override
				       public void onAdPresent() {
				    	   Log.e(TAG, "onAdPresent");
				    
				       }

				       @Override
				       public void onAdClick() {
				    	   Log.e(TAG, "onAdClick");
				       }

				       @Override
				       public void onAdDismissed() {
				    	   Log.e(TAG, "onAdDismissed");
				       }

				       @Override
				       public void onAdFailed(String s) {
				       }

				       @Override
				       public void onAdLoaded(int i) {

				       }

				       @Override
				       public void onStimulateSuccess() {                           

				       }
				   }, AdType.AD_FLOAT_AD);				
					

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Static gravity setting on FloatAd; it runs even when worker creation threw.
			FloatAd.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		}else{
		        
		        // Reached for down_ID and for any ID not matched above.
		        try{

			        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			        downView = LayoutInflater.from(this.m_activity).inflate(R.layout.stimulate_ad_layout, null);
			        containerDown = downView.findViewById(R.id.container);
			        m_activity.addContentView(downView, layoutParams);				
			        
			        // Created with the application context rather than the activity.
			        mDownAd = AdWorkerFactory.getAdWorker(this.m_activity.getApplicationContext(), containerDown, new MimoAdListener() {
			            @Override
			            public void onAdPresent() {
			                Log.e(TAG, "onAdPresent");
			            }

			            @Override
			            public void onAdClick() {
			                Log.e(TAG, "onAdClick");
			                _activity.addEvent("激励下载点击");
			            }

			            @Override
			            public void onAdDismissed() {
			                Log.e(TAG, "onAdDismissed");
			                mHasStimulate = false;
			            }

			            @Override
			            public void onAdFailed(String s) {
			                Log.e(TAG, "onAdFailed : " + s);
			                mHasStimulate = false;
			                _activity.addEvent("激励下载加载失败:"+s);
			            }

			            @Override
			            public void onAdLoaded(int i) {
			                Log.e(TAG, "onAdLoaded : " + i);
			                mHasStimulate = true;
			            }

			            // On completion the overlay is hidden, success is reported to the
			            // activity, and a fresh ad is loaded so a later showAd can find
			            // mHasStimulate true again.
			            @Override
			            public void onStimulateSuccess() {
			                Log.e(TAG, "onStimulateSuccess");
			                _activity.addEvent("完成激励下载任务");
			                downView.setVisibility(View.GONE);			               
			                _activity.selectedSuccess();
			                try{

			                	mDownAd.load(down_ID);	                           

					        } catch (Exception e) {
					            e.printStackTrace();

					        }
			               
			            }
			        }, AdType.AD_STIMULATE_DOWNLOAD);
			        
			        
			        // button1 acts as close: it reports failure to the activity and hides the
			        // overlay without touching mHasStimulate.
			        downView.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View v) {
			                Log.e(TAG, "button1 :onClick ");
			                _activity.addEvent("激励下载加载关闭");
			                _activity.selectedFail();
			                downView.setVisibility(View.GONE);
			            }
			        });

			        downView.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View v) {
			                Log.e(TAG, "button2 :onClick ");
			            }
			        });

			        
			        // Loads first, then hides the overlay; it stays GONE until showAd runs with
			        // mHasStimulate true.
			        mDownAd.load(down_ID);	
			        downView.setVisibility(View.GONE);
			        

				}catch(Exception e)
				{
					e.printStackTrace();
				}
		}
		
		
	}
	

	/**
	 * All branches run in one try, so any exception, such as a null worker because loadAd was
	 * never called for that kind, is printed and the call returns.
	 */
	public void showAd(String xADID) {
		 try {

			 if(xADID == banner_ID)
			  {
				_activity.addEvent("显示banner");
				 // When no banner worker exists yet, this call only creates one and shows nothing;
				 // the next call goes to the else branch and loads and shows.
				 if(mBannerAd == null)
				 {
					 mBannerAd = AdWorkerFactory.getAdWorker(this.m_activity, containerBanner, new MimoAdListener() {
							@Override
							public void onAdPresent() {
								Log.e(TAG, "onAdPresent");
							}

							@Override
							public void onAdClick() {
								Log.e(TAG, "onAdClick");

							}

							@Override
							public void onAdDismissed() {
								Log.e(TAG, "onAdDismissed");
							}

							@Override
							public void onAdFailed(String s) {
								Log.e(TAG, "onAdFailed");
							}

							@Override
							public void onAdLoaded(int i) {
								Log.e(TAG, "onAdLoaded");

							}

							@Override
							public void onStimulateSuccess() {
								Log.e(TAG, "onStimulateSuccess");
							}
						}, AdType.AD_BANNER);	
				 }else{
					 mBannerAd.loadAndShow(banner_ID);
				 }
				
			  }else if(xADID == interstitial_ID)
			  {
				_activity.addEvent("显示插屏");				 				 		
					// A ready interstitial is shown and the next one preloaded; otherwise load is
					// requested and show is called right away.
					if(mInterstitialAd.isReady())
					{
						mInterstitialAd.show();
						  mInterstitialAd.load(interstitial_ID);
					}else{
						  mInterstitialAd.load(interstitial_ID);
						  mInterstitialAd.show();
					}
				 
			  }else if(xADID == float_ID)
			  {
				mFloatAd.loadAndShow(float_ID);	 
			  }
			  else{
			    	
			    		// Without a loaded download ad, the activity is told the task succeeded
			    		// and its own showAd is called instead.
			    		if(mHasStimulate)
			    		{
			    			 _activity.addEvent("显示激励下载");
			    			 downView.setVisibility(View.VISIBLE);
							   mDownAd.show();
						}else{
							 _activity.addEvent("显示激励下载失败");
							  _activity.selectedSuccess();
							 
							 _activity.showAd();
						}
			    
			    }
			} catch (Exception e) {

		    	e.printStackTrace();
			}
	}

	/**
	 * Recycles only the worker of the given kind. The field is not cleared, so refreshBanner and
	 * showAd still see it as non-null. Exceptions are swallowed.
	 */
	public void onDestroy(String xADID)
	{
		 try{ 
			 
			if(mBannerAd != null && xADID == banner_ID )
			{
				mBannerAd.recycle();
			}
			if(mInterstitialAd != null && xADID == interstitial_ID)
			{
				 mInterstitialAd.recycle();
			}
			
			if(mSplashAd != null && xADID == splash_ID)
			{
				mSplashAd.recycle();
			}	
			
			if(mFloatAd != null && xADID == float_ID)
			{
				mFloatAd.recycle();
			}						
			if(mDownAd != null && xADID == down_ID)
			{
				mDownAd.recycle();
			}							
          } catch (Exception e)
		 {
	
		 }
		
	}
	
	/**
	 * Recycles every non-null worker in a fixed order within one try, so an exception from one
	 * recycle skips those after it and is swallowed; the fields keep their references.
	 */
	public void onDestroyAll() 
	{
		 try{ 
			if(mBannerAd != null)
			{
				mBannerAd.recycle();
			}
			if(mInterstitialAd != null)
			{
				 mInterstitialAd.recycle();
			}
			
			if(mSplashAd != null)
			{
				mSplashAd.recycle();
			}	
			
			if(mFloatAd != null)
			{
				mFloatAd.recycle();
			}						
			if(mDownAd != null)
			{
				mDownAd.recycle();
			}							
          } catch (Exception e)
		 {
	
		 }

	}
}
