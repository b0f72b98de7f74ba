/*
 * Routes one click handler to one of four HomeActivity actions chosen by the id fixed at
 * construction: 0 is the FAB, 1 clears the search, 2 selects all, and any other value, e.g. 3 or
 * 7, deletes the selection.
 */
package com.cyritra.incorporated.superclipboard;

import android.view.View;

public final class HomeActionClickListener implements View.OnClickListener {
    public final int actionId;
    public final HomeActivity activity;

    public HomeActionClickListener(HomeActivity activity, int actionType) {
        this.actionId = actionType;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.actionId) {
            case 0:
                HomeActivity.onFabClicked(this.activity, view);
                return;
            case 1:
                HomeActivity.onClearSearchClicked(this.activity, view);
                return;
            case 2:
                HomeActivity.onSelectAllClicked(this.activity, view);
                return;
            default:
                HomeActivity.onDeleteSelectedClicked(this.activity, view);
                return;
        }
    }
}
