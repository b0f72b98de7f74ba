/*
 * A dialog whose title and message come from the arguments set in newInstance. "Purchase Pro"
 * opens PurchaseProDialogFragment and hands it this dialog's listener, so whoever set the listener
 * learns about a completed purchase. "Not now" only closes the dialog. The arguments survive
 * recreation; the listener is a plain field and does not.
 */
package com.cyritra.incorporated.superclipboard;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Tells what a Pro option does and offers the purchase.
 */
public class PremiumFeatureInfoDialogFragment extends DialogFragment {
    private static final String ARG_FEATURE_NAME = "feature_name";
    private static final String ARG_DESCRIPTION = "description";

    private OnPremiumStatusChangedListener mListener;

    public interface OnPremiumStatusChangedListener {
        void onPremiumStatusChanged(boolean isPremium);
    }

    /**
     * The arguments are stored in a Bundle so the fragment manager can rebuild the dialog;
     * requireArguments in onCreateDialog throws if the dialog was built without newInstance.
     */
    public static PremiumFeatureInfoDialogFragment newInstance(String featureName, String description) {
        PremiumFeatureInfoDialogFragment fragment = new PremiumFeatureInfoDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FEATURE_NAME, featureName);
        args.putString(ARG_DESCRIPTION, description);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnPremiumStatusChangedListener(OnPremiumStatusChangedListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString(ARG_FEATURE_NAME))
                .setMessage(requireArguments().getString(ARG_DESCRIPTION))
                .setPositiveButton("Purchase Pro", (dialog, which) -> {
                    // Each click builds a new purchase dialog and passes on mListener as it
                    // stands, null included.
                    PurchaseProDialogFragment purchase = new PurchaseProDialogFragment();
                    purchase.setOnPremiumStatusChangedListener(mListener);
                    purchase.show(getParentFragmentManager(), "PurchaseProDialog");
                })
                .setNegativeButton("Not now", null)
                .create();
    }
}
