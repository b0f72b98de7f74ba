/*
 * One Runnable type carries several jobs: kind picks the branch, and run casts target and value to
 * the types that branch needs, so a mismatched pair throws ClassCastException. Kind 9 updates
 * ClipboardFragment fields on whatever thread runs it, while kind 16 posts its own work to the UI
 * thread. Kinds 11, 20 and 21 only hand their values to static entry points, and any other kind is
 * treated as an export.
 */
package tasks;

import android.net.Uri;

import com.cyritra.incorporated.superclipboard.ClipboardEntry;
import com.cyritra.incorporated.superclipboard.ClipboardFragment;
import com.cyritra.incorporated.superclipboard.CreateNoteDialogFragment;
import com.cyritra.incorporated.superclipboard.EntryToFloatingClipboardItemConverter;
import com.cyritra.incorporated.superclipboard.ListChangeObserver;
import com.cyritra.incorporated.superclipboard.NoteEntry;
import com.cyritra.incorporated.superclipboard.NoteFragment;
import com.cyritra.incorporated.superclipboard.SettingsFragment;

import java.util.List;

/**
 * Background and UI-thread work of the home lists, the note dialog and the settings screen:
 * 9 a new clipboard list, 16 a new notes list, 11 a note insert, 20 an export failure, 21 an
 * import, 22 an export.
 */
public final class FragmentRunnable implements Runnable {
    public final int kind;
    /**
     * A ListChangeObserver for kinds 9 and 16, the note dialog for 11, and the settings fragment
     * otherwise.
     */
    public final Object target;
    /**
     * The new list, the note to insert, the export exception, the imported text or the export Uri,
     * depending on kind.
     */
    public final Object value;

    public FragmentRunnable(int kind, Object target, Object value) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        switch (kind) {
            case 9: {
                // The whole list is kept, then filtered by the query the search field holds
                ClipboardFragment fragment = (ClipboardFragment) ((ListChangeObserver) target).fragment;
                fragment.allClipboardItems = EntryToFloatingClipboardItemConverter.convertClipboardEntriesToFloatingItems((List<ClipboardEntry>) value);
                // The current query is applied again, so with "abc" in the search field only items
                // matching it stay shown after the new list arrives.
                ClipboardFragment.filterItemsByText(fragment, fragment.mAdapter.getCurrentQuery());
                return;
            }
            case 16: {
                NoteFragment fragment = (NoteFragment) ((ListChangeObserver) target).fragment;
                if (fragment.getActivity() != null) {
                    // replaceNotes touches the adapter, so it runs on the UI thread, and it is
                    // skipped when the fragment has no activity.
                    fragment.getActivity().runOnUiThread(() -> fragment.replaceNotes((List<NoteEntry>) value));
                }
                return;
            }
            case 11:
                CreateNoteDialogFragment.invokeInsertNote((CreateNoteDialogFragment) target, (NoteEntry) value);
                return;
            case 20:
                SettingsFragment.callExportFailure((SettingsFragment) target, (Exception) value);
                return;
            case 21:
                SettingsFragment.callPerformImport((SettingsFragment) target, (StringBuilder) value);
                return;
            default:
                // Kind 22 and every kind not listed above end up here.
                SettingsFragment.callPerformExport((SettingsFragment) target, (Uri) value);
        }
    }
}
