/*
 * Carries the note's lock state, captured at bind time, along with the note and hands both to
 * NoteAdapter. NoteAdapter's edit and delete methods drop the call when the note is locked.
 */
package com.cyritra.incorporated.superclipboard;

import android.view.View;

// Routes delete/edit clicks, passing the note's lock state so locked notes are ignored.
public final class NoteGuardedClickListener implements View.OnClickListener {
    public final NoteAdapter adapter;
    public final boolean locked;
    public final NoteEntry entry;
    public final int actionType;

    public NoteGuardedClickListener(NoteAdapter adapter, boolean locked, NoteEntry entry, int actionType) {
        this.actionType = actionType;
        this.adapter = adapter;
        this.locked = locked;
        this.entry = entry;
    }

    @Override
    public void onClick(View v) {
        switch (this.actionType) {
            // 0 deletes; every other code, which the adapter passes as 1, edits.
            case 0:
                NoteAdapter.dispatchDelete(this.adapter, this.locked, this.entry, v);
                return;
            default:
                NoteAdapter.dispatchEdit(this.adapter, this.locked, this.entry, v);
                return;
        }
    }
}
