/*
 * Shows a full-screen dialog for writing a note with a title and a body, and stores it as a
 * NoteEntry through NoteDao on a single-thread executor. Saving validates and builds the entry on
 * the UI thread, disables the save button, and queues the insert; after the insert, a runnable
 * posted back to the UI thread shows a confirmation and dismisses. Save and cancel both post an
 * empty result under TAG to the parent fragment manager before dismissing, so a listener on TAG
 * learns that the dialog closed but not how. The executor is shut down in onDestroy.
 */
package com.cyritra.incorporated.superclipboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import callbacks.ClipboardReadRunnable;
import tasks.FragmentRunnable;

public class CreateNoteDialogFragment extends DialogFragment {
    public static final String TAG = "CreateNoteDialogFragment";

    private TextInputEditText noteTitleEditText;
    private TextInputEditText noteContentEditText;
    private MaterialButton saveButton;
    private MaterialButton cancelButton;

    private AppDatabase db;
    private NoteDao noteDao;
    /**
     * A single worker thread, so inserts run one at a time in the order submitted.
     */
    private ExecutorService executorService;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Apply the full-screen theme
        setStyle(STYLE_NORMAL, R.style.FullscreenDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.floatingwidget_create_note_dialog, container, false);

        // Initialize views
        noteTitleEditText = view.findViewById(R.id.noteTitleEditText);
        noteContentEditText = view.findViewById(R.id.noteContentEditText);
        saveButton = view.findViewById(R.id.saveButton);
        cancelButton = view.findViewById(R.id.cancelButton);

        // Request focus to the title field and show the keyboard
        noteTitleEditText.requestFocus();
        if (getDialog() != null) {
            // Works with the title focus above so the keyboard appears as the dialog opens.
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }


        // Initialize database components
        db = AppDatabase.getDatabase(getContext());
        // The DAO is taken once here and reused by handleInsertNote.
        noteDao = db.noteDao();
        executorService = Executors.newSingleThreadExecutor();

        // One listener class serves both buttons, built with 0 for save and 1 for cancel.
        saveButton.setOnClickListener(new ButtonClickListener(this, 0));
        cancelButton.setOnClickListener(new ButtonClickListener(this, 1));

        return view;
    }

    private void saveNote() {
        String title = noteTitleEditText.getText().toString().trim();
        String content = noteContentEditText.getText().toString().trim();

        // Both fields are trimmed first, so whitespace-only input counts as empty. A note needs at
        // least one non-empty field.
        if (title.isEmpty() && content.isEmpty()) {
            Toast.makeText(getContext(), "Note cannot be empty", Toast.LENGTH_SHORT).show();
            return;
        }

        long currentTime = new Date().getTime();

        // If title is empty, set it to the current date and time
        if (title.isEmpty()) {
            // An empty title with content becomes the save time, written as day, full month name,
            // year and 12-hour time. This is the same pattern the clipboard adapter uses for its
            // default title.
            SimpleDateFormat format = new SimpleDateFormat("dd MMMM, yyyy | hh:mm a", Locale.getDefault());
            title = format.format(new Date(currentTime));
        }

        NoteEntry newNote = new NoteEntry(title, content, currentTime, false);

        // Run the database operation in a background thread, once
        saveButton.setEnabled(false);
        // Disabling save before queuing keeps repeat taps from queuing another insert. The button
        // is never re-enabled, because a completed save dismisses the dialog.
        executorService.execute(new FragmentRunnable(11, this, newNote));
    }

    public static void invokeInsertNote(CreateNoteDialogFragment fragment, NoteEntry newNote) {
        fragment.handleInsertNote(newNote);
    }

    public static void invokeSaveClick(CreateNoteDialogFragment fragment, View view) {
        fragment.handleSaveClick(view);
    }

    public static void invokeSaveDone(CreateNoteDialogFragment fragment) {
        fragment.handleSaveDone();
    }

    public static void invokeCancelClick(CreateNoteDialogFragment fragment, View view) {
        fragment.handleCancelClick(view);
    }

    private void handleSaveClick(View view) {
        saveNote();
    }

    private void handleCancelClick(View view) {
        getParentFragmentManager().setFragmentResult(TAG, new Bundle());
        dismiss();
    }

    private void handleSaveDone() {
        Toast.makeText(getContext(), "Note saved!", Toast.LENGTH_SHORT).show();
        getParentFragmentManager().setFragmentResult(TAG, new Bundle());
        dismiss();
    }

    private void handleInsertNote(NoteEntry note) {
        // The insert blocks the calling thread. The confirmation is posted only while the fragment
        // still has an activity; otherwise the note is stored with no toast and no dismiss.
        noteDao.insert(note);

        // Switch back to the main thread to update the UI
        if (getActivity() != null) {
            getActivity().runOnUiThread(new ClipboardReadRunnable(12, this));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Shutdown the executor service when the fragment is destroyed
        if (executorService != null) {
            // shutdown lets an insert already queued finish but accepts no new work.
            executorService.shutdown();
        }
    }
}
