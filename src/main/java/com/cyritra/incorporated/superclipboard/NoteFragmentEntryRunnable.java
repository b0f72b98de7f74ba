/*
 * Defers a fragment action on one note. Code 0 calls NoteFragment.invokeToggleLock, and any other
 * code calls invokeDeleteNoteAndRefresh.
 */
package com.cyritra.incorporated.superclipboard;

public final class NoteFragmentEntryRunnable implements Runnable {
    public final NoteFragment fragment;
    public final NoteEntry entry;
    public final int actionType;

    public NoteFragmentEntryRunnable(NoteFragment fragment, NoteEntry entry, int actionType) {
        this.actionType = actionType;
        this.fragment = fragment;
        this.entry = entry;
    }

    @Override
    public void run() {
        // Only 0 is special; 1 or any other value runs the delete path.
        switch (this.actionType) {
            case 0:
                NoteFragment.invokeToggleLock(this.fragment, this.entry);
                return;
            default:
                NoteFragment.invokeDeleteNoteAndRefresh(this.fragment, this.entry);
                return;
        }
    }
}
