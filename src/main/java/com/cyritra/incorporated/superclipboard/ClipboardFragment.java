/*
 * Shows the clipboard history as a list, keeps it filtered by a search query, and carries out
 * per-item actions such as copy, share, edit, lock, delete and move-to-notes. An observed LiveData
 * of database entries is converted into allClipboardItems. Each emission reruns the adapter's
 * current query on a single-thread executor, and the filtered result is posted back to the UI
 * thread into clipboardItems, the list the adapter holds. Database writes for the item actions go
 * through the same executor in submission order, and their toasts are posted back to the UI
 * thread. Selection-mode changes from the adapter are forwarded to the host activity.
 */
package com.cyritra.incorporated.superclipboard;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as the adapter's action and selection listener and as the edit dialog's save listener, so
 * those components call back into this one instance.
 */
public class ClipboardFragment extends Fragment implements HomeClipboardItemAdapter.OnItemActionListener,HomeClipboardItemAdapter.OnSelectionModeChangedListener , EditItemDialogFragment.EditDialogListener {

    private AppDatabase db;
    private ClipboardDao clipboardDao;
    private NoteDao noteDao;

    /**
     * The same list object is handed to the adapter, which is why replaceItems clears and refills
     * it in place instead of assigning a new list.
     */
    public List<FloatingClipboardItem> clipboardItems = new ArrayList<>();
    /**
     * Replaced wholesale on every LiveData emission and read by filterItems on the executor thread
     * as the unfiltered source.
     */
    public List<FloatingClipboardItem> allClipboardItems = new ArrayList<>();
    public HomeClipboardItemAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * A single thread, so filtering and database writes run one at a time in the order they were
     * submitted.
     */
    ExecutorService executorService;

    private SelectionModeListener mSelectionModeListener;

    public interface SelectionModeListener {
        void onClipboardSelectionModeChanged(boolean isActive);
        void onClipboardSelectionChanged(int count);
    }

    /**
     * Fails fast when the host is not a SelectionModeListener, so after attach the listener field
     * is set for the selection callbacks.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof SelectionModeListener) {
            mSelectionModeListener = (SelectionModeListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement SelectionModeListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lyt_list, container, false);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter gets this fragment as both its action listener and its selection listener,
        // plus a reference to clipboardItems.
        mAdapter = new HomeClipboardItemAdapter(clipboardItems, this, this, getContext());
        mRecyclerView.setAdapter(mAdapter);

        db = AppDatabase.getDatabase(getContext());
        clipboardDao = db.clipboardDao();
        noteDao = db.noteDao();
        // The null check keeps one executor across view re-creation, because the fragment instance
        // outlives its view and the executor is shut down only in onDestroy.
        if (executorService == null) executorService = Executors.newSingleThreadExecutor();

        LiveData<List<ClipboardEntry>> clipboardEntriesLiveData = db.clipboardDao().getAllClipboardEntries();
        // Bound to the view lifecycle, so emissions stop once the view is destroyed. Every new
        // entry list re-applies whatever query the adapter currently holds.
        clipboardEntriesLiveData.observe(getViewLifecycleOwner(), clipboardEntries -> {
            // Update allClipboardItems as well
            allClipboardItems = EntryToFloatingClipboardItemConverter.convertClipboardEntriesToFloatingItems(clipboardEntries);
            applyFilter(mAdapter.getCurrentQuery()); // Apply current filter
        });

        return view;
    }

    /**
     * Filtering runs off the UI thread. The result reaches the list through filterItems posting
     * replaceItems.
     */
    public void applyFilter(String query) {
        executorService.execute(() -> filterItems(query));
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
     * Returns true only when it consumed the back press by leaving selection mode, so the caller
     * should skip its default back handling.
     */
    public boolean handleBackPressed() {
        if (mAdapter != null && mAdapter.isSelectionMode()) {
            mAdapter.clearSelections();
            return true; // Event handled
        }
        return false; // Event not handled
    }

    /**
     * Locked items are skipped. For example, if three items are selected and one is locked, two
     * ids are deleted and no toast about locks appears. The locked-items toast shows only when
     * every selected item is locked. Selections are cleared in all cases.
     */
    public void deleteSelectedItems() {
        List<FloatingClipboardItem> selectedItems = mAdapter.getSelectedItems();
        List<Long> itemIds = new ArrayList<>();
        for (FloatingClipboardItem item : selectedItems) {
            if (!item.isLocked()) { // Locked items are never deleted
                itemIds.add(item.getId());
            }
        }
        if (!itemIds.isEmpty()) {
            executorService.execute(() -> removeItemsByIds(itemIds));
        } else if (!selectedItems.isEmpty()) {
            Toast.makeText(getContext(), "Cannot delete locked items.", Toast.LENGTH_SHORT).show();
        }
        // Clear selections visually right away
        mAdapter.clearSelections();
    }

    /**
     * Must run on the UI thread because it mutates the adapter's backing list and calls
     * notifyDataSetChanged.
     */
    private void replaceItems(final List<FloatingClipboardItem> newItems) {
        clipboardItems.clear();
        clipboardItems.addAll(newItems);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Matches as a case-insensitive substring in the default locale. For example, the query "Foo"
     * keeps an item whose content is "my food". An empty query copies every item. When the
     * fragment is detached, the result is dropped.
     */
    private void filterItems(String query) {
        List<FloatingClipboardItem> filteredList = new ArrayList<>();
        if (query.isEmpty()) {
            filteredList.addAll(allClipboardItems);
        } else {
            String lowerCaseQuery = query.toLowerCase(Locale.getDefault());
            for (FloatingClipboardItem item : allClipboardItems) {
                if (item.getContent().toLowerCase(Locale.getDefault()).contains(lowerCaseQuery)) {
                    filteredList.add(item);
                }
            }
        }
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> replaceItems(filteredList));
        }
    }

