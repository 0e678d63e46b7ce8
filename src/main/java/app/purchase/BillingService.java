/*
 * Declares the billing operations PurchaseManager calls (title, price, purchase, restore,
 * connection state and listener), plus two fixed SKU lists. The lifetime SKU appears in both
 * lists.
 */
package app.purchase;

import com.google.common.collect.ImmutableList;

import java.util.List;

public interface BillingService {
	String getLocalizedTitle(String sku);
	String getPrice(String sku);
	void setListener(PurchaseManager.PurchaseListener listener);
	void purchase(String sku);
	void restorePurchases();
	Boolean isConnected();

	List SUBSCRIPTION_SKUS = ImmutableList.of(
		"subscription.month",
		"subscription.year",
		"subscription.month.sale",
			"subscription.year.sale",
			"subscription.lifetime"
	);

	List NON_CONSUMABLE_SKUS = ImmutableList.of(
		"coloringforadults.remove.advertisement",
		"coloringforadults.palette.custom1",
			"subscription.lifetime"
	);
}
