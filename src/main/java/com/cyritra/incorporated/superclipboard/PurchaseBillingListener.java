/*
 * Adapts three Play Billing callback interfaces into one object bound to a
 * PurchaseProDialogFragment. Acknowledgement results, product detail results and purchase query
 * results are each forwarded unchanged to a matching static method on the fragment, along with the
 * fragment captured at construction. One instance can therefore be passed to several billing
 * client calls, and every response reaches the same fragment.
 */
package com.cyritra.incorporated.superclipboard;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsResult;

import java.util.List;

public final class PurchaseBillingListener implements PurchasesResponseListener, ProductDetailsResponseListener, AcknowledgePurchaseResponseListener {
   public final PurchaseProDialogFragment fragment;

   public PurchaseBillingListener(PurchaseProDialogFragment fragment) {
      this.fragment = fragment;
   }

   public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
      PurchaseProDialogFragment.showAcknowledgeResult(this.fragment, billingResult);
   }

   public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
      PurchaseProDialogFragment.handleProductDetailsResult(this.fragment, billingResult, queryProductDetailsResult);
   }

   /**
    * The purchase list arrives as a raw List and is handed on as is; any element typing is left to
    * handlePurchasesResult.
    */
   public void onQueryPurchasesResponse(BillingResult billingResult, List purchaseList) {
      PurchaseProDialogFragment.handlePurchasesResult(this.fragment, billingResult, purchaseList);
   }
}
