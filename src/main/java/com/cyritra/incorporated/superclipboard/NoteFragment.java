/*
 * The Notes page keeps the RecyclerView in step with the database. The adapter and this fragment
 * share one notes list, and replaceNotes refills it on the UI thread when FragmentRunnable kind 16
 * runs. Writes never touch that list; they go to the single-thread executorService, and the
 * LiveData from noteDao.getAllNotes then carries the result back to the screen. onCreateView must
 * run before any handler, because it sets mAdapter, noteDao and executorService. The preference
 * listener lives only as long as the view, but the executor lasts until onDestroy.
 */
package com.cyritra.incorporated.superclipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The home screen's Notes page. Database work runs on executorService; the list follows the
 * notes LiveData through ListChangeObserver kind 1.
 */
public class NoteFragment extends Fragment implements NoteAdapter.OnNoteActionListener,
        NoteAdapter.OnSelectionModeChangedListener, EditItemDialogFragment.EditDialogListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * final, because the adapter holds this same instance from onCreateView; the list is only
     * changed in place and then reported with notify.
     */
    public final List<NoteEntry> notes = new ArrayList<>();
    public NoteAdapter mAdapter;
    public ExecutorService executorService;
    private NoteDao noteDao;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lyt_list, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // this is passed twice, once as the action listener and once as the selection-mode
        // listener.
        mAdapter = new NoteAdapter(notes, this, this, true, getContext());
        recyclerView.setAdapter(mAdapter);

        noteDao = AppDatabase.getDatabase(getContext()).noteDao();
        // The null check keeps the executor when the view is recreated; only onDestroy shuts it
        // down.
        if (executorService == null) executorService = Executors.newSingleThreadExecutor();
        // It is tied to the view lifecycle, so the observer stops at onDestroyView and recreated
        // views don't pile up observers.
        noteDao.getAllNotes().observe(getViewLifecycleOwner(), new ListChangeObserver(this, 1));
        // It is paired with the unregister in onDestroyView, so a destroyed view gets no format
        // updates.
        PreferenceManager.getDefaultSharedPreferences(requireContext()).registerOnSharedPreferenceChangeListener(this);
        return view;
    }

    // Hands a format change to the adapter, as FloatingWindowService does for the overlay's notes
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("title_format".equals(key) || "timestamp_format".equals(key)) {
            // Both formats are re-read because updatePreferences takes both; "date_format" and
            // "relative" are the defaults when a key was never stored.
            mAdapter.updatePreferences(sharedPreferences.getString("title_format", "date_format"),
                    sharedPreferences.getString("timestamp_format", "relative"));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PreferenceManager.getDefaultSharedPreferences(requireContext()).unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * The list is cleared and refilled in place rather than replaced, so the adapter's reference
     * stays valid. It must run on the UI thread, because notifyDataSetChanged redraws every row.
     */
    public void replaceNotes(List<NoteEntry> newNotes) {
        notes.clear();
        notes.addAll(newNotes);
        mAdapter.notifyDataSetChanged();
    }

    public void selectAllItems() {
        mAdapter.selectAll();
    }

    public void clearSelectionMode() {
        if (mAdapter != null && mAdapter.isSelectionMode()) {
            mAdapter.clearSelections();
        }
    }

    /**
     * It returns true when a back press was used to leave selection mode, and false so the caller
     * handles back as usual.
     */
    public boolean handleBackPressed() {
        if (mAdapter != null && mAdapter.isSelectionMode()) {
            mAdapter.clearSelections();
            return true;
        }
        return false;
    }

    // Locked notes are never deleted
    public void deleteSelectedItems() {
        // Example: three selected with one locked leaves two ids, deletes two and shows "2 notes
        // deleted."; all locked shows "Cannot delete locked notes."; none selected shows nothing.
        // Selections are cleared in every case.
        List<NoteEntry> selected = mAdapter.getSelectedItems();
        List<Long> ids = new ArrayList<>();
        for (NoteEntry note : selected) {
            if (!note.isLocked()) {
                ids.add(note.getId());
            }
        }
        if (!ids.isEmpty()) {
            // Only the ids go to the executor; the list updates once the LiveData reports the
            // deletion.
            executorService.execute(() -> noteDao.deleteByIds(ids));
            Toast.makeText(getContext(), ids.size() + " notes deleted.", Toast.LENGTH_SHORT).show();
        } else if (!selected.isEmpty()) {
            Toast.makeText(getContext(), "Cannot delete locked notes.", Toast.LENGTH_SHORT).show();
        }
        mAdapter.clearSelections();
    }

    @Override
    public void onCopyClick(NoteEntry note) {
        ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("Copied Note", note.getContent()));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // The copy message is on by default and vibration is off by default.
        if (prefs.getBoolean("message_on_copy", true)) {
            Toast.makeText(getContext(), "Note Copied: " + note.getTitle(), Toast.LENGTH_SHORT).show();
        }
        if (prefs.getBoolean("vibrate_on_copy", false)) {
            Vibrator vibrator = (Vibrator) requireContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null && vibrator.hasVibrator()) {
                // 100 milliseconds, and only when the device reports a vibrator.
                vibrator.vibrate(100);
            }
        }
    }

    @Override
    public void onDeleteClick(NoteEntry note) {
        // The lock check uses the adapter's copy, before any database work is queued.
        if (note.isLocked()) {
            Toast.makeText(getContext(), "Locked notes cannot be deleted.", Toast.LENGTH_SHORT).show();
            return;
        }
        executorService.execute(new NoteFragmentEntryRunnable(this, note, 1));
    }

    @Override
    public void onEditClick(NoteEntry note) {
        if (note.isLocked()) {
            Toast.makeText(getContext(), "Locked notes cannot be edited.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The id lets onEditSave find the stored row again, and "note" is the type that onEditSave
        // accepts.
        EditItemDialogFragment dialog = EditItemDialogFragment.newInstance("note", note.getId(), note.getTitle(), note.getContent());
        dialog.setEditDialogListener(this);
        dialog.show(getParentFragmentManager(), EditItemDialogFragment.TAG);
    }

    @Override
    public void onEditSave(String itemType, long itemId, String newTitle, String newContent) {
        // Other item types are ignored, so only note edits reach the database from this fragment.
        if ("note".equals(itemType)) {
            executorService.execute(new FragmentTitleRunnable(this, itemId, newTitle, newContent, 1));
        }
    }

    @Override
    public void onLockClick(NoteEntry note) {
        // There is no lock check here, so a locked note can still be unlocked.
        executorService.execute(new NoteFragmentEntryRunnable(this, note, 0));
    }

    // The home page hides the move icon
    @Override
    public void onMoveClick(NoteEntry note) {
    }

    @Override
    public void onShareClick(NoteEntry note) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, note.getTitle() + "\n\n" + note.getContent());
        startActivity(shareIntent);
    }

    @Override
    public void onSelectionModeChanged(boolean isSelectionMode) {
        // It is forwarded only when the activity implements the clipboard page's
        // SelectionModeListener; otherwise the change is dropped.
        if (getActivity() instanceof ClipboardFragment.SelectionModeListener) {
            ((ClipboardFragment.SelectionModeListener) getActivity()).onClipboardSelectionModeChanged(isSelectionMode);
        }
    }

    @Override
    public void onSelectionChanged(int selectedCount) {
        if (getActivity() instanceof ClipboardFragment.SelectionModeListener) {
            ((ClipboardFragment.SelectionModeListener) getActivity()).onClipboardSelectionChanged(selectedCount);
        }
    }

    // The lock state is toggled from the stored row; the list follows through LiveData
    private void toggleLock(NoteEntry note) {
        // Re-reading by id flips the stored value, not the adapter's copy, so outdated title or
        // content is never written back. If the row is already gone (null), nothing happens.
        NoteEntry stored = noteDao.getNoteById(note.getId());
        if (stored != null) {
            stored.setLocked(!stored.isLocked());
            noteDao.update(stored);
        }
    }

    private void deleteNoteAndRefresh(NoteEntry note) {
        // This runs off the main thread. The follow-up is posted to the UI thread, and it is
        // skipped when the fragment is no longer attached.
        noteDao.delete(note);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new NoteFragmentRunnable(this, 0));
        }
    }

    private void saveEditedNote(long id, String title, String content) {
        // The same read-modify-write as toggleLock, so the stored lock state and timestamp stay
        // unchanged and only the title and content change.
        NoteEntry stored = noteDao.getNoteById(id);
        if (stored != null) {
            stored.setTitle(title);
            stored.setContent(content);
            noteDao.update(stored);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new NoteFragmentRunnable(this, 1));
            }
        }
    }

    // Static entries for the runnables that carry this fragment's work
    public static void invokeToggleLock(NoteFragment fragment, NoteEntry note) {
        fragment.toggleLock(note);
    }

    public static void invokeDeleteNoteAndRefresh(NoteFragment fragment, NoteEntry note) {
        fragment.deleteNoteAndRefresh(note);
    }

    public static void invokeShowNoteDeletedToast(NoteFragment fragment) {
        // Toast.makeText needs a looper thread, so call these two from the UI thread.
        Toast.makeText(fragment.getContext(), "Note deleted", Toast.LENGTH_SHORT).show();
    }

    public static void invokeShowNoteUpdatedToast(NoteFragment fragment) {
        Toast.makeText(fragment.getContext(), "Note updated!", Toast.LENGTH_SHORT).show();
    }

    public static void invokeSaveEditedNote(NoteFragment fragment, long id, String title, String content) {
        fragment.saveEditedNote(id, title, content);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (executorService != null) {
            // shutdown lets queued deletes and updates finish but accepts no new work.
            executorService.shutdown();
        }
    }
}
