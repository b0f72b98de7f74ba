/*
 * One long-click listener class serves four kinds of target, chosen by kind. Kind 0 hands the
 * click to BubbleService, kinds 1 and 2 to the view holders of two clipboard adapters, and every
 * other value to a note view holder. In the adapter cases, a long click starts selection mode at
 * the holder's position only when the owning adapter has a selection listener. Returning true
 * consumes the event; false leaves it to the view.
 */
package com.cyritra.incorporated.superclipboard;

import android.view.View;

public final class LongClickHandler implements View.OnLongClickListener {

    /**
     * kind and target must agree: kind 1 with a ClipboardItemAdapter.ViewHolder, for example. A
     * mismatch throws ClassCastException at the first long click.
     */
    public final int kind;
    public final Object target;

    public LongClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (kind) {
            case 0:
                return BubbleService.handleLongClick((BubbleService) target, view);

            case 1: {
                ClipboardItemAdapter.ViewHolder holder = (ClipboardItemAdapter.ViewHolder) target;
                ClipboardItemAdapter owner = holder.owner;
                if (owner.mSelectionListener != null) {
                    // getAdapterPosition can be -1 while the holder is being removed, and that
                    // value is passed on unchanged.
                    owner.enterSelectionMode(holder.getAdapterPosition());
                    return true;
                }
                return false;
            }

            case 2: {
                HomeClipboardItemAdapter.ViewHolder holder = (HomeClipboardItemAdapter.ViewHolder) target;
                HomeClipboardItemAdapter owner = holder.owner;
                if (owner.mSelectionListener != null) {
                    owner.enterSelectionMode(holder.getAdapterPosition());
                    return true;
                }
                return false;
            }

            // Covers every kind other than 0 to 2, so any such value, such as 3, expects a
            // NoteViewHolder.
            default: {
                NoteViewHolder holder = (NoteViewHolder) target;
                NoteAdapter adapter = holder.adapter;
                if (adapter.mSelectionListener != null) {
                    adapter.enterSelectionMode(holder.getAdapterPosition());
                    return true;
                }
                return false;
            }
        }
    }
}
