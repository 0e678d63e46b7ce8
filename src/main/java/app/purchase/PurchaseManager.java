/*
 * Turns billing results into unlocked content and answers what the user owns. init must run first:
 * it stores the billing service, registers a PurchaseListener on it and loads a PurchaseStore, and
 * every query then reads that store. Billing callbacks reach the listener, which passes each
 * product to handlePurchase to update the store and the current screen, then saves once and
 * removes the loading overlay. An active subscription makes isUnlocked, isPromoDisabled and
 * isPurchased all return true.
 */
package app.purchase;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.utils.Array;
import com.google.common.base.Strings;

import java.util.List;

import app.core.ColoringApp;
import app.core2.ScreenRefs;
import app.core2.Texts;
import app.screens.CategoryScreen;
import app.screens.ColoringScreen;
import com.talrarel.coloringforadults.screens.MainScreen;
import app.util.Durations;

public class PurchaseManager {
	private BillingService service;
	private PurchaseStore store;

	/**
	 * Prefers the service's localized title and falls back to Texts. Everything from the first "
	 * (" on is dropped, so "Palette (My App)" becomes "Palette". Any exception, such as the one
	 * thrown when no service is set, yields the not-available text instead.
	 */
	public String getDisplayName(String sku) {
		try {
			String title = service.getLocalizedTitle(sku);
			if (title == null) {
				title = Texts.get(sku);
			}

			// cut the title before the first " ("
			int pos = title.indexOf(" (");
			if (pos > -1) {
				return title.substring(0, pos);
			} else {
				return title;
			}
		} catch (Exception e) {
			return Texts.get("PURCHASE_NOT_AVAILABLE");
		}
	}

	/**
	 * A null price, a missing service or any thrown exception all give an empty string.
	 */
	public String getPrice(String sku) {
		try {
			return Strings.nullToEmpty(service.getPrice(sku));
		} catch (Exception e) {
			return "";
		}
	}

	public Array getPurchases() {
		return store.purchasedProducts;
	}

	public boolean isUnlocked() {
		return store.hasFeature("coloringforadults.palette.custom1") || hasSubscription();
	}

	public boolean hasSubscription() {
		return store.hasActiveSubscription();
	}

	public boolean isPromoDisabled() {
		return store.hasFeature("coloringforadults.remove.advertisement") || hasSubscription();
	}

	/**
	 * The store's isPurchasable returns true for every SKU, so this comes down to an owned product
	 * or an active subscription.
	 */
	public boolean isPurchased(String sku) {
		return !store.isPurchasable(sku) || store.isPurchased(sku) || hasSubscription();
	}

	public boolean isPurchasable(String sku) { return store.isPurchasable(sku); }

	public boolean isReachable() {
		return service.isConnected();
	}

	/**
	 * Without a service this shows a toast instead of starting a purchase. Otherwise the outcome
	 * arrives later through PurchaseListener.
	 */
	public void purchase(String sku) {
		if (service != null) {
			service.purchase(sku);
		} else {
			ColoringApp.getServices().showToast(Texts.get("Problems with purchase, check internet access"));
		}
	}

	public void restorePurchases() {
		if (service != null) service.restorePurchases();
	}

	/** Records that the user asked to restore purchases. */
	public void sendRestoreEvent() {
		ScreenRefs.analyticsSink.recordEvent("gst_restore_purchases");
	}

	/**
	 * Reads the stored purchases again, e.g. after the custom palette was unlocked elsewhere.
	 */
	public void refresh() {
		store.load();
	}

	/** Number of categories the user owns, bought or earned by playing. */
	public Progress getProgress() {
		// Counts the entries in purchasedProducts. addPurchase does not skip duplicates, so a
		// product added twice counts twice.
		return new Progress(store.purchasedProducts.size);
	}

	public static class Progress {
		public final int unlockedCount;

		Progress(int unlockedCount) {
			this.unlockedCount = unlockedCount;
		}
	}

	/**
	 * Adds the custom palette feature, which addFeature keeps to a single entry, and saves at
	 * once.
	 */
	public void resetCustomPalette() {
		store.addFeature("coloringforadults.palette.custom1");
		store.save();
	}

	/**
	 * Call once before any other method, because the queries and handlePurchase all dereference
	 * store and service. If ads are already removed or a subscription is active after loading, the
	 * platform services are asked to refresh purchases.
	 */
	public void init(BillingService inappService) {
		this.service = inappService;

		this.service.setListener(new PurchaseListener());

		store = new PurchaseStore();
		store.load();

		// refresh purchase state
		if (store.hasFeature("coloringforadults.remove.advertisement") || hasSubscription()) {
			ColoringApp.getServices().refreshPurchases();
		}
	}

