// Stand-in for the device's Play Store (host runs only): Robolectric shadows of Play Billing 8.0.0's client, so the
// app's own billing code (BannerAd) runs: the connection is set up, product details carry the store's names and
// prices, every billing flow ends cancelled (unpaid), and the owned purchases are empty unless a test grants one.
package com.talrarel.coloringforadults.host;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

@Implements(className = "com.android.billingclient.api.BillingClientImpl", isInAndroidSdk = false)
public class ShadowPlayStore {
    /** The store's catalogue: product id to {name, price}; a product not listed here is unknown to the store. */
    public static final Map<String, String[]> CATALOGUE = new LinkedHashMap<>();
    static {
        CATALOGUE.put("subscription.month", new String[] {"Monthly subscription (Coloring for Adults)", "$4.99"});
        CATALOGUE.put("subscription.year", new String[] {"Yearly subscription (Coloring for Adults)", "$29.99"});
        CATALOGUE.put("subscription.month.sale", new String[] {"Monthly subscription, sale (Coloring for Adults)", "$2.49"});
        CATALOGUE.put("subscription.year.sale", new String[] {"Yearly subscription, sale (Coloring for Adults)", "$14.99"});
        CATALOGUE.put("subscription.lifetime", new String[] {"Lifetime access (Coloring for Adults)", "$59.99"});
        CATALOGUE.put("coloringforadults.remove.advertisement", new String[] {"Remove ads (Coloring for Adults)", "$2.99"});
        CATALOGUE.put("coloringforadults.palette.custom1", new String[] {"Custom palette (Coloring for Adults)", "$1.99"});
    }
    private static final Map<String, JSONObject> owned = new LinkedHashMap<>(); // token -> purchase json
    private static final List<String> flows = new ArrayList<>();
    private static PurchasesUpdatedListener listener;
    private boolean ready;

    private static BillingResult result(int code) { return BillingResult.newBuilder().setResponseCode(code).build(); }

    @Implementation public void startConnection(BillingClientStateListener l) {
        // Setup always finishes with OK, posted to the main looper, with no Play Store behind it;
        // the real client connects to the Play Store app and can report it unavailable.
        new Handler(Looper.getMainLooper()).post(() -> { ready = true; l.onBillingSetupFinished(result(BillingClient.BillingResponseCode.OK)); });
    }

    @Implementation public boolean isReady() { return ready; }

    @Implementation public void endConnection() { ready = false; }

    @Implementation public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) throws Exception {
        List<ProductDetails> found = new ArrayList<>();
        // the library's own (shrunk) accessors: the params' product list, a product's id and type
        for (Object o : (List<?>) (Object) params.zza()) {
            QueryProductDetailsParams.Product product = (QueryProductDetailsParams.Product) o;
            if (CATALOGUE.containsKey(product.zza())) found.add(details(product.zza(), product.zzb()));
        }
        // Products missing from CATALOGUE are silently dropped and the unfetched list stays empty,
        // whereas the real library reports products it could not fetch in that list.
        QueryProductDetailsResult r = QueryProductDetailsResult.create(found, Collections.emptyList());
        new Handler(Looper.getMainLooper()).post(() -> l.onProductDetailsResponse(result(BillingClient.BillingResponseCode.OK), r));
    }

    /**
     * Details come from CATALOGUE alone, so prices are always in USD. A subscription gets exactly
     * one base plan with a single pricing phase and no offer tags. It is billed yearly when its id
     * contains "year" and monthly otherwise.
     */
    private static ProductDetails details(String id, String type) throws Exception {
        String[] item = CATALOGUE.get(id);
        JSONObject price = new JSONObject().put("formattedPrice", item[1]).put("priceCurrencyCode", "USD")
                .put("priceAmountMicros", (long) (Double.parseDouble(item[1].substring(1)) * 1e6));
        JSONObject json = new JSONObject().put("productId", id).put("type", type).put("title", item[0])
                .put("name", item[0].substring(0, item[0].indexOf(" ("))).put("description", item[0]).put("packageName", "com.talrarel.coloringforadults");
        if (type.equals(BillingClient.ProductType.SUBS)) {
            price.put("billingPeriod", id.contains("year") ? "P1Y" : "P1M").put("recurrenceMode", 1).put("billingCycleCount", 0);
            json.put("subscriptionOfferDetails", new JSONArray().put(new JSONObject().put("basePlanId", id.replace('.', '-'))
                    .put("offerIdToken", "offer-" + id).put("pricingPhases", new JSONArray().put(price)).put("offerTags", new JSONArray())));
        } else {
            json.put("oneTimePurchaseOfferDetails", price);
        }
        Constructor<ProductDetails> c = ProductDetails.class.getDeclaredConstructor(String.class);
        c.setAccessible(true);
        return c.newInstance(json.toString());
    }

    /** Every flow ends as the user cancelling it: nothing is paid. */
    @Implementation public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Only the first product of the flow is recorded, and no purchase screen opens. The launch
        // returns OK, then the listener gets USER_CANCELED with no purchases. The real client
        // shows the Play Store purchase flow instead.
        flows.add(((BillingFlowParams.ProductDetailsParams) params.zzk().get(0)).zza().getProductId()); // shrunk: the product list
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), null));
        return result(BillingClient.BillingResponseCode.OK);
    }

    @Implementation public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) throws Exception {
        String type = params.zza(); // shrunk: the product type
        List<Purchase> list = new ArrayList<>();
        // Only purchases made through grant come back, each with an empty signature, unlike real
        // store purchases, which carry a signature.
        for (JSONObject p : owned.values()) if (p.getString("type").equals(type)) list.add(new Purchase(p.toString(), ""));
        new Handler(Looper.getMainLooper()).post(() -> l.onQueryPurchasesResponse(result(BillingClient.BillingResponseCode.OK), list));
    }

    @Implementation public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) throws Exception {
        JSONObject p = owned.get(params.getPurchaseToken());
        if (p != null) p.put("acknowledged", true);
        new Handler(Looper.getMainLooper()).post(() -> l.onAcknowledgePurchaseResponse(result(p != null ? BillingClient.BillingResponseCode.OK : BillingClient.BillingResponseCode.ITEM_NOT_OWNED)));
    }

    /** The product ids of the billing flows launched so far. */
    public static List<String> flows() { return flows; }

    /** A test's own call: the store grants the product, as if the user had paid, and tells the app. */
    public static void grant(String productId) throws Exception {
        String type = productId.startsWith("subscription.") && !productId.endsWith("lifetime") ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
        JSONObject p = new JSONObject().put("orderId", "GPA.test-" + owned.size()).put("packageName", "com.talrarel.coloringforadults")
                .put("productIds", new JSONArray().put(productId)).put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0).put("purchaseToken", "token-" + productId).put("acknowledged", false).put("type", type);
        owned.put("token-" + productId, p);
        Purchase purchase = new Purchase(p.toString(), "");
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), Collections.singletonList(purchase)));
    }

    @Resetter public static void reset() { owned.clear(); flows.clear(); listener = null; }

    /** The client's builder: its listener is where the store reports the outcome of billing flows. */
    @Implements(value = BillingClient.Builder.class, isInAndroidSdk = false)
    public static class ShadowBuilder {
        @org.robolectric.annotation.RealObject BillingClient.Builder real;

        @Implementation public BillingClient.Builder setListener(PurchasesUpdatedListener l) {
            listener = l;
            return Reflector.reflector(BuilderReflector.class, real).setListener(l);
        }

        @ForType(BillingClient.Builder.class) interface BuilderReflector { @Direct BillingClient.Builder setListener(PurchasesUpdatedListener l); }
    }
}
