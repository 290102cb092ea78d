/*
 * Connects a game front end to Android ad, billing, analytics, referrer and file services through
 * one class of static state and static methods. The host calls InitAppcontext first, then
 * MainActivityOnCreate with its activity, then initAdsIds, which picks AdMob or AppLovin MAX from
 * MEDIATION_TYPE (debug mode forces AdMob). Once the chosen SDK reports ready, the init callback
 * builds the banner, three interstitial tiers, the rewarded ad and the exit dialog. Show calls use
 * the highest ready interstitial tier and start loads for the others, and close callbacks reload
 * each ad. Results go back to the game through PlatfomMessageAdapter, which uses PLATFORM to
 * choose a package broadcast, a reflective UnitySendMessage or an EventBus AndEvent. SPUtils keeps
 * install time, play time, referrer, rating and ads-removed flags in shared preferences, and the
 * nested views and dialogs drive the rating and exit prompts.
 */
package com.google.android.gms.measurement;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.SigningInfo;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUtils;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Vibrator;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.applovin.sdk.AppLovinSdkUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ironsource.mediationsdk.IronSource;
import com.unity.sdklibrary.R;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import m0.V2_2;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.Purchase;

/**
 * All state is static, so a process holds one set of ad objects, billing clients and views at a
 * time. Each setter below, such as setPLATFORM, setMediationType, setDebug or setPrivacyUrl, must
 * run before the init call that reads it.
 */
public class SDKUtils {
  /**
   * Suffix added to the package name to form the key for accumulated play time in milliseconds.
   * RecordPlayIntervalEnd also writes the same total as a string under the key with the suffix
   * doubled.
   */
  public static final String PLAY_INTERVAL_KEY = "4";
  public static final String VERSION = "1.100";
  public static final MediaType JSON = MediaType.get("application/json");
  /**
   * MEDIATION_TYPE is compared against these two codes; any other value makes every show, hide and
   * readiness branch do nothing.
   */
  public static final int MEDIATION_MAX = 0;
  public static final int MEDIATION_ADMOB = 1;
  public static String BANNER_TEST = "ca-app-pub-3940256099942544/6300978111";
  public static String FULL_HIGH_TEST = "ca-app-pub-3940256099942544/1033173712";
  public static String FULL_MIDDLE_TEST = "ca-app-pub-3940256099942544/8691691433";
  public static String FULL_BOTTOM_TEST = "ca-app-pub-3940256099942544/8691691433";
  public static String RECT_TEST = "ca-app-pub-3940256099942544/9214589741";
  public static String REWARD_TEST = "ca-app-pub-3940256099942544/5224354917";
  public static final String SP_fix_default = "";
  public static final String SP_fix_mono = "";
  /**
   * Added to the package name to form the preferences file name only when PLATFORM is "unity". The
   * other platforms use the bare package name as the file name.
   */
  public static final String SP_fix_unity = ".v2.playerprefs";
  /**
   * Preference keys are single digits added to the package name, so for a package a.b the install
   * key is "a.b3". IS_ADS_REMOVED is the exception: it is stored as the bare "8".
   */
  public static final String INSTALL_KEY = "3";
  public static final String GUID_KEY = "1";
  public static final String REF_KEY = "2";
  public static final String FEEDBACK_KEY = "5";
  public static final String RATING_KEY = "6";
  public static final String IS_RATTED = "7";
  public static final String IS_ADS_REMOVED = "8";
  public static final String rate_event = "rate";
  public static final String rewarded_event = "rewarded";
  public static final String initadssdk_event = "initadssdk";
  public static final String hidebanner_event = "hidebanner";
  public static final String showbanner_event = "showbanner";
  public static final String showinterstitial_event = "showinterstitial";
  public static final String showreward_event = "showreward";
  /**
   * The same text appears as the literal "is_read_ref", with no package prefix, in CheckRef and
   * SaveRef.
   */
  public static final String K_ISALREADY_GET_REF = "is_read_ref";
  /**
   * Defaults to AdMob. setMediationType changes it, and initAdsIds overwrites it with
   * MEDIATION_ADMOB in debug mode.
   */
  public static int MEDIATION_TYPE = 1;
  /**
   * LogPrint writes at error level under this tag, and only while logSwitch is on.
   */
  public static final String LOG_TAG = "AnalyticsManager";
  /**
   * One of "mono", "unity" or "android". It chooses the preferences file, the channel for messages
   * to the game, the AdMob banner style, and whether EventBus registration and referrer checks
   * run.
   */
  public static String PLATFORM = "mono";
  /**
   * 1,800,000 ms is 30 minutes of accumulated play. ShowRateDialog waits for at least this much
   * before prompting.
   */
  private static final long RATE_TIME = 1800000L;
  /**
   * The request code that openGallery sends and MainActivityOnActivityResult matches to recognise
   * the picked image.
   */
  private static final int REQUEST_CODE_ALBUM = 100003;
  /**
   * Cache for check(). Zero means the hash is not yet computed, so a lookup that yields 0 is
   * repeated on every call.
   */
  private static int mHash = 0;
  private static MaxRewardedAd rewardedAd;
  private static Billing mCheckoutBilling;
  private static Inventory mCheckoutInventory;
  private static Purchase mCheckoutPurchase;
  private static ActivityCheckout mCheckout;
  /**
   * Counts consecutive MAX rewarded load failures. onAdLoaded resets it to zero, and it sets the
   * retry delay in onAdLoadFailed.
   */
  private static int retryAttempt;
  private static boolean isMaxAdsInited = false;
  private static boolean isAdmobAdsInited = false;
  /** Set by the first InitAdmobSDKInitAdmob; InitAdmob and its consent callback both call it. */
  private static final AtomicBoolean isAdmobInitCalled = new AtomicBoolean(false);
  /**
   * Read from key "8" in InitAppcontext and set by removeads. showAdsFullDialog and showBanner
   * return early while it is true; rewarded ads ignore it.
   */
  private static boolean isAdsRemoved = false;
  private static long mInstallDate = 0;
  /**
   * Holds the session start time between RecordPlayIntervalStart and RecordPlayIntervalEnd. After
   * RecordPlayIntervalEnd it holds the new running total.
   */
  private static long mPlayInterval = 0;
  /**
   * Null until InitAppcontext. RecordPlayIntervalStart, RecordPlayIntervalEnd, ShowRateDialog and
   * removeads read it without a null check, so InitAppcontext must come first.
   */
  private static SPUtils mUtils = null;
  /**
   * Toggled by openLog, closeLog and setDebug. It also makes InitApplovin request the GDPR debug
   * geography.
   */
  private static boolean logSwitch;
  private static InstallReferrerClient referrerClient = null;
  private static FirebaseAnalytics mFirbaseAnalytics = null;
  /**
   * InitApplovin fills these MAX unit ids. They are read when the MAX ad objects are built.
   */
  private static String mMaxBannerId = "";
  private static String mMaxFullId = "";
  private static String mMaxFullIdMiddle = "";
  private static String mMaxFullIdHigh = "";
  private static String mMaxFullSaving = "";
  private static String mMaxFullStore = "";
  private static String mMaxRectId = "";
  private static String mMaxRewardId = "";
  /**
   * InitAdmob or InitAdmobOnlyBanner fill these AdMob unit ids. They are read on every load and
   * reload, so a later init call changes the next request.
   */
  private static String mAdmobBannerId = "";
  private static String mAdmobFullId = "";
  private static String mAdmobFullMidId = "";
  private static String mAdmobFullTopId = "";
  private static String mAdmobRectId = "";
  private static String mAdmobRewardId = "";
  /**
   * A non-null value is a loaded AdMob rewarded ad that has not been shown. It is cleared on
   * reward, on dismiss and on a failed show.
   */
  private static RewardedAd rewardedAdAdmob = null;
  /**
   * The three MAX interstitial tiers: base (fullId), high (fullTopId) and middle (fullMiddleId).
   * ShowMaxInterstitial tries high, then middle, then base.
   */
  private static MaxInterstitialAd interstitialAd;
  private static MaxInterstitialAd interstitialAdHigh;
  private static MaxInterstitialAd interstitialAdMiddle;
  /**
   * The three AdMob interstitial tiers. A non-null field means a loaded ad, and the field is set
   * back to null once that ad closes or fails to show.
   */
  private static InterstitialAd interstitialAdmobAd;
  private static InterstitialAd interstitialAdmobAdMiddle;
  private static InterstitialAd interstitialAdmobAdTop;
  private static MaxAdView adView;
  private static AdView adViewAdmobBanner;
  private static MaxAdView adMRECView;
  private static AdView adViewAdmobRect;
  /**
   * Set when the AdMob exit-dialog rectangle finishes loading.
   */
  private static boolean mHasExitRectAds = false;
  /**
   * Shared by the MAX banner and both AdMob banner layouts, so whichever banner was built last
   * owns it. ShowMaxBanner and HideMaxBanner toggle it.
   */
  private static RelativeLayout adContainer;
  /**
   * Outer frame of the AdMob banner when PLATFORM is not "android". ShowAdmobBanner and
   * HideAdmobBanner change its visibility.
   */
  private static FrameLayout mAdBase;
  /**
   * Holds the AdMob banner only when PLATFORM is "android". HideAdmobBanner dismisses it and
   * ShowAdmobBanner shows it again.
   */
  static PopupWindow popUp;
  /**
   * Banner geometry in dp. InitAdmobBannerAds converts these values to pixels using screen
   * density.
   */
  private static int AD_WIDTH = 320;
  private static int AD_HEIGHT = 50;
  private static int AD_PADDING_LEFT = 50;
  private static RateDialog rateDialog;
  private static MoneyExitDialog exitDialog;
  private static String privacyUrl = "";
  /**
   * Activity classes that starGame and back2Editor launch. Both do nothing while these are null.
   */
  private static Class<?> otherGameActivityClass = null;
  private static Class<?> editorActivityClass = null;
  /**
   * Application context stored by InitAppcontext, which casts it to Application.
   */
  private static Context mContext;
  /**
   * Host activity stored by MainActivityOnCreate. It owns the ad views and dialogs, is the target
   * of runOnUiThread posts, and is the sender of game messages.
   */
  private static Activity mUnityActivityEditor;
  /**
   * When true, both SDK init callbacks skip banner creation. It must be set before initAdsIds.
   */
  private static boolean notLoadBanner = false;
  /**
   * True once the Unity Ads placement has loaded. It is cleared on a load failure and after a show
   * completes.
   */
  private static boolean hasUnityInterstitial = false;
  private static ExternedBaseInterface baseInterface = null;
  /**
   * Debug mode forces AdMob, uses consent debug settings, runs Unity Ads in test mode, and makes
   * BuyProduct report success without billing.
   */
  private static boolean mIsDebug = false;
  /**
   * Chooses the Checkout billing path over the bp path in both InitBilling and BuyProduct, so it
   * must be set before InitBilling.
   */
  public static boolean mIsUseCheckoutIAP = false;
  private static ConsentInformation consentInformation;
  /**
   * True while an AdMob rewarded load is in flight. It stops isRewardAdReady from starting a
   * second load.
   */
  private static boolean isAdmobRewardLoading = false;
  private static List<String> mConsumbleProducts;
  private static V2_2 bp;

  /**
   * Builds a fresh, empty AdMob request. Every AdMob load in this class goes through here, so
   * options that apply to all requests belong in this method.
   */
  private static AdRequest AssembleAdRequest() {
    return new AdRequest.Builder().build();
  }

  /**
   * Starts a purchase for sku. The chosen path needs InitBilling to have run, because mCheckout or
   * bp is dereferenced directly.
   */
  public static void BuyProduct(String sku) {
    LogPrint("BuyProduct=" + sku);
    FirebaseLogEvent("BuyProduct", "product", sku);
    // In debug mode the game gets OnPurchaseSuccess (action 12, IAP_FINISHED) at once, without any
    // billing flow.
    if (mIsDebug) {
      PlatfomMessageAdapter.SendMessage((Activity) mUnityActivityEditor, "C_InitAdsObject", 12, "OnPurchaseSuccess", "" + sku);
    } else if (mIsUseCheckoutIAP) {
      // The result goes to PurchaseListener, which consumes the purchase and then reports success
      // from ConsumeListener.
      mCheckout.startPurchaseFlow("inapp", sku, null, new PurchaseListener());
    } else if (bp.k()) {
      bp.y(mUnityActivityEditor, sku);
    } else {
      LogPrint("BillingConnectFailed =" + sku);
      FirebaseLogEvent("BillingConnectFailed", "product", sku);
    }
  }

  /**
   * Fetches the install referrer once and stores it, or replays a stored value to the game. It
   * does nothing until InitAppcontext has created mUtils.
   */
  private static void CheckRef() {
    LogPrint("CheckRef");
    if (mUtils != null) {
      boolean is_ref = mUtils.getBoolean("is_read_ref");
      String ref_str = mUtils.getString(mContext.getPackageName() + "2", "");
      // A fetch runs only when the flag is unset and no string is stored. Example: flag true with
      // an empty stored string takes the else branch and sends an empty referrer.
      if (is_ref == false && ref_str.equals("")) {
        referrerClient = InstallReferrerClient.Es(mContext).Ws();
        referrerClient.W3(new InstallReferrerStateListener() {
          public void onInstallReferrerServiceDisconnected() {

          }

          // Copies the referrer details into a RefParam and passes it to SaveRef, which stores it
          // and notifies the game. An exception on this path is swallowed, so nothing is saved and
          // the next CheckRef tries again.
          public void onInstallReferrerSetupFinished(int responseCode) {
            try {
              RefParam refParam = new RefParam();
              ReferrerDetails response = referrerClient.Ab();
              refParam.mReffer = response.Es();
              refParam.appInstalledTime = response.Ws();
              refParam.appInstalledServerTime = response.Ab();
              refParam.refferClickTime = response.W3();
              refParam.refferClickServerTime = response.bB();
              SaveRef(refParam);
              if (referrerClient != null) {
                referrerClient.Ws();
              }
            } catch (Exception e) {

            }
          }
        });
        return;
      } else {
        // Sends the stored referrer with action 8, ON_REF_READY.
        PlatfomMessageAdapter.SendMessage((Activity) mUnityActivityEditor, "C_InitAdsObject", 8, "OnRefReady", "" + ref_str);
        LogPrint("CheckRef Str = " + ref_str);
      }
    }
  }

