/*
 * Holds one list row's adapter, item, position and an action code. On click it hands all four,
 * plus the clicked view, to one of the adapter's static dispatch methods.
 */
package com.cyritra.incorporated.superclipboard;

import android.view.View;

// Routes a clipboard item's icon click to the adapter action selected by actionType.
public final class HomeClipboardItemClickListener implements View.OnClickListener {
    public final HomeClipboardItemAdapter adapter;
    public final int position;
    public final int actionType;
    public final FloatingClipboardItem item;

    public HomeClipboardItemClickListener(HomeClipboardItemAdapter adapter, FloatingClipboardItem item, int position, int actionType) {
        this.actionType = actionType;
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Codes 0 to 3 pick copy, share, lock and move. Every other value, such as 4, falls
        // through to edit, so an unexpected code still triggers an edit.
        switch (this.actionType) {
            case 0:
                HomeClipboardItemAdapter.dispatchCopy(this.adapter, this.item, this.position, v);
                return;
            case 1:
                HomeClipboardItemAdapter.dispatchShare(this.adapter, this.item, this.position, v);
                return;
            case 2:
                HomeClipboardItemAdapter.dispatchLock(this.adapter, this.item, this.position, v);
                return;
            case 3:
                HomeClipboardItemAdapter.dispatchMove(this.adapter, this.item, this.position, v);
                return;
            default:
                HomeClipboardItemAdapter.dispatchEdit(this.adapter, this.item, this.position, v);
                return;
        }
    }
}
