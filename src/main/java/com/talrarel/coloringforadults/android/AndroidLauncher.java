/*
 * Hosts the libgdx coloring game inside an Android activity and answers the game's platform calls
 * for ads, consent, sharing, uploads, links, toasts and thumbnail scaling. onCreate sets up the ad
 * SDKs and analytics sinks and starts two consent lookups: one only fills
 * ConsentState.personalizedAds, and the other loads the interstitial and builds the banner once
 * the region is known. It then builds a RelativeLayout holding the game view and attaches
 * purchases, platform services and notifications. Banner visibility changes only through
 * AdVisibilityHandler messages, and once disableAds sets adsDisabled, later banner and
 * interstitial calls do nothing. Uploads go to CreatePostActivity, with a detour through
 * LoginActivity whose result runs the upload again.
 */
package com.talrarel.coloringforadults.android;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import share.ShareTargets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Json;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.privacy.model.GDPR;
import com.facebook.ads.AdSettings;
import com.talrarel.coloringforadults.android.activities.CreatePostActivity;
import com.talrarel.coloringforadults.android.activities.LoginActivity;
import com.talrarel.coloringforadults.android.activities.MainActivity;
import com.talrarel.coloringforadults.android.enums.ProfileStatus;
import com.talrarel.coloringforadults.android.model.Post;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.galratec.framework.coloring.dynamicCategories.Category;
import com.galratec.framework.coloring.dynamicCategories.CategoryManager;
import com.unity3d.ads.metadata.MetaData;

import app.ads2.ConsentForm;

import app.screens.ColoringScreen;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import compat.NotificationChannelFactory;
import app.core.ColoringApp;
import app.rest.RestPicture;
import app.core2.ScreenRefs;
import app.core2.Texts;
import app.ads2.AdManager;
import app.ads2.AdsSettings;
import app.ads2.AppDataInit;
import app.ads2.BannerAd;
import app.ads2.ConsentState;
import app.ads2.InterstitialAd;
import app.ads2.ShareHelper;
import app.data.PostService;
import app.data.ProfileManager;

import app.bridge.ActionCallback;
import app.bridge.Analytics;
import app.services.GameServices;
import app.bridge.PlatformApi;

import java.io.File;

import app.painting.CategoryPicture;
import alarm.AlarmScheduler;

public class AndroidLauncher extends AndroidApplication implements GameServices {
	private static final String TAG = AndroidLauncher.class.getSimpleName();
	/**
	 * Made on first use by getCurrentUser; onCreate casts it to app.ads2.GameServices, which holds
	 * because getCurrentUser only ever creates that type.
	 */
	private PlatformApi currentUser;
	View gameView;
	/**
	 * Records the last banner state that was requested. It is set when the message is sent, not
	 * when the view actually changes.
	 */
	boolean adVisible = false;
	private InterstitialAd interstitialAd;

	private PlatformServices platformServices;

	/**
	 * Stays null until a consent callback runs setupBannerAd with Google Play services present;
	 * until then showBanner and hideBanner do nothing.
	 */
	AdVisibilityHandler adHandler;
	boolean adsDisabled = false;
	/**
	 * Handed to the game's purchase setup in attachBannerAd; isPurchaseAvailable reads its
	 * connection state and onResume refreshes it.
	 */
	BannerAd bannerAd;
	private LifecycleHelper lifecycleHelper;
	AdManager adManager;
	/**
	 * Null while consent is unresolved or when Play services are missing; hasBottomBar treats null
	 * as "no banner".
	 */
	AdView adView;
	/**
	 * Kept so that startLoading can add its spinner to the same layout later.
	 */
	private RelativeLayout gameLayout;
	private ProgressBar loadingView;

