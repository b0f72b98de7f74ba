/*
 * Click listener reused for four actions on a floating clipboard item; kind picks which static
 * ClipboardItemAdapter handler receives the adapter, item, position and clicked view.
 */
package com.cyritra.incorporated.superclipboard;

import android.view.View;

public final class ClipboardItemClickListener implements View.OnClickListener {

        public final int kind;

        public final ClipboardItemAdapter adapter;

        public final FloatingClipboardItem item;

        public final int position;

        public ClipboardItemClickListener(ClipboardItemAdapter adapter, FloatingClipboardItem item,
                                          int position, int kind) {

                this.kind = kind;

                this.adapter = adapter;

                this.item = item;

                this.position = position;
        }

        @Override
        public final void onClick(View v) {

                // 0, 1 and 2 pick copy, share and lock; every other value, not only 3, picks move.
                // position is the value given at construction.
                switch (kind) {

                        case 0 -> ClipboardItemAdapter.invokeCopyClick(adapter, item, position, v);

                        case 1 -> ClipboardItemAdapter.invokeShareClick(adapter, item, position, v);

                        case 2 -> ClipboardItemAdapter.invokeLockClick(adapter, item, position, v);

                        default -> ClipboardItemAdapter.invokeMoveClick(adapter, item, position, v);
                }
        }
}
