/*
 * Loads and places banner and interstitial ads from two networks, AdMob and Daum Adam, and keeps
 * the banner views in static fields so they can be moved from one activity to the next. Each show
 * and init method first asks hasAdver, which blocks ads for the rest of the calendar day once a
 * click-through has been recorded in the package's "_preferences" SharedPreferences. In dev mode
 * that check is skipped and the DEV AdMob ids are used instead. makeAdver tries an AdMob banner in
 * the admob_middle layout and falls back to an Adam banner on failure, while showFullAdver limits
 * how often Adam interstitials are shown. The listener from getAdverListener writes receivedTime
 * and receivedDate, which hasAdver reads back, and onDestroy tears down all four static views.
 */
package com.solrivo.simple.factory.reset.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.solrivo.simple.factory.reset.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.daum.adam.publisher.AdInterstitial;
import net.daum.adam.publisher.impl.AdError;

public class AdmobUtils {
	/**
	 * These ids are mutable: in dev mode, hasAdver and showFullAdver overwrite the two AdMob ids
	 * with the DEV_ values, so every later load uses those.
	 */
	public static String ADMOB_ID1 = "YOUR_ADMOB_INTERSTITIAL_ID";
	public static String ADMOB_ID2 = "YOUR_ADMOB_BANNER_ID";
	
	public static String ADAM_ID1 = "YOUR_ADAM_INTERSTITIAL_ID";
	public static String ADAM_ID2 = "YOUR_ADAM_BANNER_ID";
	
	public static String KEY_DEV_MODE = "DEV_MODE";


	/**
	 * These views outlive any one activity: makeAdver detaches them and adds them to each new
	 * layout, and onDestroy destroys and nulls them.
	 */
	public static AdView admobMiddleView;
	public static AdView admobView;
	public static AdView adView;
	public static net.daum.adam.publisher.AdView adamView;
	
	//전면 광고 보여주는 메소드
	public static void showAdmob(final Context context, final OnAdLoadedListener listener) {

		if (CommonUtils.hasGingerbread()) {
			if (hasAdver(context)) {
				return;
			}

		// The listener built together with the interstitial shows it once it has loaded, so loadAd
		// is the only call needed here. The Context must be an Activity or the cast throws
		// ClassCastException.
		final InterstitialAd interstitialAds = new InterstitialAd((Activity)context);
          interstitialAds.setAdUnitId(ADMOB_ID1);
    interstitialAds.setAdListener(getAdverListener(context,listener,interstitialAds));
          AdRequest adRequest = new AdRequest.Builder()
    .build();
          interstitialAds.loadAd(adRequest);
		}
		
	}
	
	//어드벤처 (베너) 광고 보여주는 메소드
	public static AdView initAdmob(final Context context, final OnAdLoadedListener listener) {
		// Callers must handle a null result: it stays null when hasGingerbread is false or when
		// hasAdver blocks ads. A returned banner is still loading, and its listener reports the
		// outcome later.
		AdView mAdView = null;
		if (CommonUtils.hasGingerbread()) {
			if (hasAdver(context)) {
				return null;
			}

			mAdView = new AdView((Activity)context);
			mAdView.setAdUnitId(ADMOB_ID2);
			mAdView.setAdSize(AdSize.BANNER);
			mAdView.setAdListener(getAdverListener(context, listener));
			
			AdRequest adRequest = new AdRequest.Builder()
			        .build();
			
			mAdView.loadAd(adRequest);
		}

		return mAdView;
	}
	
	public static void showAdam(final Context context, final OnAdLoadedListener listener) {

		if (CommonUtils.hasGingerbread()) {
			if (hasAdver(context)) {
				return;
			}

			// NoClassDefFoundError is caught so that a missing Adam library at runtime only prints
			// a stack trace instead of crashing the caller.
			try {
				AdInterstitial mAdInterstitial = new AdInterstitial((Activity) context);
				mAdInterstitial.setClientId(ADAM_ID1);

				mAdInterstitial.setOnAdLoadedListener(new net.daum.adam.publisher.AdView.OnAdLoadedListener() {
					@Override
					public void OnAdLoaded() {
						Log.i("InterstitialTab", "광고가 로딩되었습니다.");
						if(listener != null) {
							listener.OnAdLoaded();
						}
					}
				});
				mAdInterstitial.setOnAdFailedListener(new net.daum.adam.publisher.AdView.OnAdFailedListener() {
					@Override
					public void OnAdFailed(AdError error, String errorMsg) {
						if(listener != null) {
							listener.OnAdFailed();
						}
					}
				});
				mAdInterstitial.loadAd();
			} catch (NoClassDefFoundError e) {
				e.printStackTrace();
			}
		}
	}

