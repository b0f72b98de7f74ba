/*
 * Click listener that forwards one click to a static delete handler on one of two adapter classes,
 * passing along the adapter, lock flag, item, position and clicked view it was built with; kind
 * picks the handler.
 */
package com.cyritra.incorporated.superclipboard;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class AdapterItemClickListener
        implements View.OnClickListener {

        public final int kind;

        public final FloatingClipboardItem item;

        public final RecyclerView.Adapter adapter;

        public final boolean locked;

        /**
         * Fixed when the listener is built and passed on as is; it is not looked up again at click
         * time.
         */
        public final int position;

        public AdapterItemClickListener(
                RecyclerView.Adapter adapter, boolean locked, FloatingClipboardItem item, int position,
                int kind) {

                this.kind = kind;

                this.adapter = adapter;

                this.locked = locked;

                this.item = item;

                this.position = position;
        }

        @Override
        public final void onClick(View v) {

                // kind 0 casts to ClipboardItemAdapter and every other value to
                // HomeClipboardItemAdapter, so a mismatched kind and adapter throws
                // ClassCastException on click.
                switch (kind) {

                        case 0 -> ClipboardItemAdapter.invokeDeleteClick((ClipboardItemAdapter) adapter,
                                locked,
                                item,
                                position,
                                v);

                        default -> HomeClipboardItemAdapter.dispatchDelete(
                                (HomeClipboardItemAdapter) adapter,
                                locked, item,
                                position, v);
                }
        }
}
