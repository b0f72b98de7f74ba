/*
 * Runnable that delivers a string to one of two static ClipboardFragment methods on the given
 * fragment, chosen by kind.
 */
package com.cyritra.incorporated.superclipboard;

import androidx.annotation.NonNull;

public final class FragmentActionRunnable implements Runnable {

        public final int kind;

        public final ClipboardFragment fragment;

        public final String text;

        public FragmentActionRunnable(
                @NonNull ClipboardFragment f,
                String text,
                int kind) {

                this.kind = kind;

                this.fragment = f;

                this.text = text;
        }

        @Override
        public final void run() {

                // kind 0 shows the moved-to-notes toast with text; any other value filters the
                // items by it. text is not checked and may be null.
                switch (kind) {

                        case 0 -> ClipboardFragment.showMovedToNotesToast(
                                fragment, text);

                        default -> ClipboardFragment.filterItemsByText(
                                fragment, text);
                }
        }


}