	public static void initAdam(final Context context, final OnAdLoadedListener listener) {
		if (CommonUtils.hasGingerbread()) {
			if (hasAdver(context)) {
				return;
			}

			// The view is only stored in the static adamView here and is not added to any layout;
			// makeAdam attaches it.
			adamView = new net.daum.adam.publisher.AdView(context);
			adamView.setOnAdClickedListener(new net.daum.adam.publisher.AdView.OnAdClickedListener() {
				@Override
				public void OnAdClicked() {
					Log.i("Adam", "광고를 클릭했습니다.");
				}
			});
			adamView.setOnAdFailedListener(new net.daum.adam.publisher.AdView.OnAdFailedListener() {
				@Override
				public void OnAdFailed(AdError error, String errorMsg) {
					Log.w("Adam", errorMsg);

					if(listener != null) {
						listener.OnAdFailed();
					}

					// On failure the view destroys itself and clears adamView, so the next
					// makeAdam builds a new banner instead of adding back a dead view.
					if(adamView != null) {
						adamView.destroy();
						adamView = null;
					}
				}
			});
			adamView.setOnAdLoadedListener(new net.daum.adam.publisher.AdView.OnAdLoadedListener() {
				@Override
				public void OnAdLoaded() {
					Log.i("Adam", "광고가 정상적으로 로딩되었습니다.");
					if(listener != null) {
						listener.OnAdLoaded();
					}
				}
			});
			adamView.setOnAdWillLoadListener(new net.daum.adam.publisher.AdView.OnAdWillLoadListener() {
				@Override
				public void OnAdWillLoad(String url) {
					Log.i("Adam", "광고를 불러옵니다. : " + url);
				}
			});
			adamView.setOnAdClosedListener(new net.daum.adam.publisher.AdView.OnAdClosedListener() {
				@Override
				public void OnAdClosed() {
					Log.i("Adam", "광고를 닫았습니다.");
				}
			});

			adamView.setClientId(ADAM_ID2);
			adamView.setRequestInterval(60);
			adamView.setAnimationType(net.daum.adam.publisher.AdView.AnimationType.FLIP_HORIZONTAL);
			adamView.setVisibility(View.VISIBLE);
		}
	}

