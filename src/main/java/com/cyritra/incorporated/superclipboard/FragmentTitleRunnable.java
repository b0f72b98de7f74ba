/*
 * Runnable that carries an id, title and content to the edit-saving method of either
 * ClipboardFragment or NoteFragment; the field is typed Fragment so one class serves both.
 */
package com.cyritra.incorporated.superclipboard;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public final class FragmentTitleRunnable implements Runnable {

        public final int kind;

        public final Fragment fragment;

        public final long id;

        public final String title, content;

        public FragmentTitleRunnable(
                @NonNull Fragment fragment,
                long id,
                String title,
                String content,
                int kind) {

                this.kind = kind;

                this.fragment = fragment;

                this.id = id;

                this.title = title;

                this.content = content;
        }

        @Override
        public final void run() {

                // kind 0 needs a ClipboardFragment and any other value a NoteFragment, or the cast
                // throws ClassCastException when run; title and content are passed unchecked and
                // may be null.
                switch (kind) {

                        case 0 -> ClipboardFragment.updateClipboardEntry((ClipboardFragment) fragment, id, title,
                                        content);

                        default -> NoteFragment.invokeSaveEditedNote((NoteFragment) fragment, id, title, content);
                }
        }
}