	/**
	 * Applies one product to the store and the visible screen. Returns true only when
	 * purchaseState is true and the identifier matches a known kind; otherwise returns false.
	 * Changes stay in memory until a caller saves, as onPurchasesRestored does after its loop.
	 */
	protected boolean handlePurchase(String identifier, boolean purchaseState, long subscriptionExpired) {
		Screen screen = getCurrentScreen();

		if (purchaseState) {
			if ("coloringforadults.remove.advertisement".equals(identifier)) {
				Gdx.app.log("gdx-pay", "full version found!");
				store.addFeature("coloringforadults.remove.advertisement");
				ColoringApp.getServices().refreshPurchases();
				if (screen != null && screen instanceof MainScreen) {
					((MainScreen) screen).suspendRendering();
				}
				return true;
			} else if (identifier.startsWith("coloringforadults.category.")) {
				// Keeps only the text after the last dot. An identifier ending in ".Flowers"
				// records "flowers" once addPurchase lowercases it.
				String sku = identifier.substring(identifier.lastIndexOf('.') + 1);
				store.addPurchase(sku);
				Gdx.app.log("gdx-pay", sku + " category was bought!");

				if (screen != null && screen instanceof CategoryScreen) {
					((CategoryScreen) screen).refreshAfterResume();
				}
				return true;
			} else if ("coloringforadults.palette.custom1".equals(identifier)) {
				Gdx.app.log("gdx-pay", "custom color palette bought!");
				store.addFeature("coloringforadults.palette.custom1");

				if (screen != null && screen instanceof ColoringScreen) {
					// The dismissal is posted with Gdx.app.postRunnable so that it runs on the
					// render thread.
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							((ColoringScreen) screen).dismissPalette();
						}
					});
				}
				return true;
      } else if (PurchaseStore.isSubscription(identifier)) {
				// Monthly and yearly SKUs extend the given expiry. The Durations value for 32 or
				// 366 days, times 1000, is added, because load compares subscriptionDate with
				// TimeUtils.millis(). The lifetime SKU keeps the given value, and load never
				// expires it.
				if (PurchaseStore.isMonthlySubscription(identifier)) {
					subscriptionExpired += Durations.daysToSeconds(32L) * 1000L;
				} else if (PurchaseStore.isYearlySubscription(identifier)) {
					subscriptionExpired += Durations.daysToSeconds(366L) * 1000L;
				}

				store.setSubscription(identifier, subscriptionExpired);
				ColoringApp.getServices().refreshPurchases();
				if (screen != null) {
					if (screen instanceof MainScreen) {
						((MainScreen) screen).suspendRendering();
					} else if (screen instanceof CategoryScreen) {
						((CategoryScreen) screen).refreshAfterResume();
					}
				}
				return true;
			}
		}

		return false;
	}

	/**
	 * Stores the identifier lowercased and saves immediately, unlike handlePurchase.
	 */
	public void recordPurchase(String identifier) {
		store.addPurchase(identifier);
		store.save();
	}

	Screen getCurrentScreen() {
		return ColoringApp.getInstance().getScreen();
	}

	/**
	 * Receives billing outcomes. Each of its callbacks ends by removing the loading overlay.
	 */
	public class PurchaseListener {
		public void onCancelled() {
			Gdx.app.log("gdx-pay", "Cancelled");

			ColoringApp.getInstance().removeLoadingOverlay();
		}

		public void onFailed() {
			ColoringApp.getInstance().removeLoadingOverlay();
		}

		/**
		 * Clears the subscription in memory only when asked, then runs each callback in order.
		 * Every element must be a Runnable or the cast fails. Nothing is saved here.
		 */
		public void onFinished(boolean clearSubscription, Iterable callbacks) {
			if (clearSubscription) {
				store.clearSubscription();
			}

			for (Runnable callback : (Iterable<Runnable>) callbacks) {
				callback.run();
			}

			ColoringApp.getInstance().removeLoadingOverlay();
		}

		/**
		 * Each product is logged to analytics if it is a subscription, then applied with the same
		 * purchaseState and expiry; a false purchaseState changes nothing. The store is saved
		 * once, after the whole list.
		 */
		public void onPurchasesRestored(List productIds, boolean purchaseState, long subscriptionExpired) {
			for (String sku : (List<String>) productIds) {
				if (PurchaseStore.isSubscription(sku)) {
					ScreenRefs.analyticsSink.recordParam("gst_subscription_purchased", sku);
				}

				handlePurchase(sku, purchaseState, subscriptionExpired);
			}

			// persist changes
			store.save();

			ColoringApp.getInstance().removeLoadingOverlay();
		}
	}
}