  /**
   * Every event carries the given key and value plus content_type "txt". Events are dropped
   * silently until InitAppcontext creates the analytics instance.
   */
  public static void FirebaseLogEvent(String event, String key, String value) {
    Bundle bundle = new Bundle();
    bundle.putString(key, value);
    bundle.putString("content_type", "txt");
    if (mFirbaseAnalytics != null) {
      mFirbaseAnalytics.logEvent(event, bundle);
    }
  }

  /**
   * On "android" the banner popup is dismissed. Elsewhere the frame is made INVISIBLE, which keeps
   * its layout space.
   */
  private static void HideAdmobBanner() {
    LogPrint("HideAdmobBanner");
    if (PLATFORM.equals("android")) {
      if (popUp != null) {
        popUp.dismiss();
      }
    } else {
      if (mAdBase != null) {
        mAdBase.setVisibility(View.INVISIBLE);
      }
    }
  }

  /**
   * A no-op until a banner builder has created adContainer.
   */
  private static void HideMaxBanner() {
    if (adContainer != null) {
      adContainer.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Stores the AdMob ids, then runs the UMP consent flow before the SDK init. Debug mode requests
   * the EEA debug geography so the consent form can appear on a test device.
   */
  private static void InitAdmob(String bannerId, String fullId, String fullMiddleId, String fullTopId, String rectId, String rewardId) {
    mAdmobBannerId = bannerId;
    mAdmobFullId = fullId;
    mAdmobFullMidId = fullMiddleId;
    mAdmobFullTopId = fullTopId;
    mAdmobRectId = rectId;
    mAdmobRewardId = rewardId;
    ConsentRequestParameters params;
    if (mIsDebug) {
      ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(mContext).setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA).addTestDeviceHashedId("83BC3AD850102780D351519A0968CA11").setForceTesting(true).build();
      LogPrint("ConsentDebugSettings init");
      params = new ConsentRequestParameters.Builder().setConsentDebugSettings(debugSettings).build();
    } else {
      params = new ConsentRequestParameters.Builder().build();
    }
    consentInformation = UserMessagingPlatform.getConsentInformation(mContext);
    // When the consent info update succeeds, the form is loaded and shown if required, and its
    // callback then starts the SDK init. The failure listener is empty, so if the update fails
    // only the direct call below starts the init.
    consentInformation.requestConsentInfoUpdate(mUnityActivityEditor, params, () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(mUnityActivityEditor, formError -> {
      if (formError != null) {
        LogPrint("loadAndShowConsentFormIfRequired error = " + formError);
      }
      if (consentInformation.canRequestAds()) {
        LogPrint("after consent start InitAdmobSDKInitAdmob");
        InitAdmobSDKInitAdmob();
      } else {
        InitAdmobSDKInitAdmob();
      }
    }), formError -> {

    });
    // Runs without waiting for the consent callbacks. Whichever of this call and the form callback
    // reaches InitAdmobSDKInitAdmob first performs the initialization, and the other returns at
    // its guard.
    if (consentInformation.canRequestAds()) {
      LogPrint("after consent start InitAdmobSDKInitAdmob");
      InitAdmobSDKInitAdmob();
    } else {
      InitAdmobSDKInitAdmob();
    }
  }

  /**
   * Builds the AdMob banner for non-"android" platforms as a view tree: mAdBase frame, then
   * adContainer, then the AdView centred horizontally. The tree is added on top of the activity
   * content, which needs the UI thread.
   */
  private static void InitAdmobBannerAds() {
    LogPrint("InitAdmobBannerAds");
    try {
      adViewAdmobBanner = new AdView(mUnityActivityEditor);
      adViewAdmobBanner.setAdSize(AdSize.BANNER);
      adViewAdmobBanner.setAdUnitId(mAdmobBannerId);
      RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      adContainer = new RelativeLayout(mUnityActivityEditor);
      rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
      adContainer.addView(adViewAdmobBanner, rllp);
      adContainer.setPadding(0, 0, 0, 0);
      RelativeLayout.LayoutParams rlptext = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      rlptext.addRule(RelativeLayout.CENTER_IN_PARENT);
      TextView textView = new TextView(mUnityActivityEditor);
      textView.setTextColor(Color.BLACK);
      textView.setText("Ads Area");
      // Converts dp to pixels. Example: density 3.0 gives a width of 960 (320 × 3 + 0.5,
      // truncated), a height of 150 and a left padding of 150.
      float scale = mUnityActivityEditor.getResources().getDisplayMetrics().density;
      int width = (int) (AD_WIDTH * scale + 0.5f);
      int height = (int) (AD_HEIGHT * scale + 0.5f);
      int pad_left = (int) (AD_PADDING_LEFT * scale);
      RelativeLayout.LayoutParams rllpview = new RelativeLayout.LayoutParams(width, height);
      rllpview.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      rllpview.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      RelativeLayout topLayout = new RelativeLayout(mUnityActivityEditor);
      topLayout.setBackgroundColor(Color.WHITE);
      topLayout.setLayoutParams(rllpview);
      topLayout.addView(textView, rlptext);
      FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
      lp1.gravity = Gravity.LEFT;
      mAdBase = new FrameLayout(mUnityActivityEditor);
      mAdBase.addView(adContainer);
      // The left padding moves the banner pad_left pixels to the right, and the top padding is 2
      // pixels.
      mAdBase.setPadding(pad_left, 2, 0, 0);
      mUnityActivityEditor.addContentView(mAdBase, lp1);
      adViewAdmobBanner.loadAd(AssembleAdRequest());
      if (isadsremoved()) {
        hideBanner();
      }
      // The banner starts hidden whatever the ads-removed flag says. showBanner, which returns
      // early when ads are removed, is the only way it becomes visible.
      hideBanner();
    } catch (Exception e) {
      LogPrint(e.getMessage());
    }
  }

  /**
   * Builds the AdMob banner for the "android" platform as a PopupWindow anchored to the decor view
   * at top centre, offset 5 and 5. This needs an attached window and the UI thread, which the init
   * callback provides through runOnUiThread.
   */
  private static void InitAdmobBannerAdsPopup() {
    RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    rllp.addRule(RelativeLayout.CENTER_IN_PARENT);
    adContainer = new RelativeLayout(mUnityActivityEditor);
    popUp = new PopupWindow(mUnityActivityEditor);
    popUp.setWidth(R.dimen.banner_width);
    popUp.setHeight(R.dimen.banner_height);
    popUp.setWindowLayoutMode(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    popUp.setClippingEnabled(false);
    popUp.setContentView(adContainer);
    // The popup is shown before the AdView is added. The update() call after the view is added
    // refreshes its size.
    popUp.showAtLocation(mUnityActivityEditor.getWindow().getDecorView(), Gravity.TOP | Gravity.CENTER, 5, 5);
    popUp.update();
    adViewAdmobBanner = new AdView(mUnityActivityEditor);
    adViewAdmobBanner.setAdSize(AdSize.BANNER);
    adViewAdmobBanner.setAdUnitId(mAdmobBannerId);
    adContainer.addView(adViewAdmobBanner, rllp);
    adContainer.setPadding(0, 0, 0, 0);
    adViewAdmobBanner.loadAd(AssembleAdRequest());
    popUp.update();
    if (isadsremoved()) {
      hideBanner();
    }
  }

  /**
   * Stores the AdMob ids and initializes the SDK directly, without the consent step or the
   * isAdmobInitCalled guard. On completion it builds only the banner: no interstitials, rewarded
   * ad or exit dialog.
   */
  private static void InitAdmobOnlyBanner(String bannerId, String fullId, String fullMiddleId, String fullTopId, String rectId, String rewardId) {
    LogPrint("InitAdmobOnlyBanner");
    mAdmobBannerId = bannerId;
    mAdmobFullId = fullId;
    mAdmobFullMidId = fullMiddleId;
    mAdmobFullTopId = fullTopId;
    mAdmobRectId = rectId;
    mAdmobRewardId = rewardId;
    MobileAds.initialize(mUnityActivityEditor, new OnInitializationCompleteListener() {
      @Override
      public void onInitializationComplete(InitializationStatus status) {
        Map<String, AdapterStatus> statusMap = status.getAdapterStatusMap();
        for (String adapterClass : statusMap.keySet()) {
          AdapterStatus adapterStatus = statusMap.get(adapterClass);
          FirebaseLogEvent(initadssdk_event, adapterClass, "" + adapterStatus.getLatency());
        }
        if (mUnityActivityEditor != null) {
          if (PLATFORM.equals("android")) {
            InitAdmobBannerAdsPopup();
          } else {
            InitAdmobBannerAds();
          }
          isAdmobAdsInited = true;
          LogPrint("Admob Ads init ok");
        } else {
          LogPrint("Admob Ads not init due to mUnityActivityEditor == null");
        }
      }
    });
  }

  private static void InitAdmobSDKInitAdmob() {
    // getAndSet makes a single caller run the body, even when the direct call in InitAdmob and its
    // consent callback race.
    if (isAdmobInitCalled.getAndSet(true)) {
      return;
    }
    try {
      MobileAds.initialize(mUnityActivityEditor, new OnInitializationCompleteListener() {
        @Override
        public void onInitializationComplete(InitializationStatus status) {
          Map<String, AdapterStatus> statusMap = status.getAdapterStatusMap();
          // Logs one analytics event per mediation adapter, with the adapter class name as the key
          // and its init latency as the value.
          for (String adapterClass : statusMap.keySet()) {
            AdapterStatus adapterStatus = statusMap.get(adapterClass);
            FirebaseLogEvent(initadssdk_event, adapterClass, "" + adapterStatus.getLatency());
          }
          if (mUnityActivityEditor != null) {
            // The banner is built on the UI thread because it creates views. The loads and the
            // exit dialog below run on the callback's own thread.
            mUnityActivityEditor.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                if (!notLoadBanner) {
                  if (PLATFORM.equals("android")) {
                    InitAdmobBannerAdsPopup();
                  } else {
                    InitAdmobBannerAds();
                  }
                }

              }
            });
            // Loads the top, middle and base interstitial tiers and the rewarded ad, so all of
            // them start filling as soon as the SDK is ready.
            LoadAdmobFullAdTop();
            LoadAdmobFullAdMiddle();
            LoadAdmobFullAd();
            LoadAdmobRewardAd();
            InitMoneyExitDialog();
            isAdmobAdsInited = true;
            LogPrint("Admob Ads init ok");
          } else {
            // Without an activity no ads are built and isAdmobAdsInited stays false. A later
            // initAdsIds call cannot retry, because the guard flag is already set.
            LogPrint("Admob Ads not init due to mUnityActivityEditor == null");
          }
        }
      });
    } catch (Exception e) {
      LogPrint(e.getMessage());
    }
  }

  /**
   * Must be the first call. context has to be castable to Application, because of the casts in
   * this method, and every preference and analytics helper needs the fields set here.
   */
  public static void InitAppcontext(Context context) {
    mContext = context;
    // Chooses the preferences file. Example: package a.b gives "a.b.v2.playerprefs" on "unity" and
    // "a.b" on the other platforms.
    if (PLATFORM.equals("unity")) {
      mUtils = new SPUtils(context, context.getPackageName() + SP_fix_unity);
    } else if (PLATFORM.equals("mono")) {
      mUtils = new SPUtils(context, "" + context.getPackageName());
    } else {
      mUtils = new SPUtils(context, "" + context.getPackageName());
    }

    k3.Es_2.jv((Application) context);
    // Restores a purchase of ad removal from an earlier run, so banners and interstitials stay off
    // from the first call.
    isAdsRemoved = mUtils.getBoolean(IS_ADS_REMOVED, false);
    mFirbaseAnalytics = FirebaseAnalytics.getInstance(mContext);

    if (PLATFORM.equals("mono")) {
      if (baseInterface != null) {
        baseInterface.InitGameMap((Application) mContext, true, "Worlds Store", "action_play_game");
      }
    }
  }

  /**
   * Stores the MAX ids and initializes AppLovin with its terms and privacy flow. The middle tier
   * uses fullMiddleId and the high tier uses fullTopId.
   */
  private static void InitApplovin(String bannerId, String fullId, String fullMiddleId, String fullTopId, String rectId, String rewardId) {
    mMaxBannerId = bannerId;
    mMaxFullId = fullId;
    mMaxRewardId = rewardId;
    mMaxFullSaving = fullMiddleId;
    mMaxFullStore = fullTopId;
    mMaxRectId = rectId;
    mAdmobFullMidId = fullTopId;
    mAdmobRectId = rectId;
    mMaxFullIdMiddle = fullMiddleId;
    mMaxFullIdHigh = fullTopId;


    final AppLovinSdkSettings settings = new AppLovinSdkSettings(mUnityActivityEditor);

    // privacyUrl is read here, so setPrivacyUrl must run before initAdsIds on the MAX path;
    // otherwise the empty default is parsed.
    settings.getTermsAndPrivacyPolicyFlowSettings().setEnabled(true);
    settings.getTermsAndPrivacyPolicyFlowSettings().setPrivacyPolicyUri(Uri.parse(privacyUrl));

    if (logSwitch) {
      settings.getTermsAndPrivacyPolicyFlowSettings().setDebugUserGeography(AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR);
    }

    final AppLovinSdk sdk = AppLovinSdk.getInstance(settings, mContext);
    sdk.setMediationProvider("max");
    // After the SDK is ready, the banner is built on the UI thread unless notLoadBanner is set.
    // The interstitials, the exit dialog and the rewarded ad are built on the callback thread.
    // Without an activity nothing is built and isMaxAdsInited stays false.
    sdk.initializeSdk(config -> {
      if (mUnityActivityEditor != null) {
        isMaxAdsInited = true;
        LogPrint("MAX init ok, start init ads");
        try {
          mUnityActivityEditor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              if (!notLoadBanner) {
                InitMaxBanner();
              }
            }
          });

          InitMaxInterstitial();
          InitMaxInterstitialMiddle();
          InitMaxInterstitialHigh();
          InitMoneyExitDialog();
          InitMaxReward();
          LogPrint("Ads init ok");
        } catch (Exception e) {
          LogPrint("Ads init exception = " + e.getMessage());
        }
      } else {
        LogPrint("Ads not init due to mUnityActivityEditor == null");
      }
    });
  }

  /**
   * Sets up one of two billing paths, chosen by mIsUseCheckoutIAP. cps is a semicolon-separated
   * list of consumable SKUs.
   */
  public static void InitBilling(String cps, String vps, String key, String licenseKey) {
    LogPrint("InitBilling - " + cps + "-" + vps + "-" + key + "-" + licenseKey);
    mConsumbleProducts = new ArrayList<>();
    // Example: "gem10;gem50" gives ["gem10", "gem50"]. An empty string gives one empty entry, and
    // null gives an empty list.
    if (cps != null) {
      String[] products = cps.split(";");
      for (String s : products) {
        mConsumbleProducts.add(s);
      }
    }

    if (mIsUseCheckoutIAP) {
      // Uses licenseKey as the public key for the Checkout library's purchase verification.
      // start() must come before makeInventory, and the inventory result goes to
      // InventoryCallback.
      mCheckoutBilling = new Billing(mContext, new Billing.DefaultConfiguration() {
        @Override
        public String getPublicKey() {
          return licenseKey;
        }
      });
      mCheckout = Checkout.forActivity(mUnityActivityEditor, mCheckoutBilling);
      mCheckout.start();
      mCheckoutInventory = mCheckout.makeInventory();
      mCheckoutInventory.load(
          Inventory.Request.create()
              .loadAllPurchases()
              .loadSkus("inapp", mConsumbleProducts), new InventoryCallback());
    } else {
      // Each purchase event from bp comes back through this callback. A purchase is reported to
      // the game only after the second callback below succeeds.
      bp = V2_2.x(mUnityActivityEditor, licenseKey, new V2_2.KA_2() {
        @Override
        public void onProductPurchased(String productId, PurchaseInfo details) {
          LogPrint("onProductPurchased");
          LogPrint("start consume");
          FirebaseLogEvent("onProductPurchased", "productId", productId);
          // OnPurchaseSuccess (action 12) is sent only from onPurchasesSuccess. If the error
          // branch runs, the game hears nothing about this purchase.
          bp.Xs(productId, new V2_2.kv_2() {
            @Override
            public void onPurchasesError() {
              LogPrint("consume failed");
              FirebaseLogEvent("consumePurchaseAsyncError", "productId", productId);
            }

            @Override
            public void onPurchasesSuccess() {
              LogPrint("consume success");
              FirebaseLogEvent("consumePurchaseAsyncSuccess", "productId", productId);
              PlatfomMessageAdapter.SendMessage((Activity) mUnityActivityEditor, "C_InitAdsObject", 12, "OnPurchaseSuccess", "" + productId);
            }
          });
        }

        @Override
        public void onPurchaseHistoryRestored() {
          LogPrint("onPurchaseHistoryRestored");
        }

        @Override
        public void onBillingError(int errorCode, Throwable error) {
          LogPrint("onBillingError=" + errorCode);
          FirebaseLogEvent("onBillingError", "errorCode", "" + errorCode);
        }

        @Override
        public void onBillingInitialized() {
          LogPrint("onBillingInitialized");
          FirebaseLogEvent("onBillingInitialized", "keys", "values");
        }

      });
      bp.j();
    }
  }

  public static void InitIds(String bannerId, String fullId, String fullMiddleId, String fullTopId, String rectId, String rewardId) {
    initAdsIds(bannerId, fullId, fullMiddleId, fullTopId, rectId, rewardId);
  }

  /**
   * Runs the normal ad init, then also starts Unity Ads for showExtraAd, using test mode when
   * debug is on. The load is requested right away; the init listener is empty and does not wait
   * for it.
   */
  public static void InitIdsWithExteraAds(String bannerId, String fullId, String fullMiddleId, String fullTopId, String rectId, String rewardId, String unity_unity_game_id) {
    LogPrint("InitIdsWithExteraAds");
    InitIds(bannerId, fullId, fullMiddleId, fullTopId, rectId, rewardId);
    hasUnityInterstitial = false;
    UnityAds.initialize(mContext, unity_unity_game_id, mIsDebug, new IUnityAdsInitializationListener() {
      @Override
      public void onInitializationComplete() {

      }

      @Override
      public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {

      }
    });
    LoadUnityAds();
  }

  /**
   * Builds the MAX banner and adds it over the activity content, so it must run on the UI thread.
   * All its listeners are empty, so load failures are not retried.
   */
  private static void InitMaxBanner() {
    adView = new MaxAdView(mMaxBannerId, mUnityActivityEditor);
    adView.setListener(new MaxAdViewAdListener() {
      @Override
      public void onAdLoaded(final MaxAd maxAd) {

      }

      @Override
      public void onAdLoadFailed(final String adUnitId, final MaxError error) {
      }

      @Override
      public void onAdDisplayed(final MaxAd maxAd) {

      }

      @Override
      public void onAdHidden(final MaxAd maxAd) {

      }

      @Override
      public void onAdClicked(final MaxAd maxAd) {

      }

      @Override
      public void onAdExpanded(final MaxAd ad) {

      }

      @Override
      public void onAdCollapsed(final MaxAd ad) {

      }

      @Override
      public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {

      }

    });

    adView.setRevenueListener(new MaxAdRevenueListener() {
      @Override
      public void onAdRevenuePaid(final MaxAd ad) {

      }
    });

    RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    rllp.addRule(RelativeLayout.CENTER_IN_PARENT);
    adContainer = new RelativeLayout(mUnityActivityEditor);
    adContainer.addView(adView, rllp);

    mUnityActivityEditor.addContentView(adContainer, rllp);
    adView.loadAd();
    // Unlike the AdMob banner, the MAX banner stays visible after loading unless ads were removed.
    if (isadsremoved()) {
      hideBanner();
    }
  }

  /**
   * Creates the base MAX interstitial only once, because of the null check. The field is set
   * before LoadMaxInterstitial runs, so that call loads rather than re-entering this method.
   */
  private static void InitMaxInterstitial() {
    if (interstitialAd == null) {
      interstitialAd = new MaxInterstitialAd(mMaxFullId, mUnityActivityEditor);
      interstitialAd.setListener(new MaxAdViewAdListener() {
        @Override
        public void onAdLoaded(final MaxAd maxAd) {
        }

        // A failed load is not retried here. The next ShowMaxInterstitial call that finds no tier
        // ready starts the loads again.
        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError error) {
        }

        @Override
        public void onAdDisplayed(final MaxAd maxAd) {
        }

        @Override
        public void onAdHidden(final MaxAd maxAd) {
          // Reloads right after the ad closes, so a fresh ad is pending for the next show.
          LoadMaxInterstitial();
        }

        @Override
        public void onAdClicked(final MaxAd maxAd) {
        }

        @Override
        public void onAdExpanded(final MaxAd ad) {
        }

        @Override
        public void onAdCollapsed(final MaxAd ad) {
        }

        @Override
        public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
        }

      });

      interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(final MaxAd ad) {

        }
      });
      LoadMaxInterstitial();
    }
  }

  /**
   * Same lifecycle as InitMaxInterstitial, for the high tier using mMaxFullIdHigh.
   */
  private static void InitMaxInterstitialHigh() {
    if (interstitialAdHigh == null) {
      interstitialAdHigh = new MaxInterstitialAd(mMaxFullIdHigh, mUnityActivityEditor);
      interstitialAdHigh.setListener(new MaxAdViewAdListener() {
        @Override
        public void onAdLoaded(final MaxAd maxAd) {
          LogPrint("Max interstitial high ad loaded!");
        }

        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError error) {
        }

        @Override
        public void onAdDisplayed(final MaxAd maxAd) {
        }

        @Override
        public void onAdHidden(final MaxAd maxAd) {
          LoadMaxInterstitialHigh();
        }

        @Override
        public void onAdClicked(final MaxAd maxAd) {
        }

        @Override
        public void onAdExpanded(final MaxAd ad) {
        }

        @Override
        public void onAdCollapsed(final MaxAd ad) {
        }

        @Override
        public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
        }

      });

      interstitialAdHigh.setRevenueListener(new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(final MaxAd ad) {

        }
      });
      LoadMaxInterstitialHigh();
    }
  }

  /**
   * Same lifecycle as InitMaxInterstitial, for the middle tier using mMaxFullIdMiddle.
   */
  private static void InitMaxInterstitialMiddle() {
    if (interstitialAdMiddle == null) {
      interstitialAdMiddle = new MaxInterstitialAd(mMaxFullIdMiddle, mUnityActivityEditor);
      interstitialAdMiddle.setListener(new MaxAdViewAdListener() {
        @Override
        public void onAdLoaded(final MaxAd maxAd) {
          LogPrint("Max interstitial middle ad loaded!");
        }

        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError error) {
        }

        @Override
        public void onAdDisplayed(final MaxAd maxAd) {
        }

        @Override
        public void onAdHidden(final MaxAd maxAd) {
          LoadMaxInterstitialMiddle();
        }

        @Override
        public void onAdClicked(final MaxAd maxAd) {
        }

        @Override
        public void onAdExpanded(final MaxAd ad) {
        }

        @Override
        public void onAdCollapsed(final MaxAd ad) {
        }

        @Override
        public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
        }

      });

      interstitialAdMiddle.setRevenueListener(new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(final MaxAd ad) {

        }
      });
      LoadMaxInterstitialMiddle();
    }
  }

  /**
   * Gets the MAX rewarded ad for mMaxRewardId, attaches the reward listener and starts the first
   * load.
   */
  private static void InitMaxReward() {
    rewardedAd = MaxRewardedAd.getInstance(mMaxRewardId, mUnityActivityEditor);
    rewardedAd.setListener(new MaxRewardedAdListener() {
      @Override
      public void onAdLoaded(final MaxAd maxAd) {
        retryAttempt = 0;
        LogPrint("Max reward ad received!");
      }

      @Override
      public void onAdLoadFailed(final String adUnitId, final MaxError error) {
        retryAttempt++;
        LogPrint("Max reward ad failed to received!");
        // Exponential backoff capped at 2^6 seconds. Example: failure 1 waits 2 s, failure 3 waits
        // 8 s, and failure 6 or later waits 64 s.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));
        // The Handler binds to the looper of the thread that delivers this callback, and the retry
        // runs on that thread.
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            rewardedAd.loadAd();
          }
        }, delayMillis);
      }

      @Override
      public void onAdDisplayed(final MaxAd maxAd) {
      }

      @Override
      public void onAdHidden(final MaxAd maxAd) {
        // Starts the next load once the ad closes, whether or not a reward was granted.
        rewardedAd.loadAd();
      }

      @Override
      public void onAdClicked(final MaxAd maxAd) {
      }

      @Override
      public void onUserRewarded(final MaxAd maxAd, final MaxReward maxReward) {
        FirebaseLogEvent("onUserRewarded", "network", "" + maxAd.getNetworkName());
        LogPrint("reward-" + maxReward.getAmount() + "#" + maxReward.getLabel());
        // The payload always starts with "20" whatever maxReward's amount. Example: label "coins"
        // sends "20#coins" with action 3, REWARD_AD_FINISHED.
        PlatfomMessageAdapter.SendMessage((Activity) mUnityActivityEditor, "C_InitAdsObject", 3, "OnGoldReward", "20#" + maxReward.getLabel());
      }

      @Override
      public void onRewardedVideoStarted(final MaxAd maxAd) {
      }

      @Override
      public void onRewardedVideoCompleted(final MaxAd maxAd) {
      }

      @Override
      public void onAdDisplayFailed(final MaxAd maxAd, final MaxError error) {
        rewardedAd.loadAd();
        FirebaseLogEvent("onAdDisplayFailed", "network", "" + maxAd.getNetworkName());
      }
    });
    rewardedAd.loadAd();
  }

  /**
   * Builds the exit confirmation dialog and puts a rectangle ad in it, using the ad type
   * MEDIATION_TYPE selects when this runs. It is called from both SDK init callbacks.
   */
  private static void InitMoneyExitDialog() {
    exitDialog = new MoneyExitDialog(mUnityActivityEditor, new View.OnClickListener() {
      public void onClick(View v) {
        // Cancel only closes the dialog. The exit button finishes the activity and then ends the
        // process.
        if (v.getId() == R.id.exit_cancel) {
          exitDialog.dismiss();
        } else if (v.getId() == R.id.exit_money_ad_exit_app) {
          exitDialog.dismiss();
          mUnityActivityEditor.finish();
          System.exit(0);
        }
      }
    });
    // setContentView is overridden to inflate the layout and bind both buttons, so the click
    // listener passed to the constructor is wired at this step.
    exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    exitDialog.setContentView(R.layout.sdk_dialog_money_exit);
    exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    exitDialog.setCancelable(true);

    try {
      if (MEDIATION_TYPE == MEDIATION_MAX) {
        adMRECView = new MaxAdView(mMaxRectId, MaxAdFormat.MREC, mUnityActivityEditor);
        adMRECView.setListener(new MaxAdViewAdListener() {
          @Override
          public void onAdLoaded(final MaxAd maxAd) {
          }

          @Override
          public void onAdLoadFailed(final String adUnitId, final MaxError error) {
          }

          @Override
          public void onAdDisplayed(final MaxAd maxAd) {
          }

          @Override
          public void onAdHidden(final MaxAd maxAd) {
          }

          @Override
          public void onAdClicked(final MaxAd maxAd) {
          }

          @Override
          public void onAdExpanded(final MaxAd ad) {
          }

          @Override
          public void onAdCollapsed(final MaxAd ad) {
          }

          @Override
          public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
          }

        });

        // getDimension already gives pixels.
        int width = (int) mUnityActivityEditor.getResources().getDimension(R.dimen.ad_money_dialog_width);
        int height = (int) mUnityActivityEditor.getResources().getDimension(R.dimen.ad_money_dialog_height);
        adMRECView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        // A fully transparent background, so the dialog's layout shows behind the ad.
        adMRECView.setBackgroundColor(0x00FFFFFF);
        // The ad is placed in the layout's exit_money_ad container. That lookup only works after
        // the setContentView call above.
        RelativeLayout relativeLayout = exitDialog.findViewById(R.id.exit_money_ad);
        relativeLayout.addView(adMRECView);
        adMRECView.loadAd();
      } else if (MEDIATION_TYPE == MEDIATION_ADMOB) {
        adViewAdmobRect = new AdView(mUnityActivityEditor);
        adViewAdmobRect.setAdSize(AdSize.LARGE_BANNER);
        adViewAdmobRect.setAdUnitId(mAdmobRectId);
        adViewAdmobRect.loadAd(AssembleAdRequest());
        adViewAdmobRect.setAdListener(new AdListener() {
          @Override
          public void onAdClicked() {
            super.onAdClicked();
          }

          @Override
          public void onAdClosed() {
            super.onAdClosed();
          }

          @Override
          public void onAdFailedToLoad(LoadAdError adError) {
            super.onAdFailedToLoad(adError);
          }

          @Override
          public void onAdImpression() {
            super.onAdImpression();
          }

          @Override
          public void onAdLoaded() {
            super.onAdLoaded();
            // Records that the exit rectangle loaded.
            mHasExitRectAds = true;
          }

          @Override
          public void onAdOpened() {
            super.onAdOpened();
          }

          @Override
          public void onAdSwipeGestureClicked() {
            super.onAdSwipeGestureClicked();
          }
        });
        RelativeLayout relativeLayout = exitDialog.findViewById(R.id.exit_money_ad);
        relativeLayout.addView(adViewAdmobRect);
        adViewAdmobRect.loadAd(AssembleAdRequest());
      }
    } catch (Exception e) {
      // A failure while building the ad is logged, and the dialog stays usable without an ad.
      Log.e("Unity2Activity", e.getMessage());
    }
  }

  /**
   * Passes the four store parameters to the external interface; nothing happens when none is set.
   */
  public static void InitStore(String str1, String str2, String str3, String str4) {
    LogPrint("InitStore");
    if (baseInterface != null) {
      baseInterface.SetParam(str1, str2, str3, str4);
    }
  }

  /**
   * Loads the base AdMob interstitial. A loaded ad sits in interstitialAdmobAd until it is shown,
   * and a dismissed ad triggers the next load.
   */
  private static void LoadAdmobFullAd() {
    try {
      InterstitialAd.load(mUnityActivityEditor, mAdmobFullId, AssembleAdRequest(), new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
          interstitialAdmobAd = interstitialAd;
          interstitialAdmobAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
              super.onAdDismissedFullScreenContent();
              // The field is cleared before the reload, so checkInterstitialAdReady reports false
              // while the new ad loads.
              interstitialAdmobAd = null;
              LoadAdmobFullAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
              super.onAdFailedToShowFullScreenContent(adError);
              // A failed show clears the slot without reloading. The next ShowAdmobInterstitial
              // call that finds every slot empty loads all three tiers.
              interstitialAdmobAd = null;
            }

            @Override
            public void onAdShowedFullScreenContent() {
              super.onAdShowedFullScreenContent();
            }
          });
          LogPrint("Interstitial:" + interstitialAd.getResponseInfo().getMediationAdapterClassName());
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
          interstitialAdmobAd = null;
        }
      });
    } catch (Exception e) {

    }
  }

  /**
   * Same lifecycle as LoadAdmobFullAd, for the middle tier using mAdmobFullMidId.
   */
  private static void LoadAdmobFullAdMiddle() {
    try {
      InterstitialAd.load(mUnityActivityEditor, mAdmobFullMidId, AssembleAdRequest(), new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
          interstitialAdmobAdMiddle = interstitialAd;
          interstitialAdmobAdMiddle.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
              super.onAdDismissedFullScreenContent();
              interstitialAdmobAdMiddle = null;
              LoadAdmobFullAdMiddle();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
              super.onAdFailedToShowFullScreenContent(adError);
              interstitialAdmobAdMiddle = null;
            }

            @Override
            public void onAdShowedFullScreenContent() {
              super.onAdShowedFullScreenContent();
            }
          });
          LogPrint("Interstitial:" + interstitialAd.getResponseInfo().getMediationAdapterClassName());
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
          interstitialAdmobAdMiddle = null;
        }
      });
    } catch (Exception e) {

    }
  }

  /**
   * Same lifecycle as LoadAdmobFullAd, for the top tier using mAdmobFullTopId.
   */
  private static void LoadAdmobFullAdTop() {
    try {
      InterstitialAd.load(mUnityActivityEditor, mAdmobFullTopId, AssembleAdRequest(), new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
          interstitialAdmobAdTop = interstitialAd;
          interstitialAdmobAdTop.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
              super.onAdDismissedFullScreenContent();
              interstitialAdmobAdTop = null;
              LoadAdmobFullAdTop();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
              super.onAdFailedToShowFullScreenContent(adError);
              interstitialAdmobAdTop = null;
            }

            @Override
            public void onAdShowedFullScreenContent() {
              super.onAdShowedFullScreenContent();
            }
          });
          LogPrint("Interstitial:" + interstitialAd.getResponseInfo().getMediationAdapterClassName());
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
          interstitialAdmobAdTop = null;
        }
      });
    } catch (Exception e) {

    }
  }

  /**
   * Loads the AdMob rewarded ad and keeps isAdmobRewardLoading true until the load succeeds or
   * fails.
   */
  private static void LoadAdmobRewardAd() {
    LogPrint("LoadAdmobRewardAd");
    isAdmobRewardLoading = true;
    try {
      RewardedAd.load(mUnityActivityEditor, mAdmobRewardId, AssembleAdRequest(), new RewardedAdLoadCallback() {
        @Override
        public void onAdLoaded(RewardedAd rewardedAd) {
          rewardedAdAdmob = rewardedAd;
          isAdmobRewardLoading = false;
          LogPrint("RewardedAd:" + rewardedAd.getResponseInfo().getMediationAdapterClassName());
          rewardedAdAdmob.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdDismissedFullScreenContent() {
              // Both dismiss and a failed show clear the slot and start the next load, so one
              // rewarded ad is always being loaded or waiting.
              rewardedAdAdmob = null;
              LoadAdmobRewardAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
              rewardedAdAdmob = null;
              LoadAdmobRewardAd();
            }

            @Override
            public void onAdImpression() {
            }

            @Override
            public void onAdShowedFullScreenContent() {

            }
          });
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
          LogPrint("RewardedAd error:" + loadAdError.getMessage());
          rewardedAdAdmob = null;
          // A failed load is not retried here. The next isRewardAdReady call starts a new load,
          // because the loading flag is now false.
          isAdmobRewardLoading = false;
        }
      });
    } catch (Exception e) {
      LogPrint(e.getMessage());
    }
  }

  /**
   * Loads the existing base interstitial, or builds it when missing; building also loads. The
   * middle and high variants below follow the same rule.
   */
  private static void LoadMaxInterstitial() {
    if (interstitialAd != null) {
      interstitialAd.loadAd();
    } else {
      InitMaxInterstitial();
    }
  }

  private static void LoadMaxInterstitialHigh() {
    if (interstitialAdHigh != null) {
      interstitialAdHigh.loadAd();
    } else {
      InitMaxInterstitialHigh();
    }
  }

  private static void LoadMaxInterstitialMiddle() {
    if (interstitialAdMiddle != null) {
      interstitialAdMiddle.loadAd();
    } else {
      InitMaxInterstitialMiddle();
    }
  }

  /**
   * Loads the "Interstitial_Android" placement. hasUnityInterstitial tells showExtraAd whether a
   * show can go ahead.
   */
  private static void LoadUnityAds() {
    UnityAds.load("Interstitial_Android", new IUnityAdsLoadListener() {
      @Override
      public void onUnityAdsAdLoaded(String placementId) {
        hasUnityInterstitial = true;
        LogPrint("onUnityAdsAdLoaded");
      }

      @Override
      public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
        hasUnityInterstitial = false;
        LogPrint(placementId + "-onUnityAdsFailedToLoad-" + error + "-" + message);
      }
    });
  }

  /**
   * Sends an analytics event named str with parameter event = "0".
   */
  public static void LogEvent(String str) {
    LogPrint("LogEvent");
    FirebaseLogEvent(str, "event", "0");
  }

  private static void LogPrint(String str) {
    if (logSwitch) {
      Log.e(LOG_TAG, str);
    }
  }

  /**
   * Returns false whatever the state, so the host keeps its own back handling.
   */
  public static boolean MainActivityBackpressed() {
    LogPrint("MainActivityBackpressed");
    return false;
  }

  /**
   * Forwards every result to Checkout while it exists. A gallery pick is turned into a file path
   * and sent as getAndroidPhoto with action 3; when data is null nothing is sent.
   */
  public static void MainActivityOnActivityResult(int requestCode, int resultCode, Intent data) {
    if (mCheckout != null) {
      mCheckout.onActivityResult(requestCode, resultCode, data);
    }
    if (requestCode == REQUEST_CODE_ALBUM && data != null) {
      Uri uri = data.getData();
      PlatfomMessageAdapter.SendMessage(mUnityActivityEditor, "C_InitAdsObject", 3, "getAndroidPhoto", getFileAbsolutePath(mUnityActivityEditor, uri));
    }
  }

  /**
   * Must run after InitAppcontext, because ShowRateDialog and CheckRef use mUtils and mContext. On
   * "mono" the referrer check runs here; on "unity" and "android" it runs in initAdsIds.
   */
  public static void MainActivityOnCreate(Activity activity) {
    LogPrint("MainActivityOnCreate");
    mUnityActivityEditor = activity;
    if (PLATFORM.equals("mono")) {
      CheckRef();
    }

    if (!PLATFORM.equals("mono")) {
      ShowRateDialog();
    }

    // When V2_2.l returns false for the activity, an analytics event records the country code and
    // device name.
    if (!V2_2.l(mUnityActivityEditor)) {
      LogPrint("IABUnavaliable");
      FirebaseLogEvent("IABUnavaliable", "Information", Locale.getDefault().getCountry() + "_" + Build.DEVICE);
    }
  }

  /**
   * Releases bp and stops Checkout, whichever were created.
   */
  public static void MainActivityOnDestory() {
    LogPrint("MainActivityOnDestory");
    if (bp != null) {
      bp.A();
    }
    if (mCheckout != null) {
      mCheckout.stop();
    }
  }

  /**
   * Starts the play-time session. On "android" it also registers the activity with EventBus, which
   * requires the activity to declare subscriber methods for AndEvent.
   */
  public static void MainActivityOnStart() {
    LogPrint("MainActivityOnStart");
    RecordPlayIntervalStart();
    if (PLATFORM.equals("android")) {
      EventBus.getDefault().register(mUnityActivityEditor);
    }
  }

  /**
   * Adds this session to the stored play time. On "android" it also unregisters the activity from
   * EventBus.
   */
  public static void MainActivityOnStop() {
    LogPrint("MainActivityOnStop");
    RecordPlayIntervalEnd();
    if (PLATFORM.equals("android")) {
      EventBus.getDefault().unregister(mUnityActivityEditor);
    }
  }

  /**
   * Forwards pause and resume to IronSource, once the activity is known.
   */
  public static void MainActivityPause() {
    if (mUnityActivityEditor != null) {
      IronSource.onPause(mUnityActivityEditor);
    }
  }

  public static void MainActivityResume() {
    LogPrint("MainActivityResume");
    if (mUnityActivityEditor != null) {
      IronSource.onResume(mUnityActivityEditor);
    }
  }

  public static void OnPurcheSuccess(String str) {
    LogPrint("OnPurcheSuccess");
  }

  public static void OpenStore() {
    LogPrint("OpenStore");
    if (baseInterface != null) {
      baseInterface.StarShop(mUnityActivityEditor);
    }
  }

  /**
   * Must follow RecordPlayIntervalStart in the same session. Example: start at T, end at T +
   * 600,000 ms, previous total 1,200,000 gives a new total of 1,800,000, which is exactly
   * RATE_TIME.
   */
  public static void RecordPlayIntervalEnd() {
    mPlayInterval = System.currentTimeMillis() - mPlayInterval;
    long lastPlayInterval = mUtils.getLong(mContext.getPackageName() + PLAY_INTERVAL_KEY, 0);
    mPlayInterval = mPlayInterval + lastPlayInterval;

    // Stores the same total a second time as a string, under the key with PLAY_INTERVAL_KEY
    // repeated.
    mUtils.put(mContext.getPackageName() + PLAY_INTERVAL_KEY + PLAY_INTERVAL_KEY, "" + mPlayInterval);
    mUtils.put(mContext.getPackageName() + PLAY_INTERVAL_KEY, mPlayInterval);
    LogPrint("Game play time = " + mPlayInterval);
  }

  /**
   * Sets mPlayInterval to the current time. On the first start of a non-"unity" platform it also
   * stores the install date.
   */
  public static void RecordPlayIntervalStart() {
    mInstallDate = mUtils.getLong(mContext.getPackageName() + INSTALL_KEY, 0);
    if (mInstallDate == 0) {
      mInstallDate = System.currentTimeMillis();
      mPlayInterval = mInstallDate;
      // On "unity" the install date is never written, so every start takes this branch.
      // mPlayInterval gets the current time in both branches.
      if (!PLATFORM.equals("unity")) {
        mUtils.put(mContext.getPackageName() + INSTALL_KEY, mInstallDate);
      }
    } else {
      mPlayInterval = System.currentTimeMillis();
    }
  }

  public static void Release() {

  }

  /**
   * Tells the game the permission result. Action 10 (PERMISSIONS_GRANTED) carries "1" and action
   * 11 (PERMISSIONS_DENIED) carries "0". The object name is empty, which matters only for the
   * Unity channel.
   */
  public static void RequestPermissionsFinish(boolean isOK) {
    LogPrint("RequestPermissionsFinish result = " + isOK);
    if (isOK) {
      PlatfomMessageAdapter.SendMessage((Activity) mUnityActivityEditor, "", 10, "OnPermission", "1");
    } else {
      PlatfomMessageAdapter.SendMessage((Activity) mUnityActivityEditor, "", 11, "OnPermission", "0");
    }
  }

  public static void SavePic2Gallery(String imgPath, String title) {
    y4.Ab_2.Ws(mContext, 1, imgPath, title);
  }

  /**
   * Stores the referrer string and the read flag, then notifies the game with action 8. The
   * notification is sent even when mUtils is null.
   */
  public static void SaveRef(RefParam refParam) {
    if (mUtils != null) {
      mUtils.put(mContext.getPackageName() + REF_KEY, refParam.mReffer);
      mUtils.put("is_read_ref", true);
    }
    LogPrint("SaveRef Str " + refParam.mReffer);
    PlatfomMessageAdapter.SendMessage((Activity) mUnityActivityEditor, "C_InitAdsObject", 8, "OnRefReady", "" + refParam.mReffer);
  }

  /**
   * Stores only the string, without setting the read flag or notifying the game. A non-empty value
   * still makes CheckRef replay it rather than fetch.
   */
  public static void SaveRefStr(String refStr) {
    if (mUtils != null) {
      mUtils.put(mContext.getPackageName() + REF_KEY, refStr);
    }
    LogPrint("SaveRefStr Str " + refStr);
  }

  /**
   * On "android" the popup is shown again at the same position as when it was built. Elsewhere the
   * frame is made visible and laid out again.
   */
  private static void ShowAdmobBanner() {
    LogPrint("ShowAdmobBanner");
    if (PLATFORM.equals("android")) {
      if (popUp != null) {
        popUp.showAtLocation(mUnityActivityEditor.getWindow().getDecorView(), Gravity.TOP | Gravity.CENTER, 5, 5);
        popUp.update();
      }
    } else {
      if (mAdBase != null) {
        mAdBase.setVisibility(View.VISIBLE);
        mAdBase.requestLayout();
      }
    }
  }

  /**
   * Shows the top tier first, then middle, then base, and reloads the higher tiers that were
   * empty. Example: only the base is loaded, so it is shown and the top and middle loads start.
   * With nothing loaded, all three loads start.
   */
  private static void ShowAdmobInterstitial() {
    if (interstitialAdmobAdTop != null) {
      mUnityActivityEditor.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          interstitialAdmobAdTop.show(mUnityActivityEditor);
        }
      });
    } else if (interstitialAdmobAdMiddle != null) {
      mUnityActivityEditor.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          interstitialAdmobAdMiddle.show(mUnityActivityEditor);
        }
      });
      LoadAdmobFullAdTop();
    } else if (interstitialAdmobAd != null) {
      mUnityActivityEditor.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          interstitialAdmobAd.show(mUnityActivityEditor);
        }
      });
      LoadAdmobFullAdTop();
      LoadAdmobFullAdMiddle();
    } else {
      LoadAdmobFullAdTop();
      LoadAdmobFullAdMiddle();
      LoadAdmobFullAd();
    }
  }

  /**
   * Shows the loaded AdMob rewarded ad on the UI thread. With none loaded it only logs, and a load
   * starts on the next isRewardAdReady call.
   */
  private static void ShowAdmobReward(String gold, String reward) {
    LogPrint("ShowAdmobReward");
    if (rewardedAdAdmob != null) {
      mUnityActivityEditor.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          rewardedAdAdmob.show(mUnityActivityEditor, new OnUserEarnedRewardListener() {

            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
              // The slot is cleared when the reward is earned. The dismiss callback then starts
              // the next load. The payload format matches the MAX path: "20#" followed by the
              // reward type.
              rewardedAdAdmob = null;
              PlatfomMessageAdapter.SendMessage(mUnityActivityEditor, "C_InitAdsObject", 3, "OnGoldReward", "20#" + rewardItem.getType());
            }
          });
        }
      });
    } else {
      LogPrint("rewardedAdAdmob null");
    }
  }

  /**
   * Makes the container visible and requests a new layout, which is needed after it was INVISIBLE.
   */
  private static void ShowMaxBanner() {
    if (adContainer != null) {
      adContainer.setVisibility(View.VISIBLE);
      adContainer.requestLayout();
    }
  }

  /**
   * Shows the highest ready MAX tier and loads the higher tiers that were not ready. Example: only
   * middle is ready, so it is shown and a high load starts. The shown tier reloads itself in
   * onAdHidden.
   */
  private static void ShowMaxInterstitial() {
    if (interstitialAdHigh != null && interstitialAdHigh.isReady()) {
      interstitialAdHigh.showAd();
    } else if (interstitialAdMiddle != null && interstitialAdMiddle.isReady()) {
      interstitialAdMiddle.showAd();
      LoadMaxInterstitialHigh();
    } else if (interstitialAd != null && interstitialAd.isReady()) {
      interstitialAd.showAd();
      LoadMaxInterstitialHigh();
      LoadMaxInterstitialMiddle();
    } else {
      LoadMaxInterstitialHigh();
      LoadMaxInterstitialMiddle();
      LoadMaxInterstitial();
    }
  }

  /**
   * Passes gold and reward as the two string arguments of showAd. When the ad is not ready or
   * missing it only logs.
   */
  private static void ShowMaxReward(String gold, String reward) {
    if (rewardedAd != null) {
      if (rewardedAd.isReady()) {
        rewardedAd.showAd(gold, reward);
      } else {
        LogPrint("Reward not ready");
      }
    } else {
      LogPrint("Reward null");
    }
  }

  /**
   * Without an exit dialog, which means no ad SDK finished init, the app finishes and the process
   * ends at once.
   */
  private static void ShowMoneyExitDialog() {
    if (exitDialog != null) {
      exitDialog.show();
    } else {
      mUnityActivityEditor.finish();
      System.exit(0);
    }
  }

  /**
   * Prompts for a rating once. Three conditions must hold: the prompt was never shown, accumulated
   * play time is at least RATE_TIME, and no rating is stored.
   */
  private static void ShowRateDialog() {
    long time = mUtils.getLong(mContext.getPackageName() + PLAY_INTERVAL_KEY, 0);
    boolean isratted = mUtils.getBoolean(mContext.getPackageName() + IS_RATTED, false);
    String stars = mUtils.getString(mContext.getPackageName() + RATING_KEY, "-2");
    // "-2" is the default for "never answered". Cancel stores "-1" and a pick stores the star
    // count, so any answer ends the prompts.
    boolean ratted = stars.equals("-2") ? false : true;
    if (isratted == false && time >= RATE_TIME && !ratted) {
      rateDialog = new RateDialog(mUnityActivityEditor, new View.OnClickListener() {
        public void onClick(View v) {
          if (v.getId() == R.id.rate_cancel) {
            rateDialog.dismiss();
            mUtils.put(mContext.getPackageName() + RATING_KEY, "-1");
            FirebaseLogEvent(rate_event, "result", "cancel");
          }
        }
      }, new RatingListener() {
        @Override
        public void onRatePicked(ProperRatingBar ratingBar) {
          int rate_num = ratingBar.getRating();
          FirebaseLogEvent(rate_event, "result", "" + rate_num);
          // A rating of 4 or 5 opens the app's page in the Play Store app. If that app is missing,
          // the start fails and is only logged.
          if (rate_num >= 4) {
            try {
              String url = "https://play.google.com/store/apps/details?id=" + mUnityActivityEditor.getPackageName();
              Intent intent = new Intent();
              intent.setAction("android.intent.action.VIEW");
              Uri content_url = Uri.parse(url);
              intent.setData(content_url);
              intent.setPackage("com.android.vending");
              mUnityActivityEditor.startActivity(intent);
            } catch (Exception e) {
              LogPrint(e.getMessage());
            }
          }
          mUtils.put(mContext.getPackageName() + RATING_KEY, "" + rate_num);
          rateDialog.dismiss();
        }
      });

      rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      rateDialog.setContentView(R.layout.sdk_dialog_rate);
      rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
      rateDialog.setCancelable(true);
      rateDialog.show();
      // The prompt is marked as shown right after show(), so a later launch skips it even if it
      // was dismissed without an answer.
      mUtils.put(mContext.getPackageName() + IS_RATTED, true);
    }
  }

  /**
   * Returns the hashCode of the first signing certificate. From API 28 it reads signingInfo and
   * falls back to the legacy signatures when that is null; below 28 it uses the legacy field. It
   * returns 0 when the package lookup fails.
   */
  public static int SigHash() {
    int sig_hash = 0;
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        SigningInfo signingInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES).signingInfo;
        if (signingInfo != null) {
          sig_hash = signingInfo.getApkContentsSigners()[0].hashCode();
        } else {
          sig_hash = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].hashCode();
        }
      } else {
        sig_hash = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].hashCode();
      }
    } catch (PackageManager.NameNotFoundException e) {

    }
    return sig_hash;
  }

  /**
   * Calls UnityPlayer.UnitySendMessage by reflection, so the Unity player class is not referenced
   * at compile time; the first argument to invoke is ignored for a static method. It returns false
   * on the four reflective failures caught, for example when the class is absent.
   */
  public static boolean UnitySendMessage(String objName, String methodName, String data) {
    try {
      Class<?> playerClass = Class.forName("com.unity3d.player.UnityPlayer");
      Method sendMethod = playerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
      sendMethod.invoke(playerClass, objName, methodName, data);
      return true;
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }

    return false;
  }

  /**
   * Returns a random value from 130 to 179 inclusive: nextInt(50) gives 0 to 49, plus 130.
   */
  public static int adtime() {
    Random r = new Random();
    return r.nextInt(50) + 130;
  }

  public static void authleadboard() {
  }

  /**
   * Finishes the current activity and starts the editor from the stored context.
   * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-Activity context.
   */
  public static void back2Editor() {
    try {
      if (mContext != null && editorActivityClass != null) {
        Intent intent1 = new Intent(mContext, editorActivityClass);
        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mUnityActivityEditor.finish();
        mContext.startActivity(intent1);
      }
    } catch (Exception ex) {
      Log.e("skineditor", ex.toString());
    }
  }

  /**
   * Only "show", after trimming, shows the banner. " show " shows it; "hide" or any other text
   * hides it.
   */
  public static void bannerOperator(String operator) {
    LogPrint("bannerOperator = " + operator);
    if (operator.trim().equals("hide")) {
      hideBanner();
    } else if (operator.trim().equals("show")) {
      showBanner();
    } else {
      hideBanner();
    }
  }

  /**
   * POSTs jsonStr to url asynchronously. The response body is read once and sent to the game as
   * OnLevelReady with action 0; failures are ignored and send nothing.
   */
  public static void callUrl(String url, String jsonStr) {
    OkHttpClient client = new OkHttpClient();
    RequestBody body = RequestBody.create(jsonStr, JSON);
    Request request = new Request.Builder().url(url).post(body).build();

    try {
      client.newCall(request).enqueue(new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {

        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
          String result_str = response.body().string();
          LogPrint(result_str);
          PlatfomMessageAdapter.SendMessage((Activity) mUnityActivityEditor, "C_InitAdsObject", 0, "OnLevelReady", "" + result_str);
        }
      });
    } catch (Exception e) {

    }
  }

  public static void callbackResult(String callbackType, String callbackData, String extraData) {
    LogPrint("callbackResult");
  }

  /**
   * Computes the signature hash on first use and caches it. Needs mContext, so it must follow
   * InitAppcontext.
   */
  public static int check() {
    if (mHash == 0) {
      mHash = SigHash();
    }
    return mHash;
  }

  /**
   * For MAX this asks each tier's isReady. For AdMob a non-null slot already means a loaded ad,
   * because the slots are cleared on dismiss and on failure.
   */
  public static boolean checkInterstitialAdReady() {
    boolean result = false;
    if (MEDIATION_TYPE == MEDIATION_MAX) {
      if (interstitialAdHigh != null && interstitialAdHigh.isReady()) {
        result = true;
      } else if (interstitialAdMiddle != null && interstitialAdMiddle.isReady()) {
        result = true;
      } else if (interstitialAd != null && interstitialAd.isReady()) {
        result = true;
      }

    } else if (MEDIATION_TYPE == MEDIATION_ADMOB) {
      if (interstitialAdmobAdTop != null || interstitialAdmobAdMiddle != null || interstitialAdmobAd != null) {
        result = true;
      }
    }
    return result;
  }

  public static boolean checkRewardIsReady() {
    LogPrint("checkRewardIsReady");
    return isRewardAdReady();
  }

  public static void closeLog() {
    logSwitch = false;
  }

  public static void commitscore(long score) {
  }

  public static boolean debug() {
    return false;
  }

  /**
   * Shows the exit dialog, or quits right away when no dialog was built.
   */
  public static void exit() {
    LogPrint("exit");
    ShowMoneyExitDialog();
  }

  public static void full() {
    LogPrint("full");
    showAdsFullDialog();
  }

  /**
   * The type argument is ignored; every full* entry point shows the same interstitial.
   */
  public static void full(int type) {
    LogPrint("fulfulllinv");
    showAdsFullDialog();
  }

  public static void fullinv() {
    LogPrint("fullinv");
    showAdsFullDialog();
  }

  public static void fullsaving() {
    LogPrint("fullsaving");
    showAdsFullDialog();
  }

  /**
   * Returns the _data column of the first row, or null when the query gives no row. The cursor is
   * closed in every case.
   */
  private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
    Cursor cursor = null;
    final String column = MediaStore.MediaColumns.DATA;
    final String[] projection = {column};
    try {
      cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
      if (cursor != null && cursor.moveToFirst()) {
        int column_index = cursor.getColumnIndexOrThrow(column);
        return cursor.getString(column_index);
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return null;
  }

  /**
   * Turns a picked URI into a file path. Document URIs below API 29 are resolved per provider. On
   * API 29 and above, content is copied into the cache and the copy's path is returned. Plain
   * content and file URIs are handled last.
   */
  public static String getFileAbsolutePath(Context context, Uri fileUri) {
    if (context == null || fileUri == null) {
      return null;
    }

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && DocumentsContract.isDocumentUri(context, fileUri)) {
      if (isExternalStorageDocument(fileUri)) {
        String docId = DocumentsContract.getDocumentId(fileUri);
        // Example: document id "primary:DCIM/a.jpg" gives the external storage directory plus
        // "/DCIM/a.jpg". A type other than primary falls through to the scheme checks below.
        String[] split = docId.split(":");
        String type = split[0];

        if ("primary".equalsIgnoreCase(type)) {
          return Environment.getExternalStorageDirectory() + "/" + split[1];
        }
      } else if (isDownloadsDocument(fileUri)) {
        String id = DocumentsContract.getDocumentId(fileUri);
        Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
        return getDataColumn(context, contentUri, null, null);
      } else if (isMediaDocument(fileUri)) {
        String docId = DocumentsContract.getDocumentId(fileUri);
        // Example: "image:42" queries the external images table with _id = "42".
        String[] splits = docId.split(":");
        String type = splits[0];

        Uri contentUri = null;
        if ("image".equals(type)) {
          contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if ("video".equals(type)) {
          contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else if ("audio".equals(type)) {
          contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }

        final String selection = "_id=?";
        final String[] selectionArgs = new String[]{
            splits[1]
        };

        return getDataColumn(context, contentUri, selection, selectionArgs);
      }
    }
    // On API 29 and above any URI, document or not, goes through the copy into the cache.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      return uriToFileApiQ(context, fileUri);
    }

    if ("content".equalsIgnoreCase(fileUri.getScheme())) {
      if (isGooglePhotosUri(fileUri)) {
        // For a Google Photos content URI, the last path segment is returned as the path.
        return fileUri.getLastPathSegment();
      }
      return getDataColumn(context, fileUri, null, null);
    } else if ("file".equalsIgnoreCase(fileUri.getScheme())) {
      return fileUri.getPath();
    }
    return null;
  }

  /**
   * Returns the path of a file URI, or of a URI with no scheme; for content URIs it queries the
   * image DATA column. It returns null when nothing matches.
   */
  private static String getRealFilePath(Context ctx, Uri uri) {
    if (null == uri)
      return null;
    final String scheme = uri.getScheme();
    String data = null;
    if (scheme == null) {
      data = uri.getPath();
    } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
      data = uri.getPath();
    } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
      Cursor cursor = ctx.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
      if (null != cursor) {
        if (cursor.moveToFirst()) {
          int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
          if (index > -1) {
            data = cursor.getString(index);
          }
        }
        cursor.close();
      }
    }
    return data;

  }

  public static String getparams() {
    return "";
  }

  public static void god() {
    LogPrint("god");
  }

  /**
   * Changes view visibility directly, so callers must be on the UI thread; removeads posts it
   * there. It also logs a hidebanner analytics event.
   */
  public static void hideBanner() {
    LogPrint("hideBanner");
    FirebaseLogEvent(hidebanner_event, "banner", "0");
    if (MEDIATION_TYPE == MEDIATION_MAX) {
      HideMaxBanner();
    } else if (MEDIATION_TYPE == MEDIATION_ADMOB) {
      HideAdmobBanner();
    }
  }

  public static void init() {
    LogPrint("init");
  }

  /**
   * Main ad entry point; it must follow InitAppcontext and MainActivityOnCreate. Debug mode
   * switches MEDIATION_TYPE to AdMob for the rest of the process.
   */
  public static void initAdsIds(String bannerId, String fullId, String fullMiddleId, String fullTopId, String rectId, String rewardId) {
    LogPrint("platform = " + PLATFORM);
    if (PLATFORM.equals("unity") || PLATFORM.equals("android")) {
      CheckRef();
    }
    LogPrint("Sig=" + SigHash());
    LogPrint(String.format("banner=%s\nfull=%s\nfullMid=%s\nfullTop=%s\nrect=%s\nreward=%s\n", bannerId, fullId, fullMiddleId, fullTopId, rectId, rewardId));
    LogPrint("isAdsRemoved=" + isAdsRemoved);
    if (mIsDebug) {
      MEDIATION_TYPE = MEDIATION_ADMOB;
      InitAdmob(bannerId, fullId, fullMiddleId, fullTopId, rectId, rewardId);
    } else if (MEDIATION_TYPE == MEDIATION_MAX) {
      LogPrint("init MAX");
      InitApplovin(bannerId, fullId, fullMiddleId, fullTopId, rectId, rewardId);
    } else if (MEDIATION_TYPE == MEDIATION_ADMOB) {
      LogPrint("init admob");
      InitAdmob(bannerId, fullId, fullMiddleId, fullTopId, rectId, rewardId);
    } else {
      LogPrint("invalid mediation type = " + MEDIATION_TYPE);
    }

    // On "mono" the external interface gets the AdMob full and banner ids. On the MAX path this
    // call does not set those ids.
    if (PLATFORM.equals("mono")) {
      if (baseInterface != null) {
        baseInterface.SetAdIds(mAdmobFullId, mAdmobBannerId);
      }
    }
  }

  /**
   * Authority checks used by getFileAbsolutePath to identify the document provider. The following
   * three methods follow the same pattern.
   */
  private static boolean isDownloadsDocument(Uri uri) {
    return "com.android.providers.downloads.documents".equals(uri.getAuthority());
  }

  private static boolean isExternalStorageDocument(Uri uri) {
    return "com.android.externalstorage.documents".equals(uri.getAuthority());
  }

  private static boolean isGooglePhotosUri(Uri uri) {
    return "com.google.android.apps.photos.content".equals(uri.getAuthority());
  }

  private static boolean isMediaDocument(Uri uri) {
    return "com.android.providers.media.documents".equals(uri.getAuthority());
  }

  /**
   * Reports whether a rewarded ad can be shown now. With AdMob it also starts a load when none is
   * loaded or loading, so polling this method keeps the ad filling.
   */
  public static boolean isRewardAdReady() {
    boolean ready = false;
    if (MEDIATION_TYPE == MEDIATION_MAX) {
      if (rewardedAd != null && rewardedAd.isReady()) {
        ready = true;
      }
    } else if (MEDIATION_TYPE == MEDIATION_ADMOB) {
      if (rewardedAdAdmob != null) {
        ready = true;
      }
      if (!ready && !isAdmobRewardLoading) {
        LoadAdmobRewardAd();
      }
    }

    // On "mono" a ready ad is also announced with action 2, CHECK_REWARD_AD_STATE.
    if (ready && PLATFORM.equals("mono")) {
      PlatfomMessageAdapter.SendMessage((Activity) mUnityActivityEditor, "", 2, "fun", "2");
    }

    LogPrint("isRewardAdReady=" + ready);
    return ready;
  }

  public static boolean isadsremoved() {
    LogPrint("isadsremoved=" + isAdsRemoved);
    return isAdsRemoved;
  }

  public static boolean isblocked(int str) {
    return false;
  }

  public static void log(String str) {
    LogPrint(str);
  }

  public static void logparams(int levelnum) {
    LogPrint("logparams");
  }

  /**
   * Opens an image picker. The result comes back through MainActivityOnActivityResult with
   * REQUEST_CODE_ALBUM.
   */
  public static void openGallery() {
    if (mUnityActivityEditor != null) {
      Intent intent;
      intent = new Intent();
      intent.setType("image/*");
      intent.setAction("android.intent.action.PICK");
      mUnityActivityEditor.startActivityForResult(intent, REQUEST_CODE_ALBUM);
    }
  }

  public static void openLog() {
    logSwitch = true;
  }

  public static void openfeedback() {
    LogPrint("openfeedback");
  }

  public static void pause() {
    LogPrint("pause");
  }

  public static void promote() {
    LogPrint("promote");
  }

  public static void rate() {
    LogPrint("rate");
  }

  /**
   * Persists ad removal and hides the banner on the UI thread. Interstitial and banner show calls
   * return early from then on, and the setting survives restarts through key "8".
   */
  public static void removeads() {
    LogPrint("removeads");
    isAdsRemoved = true;
    mUtils.put(IS_ADS_REMOVED, true);
    mUnityActivityEditor.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        hideBanner();
      }
    });
  }

  public static void requestExitCP() {
    LogPrint("requestExitCP");
  }

  public static void requestNewPopWindow() {
    LogPrint("requestNewPopWindow");
  }

  /**
   * Asks for external storage read and write permission. The result reaches the game through
   * RequestPermissionsFinish: true from onAllPermissionOk and false from onPermissionDenied.
   */
  public static void requestPermission() {
    LogPrint("requestPermission");
    o3.Ws_2.Es(logSwitch);
    k3.Es_2.tK().bB(l3.Ab_2.Ws(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), new m3.Ws_2() {
      @Override
      public void onAllPermissionOk(l3.Ws_2[] grantResults) {
        LogPrint("onPermissionOk");
        RequestPermissionsFinish(true);
      }

      @Override
      public void onPermissionDenied(l3.Ws_2[] deniedResults) {
        LogPrint("onPermissionDenied");
        RequestPermissionsFinish(false);
      }
    });
  }

  public static void resume() {
    LogPrint("resume");
  }

  /**
   * Converts reward to a string and shows a rewarded ad through showRewardAd.
   */
  public static void reward(int gold, int reward) {
    LogPrint("reward");
    showRewardAd(gold, "" + reward);
  }

  public static void setCheckout(boolean checkout) {
    mIsUseCheckoutIAP = checkout;
  }

  public static void setCurrentContext(Activity activity) {
    LogPrint("setCurrentContext");
  }

  /**
   * Debug mode and logging are switched together. Call it before initAdsIds and InitBilling so
   * they see the mode.
   */
  public static void setDebug(boolean b) {
    mIsDebug = b;
    logSwitch = b;
  }

  public static void setDefaultBannerAdId(String str) {
    LogPrint("setDefaultBannerAdId");
  }

  public static void setEditorActivityClass(Class<?> sub) {
    editorActivityClass = sub;
  }

  public static void setExternedBaseInterface(ExternedBaseInterface externedBaseInterface) {
    baseInterface = externedBaseInterface;
  }

  public static void setIbparams(String levelnum, String levelschedule) {
    LogPrint("setIbparams");
  }

  public static void setMediationType(int type) {
    MEDIATION_TYPE = type;
  }

  public static void setNotLoadBanner(boolean value) {
    notLoadBanner = value;
  }

  public static void setOtherGameActivityClass(Class<?> sub) {
    otherGameActivityClass = sub;
  }

  public static void setPLATFORM(String platform) {
    PLATFORM = platform;
  }

  public static void setPrivacyUrl(String url) {
    privacyUrl = url;
  }

  /**
   * Opens a share chooser with the app's Play Store link as plain text.
   */
  public static void share() {
    if (mUnityActivityEditor != null) {
      String packageName = mUnityActivityEditor.getPackageName();
      String shareUrl = "https://play.google.com/store/apps/details?id=" + packageName + "&utm_source=smallvillage&utm_medium=mainmenu&utm_campaign=share";
      Intent share = new Intent(android.content.Intent.ACTION_SEND);
      share.setType("text/plain");
      share.putExtra(Intent.EXTRA_SUBJECT, "Share");
      share.putExtra(Intent.EXTRA_TEXT, shareUrl);
      if (mUnityActivityEditor instanceof Activity)
        ;
      else share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

      mUnityActivityEditor.startActivity(Intent.createChooser(share, "Share"));
    }
  }

  /**
   * Shows an interstitial unless ads were removed. The call is dispatched by MEDIATION_TYPE, and
   * exceptions are logged instead of reaching the caller.
   */
  public static void showAdsFullDialog() {
    if (isAdsRemoved) {
      return;
    }

    LogPrint("showAdsFullDialog");
    FirebaseLogEvent(showinterstitial_event, "interstitial", "0");
    try {
      if (MEDIATION_TYPE == MEDIATION_MAX) {
        ShowMaxInterstitial();
      } else if (MEDIATION_TYPE == MEDIATION_ADMOB) {
        ShowAdmobInterstitial();
      }
    } catch (Exception e) {
      LogPrint(e.getMessage());
    }
  }

  /**
   * Returns without effect when ads are removed. Otherwise it posts the show to the UI thread, so
   * it can be called from any thread after MainActivityOnCreate.
   */
  public static void showBanner() {
    LogPrint("showBanner");
    if (isAdsRemoved) {
      return;
    }

    FirebaseLogEvent(showbanner_event, "banner", "0");
    mUnityActivityEditor.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (MEDIATION_TYPE == MEDIATION_MAX) {
          ShowMaxBanner();
        } else if (MEDIATION_TYPE == MEDIATION_ADMOB) {
          ShowAdmobBanner();
        }
      }
    });

  }

  /**
   * Returns true when a Unity interstitial was loaded and its show was started. When none is
   * loaded it starts a load and returns false, so a later call can succeed.
   */
  public static boolean showExtraAd() {
    boolean result = false;
    if (hasUnityInterstitial) {
      result = true;
      UnityAds.show(mUnityActivityEditor, "Interstitial_Android", new UnityAdsShowOptions(), new IUnityAdsShowListener() {
        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
          LogPrint("onUnityAdsShowFailure");
        }

        @Override
        public void onUnityAdsShowStart(String placementId) {
          LogPrint("onUnityAdsShowStart");
        }

        @Override
        public void onUnityAdsShowClick(String placementId) {
          LogPrint("onUnityAdsShowClick");
        }

        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
          LogPrint("onUnityAdsShowComplete");
          // After a completed show the flag is cleared and the next load starts.
          hasUnityInterstitial = false;
          LoadUnityAds();
        }
      });
    } else {
      LoadUnityAds();
    }

    LogPrint("showExtraAd result = " + result);
    return result;
  }

  public static void showPopWindow() {
    LogPrint("showPopWindow");
  }

  /**
   * Logs the request and shows a rewarded ad through the active mediation. Exceptions are logged,
   * not thrown.
   */
  public static void showRewardAd(int gold, String reward) {
    LogPrint("showRewardAd");
    FirebaseLogEvent("callshowRewardAd", "gold", "" + gold);
    try {
      if (MEDIATION_TYPE == MEDIATION_MAX) {
        ShowMaxReward("" + gold, "" + reward);
      } else if (MEDIATION_TYPE == MEDIATION_ADMOB) {
        ShowAdmobReward("" + gold, "" + reward);
      }
    } catch (Exception e) {
      LogPrint(e.getMessage());
    }
  }

  public static void showleadboard() {
  }

  /**
   * Ignores url. It finishes the current activity and starts otherGameActivityClass in a new task.
   */
  public static void starGame(String url) {
    try {
      if (mContext != null && otherGameActivityClass != null) {
        Intent intent1 = new Intent(mContext, otherGameActivityClass);
        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mUnityActivityEditor.finish();
        mContext.startActivity(intent1);
      }
    } catch (Exception ex) {
      Log.e("skineditor", ex.toString());
    }

  }

  public static void unlockblock(int str) {
  }

  /**
   * Returns "" for a null URI, a scheme other than file or content, or a failed copy. Content is
   * copied into the cache directory with try-with-resources, so both streams close.
   * android.os.FileUtils.copy needs API 29.
   */
  @TargetApi(Build.VERSION_CODES.Q)
  public static String uriToFileApiQ(Context context, Uri uri) {
    if (uri == null) {
      return "";
    }

    File file = null;
    //android10以上转换
    if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
      file = new File(uri.getPath());
    } else if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
      //把文件保存到沙盒
      ContentResolver contentResolver = context.getContentResolver();
      // The clock value and the random 1000 to 2000 are added as numbers before the text is
      // joined. Example: 5,000 + 1,500 with MIME image/png gives "6500.png". An unknown MIME type
      // gives the extension "null".
      String displayName = System.currentTimeMillis() + Math.round((Math.random() + 1) * 1000)
          + "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri));
      File cache = new File(context.getCacheDir().getAbsolutePath(), displayName);
      try (InputStream is = contentResolver.openInputStream(uri);
           FileOutputStream fos = new FileOutputStream(cache)) {
        FileUtils.copy(is, fos);
        file = cache;
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return file != null ? file.getAbsolutePath() : "";
  }

  /**
   * Pattern {0, 100} means no delay, then 100 ms of vibration. A repeat index of -1 means it plays
   * once.
   */
  public static void vibration() {
    if (mUnityActivityEditor != null) {
      long[] pattern = {0, 100};
      Vibrator vibrator = (Vibrator) mUnityActivityEditor.getSystemService(Context.VIBRATOR_SERVICE);
      vibrator.vibrate(pattern, -1);
    }
  }

  /**
   * The payload posted on EventBus when PLATFORM is "android". action holds one of the
   * PlatfomMessageAdapter codes.
   */
  public static class AndEvent {
    public int action;
    public String actionData;

    public AndEvent(int eventNum, String data) {
      action = eventNum;
      actionData = data;
    }
  }

  /**
   * Called by ProperRatingBar after a tick click has updated its rating.
   */
  public interface RatingListener {
    void onRatePicked(ProperRatingBar ratingBar);
  }

  /**
   * Callback used by ProperRatingBar.iterateTicks, with each child view and its index.
   */
  public interface TicksIterator {
    void onTick(View v, int i);
  }

  /**
   * Holds the install referrer details that CheckRef reads. Only mReffer is stored and sent to the
   * game.
   */
  public static class RefParam {
    public String mReffer;
    public String mInstallVersion;
    public long appInstalledTime;
    public long appInstalledServerTime;
    public long refferClickTime;
    public long refferClickServerTime;
    public boolean instantExperienceLaunched;

    /**
     * Gives "null" when mReffer is null, because of the string concatenation.
     */
    public String Tostring() {
      return "" + mReffer;
    }
  }

  /**
   * Wraps one shared-preferences file with typed getters and puts. The one-argument getters
   * default to false, -1 or null.
   */
  public static class SPUtils {
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;


    public SPUtils(Context context, String spName) {
      this.sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
      // One Editor is created here and reused by every put, remove and clear on this instance.
      editor = sp.edit();
      editor.apply();
      editor.commit();
    }

    /**
     * 清除当前sp
     */
    public void clear() {
      editor.clear().apply();
    }

    /**
     * 查询当前是否包含该键
     */
    public boolean contains(String key) {
      return sp.contains(key);
    }

    /**
     * 获取当前sp的键值对信息
     */
    public Map<String, ?> getAll() {
      return sp.getAll();
    }

    /**
     * @return 获取一个布尔值，如果没找到则返回false。
     */
    public boolean getBoolean(String key) {
      return getBoolean(key, false);
    }

    /**
     * @return 获取一个float值，如果没找到则返回-1
     */
    public float getFloat(String key) {
      return getFloat(key, -1);
    }

    /**
     * @return 获取一个int值。如果没找到则返回-1
     */
    public int getInt(String key) {
      return getInt(key, -1);
    }

    /**
     * @return 获取一个long值。如果没找到则返回-1
     */
    public long getLong(String key) {
      return getLong(key, -1);
    }

    /**
     * @return 获取一个字符串值。如果没找到则返回null
     */
    public String getString(String key) {
      return getString(key, null);
    }


    /**
     * 往sp存入一个字符串
     *
     * @param key   键
     * @param value 值
     */
    public void put(String key, String value) {
      // String, int and remove writes only apply(), which writes asynchronously. The long, float
      // and boolean writes below also commit().
      editor.putString(key, value).apply();
    }

    /**
     * 移除键所对应的内容
     */
    public void remove(String key) {
      editor.remove(key).apply();
    }


    /**
     * @return 获取一个布尔值，如果没找到则返回defaultValue。
     */
    public boolean getBoolean(String key, boolean defaultValue) {
      return sp.getBoolean(key, defaultValue);
    }

    /**
     * @return 获取一个float值，如果没找到则返回defaultValue
     */
    public float getFloat(String key, float defaultValue) {
      return sp.getFloat(key, defaultValue);
    }

    /**
     * @return 获取一个int值。如果没找到则返回defaultValue
     */
    public int getInt(String key, int defaultValue) {
      return sp.getInt(key, defaultValue);
    }

    /**
     * @return 获取一个long值。如果没找到则返回defaultValue
     */
    public long getLong(String key, long defaultValue) {
      return sp.getLong(key, defaultValue);
    }

    /**
     * @return 获取一个字符串值。如果没找到则返回defaultValue
     */
    public String getString(String key, String defaultValue) {
      return sp.getString(key, defaultValue);
    }


    /**
     * 往sp存入一个int值
     *
     * @param key   键
     * @param value 值
     */
    public void put(String key, int value) {
      editor.putInt(key, value).apply();
    }

    /**
     * 往sp存入一个long值
     *
     * @param key   键
     * @param value 值
     */
    public void put(String key, long value) {
      // commit() after apply() also writes synchronously and blocks the caller until the file is
      // written.
      editor.putLong(key, value).apply();
      editor.commit();
    }

    /**
     * 往sp存入一个float值
     *
     * @param key   键
     * @param value 值
     */
    public void put(String key, float value) {
      editor.putFloat(key, value).apply();
      editor.commit();
    }


    /**
     * 往sp存入一个布尔值
     *
     * @param key   键
     * @param value 值
     */
    public void put(String key, boolean value) {
      editor.putBoolean(key, value).apply();
      editor.commit();
    }
  }

  /**
   * The action codes sent with game messages, and the dispatcher that delivers them by PLATFORM.
   */
  public static class PlatfomMessageAdapter {
    public static final int UNKOWN = 0;
    public static final int REQUEST_PERMISSIONS = 1;//请求权限
    public static final int CHECK_REWARD_AD_STATE = 2;//奖励广告是否就绪
    public static final int REWARD_AD_FINISHED = 3;//完成领取广告奖励
    public static final int REWARD_AD_SKIPED = 4;//提前跳过领取广告奖励
    public static final int FIRE_BASE_ID_OK = 5;//FIRE_BASE_ID已经生成
    public static final int QUIT_APP = 6;//mono通知game退出全屏点返回键
    public static final int ON_LEVEL_READY = 7;//关卡列表获取成功
    public static final int LOAD_ADS_OK = 7;//广告加载成功,AOS
    public static final int ON_REF_READY = 8;//生成Ref完成
    public static final int REQUEST_PERMISSIONS_FINISH = 9;//请求权限完成
    public static final int PERMISSIONS_GRANTED = 10;//权限已授予
    public static final int PERMISSIONS_DENIED = 11;//权限已拒绝
    public static final int IAP_FINISHED = 12;//IAP完成通知

    /**
     * Broadcasts the message as an intent with action "<package>.event" and extras action and
     * data. setPackage limits delivery to this app.
     */
    private static void SendActon(Activity activity, int action, String actionData) {
        Intent intent = new Intent();
        intent.setAction(activity.getPackageName() + ".event");
        intent.putExtra("action", action);
        intent.putExtra("data", actionData);
        intent.setPackage(activity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.sendBroadcast(intent);
    }

    /**
     * On "mono" the objName and methodName are not sent, only action and param. On "unity" action
     * is dropped. On "android" the AndEvent carries action and param. Any other PLATFORM sends
     * nothing.
     */
    public static void SendMessage(Activity activity, String objName, int action, String methodName, String param) {
      SDKUtils.LogPrint("SendMessage " + methodName);
      if (PLATFORM.equals("mono")) {
        SendActon(activity, action, param);
      } else if (PLATFORM.equals("unity")) {
        UnitySendMessage(objName, methodName, "" + param);
      } else if (PLATFORM.equals("android")) {
        EventBus.getDefault().post(new AndEvent(action, param));
      }
    }
  }

  /**
   * Parcelable state for ProperRatingBar, carrying the rating and the clickable flag.
   */
  public static class SavedState extends View.BaseSavedState {
    public Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
      public SavedState createFromParcel(Parcel in) {
        return new SavedState(in);
      }

      public SavedState[] newArray(int size) {
        return new SavedState[size];
      }
    };
    boolean clickable;

    int rating;

    private SavedState(Parcel in) {
      super(in);
      // Reads fields in the order writeToParcel writes them: the int rating, then one byte for
      // clickable.
      rating = in.readInt();
      clickable = in.readByte() == 1;
    }

    public SavedState(Parcelable superState) {
      super(superState);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
      super.writeToParcel(out, flags);
      out.writeInt(rating);
      out.writeByte((byte) (clickable ? 1 : 0));
    }
  }

  /**
   * A row of equal ticks showing a rating. The ticks at index up to rating - 1 get the selected
   * look. Ticks are text when either drawable is missing, and images otherwise.
   */
  public static class ProperRatingBar extends LinearLayout {


    // Default ticks
    private static final int DF_DEFAULT_TICKS = 3;
    private static final int DF_TOTAL_TICKS = 5;
    private static final boolean DF_CLICKABLE = false;

    // Default symbolic tick parameters
    private static final int DF_SYMBOLIC_TICK_RES = R.string.prb_default_symbolic_string;
    private static final int DF_SYMBOLIC_TEXT_SIZE_RES = R.dimen.prb_symbolic_tick_default_text_size;
    private static final int DF_SYMBOLIC_TEXT_STYLE = Typeface.NORMAL;
    private static final int DF_SYMBOLIC_TEXT_NORMAL_COLOR = Color.BLACK;
    private static final int DF_SYMBOLIC_TEXT_SELECTED_COLOR = Color.GRAY;

    // Default tick image parameters
    private static final int DF_TICK_SPACING_RES = R.dimen.prb_drawable_tick_default_spacing;


    // Regular parameters
    private int rating;
    private int totalTicks;
    private int tickSpacing;
    private boolean clickable;

    // Symbolic Tick State Drawables
    private String symbolicTick;
    private int customTextSize;
    private int customTextStyle;
    private int customTextNormalColor;
    private int customTextSelectedColor;

    // Image Tick State Drawables
    private boolean useSymbolicTick = false;
    private Drawable tickNormalDrawable;
    private Drawable tickSelectedDrawable;

    // Internal logic parameters
    private RatingListener listener = null;
    private int lastSelectedTickIndex;

    /**
     * A clicked tick's stored index becomes the rating. Example: clicking index 3 gives rating 4,
     * fills ticks 0 to 3, and then calls the listener.
     */
    private OnClickListener mTickClickedListener = new OnClickListener() {
      @Override
      public void onClick(View v) {
        lastSelectedTickIndex = ((Integer) v.getTag(R.id.prb_tick_tag_id)).intValue();
        rating = lastSelectedTickIndex + 1;
        redrawTicks();
        if (listener != null) {
          listener.onRatePicked(ProperRatingBar.this);
        }
      }
    };

    public ProperRatingBar(Context context, AttributeSet attrs) {
      super(context, attrs);
      init(context, attrs);
    }

    /**
     * Adds an image tick with tickSpacing padding on every side. Its drawable is set later by
     * redrawTicks.
     */
    private void addDrawableTick(Context context, int i) {
      ImageView tick = new ImageView(context);
      tick.setPadding(tickSpacing, tickSpacing, tickSpacing, tickSpacing);

      updateTicksClickParameters(tick, i);

      addView(tick);
    }

    /**
     * Adds a text tick. The size is set in raw pixels, and the style only when it differs from
     * NORMAL.
     */
    private void addSymbolicTick(Context context, int i) {
      TextView tick = new TextView(context);
      tick.setText(symbolicTick);

      tick.setTextSize(TypedValue.COMPLEX_UNIT_PX, customTextSize);
      if (customTextStyle != Typeface.NORMAL) {
        tick.setTypeface(Typeface.DEFAULT, customTextStyle);
      }

      updateTicksClickParameters(tick, i);

      addView(tick);
    }

    private void addTick(Context context, int i) {
      if (useSymbolicTick) {
        addSymbolicTick(context, i);
      } else {
        addDrawableTick(context, i);
      }
    }

    /**
     * Rebuilds every tick from scratch and then draws the current selection.
     */
    private void addTicks(Context context) {
      removeAllViews();
      for (int i = 0; i < totalTicks; i++) {
        addTick(context, i);
      }
      redrawTicks();
    }

    /**
     * Caps rating at totalTicks: a rating of 7 with 5 ticks becomes 5. It then chooses text ticks
     * when either drawable is missing and rebuilds the row.
     */
    private void afterInit() {
      if (rating > totalTicks) {
        rating = totalTicks;
      }

      lastSelectedTickIndex = rating - 1;

      if (tickNormalDrawable == null || tickSelectedDrawable == null) {
        useSymbolicTick = true;
      }

      addTicks(getContext());
    }

    /**
     * Reads the XML attributes, falling back to the DF_ defaults. afterInit builds the ticks
     * before the TypedArray is recycled.
     */
    private void init(Context context, AttributeSet attrs) {
      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProperRatingBar);

      // Regular parameters
      totalTicks = a.getInt(R.styleable.ProperRatingBar_prb_totalTicks, DF_TOTAL_TICKS);
      rating = a.getInt(R.styleable.ProperRatingBar_prb_defaultRating, DF_DEFAULT_TICKS);
      clickable = a.getBoolean(R.styleable.ProperRatingBar_prb_clickable, DF_CLICKABLE);

      // Symbolic Tick Parameters
      symbolicTick = a.getString(R.styleable.ProperRatingBar_prb_symbolicTick);
      if (symbolicTick == null) {
        symbolicTick = context.getString(DF_SYMBOLIC_TICK_RES);
      }

      // The text size falls back to the pixel size of the default dimension resource.
      customTextSize = a.getDimensionPixelSize(R.styleable.ProperRatingBar_android_textSize, context.getResources().getDimensionPixelOffset(DF_SYMBOLIC_TEXT_SIZE_RES));
      customTextStyle = a.getInt(R.styleable.ProperRatingBar_android_textStyle, DF_SYMBOLIC_TEXT_STYLE);
      customTextNormalColor = a.getColor(R.styleable.ProperRatingBar_prb_symbolicTickNormalColor, DF_SYMBOLIC_TEXT_NORMAL_COLOR);
      customTextSelectedColor = a.getColor(R.styleable.ProperRatingBar_prb_symbolicTickSelectedColor, DF_SYMBOLIC_TEXT_SELECTED_COLOR);

      // Image Tick Parameters
      tickNormalDrawable = a.getDrawable(R.styleable.ProperRatingBar_prb_tickNormalDrawable);
      tickSelectedDrawable = a.getDrawable(R.styleable.ProperRatingBar_prb_tickSelectedDrawable);

      tickSpacing = a.getDimensionPixelOffset(R.styleable.ProperRatingBar_prb_tickSpacing, context.getResources().getDimensionPixelOffset(DF_TICK_SPACING_RES));

      afterInit();

      a.recycle();
    }

    /**
     * Visits every child in order; it throws when iterator is null.
     */
    private void iterateTicks(TicksIterator iterator) {
      if (iterator == null) {
        throw new IllegalArgumentException("Iterator can't be null!");
      }

      for (int i = 0; i < this.getChildCount(); i++) {
        iterator.onTick(this.getChildAt(i), i);
      }
    }

    private void redrawTickSelection(ImageView tickToRedraw, boolean isSelected) {
      if (isSelected) {
        tickToRedraw.setImageDrawable(tickSelectedDrawable);
      } else {
        tickToRedraw.setImageDrawable(tickNormalDrawable);
      }
    }

    private void redrawTickSelection(TextView tickToRedraw, boolean isSelected) {
      if (isSelected) {
        tickToRedraw.setTextColor(customTextSelectedColor);
      } else {
        tickToRedraw.setTextColor(customTextNormalColor);
      }
    }

    /**
     * Marks each tick as selected when its index is at most lastSelectedTickIndex. A rating of 0
     * gives -1, so no tick is selected.
     */
    private void redrawTicks() {
      iterateTicks(new TicksIterator() {
        @Override
        public void onTick(View v, int i) {
          if (useSymbolicTick) {
            TextView tickToRedraw = (TextView) v;
            redrawTickSelection(tickToRedraw, i <= lastSelectedTickIndex);
          } else {
            ImageView tickToRedraw = (ImageView) v;
            redrawTickSelection(tickToRedraw, i <= lastSelectedTickIndex);
          }
        }
      });
    }

    /**
     * Only clickable ticks get their index tag and the shared click listener. Otherwise the
     * listener is removed.
     */
    private void updateTicksClickParameters(View tick, int i) {
      if (clickable) {
        tick.setTag(R.id.prb_tick_tag_id, Integer.valueOf(i));
        tick.setOnClickListener(mTickClickedListener);
      } else {
        tick.setOnClickListener(null);
      }
    }

    public RatingListener getListener() {
      return listener;
    }

    public int getRating() {
      return rating;
    }

    public String getSymbolicTick() {
      return symbolicTick;
    }

    @Override
    public boolean isClickable() {
      return clickable;
    }

    /**
     * State that is not a SavedState goes to the superclass unchanged. Otherwise the saved rating
     * is applied through setRating, which redraws.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
      if (!(state instanceof SavedState)) {
        super.onRestoreInstanceState(state);
        return;
      }
      SavedState ss = (SavedState) state;
      super.onRestoreInstanceState(ss.getSuperState());

      setRating(ss.rating);
    }

    /**
     * Saves the rating and the clickable flag along with the superclass state.
     */
    @Override
    public Parcelable onSaveInstanceState() {
      Parcelable superState = super.onSaveInstanceState();
      SavedState ss = new SavedState(superState);
      ss.rating = this.rating;
      ss.clickable = this.clickable;
      return ss;
    }

    public void removeRatingListener() {
      this.listener = null;
    }

    /**
     * Method used change whether this View will be clickable or not.
     */
    @Override
    public void setClickable(boolean clickable) {
      this.clickable = clickable;
      // Rebinds every tick that already exists, so the change takes effect without a rebuild.
      iterateTicks(new TicksIterator() {
        @Override
        public void onTick(View v, int i) {
          updateTicksClickParameters(v, i);
        }
      });
    }

    /**
     * Rejects null. removeRatingListener is the way to clear the listener.
     */
    public void setListener(RatingListener listener) {
      if (listener == null) {
        throw new IllegalArgumentException("listener cannot be null!");
      }
      this.listener = listener;
    }

    /**
     * Caps the rating at totalTicks and redraws. Example: setRating(2) with 5 ticks selects ticks
     * 0 and 1.
     */
    public void setRating(int rating) {
      if (rating > totalTicks) {
        rating = totalTicks;
      }
      this.rating = rating;
      this.lastSelectedTickIndex = rating - 1;

      redrawTicks();
    }

    /**
     * Runs afterInit again, which rebuilds every tick with the new symbol.
     */
    public void setSymbolicTick(String customSymbolicTick) {
      this.symbolicTick = customSymbolicTick;
      afterInit();
    }

    /**
     * Method used in reverse the initial clickable state given by the user. If the clickability is enabled, by calling this method, the
     * clickability will be disabled. If the clickability is disabled, by calling this method, the clickability will be enabled.
     */
    public void toggleClickable() {
      setClickable(!clickable);
    }

  }

  /**
   * Receives Checkout purchase results. A successful purchase is stored in the static
   * mCheckoutPurchase and consumed before the game is told, so only one purchase can be pending at
   * a time.
   */
  public static class PurchaseListener extends EmptyRequestListener<Purchase> {
    private PurchaseListener() {
    }

    @Override
    public void onSuccess(Purchase result) {
      mCheckoutPurchase = result;
      FirebaseLogEvent("CheckoutPurchaseSuccess", "sku", "" + result.sku);
      // The consume request waits until Checkout is ready. Its result goes to ConsumeListener.
      mCheckout.whenReady(new Checkout.EmptyListener() {
        @Override
        public void onReady(BillingRequests requests) {
          Bundle bundle = new Bundle();
          requests.consume(mCheckoutPurchase.token, bundle, new ConsumeListener());
        }
      });
    }

    @Override
    public void onError(int response, Exception e) {
      FirebaseLogEvent("CheckoutError", "errocode", "" + e.getMessage());
    }
  }

  /**
   * Receives the inventory load started in InitBilling.
   */
  public static class InventoryCallback implements Inventory.Callback {
    private InventoryCallback() {
    }

    @Override
    public void onLoaded(Inventory.Products products) {
      boolean supported = products.get("inapp").supported;
    }
  }

  /**
   * After a successful consume, the game gets OnPurchaseSuccess with action 12. The stored
   * purchase is then cleared.
   */
  public static class ConsumeListener extends EmptyRequestListener<Object> {
    private ConsumeListener() {
    }

    @Override
    public void onSuccess(Object result) {
      PlatfomMessageAdapter.SendMessage((Activity) mUnityActivityEditor, "C_InitAdsObject", 12, "OnPurchaseSuccess", "" + mCheckoutPurchase.sku);
      FirebaseLogEvent("CheckoutConsumeSuccess", "sku", "" + mCheckoutPurchase.sku);
      mCheckoutPurchase = null;
    }
  }

  /**
   * A dialog that inflates its own layout so it can wire the cancel and exit buttons before the
   * content is attached.
   */
  public static class MoneyExitDialog extends Dialog {
    protected Context context;
    View.OnClickListener mClickListener;
    private View realView;

    public MoneyExitDialog(Context context, View.OnClickListener mClickListener) {
      super(context);
      this.context = context;
      this.mClickListener = mClickListener;
      // The title feature and window flags are set in the constructor, before any setContentView,
      // as Dialog requires.
      setDialogTheme();
    }

    /**
     * Needs realView, so it works only after setContentView has inflated the layout. With a null
     * listener it binds nothing.
     */
    private void bindListener() {
      if (mClickListener != null) {
        realView.findViewById(R.id.exit_cancel).setOnClickListener(mClickListener);
        realView.findViewById(R.id.exit_money_ad_exit_app).setOnClickListener(mClickListener);
      }
    }

    private void setDialogTheme() {
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
      this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void dismiss() {
      super.dismiss();
    }

    @Override
    public void onAttachedToWindow() {
      super.onAttachedToWindow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
      // The layout is inflated and the buttons bound before the view is passed to the superclass,
      // so clicks work from the first show.
      realView = View.inflate(context, layoutResID, null);
      // 设置Dialog绑定Listener
      bindListener();
      super.setContentView(realView);
    }

    /**
     * Rebinds the buttons, so it must follow setContentView.
     */
    public void setmClickListener(View.OnClickListener mClickListener) {
      this.mClickListener = mClickListener;
      bindListener();
    }

    @Override
    public void show() {
      super.show();
    }

    public void superDismiss() {
      super.dismiss();
    }
  }

  /**
   * A dialog for the rating prompt. It wires the cancel button and the ProperRatingBar listener
   * from the inflated layout.
   */
  public static class RateDialog extends Dialog {
    protected Context context;
    View.OnClickListener mClickListener;
    RatingListener ratingListener;
    private View realView;

    public RateDialog(Context context, View.OnClickListener mClickListener, RatingListener ratingListener) {
      super(context);
      this.context = context;
      this.mClickListener = mClickListener;
      this.ratingListener = ratingListener;
      setDialogTheme();
    }

    /**
     * Binds only when mClickListener is non-null. The rating listener must then be non-null too,
     * because setListener throws on null.
     */
    private void bindListener() {
      if (mClickListener != null) {
        ProperRatingBar properRatingBar = realView.findViewById(R.id.rate_content_stars);
        properRatingBar.setListener(ratingListener);
        realView.findViewById(R.id.rate_cancel).setOnClickListener(mClickListener);
      }
    }

    private void setDialogTheme() {
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
      this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void dismiss() {
      super.dismiss();
    }

    @Override
    public void onAttachedToWindow() {
      super.onAttachedToWindow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
      // The layout is inflated and both listeners bound before the content is handed to Dialog.
      realView = View.inflate(context, layoutResID, null);
      // 设置Dialog绑定Listener
      bindListener();
      super.setContentView(realView);
    }

    /**
     * Rebinds with the new click listener. It needs setContentView to have run, because
     * bindListener reads realView.
     */
    public void setmClickListener(View.OnClickListener mClickListener) {
      this.mClickListener = mClickListener;
      bindListener();
    }

    @Override
    public void show() {
      super.show();
    }

    public void superDismiss() {
      super.dismiss();
    }
  }
}