	/**
	 * Adds the game view at full width, with the accelerometer and compass off, and returns the
	 * app so onCreate can attach purchases to it.
	 */
	private ColoringApp createGameView(RelativeLayout layout) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useAccelerometer = false;
		config.useCompass = false;
		ColoringApp coloringApp = new ColoringApp(this);
		gameView = initializeForView(coloringApp, config);
		layout.addView(gameView, lp);
		return coloringApp;
	}

	private void createNotificationChannel() {
		// Channels exist only from API 26 on, so on older systems this does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel =
			  NotificationChannelFactory.create(
				"94856", "ColoringForAdultsChannel", NotificationManager.IMPORTANCE_DEFAULT);
			channel.setDescription(ConsentState.channelDescription);
			NotificationManager nm = getSystemService(NotificationManager.class);
			nm.createNotificationChannel(channel);
		}
	}

	private void checkAsyncTaskAvailable() {
		// Forces early loading of AsyncTask
		try {
			// Any Throwable from the lookup is swallowed, so onCreate continues even if the class
			// can't be loaded.
			Class.forName("android.os.AsyncTask");
		} catch (Throwable e) {
		}
	}

	private void initLifecycleHelper() {
		lifecycleHelper.attach(this);
	}

	private static void onMobileAdsInitialized(InitializationStatus status) {

	}

	/**
	 * Builds the banner only when Google Play services report SUCCESS; otherwise adView and
	 * adHandler stay null, the banner calls become no-ops and hasBottomBar returns true. With
	 * nonPersonalized true, AdMob gets the "npa" extra, Chartboost gets non-behavioural consent
	 * and Unity metadata records no GDPR consent; with false, only Chartboost is told behavioural
	 * consent.
	 */
	private void setupBannerAd(final RelativeLayout layout, boolean nonPersonalized) {

		int availability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
		if(availability == ConnectionResult.SUCCESS) {
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_UNIT_ID");

		final AdRequest.Builder builder = new AdRequest.Builder();
		if(nonPersonalized) {
			final Bundle extras = new Bundle();
			extras.putString("npa", "1");
			builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
			Chartboost.addDataUseConsent(this, new GDPR(GDPR.GDPR_CONSENT.NON_BEHAVIORAL));
			final MetaData metaData = new MetaData(this);
			// set the user's consent status
			metaData.set("gdpr.consent", false);
			metaData.commit();
		}else{
			Chartboost.addDataUseConsent(this, new GDPR(GDPR.GDPR_CONSENT.BEHAVIORAL));
		}

		// The banner starts hidden and appears only when showBanner sends SHOW_BANNER.
		adView.setVisibility(View.GONE);
		// The ad request itself is posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adView.loadAd(builder.build());
			}
		});

		// The no-argument Handler constructor binds to the Looper of the thread running this
		// method, so visibility messages are handled there.
		adHandler = new AdVisibilityHandler(adView);

		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {

			}
		});
		// Uses the same SMART_BANNER size that getBannerSize reports, so the space the game leaves
		// matches the view's real size.
		final AdSize adSize = AdSize.SMART_BANNER;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
		  adSize.getWidthInPixels(this), adSize.getHeightInPixels(this));
		// Anchored to the bottom of the same layout as the game view, so it lies over the game's
		// lower edge.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		layout.addView(adView, params);
		}
	}

	private void attachBannerAd(ColoringApp app) {
		bannerAd = new BannerAd(this);
		// The purchase setup receives the BannerAd; isPurchaseAvailable later asks it whether it
		// is connected.
		app.initPurchases(bannerAd);
	}

	@Override
	public void saveImage(Pixmap pixmap, Runnable whenSaved) {
		ShareHelper.saveScreenshot(this, pixmap, whenSaved);
	}

	@Override
	public void rateApp() {
		// Opens this package's store page; if no app can handle the intent, the call silently does
		// nothing.
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
		} catch (ActivityNotFoundException e) {

		}
	}

	/**
	 * Looks up the post's category and stops with a message if it is unknown. Otherwise it fetches
	 * the picture asynchronously: on failure it shows the NO_INTERNET text; on success it starts
	 * this activity from the given context and switches the game to a ColoringScreen on that
	 * picture.
	 */
	public void openPostEditor(Context context,Post post){
		Category category = CategoryManager.getInstance().getCategory(post.getCategory());
		if (category == null) {
			Gdx.app.error("editButton", "Category is null");
			ColoringApp.getServices().showMessage("Cannot find category");
			return;
		}
		final CategoryPicture categoryPicture = new CategoryPicture(category, post.getName());
		categoryPicture.fetch(new ActionCallback() {

			@Override
			public void onFailure() {
				ColoringApp.getServices().showMessage(Texts.get("NO_INTERNET"));
			}

			@Override
			public void onSuccess() {
				startActivity(new Intent(context, AndroidLauncher.class));
				ColoringScreen coloringScreen = new ColoringScreen(categoryPicture);
				categoryPicture.markNeedsSave();
				ColoringApp.switchScreen(coloringScreen);
			}
		});

	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installing MultiDex right after the base context is attached loads the secondary dex
		// files before any other code of the app runs.
		androidx.multidex.MultiDex.install(this);
	}

	@Override
	public String getCategoryBaseUrl() {
		// A fixed base that ends in a slash, so callers append a category path to it.
		return "http://images.coloring.example/category/";
	}

	@Override
	public void openInspiration() {
		// Opens the feed with no transition animation and asks PostService to refresh its posts.
		startActivity(new Intent(getContext(), MainActivity.class));
		overridePendingTransition(0, 0);
		PostService.getInstance(getContext()).refresh();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A view intent's link (colorish:/category/<name>) is opened by the loading screen once assets are in.
		if (getIntent() != null && getIntent().getData() != null) app.core2.DeepLinkHandler.pendingLink = getIntent().getData().toString();
		// The initialization callback only forwards the status to onMobileAdsInitialized.
		MobileAds.initialize(this,
		  new OnInitializationCompleteListener() {
			  @Override
			  public void onInitializationComplete(InitializationStatus initializationStatus) {
				  onMobileAdsInitialized(initializationStatus);
			  }
		  });

		// Limits ads to the G content rating and registers the listed devices as AdMob test
		// devices.
		MobileAds.setRequestConfiguration(
		  new RequestConfiguration.Builder()
			.setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G)
			.setTestDeviceIds(
			  Arrays.asList(
				"E91E86C36F70B69363ACDFC47ED25E93",
				"23E36DE76C7543555B3886B131E3671C",
				"6466B0F0363581E7B035DDB2B3157C40",
				"EEC78741C87A920C84C442B2C4E5F3E7",
				"33E6F98067EF768861C5F9AD841A3CB5",
				"924E9D147261DC869BC8B0B150E9286B",
				"8A9A5242C77B9370D97FFE59896A1BBD",
				"2AF4BFCF855364D6E697367E4D6E952F",
				"CCDAB636E2740FFEC22B095394A41E77",
				"478A5DD1F5E66C2550BB320F60767CC5",
				"EEE7FE88E72CFFCF8A1871681E6024F9",
				"0140EE75C5F1529A48761AA7BADEBAF7",
				"9CE3363735105768BE161BF5DF8F52E7",
				"F5ACBA77FC2C94FB851073689EA11EE5",
				"E1098A72EF9A21AC5F077493EC0A7AC0",
				"7738A4ADE692F68C78870DDFC07053F5",

				"9014C40C9583E4BCA631A7AC3B407C10"
			))
			.build());
		// Registers test devices with the Facebook ads SDK.
		AdSettings.addTestDevice("1b7ef909-3c4e-4fe0-ab9e-e50ec73f6187");
		AdSettings.addTestDevice("12a8deb4-defa-4617-b886-e987e979c43b");
		AdSettings.addTestDevice("8a2bf22e-a09d-431a-8cb3-cfa0dc95a749");
		// One AdsSettings instance serves as the sink for both Analytics and
		// ScreenRefs.analyticsSink.
		AdsSettings adsSettings = new AdsSettings(getContext());
		Analytics.setSink(adsSettings);
		ScreenRefs.analyticsSink = adsSettings;
		adManager = new AdManager();
		ScreenRefs.screenshots = adManager;
		// Must exist before onStart and onResume run, since both call it without a null check.
		lifecycleHelper = new LifecycleHelper();
		checkAsyncTaskAvailable();
		// Created before the consent lookups because requestConsentAndSetupAds's callbacks call
		// loadAd on it.
		interstitialAd = new InterstitialAd(this, "ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_UNIT_ID");
		// The two lookups run independently; this one only sets ConsentState.personalizedAds,
		// which reload reads later.
		requestConsentInfo();
		RelativeLayout layout = new RelativeLayout(this);
		gameLayout = layout;
		// Its callbacks call platformServices, which is assigned a few lines below, so they rely
		// on being delivered after onCreate has assigned it.
		requestConsentAndSetupAds(layout);

		// The game view goes in first; the banner and the spinner are added to the same layout
		// later, so they draw above it.
		ColoringApp game = createGameView(layout);
		setContentView(layout);

		attachBannerAd(game);
		platformServices = new PlatformServices();

		platformServices.attach(this);

		ScreenRefs.shareTargets = new ShareTargets(this);

		initLifecycleHelper();
		// A failure in the channel, alarm, data or auth steps is only logged, so the activity
		// still starts, but the steps after the failing one are skipped.
		try {
		createNotificationChannel();
		new AlarmScheduler(this).scheduleAlarms();
		AppDataInit.init(getContext());

		((app.ads2.GameServices) getCurrentUser()).resolveAuthType();
		} catch (Exception e) {
			Gdx.app.log(TAG, e.getMessage());
		}
	}

	/**
	 * Outside the EEA, personalized ads are allowed. Inside it (or when the region is unknown),
	 * UNKNOWN shows the consent form and leaves them off, PERSONALIZED allows them, and any other
	 * status or null leaves them off. For example, an EEA user with NON_PERSONALIZED ends with
	 * personalizedAds false.
	 */
	void requestConsentInfo() {
		Log.i("updateConsentStatus", "");
		ConsentInformation consentInformation = ConsentInformation.getInstance(this);
		String[] publisherIds = {"pub-XXXXXXXXXXXXXXXX"
		};
		consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
			@Override
			public void onConsentInfoUpdated(ConsentStatus consentStatus) {

				// User's consent status successfully updated.
				boolean inEURegion = ConsentInformation.getInstance(AndroidLauncher.this)
				  .isRequestLocationInEeaOrUnknown();

				boolean adsAllowed = false;

				if(!inEURegion) {
					adsAllowed = true;
				}
				else if(consentStatus != null){
					if(consentStatus.equals(ConsentStatus.UNKNOWN))
					{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ConsentForm.show(AndroidLauncher.this, null);
							}
						});
					}else if(consentStatus.equals(ConsentStatus.PERSONALIZED))
						adsAllowed = true;
				}
				ConsentState.personalizedAds = adsAllowed;
			}

			@Override
			public void onFailedToUpdateConsentInfo(String errorDescription) {
				// User's consent status failed to update.
				Log.i("updateConsentStatus", errorDescription);
				// If the consent lookup fails, no consent is known, so personalized ads are not allowed.
				ConsentState.personalizedAds = false;
			}
		});
	}

	/**
	 * Only the region matters here, not the consent status: inEURegion true loads both ad kinds
	 * non-personalized, and false loads them personalized.
	 */
	void requestConsentAndSetupAds(RelativeLayout layout) {
		Log.i("updateConsentStatus1", "");
		ConsentInformation consentInformation = ConsentInformation.getInstance(this);
		String[] publisherIds = {"pub-XXXXXXXXXXXXXXXX"
		};
		consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
			@Override
			public void onConsentInfoUpdated(ConsentStatus consentStatus) {
				Log.i("updateConsentStatus", String.valueOf(consentStatus));
				// User's consent status successfully updated.
				boolean inEURegion = ConsentInformation.getInstance(AndroidLauncher.this)
				  .isRequestLocationInEeaOrUnknown();
				Log.i("updateConsentStatus", Boolean.toString(inEURegion));
				// The EEA-or-unknown flag is passed as the "nonPersonalized" argument of both ad
				// setups.
				platformServices.setConsentRequired(inEURegion);
				interstitialAd.loadAd(inEURegion);
				setupBannerAd(layout,inEURegion);
			}

			@Override
			public void onFailedToUpdateConsentInfo(String errorDescription) {
				// User's consent status failed to update.
				Log.i("updateConsentStatus", errorDescription);
				// If the lookup fails, no consent is known: ads are set up as in the EEA, and
				// platformServices is told that consent is required.
				platformServices.setConsentRequired(true);
				interstitialAd.loadAd(true);
				setupBannerAd(layout,true);
			}
		});
	}

	/**
	 * Checks whether the Facebook app is installed; getPackageInfo throws when it is not, which
	 * selects the web page instead of the app link. Either branch returns an intent.
	 */
	public Intent createFacebookIntent() {
		try {
			getPackageManager().getPackageInfo("com.facebook.katana", 0);
			return new Intent(Intent.ACTION_VIEW,
				  Uri.parse("fb://page/YOUR_PAGE_ID"));
		} catch (Exception e) {
			return new Intent(Intent.ACTION_VIEW,
				  Uri.parse("https://www.facebook.com/pages/YOUR_PAGE_ID"));
		}
	}

	/**
	 * disableAds is one-way: adsDisabled stays true, so later show and hide calls and interstitials
	 * are ignored, and isAdFree reports true.
	 */
	public void disableAds() {
		// Hides first, because hideBanner does nothing once adsDisabled is true.
		hideBanner();
		adsDisabled = true;
	}

	public boolean isBannerVisible() {
		return adVisible;
	}

	@Override
	public void hideBanner() {
		// Does nothing when ads are disabled or no banner was built, and adVisible then keeps its
		// old value.
		if (!adsDisabled && adHandler!=null) {
			adHandler.sendEmptyMessage(AdVisibilityHandler.HIDE_BANNER);
			adVisible = false;
		}
	}

	@Override
	public void uploadPicture(RestPicture snapshot) {
		Gdx.app.debug(TAG, "Add post");
		// With a created profile, the snapshot goes to CreatePostActivity as JSON together with
		// its local file, category and name, under request code 11. Otherwise it waits in
		// pendingUpload while login runs under code 12.
		ProfileStatus profileStatus = ProfileManager.getInstance(getContext()).getStatus();
		if (profileStatus.equals(ProfileStatus.PROFILE_CREATED)) {
			Gdx.app.debug(TAG, "Put file to rest client");
			Intent intent = new Intent(AndroidLauncher.this, CreatePostActivity.class);


			FileHandle source = Gdx.files.local(snapshot.path);
			Json json = new Json();
			Gdx.app.debug(TAG, String.format("Put file %s from path %s to json", snapshot.path, source.file().getAbsolutePath()));
			intent.putExtra("restPicture", json.toJson(snapshot));

			intent.putExtra("file", source.file());
			intent.putExtra("category", snapshot.category);
			intent.putExtra("name", snapshot.name);
			startActivityForResult(intent, 11);
		} else {
			pendingUpload = snapshot;
			// redirectToLogin only starts login for NOT_AUTHORIZED or NO_PROFILE; for other
			// statuses the picture is stored but no activity starts.
			redirectToLogin(profileStatus);
		}
	}

	/** The picture to post once LoginActivity has created the profile (request code 12). */
	private RestPicture pendingUpload;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 12 && resultCode == RESULT_OK && pendingUpload != null) {
			RestPicture picture = pendingUpload;
			// Cleared before the retry; the retry checks the profile status again and stores the
			// picture again if login still isn't complete.
			pendingUpload = null;
			uploadPicture(picture);
		} else if (requestCode == 11 && resultCode == RESULT_OK) {
			// the feed shows the new post and says it was created
			openInspiration();
			// Runs only for a successful post (request 11); other results, including a cancelled
			// login, are ignored.
			Toast.makeText(getContext(), com.talrarel.coloringforadults.R.string.message_post_was_created, Toast.LENGTH_SHORT).show();
		}
	}

	public void redirectToLogin(ProfileStatus profileStatus) {
		if (profileStatus.equals(ProfileStatus.NOT_AUTHORIZED) || profileStatus.equals(ProfileStatus.NO_PROFILE)) {
			startActivityForResult(new Intent(AndroidLauncher.this, LoginActivity.class), 12);
		}
	}

	@Override
	public void showToast(final String text) {
		// Posted through the handler that AndroidApplication provides, so it can be called off the
		// UI thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void showBanner() {
		if (!adsDisabled && adHandler!=null) {
			// Like hideBanner, this is a no-op when ads are disabled or the banner doesn't exist.
			adHandler.sendEmptyMessage(AdVisibilityHandler.SHOW_BANNER);
			adVisible = true;
		}
	}

	public boolean isInterstitialReady() {
		return platformServices.isInterstitialReady();
	}

	@Override
	public void openLink(String packageName) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {

		}
	}

	@Override
	public boolean isVideoReady() {
		return platformServices.isVideoReady();

	}

	public boolean isRewardedReady() {
		return platformServices.isRewardedReady();
	}

	@Override
	public Vector2 getBannerSize() {
		// Reports the device's SMART_BANNER size even when no banner has been built.
		AdSize adSize = AdSize.SMART_BANNER;
		float width = adSize.getWidthInPixels(this);
		float height = adSize.getHeightInPixels(this);
		return new Vector2(width, height);
	}

	public long getFreeSpaceMb() {
		StatFs internalStatFs = new StatFs(Environment.getDataDirectory().getPath());
		// The cast makes the product a long before multiplying, so large disks don't overflow int.
		// For example, 4096-byte blocks times 262144 free blocks is 1073741824 bytes, which the
		// next line turns into 1024 MB.
		long sizeInMB = (long) internalStatFs.getBlockSize() * internalStatFs.getAvailableBlocks() ;
		sizeInMB= sizeInMB / (1024 * 1024);
		return sizeInMB;
	}

	public void showAd() {
		// Same path as navigation: an interstitial shows unless ads are disabled.
		onNavigate();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1) {
			if(grantResults.length != 1){

			} else {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (bannerAd != null) {
			bannerAd.refresh();
		}
		// Stores the whole number of days since the epoch; for example, 172800000 ms gives day 2.
		lifecycleHelper.onResume();
		getSharedPreferences("AdultPreferences", MODE_PRIVATE).edit().putLong(app.ads2.RemoteConfig.LAST_OPENED_DAY, System.currentTimeMillis() / 86400000L).apply();
	}

	@Override
	protected void onStart() {
		super.onStart();
		lifecycleHelper.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		lifecycleHelper.onStop();
	}

	@Override
	public void openLikePage() {
		// Any exception from starting the activity is swallowed.
		try {
			Intent facebookIntent = createFacebookIntent();
			if(facebookIntent!=null)
				startActivity(facebookIntent);
			else showToast("Unable to open Facebook");
		} catch (Exception e) {

		}
	}

	public void openUrl(String url) {
		try {
			// If no app can open the URL, nothing happens.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {

		}

	}

	@Override
	public void showMessage(final String message) {
		// Runs on the UI thread, so the game can call it from its render thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(AndroidLauncher.this, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void showRewardedVideo(Runnable onClosed) {
		// Delegates to platformServices.showInterstitial and passes onClosed through.
		platformServices.showInterstitial(onClosed);
	}

	@Override
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// True only when there is an active network and it reports itself connected.
		return activeNetwork != null && activeNetwork.isConnected();
	}

	@Override
	public void onNavigate() {
		// Tab clicks and showAd all come here, so each navigation tries to show an interstitial.
		if(!adsDisabled && interstitialAd!=null)
			interstitialAd.show();
	}

	@Override
	public boolean isAdFree() {
		return adsDisabled;
	}

	/** A screen is up: the loading spinner goes and the banner may show. */
	@Override
	public void onScreenShown() {
		stopLoading();
		showBanner();
	}

	@Override
	public void onTabClicked() {
		onNavigate();
	}

	@Override
	public void onPrimaryTabClicked() {
		onNavigate();
	}

	/** Once the assets are loaded the game is on screen, and the banner may show. */
	@Override
	public void onAssetsLoaded() {
		showBanner();
	}

	/** Shows a native spinner over the game view (made on first use). */
	@Override
	public void startLoading() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The spinner is created once, centred, and added after the game view so it draws
				// on top; later calls only show it again.
				if (loadingView == null) {
					loadingView = new ProgressBar(AndroidLauncher.this);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.CENTER_IN_PARENT);
					gameLayout.addView(loadingView, params);
				}
				loadingView.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void stopLoading() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Does nothing if startLoading never created the spinner.
				if (loadingView != null)
					loadingView.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void log(String message) {
		Log.i(TAG, message);
	}

	@Override
	public void logError(String message) {
		Log.e(TAG, message);
	}

	/** Loads a fresh interstitial, non-personalised unless the consent lookup allowed it. */
	@Override
	public void reload() {
		// The argument is the nonPersonalized flag, so a user outside the EEA (personalizedAds
		// true) gets loadAd(false).
		if (!adsDisabled && interstitialAd != null)
			interstitialAd.loadAd(!ConsentState.personalizedAds);
	}

	@Override
	/** A purchase that removes ads (remove-ads or a subscription) is owned: ads go off. */
	public void refreshPurchases() {
		// There is no path back: disableAds is never undone here.
		if (ColoringApp.getEventHandler().isPromoDisabled())
			disableAds();
	}

	@Override
	public boolean isPurchaseAvailable() {
		// Boolean.TRUE.equals treats any result other than TRUE, null included, as false.
		return bannerAd != null && Boolean.TRUE.equals(bannerAd.isConnected());
	}

	@Override
	public boolean hasFullAccess() {
		return ColoringApp.getEventHandler().hasSubscription();
	}

	/** True while ads are still on. */
	@Override
	public boolean isEnabled() {
		return !adsDisabled;
	}

	/** The banner lies over the bottom of the game view, so without it no space has to be kept free. */
	@Override
	public boolean hasBottomBar() {
		// Returns true when there is no banner, and the size methods below build on that.
		return adsDisabled || adView == null;
	}

	@Override
	public Vector2 getBarSize() {
		// Zero when no banner exists; otherwise the banner's pixel size, which getBottomPadding
		// also returns.
		return hasBottomBar() ? new Vector2() : getBannerSize();
	}

	@Override
	public boolean hasBottomPadding() {
		return !hasBottomBar();
	}

	@Override
	public Vector2 getBottomPadding() {
		return getBarSize();
	}

	@Override
	public String getAppId() {
		return getPackageName();
	}

	@Override
	public File getStorage() {
		return getFilesDir();
	}

	@Override
	public void openManageSubscription(String url) {
		openUrl(url);
	}

	@Override
	public PlatformApi getCurrentUser() {
		if (currentUser == null) {
			// Created lazily; onCreate's resolveAuthType call is the first use.
			currentUser = new app.ads2.GameServices(this);
		}
		return currentUser;
	}

	/**
	 * Halves the bitmap repeatedly while the next half is still wider than a third of the screen,
	 * scaling each step from the previous result and recycling it. On a 1080-wide screen (limit
	 * 360), a 2000×2000 source goes to 1000 and then 500, then stops because 250 is not over 360,
	 * giving 500×500. A 600-wide source stays 600 because 300 is already under the limit.
	 */
	@Override
	public Pixmap prepareImage(Pixmap pixmap) {
		try {
			Bitmap src = PixmapBitmapConverter.pixmapToBitmap(pixmap);
			Bitmap dst = src;
			int width = Gdx.graphics.getWidth();
			width=width/3;

			int dstWidth = src.getWidth() / 2;
			int dstHeight = src.getHeight() / 2;

			while (dstWidth > width) {
				dst = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, true);
				src.recycle();
				src = dst;

				dstWidth = dst.getWidth() / 2;
				dstHeight = dst.getHeight() / 2;
			}
			Pixmap thumbnail = PixmapBitmapConverter.bitmapToPixmap(dst);
			// The pixmap already holds its own copy of the pixels, so the bitmap can be recycled.
			dst.recycle();
			return thumbnail;
		} catch (OutOfMemoryError e) {

			Analytics.logMessage("OutOfMemoryError: handle makeThumbnail in old way");
			// On OutOfMemoryError it logs and falls back to a single bilinear scale.
			return downscalePixmap(pixmap);
		}
	}

	/**
	 * Scales to a third of the screen width, keeping the source's aspect ratio. For example, on a
	 * 1080-wide screen a 1200×1600 source gives 360×480.
	 */
	public Pixmap downscalePixmap(Pixmap pixmap) {
		int desiredWidth = Gdx.graphics.getWidth();
		desiredWidth=desiredWidth/3;
		float ratio = (float) pixmap.getHeight() / pixmap.getWidth();
		int desiredHeight = (int) (desiredWidth * ratio);
		// The new pixmap belongs to the caller, and the input pixmap is left as it is.
		Pixmap scaled = new Pixmap(desiredWidth, desiredHeight, Pixmap.Format.RGBA8888);
		scaled.setFilter(Pixmap.Filter.BiLinear);
		scaled.drawPixmap(pixmap,0,0,pixmap.getWidth(),pixmap.getHeight(),0,0,desiredWidth,desiredHeight);
		return scaled;
	}

	/**
	 * Holds the AdView through a WeakReference, so queued messages don't keep the view alive;
	 * messages that arrive after the view has been collected are dropped.
	 */
	static class AdVisibilityHandler extends Handler {
		private static final int SHOW_BANNER = 1;
		private static final int HIDE_BANNER = 0;
		WeakReference viewRef;

		AdVisibilityHandler(AdView view) {
			viewRef = new WeakReference(view);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HIDE_BANNER:
					if (viewRef.get() != null)
						((AdView) viewRef.get()).setVisibility(View.GONE);
					break;
				case SHOW_BANNER:
					if (viewRef.get() != null)
						((AdView) viewRef.get()).setVisibility(View.VISIBLE);
					break;
			}
		}
	}
}
