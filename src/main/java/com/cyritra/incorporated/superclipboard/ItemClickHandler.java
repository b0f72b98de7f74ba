/*
 * Handles a tap on a list item by reading the owning adapter from the view holder and, in
 * selection mode only, toggling the holder's position. Kind 3 casts to ClipboardItemAdapter's
 * holder, kind 4 to HomeClipboardItemAdapter's, and any other kind to NoteViewHolder, so a target
 * of the wrong type for its kind throws ClassCastException.
 */
package com.cyritra.incorporated.superclipboard;

import android.view.View;

// The item tap of the three view holders: while the list is in selection mode it toggles the item.
public final class ItemClickHandler implements View.OnClickListener {

    public final int kind;
    public final Object target;

    public ItemClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 3: {
                ClipboardItemAdapter.ViewHolder holder = (ClipboardItemAdapter.ViewHolder) target;
                if (holder.owner.isSelectionMode()) {
                    // Uses the holder's current adapter position, so the toggle follows the item
                    // after the list has shifted.
                    holder.owner.toggleSelection(holder.getAdapterPosition());
                }
                return;
            }

            case 4: {
                HomeClipboardItemAdapter.ViewHolder holder = (HomeClipboardItemAdapter.ViewHolder) target;
                if (holder.owner.isSelectionMode()) {
                    holder.owner.toggleSelection(holder.getAdapterPosition());
                }
                return;
            }

            default: {
                NoteViewHolder holder = (NoteViewHolder) target;
                // Outside selection mode the tap does nothing here.
                if (holder.adapter.isSelectionMode()) {
                    holder.adapter.toggleSelection(holder.getAdapterPosition());
                }
            }
        }
    }
}
