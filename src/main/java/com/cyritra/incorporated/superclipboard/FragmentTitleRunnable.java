package com.cyritra.incorporated.superclipboard;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public final class FragmentTitleRunnable implements Runnable {

        public final int kind;

        public final Fragment fragment;

        public final long time;

        public final String title, content;

        public FragmentTitleRunnable(
                @NonNull Fragment fragment,
                long time,
                String title,
                String content,
                int kind) {

                this.kind = kind;

                this.fragment = fragment;

                this.time = time;

                this.title = title;

                this.content = content;
        }

        @Override
        public final void run() {

                switch (kind) {

                        case 0 -> {

                                final ClipboardFragment owner =
                                        (ClipboardFragment) fragment;

                                final long id = time;

                                final String newTitle = title;

                                final String newContent = content;

                                ClipboardFragment.updateClipboardEntry(owner, id, newTitle,
                                        newContent);
                        }

                        default -> {

                                final NoteFragment outer =
                                        (NoteFragment) fragment;

                                final long id = time;

                                final String newTitle = title;

                                final String newContent = content;

                                NoteFragment.invokeSaveEditedNote(outer, id, newTitle, newContent);
                        }
                }
        }
}
