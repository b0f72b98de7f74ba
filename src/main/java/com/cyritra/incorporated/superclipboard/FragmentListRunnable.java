/*
 * Runnable that passes a raw ArrayList to one of two static ClipboardFragment methods for the
 * given fragment, chosen by kind.
 */
package com.cyritra.incorporated.superclipboard;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public final class FragmentListRunnable implements Runnable {

        public final int kind;

        public final ClipboardFragment fragment;

        public final ArrayList list;

        public FragmentListRunnable(
                @NonNull ClipboardFragment f,
                ArrayList list,
                int kind) {

                this.kind = kind;

                this.fragment = f;

                this.list = list;
        }

        @Override
        public final void run() {

                // kind 0 deletes by the ids in the list; any other value replaces the fragment's
                // items with it. The list field itself is passed in both cases.
                switch (kind) {

                        case 0 -> ClipboardFragment.deleteItemsByIds(
                                        fragment,
                                        list);

                        default -> ClipboardFragment.replaceClipboardItems(
                                        fragment,
                                        list);
                }
        }
}
