/*
 * Holds a note and an action code for one icon. When that icon is clicked, it forwards the note
 * and the view to a NoteAdapter static dispatcher.
 */
package com.cyritra.incorporated.superclipboard;

import android.view.View;

// Routes a note icon click to the adapter action selected by actionType.
public final class NoteActionClickListener implements View.OnClickListener {
    public final NoteAdapter adapter;
    public final NoteEntry entry;
    public final int actionType;

    public NoteActionClickListener(NoteAdapter adapter, NoteEntry entry, int actionType) {
        this.actionType = actionType;
        this.adapter = adapter;
        this.entry = entry;
    }

    @Override
    public void onClick(View v) {
        // 0 copies, 1 shares and 2 goes to lock. Any other code, including 3, moves. Edit and
        // delete go through NoteGuardedClickListener instead.
        switch (this.actionType) {
            case 0:
                NoteAdapter.dispatchCopy(this.adapter, this.entry, v);
                return;
            case 1:
                NoteAdapter.dispatchShare(this.adapter, this.entry, v);
                return;
            case 2:
                NoteAdapter.dispatchLock(this.adapter, this.entry, v);
                return;
            default:
                NoteAdapter.dispatchMove(this.adapter, this.entry, v);
                return;
        }
    }
}