    /**
     * The count in the toast is the number of ids sent to the DAO, not a count of rows confirmed
     * deleted.
     */
    private void removeItemsByIds(List<Long> itemIds) {
        clipboardDao.deleteByIds(itemIds);
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> showItemsDeleted(itemIds));
        }
    }

    private void showItemsDeleted(List<Long> itemIds) {
        Toast.makeText(getContext(), itemIds.size() + " items deleted.", Toast.LENGTH_SHORT).show();
    }

    /**
     * The "Item deleted" toast appears at once, before the queued background delete has run.
     */
    @Override
    public void onDeleteClick(FloatingClipboardItem item, int position) {
        if (item.isLocked()) {
            Toast.makeText(getContext(), "Locked items cannot be deleted.", Toast.LENGTH_SHORT).show();
            return; // Do not proceed with deletion
        }
        executorService.execute(() -> removeItemByContent(item));
        Toast.makeText(getContext(), "Item deleted", Toast.LENGTH_SHORT).show();
    }

    /**
     * Passes the item's content, not its id, to the DAO.
     */
    private void removeItemByContent(FloatingClipboardItem item) {
        clipboardDao.deleteByContent(item.getContent());
    }

    private void showEditSaved() {
        Toast.makeText(getContext(), "Clipboard item updated!", Toast.LENGTH_SHORT).show();
    }



    /**
     * Opens the edit dialog tagged "clipboard". The edited values come back through onEditSave.
     */
    @Override
    public void onEditClick(FloatingClipboardItem item, int position) {
        if (item.isLocked()) {
            Toast.makeText(getContext(), "Locked items cannot be edited.", Toast.LENGTH_SHORT).show();
            return; // Do not proceed with editing
        }
        EditItemDialogFragment dialogFragment = EditItemDialogFragment.newInstance(
                "clipboard",
                item.getId(),
                item.getTitle(),
                item.getContent()
        );
        dialogFragment.setEditDialogListener(this);
        dialogFragment.show(getParentFragmentManager(), "EditItemDialogFragment");
    }

    /**
     * Ignores any item type other than "clipboard". Note that updateEntry takes content before
     * title.
     */
    @Override
    public void onEditSave(String itemType, long itemId, String newTitle, String newContent) {
        Log.d("ClipboardFragment", "onEditSave called: itemType=" + itemType + ", itemId=" + itemId + ", newTitle=" + newTitle);
        if ("clipboard".equals(itemType)) {
            executorService.execute(() -> updateEntry(itemId, newContent, newTitle));
        }
    }

    /**
     * Reloads the stored entry by id and overwrites both its content and title. A missing id is
     * only logged, and no toast is shown.
     */
    private void updateEntry(long itemId, String newContent, String newTitle) {
        ClipboardEntry entry = clipboardDao.getClipboardEntryById(itemId);
        if (entry != null) {
            Log.d("ClipboardFragment", "Existing ClipboardEntry found: id=" + entry.getId());
            entry.setContent(newContent);
            entry.setTitle(newTitle);
            Log.d("ClipboardFragment", "Updating ClipboardEntry content, title to: " + entry.getTitle());
            clipboardDao.update(entry);
            Log.d("ClipboardFragment", "ClipboardEntry updated in DB.");
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> showEditSaved());
            }
        } else {
            Log.d("ClipboardFragment", "Existing ClipboardEntry not found for id: " + itemId);
        }
    }

    @Override
    public void onLockClick(final FloatingClipboardItem item, int position) {
        executorService.execute(() -> toggleLock(item, position));
    }

    /**
     * The new lock state is derived from the stored entry, not from the in-memory item. For
     * example, if the stored flag is false, true is written and then applied to the item. If no
     * entry exists for the id, nothing changes and no toast is shown.
     */
    private void toggleLock(FloatingClipboardItem item, int position) {
        ClipboardEntry entry = clipboardDao.getClipboardEntryById(item.getId());
        if (entry != null) {
            boolean isLocked = !entry.isLocked();
            entry.setLocked(isLocked);
            clipboardDao.update(entry);

            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> applyLock(item, isLocked, position));
            }
        }
    }

    /**
     * Keeps the displayed item in step with the database and redraws only the row at the given
     * position.
     */
    private void applyLock(FloatingClipboardItem item, boolean isLocked, int position) {
        item.setLocked(isLocked);
        mAdapter.notifyItemChanged(position);
        Toast.makeText(getContext(), "Item " + (isLocked ? "locked" : "unlocked") + ".", Toast.LENGTH_SHORT).show();
    }

    /**
     * After copying, three preferences are read. "message_on_copy" defaults to true,
     * "vibrate_on_copy" defaults to false, and "when_copied_action" defaults to "do_nothing". Only
     * "minimize" and "close" have an effect; any other value leaves the activity as it is.
     */
    @Override
    public void onCopyClick(FloatingClipboardItem item, int position) {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clip = ClipData.newPlainText("Copied Text", item.getContent());
            clipboard.setPrimaryClip(clip);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

            // 1. Toast Message
            if (prefs.getBoolean("message_on_copy", true)) {
                Toast.makeText(getContext(), "Copied: " + item.getContent(), Toast.LENGTH_SHORT).show();
            }

            // 2. Vibrate on Copy
            if (prefs.getBoolean("vibrate_on_copy", false)) {
                Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                if (v != null && v.hasVibrator()) {
                    v.vibrate(100); // Vibrate for 100 milliseconds
                }
            }

            // 3. When Copied Action
            String whenCopiedAction = prefs.getString("when_copied_action", "do_nothing");
            if ("minimize".equals(whenCopiedAction)) {
                if (getActivity() != null) {
                    // Sends the whole task to the background without finishing the activity,
                    // unlike the "close" branch.
                    getActivity().moveTaskToBack(true);
                }
            } else if ("close".equals(whenCopiedAction)) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * Builds the note on the calling thread. Its title is the item's timestamp formatted as day,
     * full month name, year, then 12-hour time with an AM/PM marker, and the note keeps the
     * original timestamp value.
     */
    @Override
    public void onMoveClick(final FloatingClipboardItem item, int position) {
        String formattedTimestamp;
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM, yyyy | hh:mm a", Locale.getDefault());
        formattedTimestamp = sdf.format(new Date(item.getTimestamp()));
        NoteEntry newNote = new NoteEntry(
                formattedTimestamp,
                item.getContent(),
                item.getTimestamp(),
                false
        );
        executorService.execute(() -> moveToNotes(newNote, item, formattedTimestamp));
    }

    /**
     * Inserts the note before deleting the clipboard entry, so the content is written to notes
     * before it leaves the clipboard list.
     */
    private void moveToNotes(NoteEntry newNote, FloatingClipboardItem item, String formattedTimestamp) {
        noteDao.insert(newNote);
        clipboardDao.deleteByContent(item.getContent());
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> showMovedToNotes(formattedTimestamp));
        }
    }

    private void showMovedToNotes(String formattedTimestamp) {
        Toast.makeText(getContext(), "Moved to Notes: " + formattedTimestamp, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the content as plain text with ACTION_SEND. The new-task flag is added before starting
     * the activity.
     */
    @Override
    public void onShareClick(FloatingClipboardItem item, int position) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, item.getContent());
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(shareIntent);
        Toast.makeText(getContext(), "Share clicked", Toast.LENGTH_SHORT).show();
    }

    /**
     * shutdown lets already queued work finish but rejects new tasks. The executor is therefore
     * not usable after destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (executorService != null) {
            executorService.shutdown();
        }
    }

    /**
     * Compares the given class's name with the class name of each running service the
     * ActivityManager reports, returning true on the first match.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    
    // Static entries for the runnables that carry this fragment's work
    public static void showMovedToNotesToast(ClipboardFragment fragment, String formattedTimestamp) {
        fragment.showMovedToNotes(formattedTimestamp);
    }

    /**
     * Runs the filter synchronously on the caller's thread and then posts the result to the UI
     * thread.
     */
    public static void filterItemsByText(ClipboardFragment fragment, String query) {
        fragment.filterItems(query);
    }

    public static void applyLockState(ClipboardFragment fragment, FloatingClipboardItem item, boolean isLocked, int position) {
        fragment.applyLock(item, isLocked, position);
    }

    /**
     * Performs the database delete directly, so it must be called off the UI thread.
     */
    public static void deleteItemsByIds(ClipboardFragment fragment, List<Long> itemIds) {
        fragment.removeItemsByIds(itemIds);
    }

    /**
     * Touches the adapter's list, so it must be called on the UI thread.
     */
    public static void replaceClipboardItems(ClipboardFragment fragment, List<FloatingClipboardItem> newItems) {
        fragment.replaceItems(newItems);
    }

    /**
     * Accepts title before content but passes them to updateEntry as content then title. The
     * database lookup means it belongs off the UI thread.
     */
    public static void updateClipboardEntry(ClipboardFragment fragment, long itemId, String newTitle, String newContent) {
        fragment.updateEntry(itemId, newContent, newTitle);
    }

    // Callbacks from HomeClipboardItemAdapter.OnSelectionModeChangedListener
    @Override
    public void onSelectionModeChanged(boolean isActive) {
        // Relays the adapter's mode change to the host activity so the host can update its own UI
        // for selection mode.
        if (mSelectionModeListener != null) {
            mSelectionModeListener.onClipboardSelectionModeChanged(isActive);
        }
    }

    @Override
    public void onSelectionChanged(int count) {
        // Relays the current number of selected items to the host.
        if (mSelectionModeListener != null) {
            mSelectionModeListener.onClipboardSelectionChanged(count);
        }
    }
}
