/*
 * Defers a toast on a NoteFragment. Code 0 calls invokeShowNoteDeletedToast, and every other code
 * calls invokeShowNoteUpdatedToast.
 */
package com.cyritra.incorporated.superclipboard;

public final class NoteFragmentRunnable implements Runnable {
    public final NoteFragment fragment;
    public final int actionType;

    public NoteFragmentRunnable(NoteFragment fragment, int actionType) {
        this.actionType = actionType;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        switch (this.actionType) {
            case 0:
                NoteFragment.invokeShowNoteDeletedToast(this.fragment);
                return;
            default:
                NoteFragment.invokeShowNoteUpdatedToast(this.fragment);
                return;
        }
    }
}
