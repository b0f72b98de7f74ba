package com.cyritra.incorporated.superclipboard;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class AdapterItemClickListener
        implements View.OnClickListener {

        public final int kind;

        public final FloatingClipboardItem item;

        public final RecyclerView.Adapter adapter;

        public final boolean flag;

        public final int position;

        public AdapterItemClickListener(
                RecyclerView.Adapter adapter, boolean flag, FloatingClipboardItem item, int position,
                int kind) {

                this.kind = kind;

                this.adapter = adapter;

                this.flag = flag;

                this.item = item;

                this.position = position;
        }

        @Override
        public final void onClick(View v) {

                switch (kind) {

                        case 0 -> ClipboardItemAdapter.invokeDeleteClick((ClipboardItemAdapter) adapter,
                                flag,
                                item,
                                position,
                                v);

                        default -> HomeClipboardItemAdapter.dispatchDelete(
                                (HomeClipboardItemAdapter) adapter,
                                flag, item,
                                position, v);
                }
        }
}
