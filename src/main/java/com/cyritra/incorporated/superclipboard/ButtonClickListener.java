/*
 * Forwards a click on one of CreateNoteDialogFragment's buttons to that fragment's static save or
 * cancel handler, chosen by kind.
 */
package com.cyritra.incorporated.superclipboard;

import android.view.View;

// Routes CreateNoteDialogFragment's buttons: 0 save, 1 cancel.
public final class ButtonClickListener implements View.OnClickListener {
    public final CreateNoteDialogFragment fragment;
    public final int kind;

    public ButtonClickListener(CreateNoteDialogFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                CreateNoteDialogFragment.invokeSaveClick(fragment, view);
                return;
            // Any kind other than 0 takes the cancel path.
            default:
                CreateNoteDialogFragment.invokeCancelClick(fragment, view);
        }
    }
}