	public static void makeAdver(final Activity activity) {
		try{
			final LinearLayout admobMiddle = (LinearLayout) activity.findViewById(R.id.admob_middle);
			if(admobMiddle != null) {
				// A fresh banner is built only when neither the banner nor the Adam view exists.
				// Otherwise the existing views are detached from their old parent so they can be
				// added to this activity's layout.
				if(admobMiddleView == null && adamView == null) {
					// On failure, the AdMob banner is removed, destroyed and nulled before falling
					// back to makeAdam, so a later makeAdver call will not add it again.
					admobMiddleView = initAdmob(activity, new OnAdLoadedListener() {
						@Override
						public void OnAdLoaded() {
							admobMiddle.setVisibility(View.VISIBLE);
							activity.onWindowFocusChanged(true);
						}

						@Override
						public void OnAdFailed() {
							if(admobMiddleView != null) {
								if(admobMiddleView.getParent() != null) {
									((ViewGroup)admobMiddleView.getParent()).removeView(admobMiddleView);
								}
								admobMiddleView.destroy();
								admobMiddleView = null;

								makeAdam(activity);
							}
						}
					});
				} else {
					if(admobMiddleView != null && admobMiddleView.getParent() != null) {
						admobMiddle.setVisibility(View.VISIBLE);
						((ViewGroup) admobMiddleView.getParent()).removeView(admobMiddleView);
					}

					// When adamView already exists, the Adam fallback is reused instead of
					// building an AdMob banner.
					if(adamView != null) {
						makeAdam(activity);
					}
				}

				// Adding comes after the detach above because adding a View that still has a
				// parent throws IllegalStateException. A freshly built banner is added while it is
				// still loading.
				if(admobMiddleView != null) {
					admobMiddle.addView(admobMiddleView);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void makeAdam(final Activity activity) {
		try {
			final LinearLayout admobMiddle = (LinearLayout) activity.findViewById(R.id.admob_middle);
			if (admobMiddle != null) {
				if (adamView == null) {
					// A new Adam banner is requested only while the middle layout is visible.
					// Otherwise adamView stays null and nothing is added below.
					if (admobMiddle.getVisibility() == View.VISIBLE) {
						initAdam(activity, new OnAdLoadedListener() {
							@Override
							public void OnAdLoaded() {
								admobMiddle.setVisibility(View.VISIBLE);
								activity.onWindowFocusChanged(true);
							}

							@Override
							public void OnAdFailed() {
								activity.onWindowFocusChanged(true);
							}
						});
					}
				} else {
					if (adamView.getParent() != null) {
						((ViewGroup) adamView.getParent()).removeView(adamView);
					}
				}

				if (adamView != null) {
					admobMiddle.addView(adamView);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each view is destroyed, its parent set to GONE and the view detached. The field is nulled
	 * even if any of those steps throws, because the catch is empty and the assignment sits
	 * outside it.
	 */
	public static void onDestroy() {
		if(adamView != null) {
			try{
				adamView.destroy();

				if (adamView.getParent() != null) {
					((ViewGroup) adamView.getParent()).setVisibility(View.GONE);
					((ViewGroup) adamView.getParent()).removeView(adamView);
				}
			} catch(Exception e) {}
			
			adamView = null;
		}
		
		if(adView != null) {
			try{
				adView.destroy();
				
				if (adView.getParent() != null) {
					((ViewGroup)adView.getParent()).setVisibility(View.GONE);
					((ViewGroup)adView.getParent()).removeView(adView);
				}
			} catch(Exception e) {}
			
			adView = null;
		}

		if(admobMiddleView != null) {
			try{
				admobMiddleView.destroy();
				
				if (admobMiddleView.getParent() != null) {
					((ViewGroup)admobMiddleView.getParent()).setVisibility(View.GONE);
					((ViewGroup)admobMiddleView.getParent()).removeView(admobMiddleView);
				}
			} catch(Exception e) {}
			
			admobMiddleView = null;
		}
		
		if(admobView != null) {
			try{
				admobView.destroy();
			
				if (admobView.getParent() != null) {
					((ViewGroup)admobView.getParent()).setVisibility(View.GONE);
					((ViewGroup)admobView.getParent()).removeView(admobView);
				}
			} catch(Exception e) {}
			
			admobView = null;
		}
	}

	/**
	 * Besides returning whether ads are blocked today, this has side effects: dev mode swaps in
	 * the DEV AdMob ids, and a match tears down every static view through onDestroy.
	 */
	public static boolean hasAdver(Context context) {
		boolean result = false;

		String packageName = context.getPackageName();
		
		SharedPreferences prefs = context.getSharedPreferences(packageName + "_preferences", Activity.MODE_PRIVATE);

		boolean isDevMode = prefs.getBoolean(KEY_DEV_MODE, false);

		if (isDevMode) {
			ADMOB_ID1 = DEV_ADMOB_ID1;
			ADMOB_ID2 = DEV_ADMOB_ID2;
		} else {
			Date date = new Date();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
			String currentDate = formatter.format(date);
			// The yyyyMMdd text parsed to a long equals the stored receivedDate only on the same
			// calendar day. The default of 0 never matches, so ads stay on until a click-through
			// is recorded.
			long currentLong = Long.parseLong(currentDate);

			// get date from saved preferences
			long receivedDate = prefs.getLong("receivedDate",0);

			if (receivedDate == currentLong) {
				onDestroy();
				result = true;
			}
		}

		return result;
	}

	public static AdListener getAdverListener(final Context context, final OnAdLoadedListener listener) {
		return getAdverListener(context, listener, null);
	}
	/**
	 * One listener serves both banners (interstitialAds null) and interstitials. For an
	 * interstitial, the caller's OnAdLoaded fires before show(), and show() runs only if isLoaded
	 * confirms the ad is ready.
	 */
	public static AdListener getAdverListener(final Context context, final OnAdLoadedListener listener,final InterstitialAd interstitialAds) {
		
		return new AdListener() {
			// Set by onAdLeftApplication and never cleared, so after one click-through every later
			// close of this ad runs the blocking check.
			private boolean leftApplication;

    @Override
    public void onAdLoaded() {
      Log.i("TAG", "onAdLoaded");
				if(interstitialAds == null) {
					if(listener != null) {
						listener.OnAdLoaded();
					}
				} else {
					if(listener != null) {
						listener.OnAdLoaded();
					}
	          if (interstitialAds.isLoaded()) {
	              interstitialAds.show();
	          } 
				}
    };

    @Override
    public void onAdFailedToLoad(int reason) {
    	Log.i("TAG", "onAdFailedToLoad");

			if(listener != null) {
				listener.OnAdFailed();
			}
    };

    @Override
    public void onAdOpened() {
      Log.i("TAG", "onAdOpened");
    };

    @Override
    public void onAdLeftApplication() {
      Log.i("TAG", "onAdLeftApplication");

				// Leaving the app through an ad stamps "receivedTime" and arms leftApplication, so
				// onAdClosed acts only after a real click-through.
				long currentTime = System.currentTimeMillis();
				
				SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();

				editor.putLong("receivedTime", currentTime);

				editor.commit();

				leftApplication = true;
    };

			@Override
    public void onAdClosed() {
      Log.i("TAG", "onAdClosed");

				if(leftApplication) {
					SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Activity.MODE_PRIVATE);
					boolean isDevMode = prefs.getBoolean(KEY_DEV_MODE, false);

					if (!isDevMode) {

						long currentTime = System.currentTimeMillis();
						// get time from saved preferences
						long receivedTime = prefs.getLong("receivedTime", currentTime);

						// Blocking applies only if the user was away more than 25 s. For example,
						// closing 30000 ms after receivedTime was stamped passes (receivedTime <
						// now - 25000), while closing after 10000 ms does nothing. A missing
						// receivedTime defaults to now, so the test fails.
						if (receivedTime < currentTime - 25 * 1000) {
							Date currentDate = new Date();
							SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
							String receivedDate = formatter.format(currentDate);
							long receivedDateLong = Long.parseLong(receivedDate);

							SharedPreferences.Editor editor = prefs.edit();

							editor.putLong("receivedTime", currentTime);
							// receivedDate is the value hasAdver compares against, so every load
							// request returns early until the date changes.
							editor.putLong("receivedDate", receivedDateLong);
							editor.commit();

							// Hides all three ad containers in the hosting activity. Here the
							// context must be an Activity, or the cast throws.
							int[] id = {R.id.admob_top, R.id.admob_middle, R.id.admob_bottom};

							for (int i = 0; i < id.length; i++) {
								LinearLayout admobLayout = (LinearLayout) ((Activity) context).findViewById(id[i]);
								if (admobLayout != null) {
									admobLayout.setVisibility(View.GONE);
								}
							}

							onDestroy();
						}
					}
				}
    };
		};
	}
	
	/**
	 * Callback shared by the wrappers for both networks; OnAdFailed carries no reason.
	 */
	public interface OnAdLoadedListener {
		public void OnAdLoaded();
		public void OnAdFailed();
	}

	public static String DEV_ADMOB_ID1 = "YOUR_ADMOB_INTERSTITIAL_ID";
	public static String DEV_ADMOB_ID2 = "YOUR_ADMOB_BANNER_ID";

	public static void showFullAdver(final Activity activity) {
		// get preferences
		final SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName() + "_preferences", Activity.MODE_PRIVATE);

		// current date
		Date date = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		final String currentDate = formatter.format(date);

		boolean isDevMode = prefs.getBoolean(KEY_DEV_MODE, false);

		if (isDevMode) {
			ADMOB_ID1 = DEV_ADMOB_ID1;
			ADMOB_ID2 = DEV_ADMOB_ID2;
		}

		if (!isDevMode) {
			// get time of the last full ad from saved preferences
			final long currTime = System.currentTimeMillis();
			long lastTime = prefs.getLong("lastTime",0);
			
			// The first call only records lastTime and shows nothing. Later calls show an Adam
			// interstitial when more than 1 s has passed, for example lastTime 1000 ms and now
			// 2500 ms. lastTime advances only when an ad actually loads, so failed loads are
			// retried on the next call.
			if (lastTime == 0) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putLong("lastTime", currTime);
				editor.commit();
				
			} else if(lastTime < (currTime - 1 * 1000)) {
				showAdam(activity, new OnAdLoadedListener() {
					@Override
					public void OnAdLoaded() {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putLong("lastTime", currTime);
						editor.commit();
					}

					@Override
					public void OnAdFailed() {
					}
				});
			}
		} else {
			// Dev mode shows an interstitial on every call and stores today's date under "date"
			// instead of updating lastTime.
			showAdam(activity, new OnAdLoadedListener() {
				@Override
				public void OnAdLoaded() {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("date", currentDate);
					editor.commit();
				}

				@Override
				public void OnAdFailed() {
				}
			});
		}
	}
	
	/**
	 * Dev mode turns on only when search equals the fixed string, and nothing here turns it off.
	 * It persists in preferences and is read by hasAdver, showFullAdver and onAdClosed.
	 */
	public static void setDevMode(final Context context, String search) {
		if("12345678910".equals(search)) {
			SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Activity.MODE_PRIVATE);

			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(KEY_DEV_MODE, true);
			editor.commit();
		}
	}
}
