package billing;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.cyritra.incorporated.superclipboard.ProDialogRunnable;
import com.cyritra.incorporated.superclipboard.PurchaseProDialogFragment;

/**
 * The billing connection of PurchaseProDialogFragment: a ready connection queries the purchases,
 * a failed one tells the dialog why, a lost one says so and is started again.
 */
public final class FragmentHolder implements BillingClientStateListener {
    public final Fragment target;

    public FragmentHolder(Fragment target) {
        this.target = target;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (target.getActivity() == null) {
            return;
        }
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            target.getActivity().runOnUiThread(new ProDialogRunnable(this, 1));
        } else {
            target.getActivity().runOnUiThread(new ProDialogRunnable(this, 0));
            PurchaseProDialogFragment.showBillingUnavailable((PurchaseProDialogFragment) target, billingResult);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        if (target.getActivity() != null) {
            target.getActivity().runOnUiThread(new ProDialogRunnable(this, 3));
            // Tries again a second later, as the message says
            new Handler(Looper.getMainLooper()).postDelayed(
                    () -> PurchaseProDialogFragment.reconnect((PurchaseProDialogFragment) target), 1000);
        }
    }
}
