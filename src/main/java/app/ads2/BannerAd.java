/*
 * Wraps the Play Billing client as a BillingService. connect opens the connection; on success it
 * queries product details for the subscription SKUs and for the non-consumable SKUs, caches them
 * by product id, then queries owned purchases of each type. Unacknowledged purchases, whether from
 * the update listener or from that query, are acknowledged. Already acknowledged ones reach the
 * listener as deferred restore actions through onFinished. getPrice, getLocalizedTitle and
 * purchase read the cached details, so they return empty or do nothing until details have loaded.
 * A dropped connection schedules connect again after a delay that grows with each attempt.
 */
package app.ads2;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.badlogic.gdx.utils.Timer;
import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import app.purchase.BillingService;
import app.purchase.PurchaseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BannerAd implements BillingService {

    /**
     * Set by setListener; the update, purchase and consume paths skip notification while it is
     * null.
     */
    private PurchaseManager.PurchaseListener listener;

    /**
     * Counts reconnect attempts; nothing in this class resets it, so the delay keeps growing
     * across separate disconnects.
     */
    private int reconnectAttempts = 0;
    private final BillingClient billingClient;
    /**
     * Maps product id to ProductDetails, filled by handleProductDetails; a later query for the
     * same id replaces the entry.
     */
    private final HashMap productDetailsById = new HashMap();
    private final Activity activity;

    /**
     * Registered on the client in the constructor. OK with a list handles each purchase;
     * USER_CANCELED reports onCancelled; any other code, or OK with a null list, reports onFailed.
     */
    private final PurchasesUpdatedListener purchasesListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult result, List purchases) {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                Iterator iterator = purchases.iterator();

                while(iterator.hasNext()) {
                    Purchase purchase = (Purchase)iterator.next();
                    handlePurchase(purchase);
                }
            } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                if (listener != null) {
                    listener.onCancelled();
                }
            } else {
                if (listener != null) {
                    listener.onFailed();
                }
            }
        }
    };

    /**
     * Builds the client but does not connect; refresh or connect must run before any query or
     * purchase works. Pending purchases are enabled for one-time products, so a purchase can
     * arrive not yet PURCHASED, and acknowledgePurchase then skips it.
     */
    public BannerAd(Activity context) {
        this.activity = context;
        billingClient = BillingClient.newBuilder(this.activity)
                .setListener(this.purchasesListener)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
    }

    /**
     * Caches each returned detail only when the code is OK. It then restores purchases of the
     * first detail's type; connect sends one query per type, so subscriptions and in-app items
     * each trigger their own purchase query.
     */
    private void handleProductDetails(BillingResult billingResult, QueryProductDetailsResult productDetailsResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            List list = productDetailsResult.getProductDetailsList();
            Iterator iterator = list.iterator();
            while(iterator.hasNext()) {
                ProductDetails productDetails = (ProductDetails)iterator.next();
                productDetailsById.put(productDetails.getProductId(), productDetails);
            }
        }
        // This check runs whatever the response code was; an empty list skips the purchase query.
        if (!productDetailsResult.getProductDetailsList().isEmpty()) {
            String productType = ((ProductDetails)productDetailsResult.getProductDetailsList().get(0)).getProductType();
            queryPurchases(productType);
        }
    }

    /**
     * isActive is true only for PURCHASED state; the time is the Play purchase time in
     * milliseconds since the epoch.
     */
    private void notifyPurchase(Purchase purchase) {
        if (listener != null) {
            boolean isActive = purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
            listener.onPurchasesRestored(purchase.getProducts(), isActive, purchase.getPurchaseTime());
        }
    }

    /**
     * Does nothing, and reports nothing, while the client is not ready; results arrive
     * asynchronously in handleProductDetails.
     */
    private void queryProductDetails(List products) {
        if (this.billingClient.isReady()) {

            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();
            billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsResult) -> handleProductDetails(billingResult, productDetailsResult));
        }
    }

    private void scheduleReconnect() {
        // The counter is raised before the delay is computed, so the delay is attempts squared
        // times 10 seconds: 10 s for the first reconnect, 40 s for the second, 90 s for the third.
        int nextAttempt = this.reconnectAttempts + 1;
        this.reconnectAttempts = nextAttempt;
        Log.d("Purchase", "reconnect: Reconnect " + this.reconnectAttempts);
        // The delay grows quadratically with each attempt
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                connect();
            }
        }, (float)Math.pow(this.reconnectAttempts, 2.0) * 10.0F);
    }

    /**
     * Pairs an id with a product type string, subs or inapp, for a details query.
     */
    private QueryProductDetailsParams.Product buildProduct(String productId, String productType) {
        return QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(productType).build();
    }

    /**
     * Does nothing when already ready. Otherwise a disconnect schedules a reconnect, and an OK
     * setup sends two detail queries, one for subscriptions and one for in-app items. A setup
     * result other than OK neither retries nor notifies anyone.
     */
    private void connect() {
        if (!this.billingClient.isReady()) {
            this.billingClient.startConnection(new BillingClientStateListener() {
                private QueryProductDetailsParams.Product subsProduct(String id) {
                    return buildProduct(id, "subs");
                }

                private QueryProductDetailsParams.Product inAppProduct(String id) {
                    return buildProduct(id, "inapp");
                }

                @Override
                public void onBillingServiceDisconnected() {
                    scheduleReconnect();
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Each subscription SKU becomes a subs product; the in-app list below is
                        // built and queried the same way.
                        List subsProducts = FluentIterable.from(SUBSCRIPTION_SKUS)
                                .transform((Function<String, QueryProductDetailsParams.Product>) s -> subsProduct(s))
                                .toList();
                        queryProductDetails(subsProducts);
                        List inAppProducts = FluentIterable.from(NON_CONSUMABLE_SKUS)
                                .transform((Function<String, QueryProductDetailsParams.Product>) s -> inAppProduct(s))
                                .toList();
                        queryProductDetails(inAppProducts);
                    }
                }
            });
        }
    }



    /**
     * The product type is carried into onPurchasesQueried so the listener can tell subscription
     * results from in-app results.
     */
    private void queryPurchases(String productType) {
        this.billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                    .setProductType(productType)
                    .build(),
                (billingResult, purchases) -> this.onPurchasesQueried(productType, billingResult, purchases));
    }



    /**
     * When the client is not ready this only logs and carries on; acknowledgePurchase then skips
     * the call. For each product, cached details lead to acknowledgePurchase in both branches,
     * while a product without cached details reports onFailed.
     */
    private void handlePurchase(Purchase purchase) {
        if (!billingClient.isReady()) {
            String message = "handlePurchase: Billing client not connected!";
            Log.e("Purchase", message);
        }
        for (String productId : purchase.getProducts()) {
            ProductDetails details = (ProductDetails)productDetailsById.get(productId);
            if (details != null) {
                if (details.getProductType().equals(BillingClient.ProductType.SUBS)) {
                    acknowledgePurchase(purchase);
                } else {
                    // every in-app product is a non-consumable: acknowledged, so restore finds it again
                    acknowledgePurchase(purchase);
                }
            } else {
                String message = String.format("handlePurchase: Product don't found. %s", productId);
                Log.e("Purchase", message);
                PurchaseManager.PurchaseListener currentListener = listener;
                if (currentListener != null) {
                    currentListener.onFailed();
                }
            }
        }
    }

    /**
     * Consumes only a PURCHASED item (state 1) while the client is ready; otherwise it reports
     * onFailed and logs the state. A successful consume reaches the listener through
     * onConsumeResult.
     */
    void consumePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == 1 && billingClient.isReady()) {
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            billingClient.consumeAsync(consumeParams, (billingResult, token) -> onConsumeResult(purchase, billingResult, token));
        } else {
            PurchaseManager.PurchaseListener currentListener = listener;
            if (currentListener != null) {
                currentListener.onFailed();
            }
            String message = String.format("handleConsumePurchase: Purchase %s state is  %d", purchase, purchase.getPurchaseState());
            Log.e("Purchase", message);
        }
    }

    /**
     * Only a PURCHASED, not yet acknowledged purchase with a ready client is sent. Pending or
     * already acknowledged purchases pass through with no listener call, and the listener hears of
     * an acknowledged one only when the result is OK.
     */
    void acknowledgePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                && billingClient.isReady()) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken()).build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, (billingResult) -> onAcknowledgeResult(purchase, billingResult));
            }
        }
    }

    private void notifyAcknowledged(Purchase purchase) {
        notifyPurchase(purchase);
    }

    /**
     * Acknowledged purchases become Runnables that report them when run; unacknowledged ones go
     * through handlePurchase at once. onFinished then gets the list with the subscription flag, so
     * the listener decides when restores are applied; no owned purchases means an empty list. A
     * result other than OK produces no callback.
     */
    private void onPurchasesQueried(String productType, BillingResult result, List purchases) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            List restoreActions = new ArrayList();
            Iterator iterator = purchases.iterator();

            while(iterator.hasNext()) {
                Purchase purchase = (Purchase)iterator.next();
                if (purchase.isAcknowledged()) {
                    restoreActions.add((Runnable) () -> this.notifyAcknowledged(purchase));
                } else {
                    handlePurchase(purchase);
                }
            }

            PurchaseManager.PurchaseListener currentListener = this.listener;
            boolean isSubscription = productType.equals(BillingClient.ProductType.SUBS);
            currentListener.onFinished(isSubscription, restoreActions);
        }
    }

    /**
     * On success the purchase is reported as restored; on failure only the response code is
     * logged.
     */
    private void onConsumeResult(Purchase purchase, BillingResult billingResult, String token) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.d("Purchase", "handleConsumePurchase:Consume purchase: " + purchase);
            notifyPurchase(purchase);
        } else {
            String message = "handleConsumePurchase: Consume failed with code " + billingResult.getResponseCode();
            Log.e("Purchase", message);
        }
    }

    /**
     * A failed acknowledge is silent: no listener call and no log.
     */
    private void onAcknowledgeResult(Purchase purchase, BillingResult result) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            notifyPurchase(purchase);
        }
    }

    /**
     * Serves both first start and later refreshes. When connected it restores owned purchases;
     * otherwise it connects, and a successful connect leads to a purchase query once details load.
     */
    public void refresh() {
        if (this.billingClient.isReady()) {
            this.restorePurchases();
        } else {
            this.connect();
        }
    }

    /**
     * In-app items return the one-time formatted price. Subscriptions return the first pricing
     * phase of the first offer. An unknown id, or a subscription without offer details, yields an
     * empty string.
     */
    @Override
    public String getPrice(String productId) {
        ProductDetails details = (ProductDetails) productDetailsById.get(productId);
        if (details != null) {
            if (!details.getProductType().equals(BillingClient.ProductType.SUBS)) {
                ProductDetails.OneTimePurchaseOfferDetails offerDetails = details.getOneTimePurchaseOfferDetails();
                return offerDetails.getFormattedPrice();
            } else {
                List currentPlan = details.getSubscriptionOfferDetails();
                if (currentPlan != null) {
                    ProductDetails.PricingPhase pricingPhase = ((ProductDetails.SubscriptionOfferDetails) currentPlan.get(0)).getPricingPhases().getPricingPhaseList().get(0);
                    return pricingPhase.getFormattedPrice();
                } else {
                    return "";
                }
            }
        } else {
            return "";
        }
    }

    @Override
    public void setListener(PurchaseManager.PurchaseListener listener) {
        this.listener = listener;
    }

    /**
     * Returns an empty string until details for the id are cached.
     */
    @Override
    public String getLocalizedTitle(String productId) {
        ProductDetails details = (ProductDetails) productDetailsById.get(productId);
        return details != null ? details.getName() : "";
    }

    /**
     * Queries subscriptions and in-app purchases separately, so onFinished is called once per
     * type; nothing happens while disconnected.
     */
    @Override
    public void restorePurchases() {
        if (billingClient.isReady()) {
            queryPurchases(BillingClient.ProductType.SUBS);
            queryPurchases(BillingClient.ProductType.INAPP);
        }
    }

    /**
     * Opens the Play purchase screen for a cached product; an unknown id or a disconnected client
     * is ignored with no callback. A subscription needs an offer token, taken from its first
     * offer. The outcome arrives through purchasesListener; the returned result is only logged.
     */
    @Override
    public void purchase(String productId) {
        if (this.billingClient.isReady()) {
            ProductDetails detail = (ProductDetails) productDetailsById.get(productId);
            if (detail != null) {
                String message = "launchPurchase: Purchase initialized: " + productId;
                Log.d("Purchase", message);
                BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(detail);
                    if (detail.getProductType().equals(BillingClient.ProductType.SUBS)
                ) {
                    List subscriptionOfferDetails = detail.getSubscriptionOfferDetails();
                    String offerToken = ((ProductDetails.SubscriptionOfferDetails) subscriptionOfferDetails.get(0)).getOfferToken();
                    builder.setOfferToken(offerToken);
                }

                ImmutableList productDetailsParamsList = ImmutableList.of(builder.build());
                BillingFlowParams flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();

                BillingResult flowResult = this.billingClient.launchBillingFlow(activity, flowParams);
                String resultMessage = "launchPurchase: Purchase finished with status: " + flowResult;
                Log.d("Purchase", resultMessage);
            }
        }
    }

    /**
     * billingClient is final and set in the constructor, so this amounts to isReady.
     */
    @Override
    public Boolean isConnected() {
        BillingClient client = this.billingClient;
        return client != null ? client.isReady() : Boolean.FALSE;
    }
}
