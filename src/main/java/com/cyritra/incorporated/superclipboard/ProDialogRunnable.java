/*
 * Runs one deferred step for a PurchaseProDialogFragment, chosen by kind and reached through the
 * holder's target field. Kinds 0 and 2 set the fragment's progress bar visibility to 8, kind 1
 * queries purchases, and any other value shows a reconnecting toast.
 */
package com.cyritra.incorporated.superclipboard;

import android.widget.Toast;

import billing.FragmentHolder;

public final class ProDialogRunnable implements Runnable {
   public final int kind;
   public final FragmentHolder owner;

   public ProDialogRunnable(FragmentHolder owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   public final void run() {
      // Every branch casts owner.target to PurchaseProDialogFragment, so the holder must wrap that
      // fragment or run throws ClassCastException.
      switch(this.kind) {
      case 0:
         ((PurchaseProDialogFragment)this.owner.target).progressBar.setVisibility(8);
         break;
      case 1:
         ((PurchaseProDialogFragment)this.owner.target).queryPurchases();
         break;
      case 2:
         ((PurchaseProDialogFragment)this.owner.target).progressBar.setVisibility(8);
         break;
      default:
         Toast.makeText(((PurchaseProDialogFragment)this.owner.target).getContext(), "Billing service disconnected. Trying to reconnect...", 0).show();
      }

   }
}
