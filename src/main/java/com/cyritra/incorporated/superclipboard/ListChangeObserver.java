/*
 * Lifecycle Observer shared by ClipboardFragment and NoteFragment that handles no value on the
 * delivering thread: each new value is wrapped in a FragmentRunnable and queued on the fragment's
 * executorService.
 */
package com.cyritra.incorporated.superclipboard;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import tasks.FragmentRunnable;

public final class ListChangeObserver
        implements Observer {

        public final int kind;

        public final Fragment fragment;

        public ListChangeObserver(@NonNull Fragment fragment, int kind) {

                this.kind = kind;

                this.fragment = fragment;
        }

        @Override
        public final void onChanged(Object value) {

                // kind 0 casts to ClipboardFragment and any other value to NoteFragment; the
                // runnable receives this observer and the new value.
                switch (kind) {

                        case 0 -> ((ClipboardFragment) fragment).executorService.execute(
                                        new FragmentRunnable(9, this,
                                                value));

                        default -> ((NoteFragment) fragment).executorService.execute(
                                        new FragmentRunnable(16, this, value));
                }
        }
}
