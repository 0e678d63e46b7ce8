/*
 * Holds purchased products, unlocked features and one subscription in memory, loaded from and
 * saved to the Analytics preferences. Both lists are stored as '|'-joined strings, so a value
 * containing '|' comes back split into two. load replaces all in-memory state, drops an expired
 * non-lifetime subscription and also honours a separate custom-palette preference. Changes made
 * through the add and set methods persist only when save is called.
 */
package app.purchase;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;

import app.prefs.Analytics;
import app.util.TextUtils;

public class PurchaseStore {
	/**
	 * Package-visible, so PurchaseManager reads purchasedProducts directly.
	 */
	final Array unlockedFeatures = new Array<>();
	final Array purchasedProducts = new Array<>();

	/**
	 * An empty type means no subscription. subscriptionDate is the expiry in milliseconds,
	 * compared with TimeUtils.millis() in load.
	 */
	private String subscriptionType = "";
	private long subscriptionDate = 0;

	/**
	 * Resolved when the class is initialized, so Gdx.app must exist before this class is first
	 * used. iOS gets its own month and year SKUs.
	 */
	public final static String MONTH_SKU =
			Gdx.app.getType() == Application.ApplicationType.iOS ? "apple.subscription.month" : "subscription.month";
	public final static String YEAR_SKU =
			Gdx.app.getType() == Application.ApplicationType.iOS ? "apple.subscription.year" : "subscription.year";

	public static boolean isMonthlySubscription(String sku) {
		return MONTH_SKU.equals(sku) || "subscription.month.sale".equals(sku);
	}

	public static boolean isYearlySubscription(String sku) {
		return YEAR_SKU.equals(sku) || "subscription.year.sale".equals(sku);
	}

	/**
	 * Covers both platform SKUs, the sale variants and the lifetime SKU. The monthly and yearly
	 * checks exclude lifetime.
	 */
	public static boolean isSubscription(String sku) {
		return MONTH_SKU.equals(sku) || YEAR_SKU.equals(sku) ||
			"subscription.month.sale".equals(sku) || "subscription.year.sale".equals(sku) || "subscription.lifetime".equals(sku);
	}

	public void clearSubscription() {
		subscriptionType = "";
		subscriptionDate = 0;
	}

	public boolean hasFeature(String feature) {
		return unlockedFeatures.contains(feature, false);
	}

	/**
	 * Lowercases the query to match addPurchase, which stores SKUs lowercased.
	 */
	public boolean isPurchased(String sku) {
		return purchasedProducts.contains(sku.toLowerCase(), false);
	}

	public boolean isPurchasable(String sku) {
		return true;
	}

	/**
	 * Does not look at the expiry date. A subscription set during the session stays active until
	 * clearSubscription or the next load removes it.
	 */
	public boolean hasActiveSubscription() {
		if(subscriptionType.equals("subscription.lifetime")){
			return true;
		}
		return isYearlySubscription(subscriptionType) || isMonthlySubscription(subscriptionType);
	}

	/**
	 * Example: a stored monthly type whose date has passed is cleared, while the lifetime type
	 * stays even with a date of 0.
	 */
	public void load() {
		purchasedProducts.clear();
		unlockedFeatures.clear();
		String purchases = Analytics.getPreferences().getString("purchases");
		if (TextUtils.isNotEmpty(purchases)) {
			purchasedProducts.addAll(TextUtils.split(purchases, '|'));
		}

		String purchasesFeatures = Analytics.getPreferences().getString("purchasesFeatures");
		if (TextUtils.isNotEmpty(purchasesFeatures)) {
			unlockedFeatures.addAll(TextUtils.split(purchasesFeatures, '|'));
		}

		//the custom palette unlock may also be stored in its own preferences
		if (!unlockedFeatures.contains("coloringforadults.palette.custom1", false)) {
			Preferences prefs = Gdx.app.getPreferences("CustomPalette1");
			boolean value = prefs.getBoolean("unlock", false);
			if (value) {
				unlockedFeatures.add("coloringforadults.palette.custom1");
			}
		}

		subscriptionType = Analytics.getPreferences().getString("subscriptionType", "");
		subscriptionDate = Analytics.getPreferences().getLong("subscriptionDate", 0);

		long now = TimeUtils.millis();
		if (subscriptionDate < now && !"subscription.lifetime".equals(subscriptionType)) {
			subscriptionType = "";
			subscriptionDate = 0;
		}
	}

	public void save() {
		Analytics.getPreferences().putString("purchases", TextUtils.join("|", purchasedProducts));
		Analytics.getPreferences().putString("purchasesFeatures", TextUtils.join("|", unlockedFeatures));
		Analytics.getPreferences().putString("subscriptionType", subscriptionType);
		Analytics.getPreferences().putLong("subscriptionDate", subscriptionDate);

		Analytics.flushPreferences();
	}

	public void addPurchase(String sku) {
		purchasedProducts.add(sku.toLowerCase());
	}

	/**
	 * Skips features already present, so repeated unlocks leave one entry.
	 */
	public void addFeature(String sku) {
		if(!unlockedFeatures.contains(sku, false)) {
			unlockedFeatures.add(sku);
		}
	}

	/**
	 * Sets the type and expiry in memory only; save must follow to persist them.
	 */
	public void setSubscription(String subscription, long expired) {
		subscriptionType = subscription;
		subscriptionDate = expired;
	}
}
