/*
 * Buys Pro through a dialog. onCreateView builds the BillingClient with this fragment as the
 * purchases listener, starts the connection through FragmentHolder and leaves the buy button
 * disabled. Once connected, queryPurchases asks for the product details and the existing
 * purchases, and PurchaseBillingListener receives both. Details enable the button with the price.
 * Purchases, whether from that query or from onPurchasesUpdated, go through handlePurchases, which
 * acknowledges them and calls grantPro. The static methods take the fragment explicitly, so
 * callback objects holding it can reach its private state.
 */
package com.cyritra.incorporated.superclipboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.Collections;
import java.util.List;

import billing.FragmentHolder;

/**
 * Buys Pro through Google Play Billing: connects, queries the Pro product and the existing
 * purchases, launches the purchase flow and acknowledges a purchase. Only a purchased Pro sets
 * PremiumStatusUtil and tells the listener.
 */
public class PurchaseProDialogFragment extends DialogFragment implements PurchasesUpdatedListener {
    /**
     * This id is both what is queried and what handlePurchases matches, so it must equal the app's
     * in-app product id.
     */
    public static final String PRO_PRODUCT_ID = "super_clipboard_pro";

    public ProgressBar progressBar;
    private TextView statusText;
    private Button buyButton;
    private BillingClient billingClient;
    private FragmentHolder connection;
    private ProductDetails proDetails;
    private PremiumFeatureInfoDialogFragment.OnPremiumStatusChangedListener mListener;

    public void setOnPremiumStatusChangedListener(PremiumFeatureInfoDialogFragment.OnPremiumStatusChangedListener listener) {
        mListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_purchase_pro, container, false);
        progressBar = view.findViewById(R.id.progressBar);
        statusText = view.findViewById(R.id.purchase_status_text);
        buyButton = view.findViewById(R.id.buy_button);
        statusText.setText("Connecting to Google Play…");
        // The button is enabled only in handleProductDetailsResult, after proDetails is stored, so
        // a click never launches the flow without details.
        buyButton.setEnabled(false);
        buyButton.setOnClickListener(v -> launchPurchaseFlow());

        billingClient = BillingClient.newBuilder(requireContext())
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
        // Kept in a field so reconnect can restart with the same connection listener.
        connection = new FragmentHolder(this);
        billingClient.startConnection(connection);
        return view;
    }

    // Runs once the billing connection is ready
    public void queryPurchases() {
        // One listener object receives both query results.
        PurchaseBillingListener listener = new PurchaseBillingListener(this);
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(PRO_PRODUCT_ID)
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(product)).build(), listener);
        // Both queries are asynchronous and their answers can come in either order, so an earlier
        // purchase may grant Pro before the price appears.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP).build(), listener);
    }

    private void launchPurchaseFlow() {
        BillingFlowParams.ProductDetailsParams params = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(proDetails)
                .build();
        // The result of launchBillingFlow is not checked; the outcome arrives later in
        // onPurchasesUpdated.
        billingClient.launchBillingFlow(requireActivity(), BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(params)).build());
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // OK with a list goes to handlePurchases, USER_CANCELED shows "Purchase cancelled.", and
        // every other case shows the debug message.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            showStatus("Purchase cancelled.");
        } else {
            showStatus("Purchase failed: " + billingResult.getDebugMessage());
        }
    }

    // A purchased Pro is acknowledged if it isn't yet, and unlocks the Pro options
    private void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // Both must hold: the purchase contains the Pro id and its state is PURCHASED.
            if (purchase.getProducts().contains(PRO_PRODUCT_ID) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (!purchase.isAcknowledged()) {
                    // Acknowledging is asynchronous; Play refunds purchases left unacknowledged
                    // for three days. Pro is granted here without waiting for the result.
                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build(), new PurchaseBillingListener(this));
                }
                if (getActivity() != null) {
                    // Posted to the UI thread because grantPro shows a toast and dismisses the
                    // dialog; each matching purchase posts its own grantPro.
                    getActivity().runOnUiThread(this::grantPro);
                }
            }
        }
    }

    private void grantPro() {
        // The flag is stored before the listener is told, so a listener that reads
        // PremiumStatusUtil sees true.
        PremiumStatusUtil.setPremiumUser(requireContext(), true);
        Toast.makeText(getContext(), "Super Clipboard Pro unlocked!", Toast.LENGTH_SHORT).show();
        if (mListener != null) {
            mListener.onPremiumStatusChanged(true);
        }
        // dismissAllowingStateLoss does not throw when the host has already saved its state, which
        // a plain dismiss would.
        dismissAllowingStateLoss();
    }

    private void showStatus(String message) {
        if (getActivity() != null) {
            // The text is set on the UI thread and dropped once the fragment is detached.
            getActivity().runOnUiThread(() -> statusText.setText(message));
        }
    }

    public static void showBillingUnavailable(PurchaseProDialogFragment fragment, BillingResult billingResult) {
        fragment.showStatus("Billing unavailable: " + billingResult.getDebugMessage());
    }

    public static void reconnect(PurchaseProDialogFragment fragment) {
        // A new connection uses the same FragmentHolder, so it goes through the same setup again.
        fragment.billingClient.startConnection(fragment.connection);
    }

    public static void handleProductDetailsResult(PurchaseProDialogFragment fragment, BillingResult billingResult, QueryProductDetailsResult result) {
        if (fragment.getActivity() == null) {
            return;
        }
        fragment.getActivity().runOnUiThread(new ProDialogRunnable(fragment.connection, 2));
        List<ProductDetails> details = result.getProductDetailsList();
        // An empty list counts as unavailable too; the first entry is taken because only the Pro
        // product was requested.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !details.isEmpty()) {
            fragment.proDetails = details.get(0);
            fragment.getActivity().runOnUiThread(() -> {
                // For an INAPP product the price comes from the one-time offer details.
                fragment.statusText.setText("Super Clipboard Pro: " + fragment.proDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                fragment.buyButton.setEnabled(true);
            });
        } else {
            fragment.showStatus("Pro is unavailable: " + billingResult.getDebugMessage());
        }
    }

    public static void handlePurchasesResult(PurchaseProDialogFragment fragment, BillingResult billingResult, List purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Results that are not OK are ignored; the raw List is cast to purchases here.
            fragment.handlePurchases((List<Purchase>) purchases);
        }
    }

    public static void showAcknowledgeResult(PurchaseProDialogFragment fragment, BillingResult billingResult) {
        // Only a failure is shown; on success the status is left to grantPro.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            fragment.showStatus("Could not confirm the purchase: " + billingResult.getDebugMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (billingClient != null) {
            // Ends the binding to the billing service; this client cannot reconnect after it.
            billingClient.endConnection();
        }
    }
}
