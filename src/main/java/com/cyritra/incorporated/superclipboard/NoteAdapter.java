/*
 * Binds a list of notes into RecyclerView rows, formatting each row's title and timestamp from two
 * preference strings. Each row's icons get click listeners that call back into the adapter's
 * static dispatch methods. Those dispatchers reach private methods that forward to an
 * OnNoteActionListener, skipping edit and delete for locked notes. A separate selection mode keeps
 * selected row positions in a SparseBooleanArray, hides the action icons, and reports mode and
 * count changes to an OnSelectionModeChangedListener. Preferences are read once in the constructor
 * and changed afterwards only through updatePreferences.
 */
package com.cyritra.incorporated.superclipboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NoteAdapter extends RecyclerView.Adapter<NoteViewHolder> {
    /**
     * Positions stored in selectedItems are indices into this list, and getSelectedItems reads
     * notes by those indices.
     */
    public List<NoteEntry> notes;
    public OnNoteActionListener listener;
    /**
     * May be null; every call on it is null-checked first.
     */
    OnSelectionModeChangedListener mSelectionListener;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.getDefault());
    private String mTimestampFormat;
    private String mTitleFormat;
    /**
     * Chooses the home layout in onCreateViewHolder and decides whether the edit icon is shown in
     * onBindViewHolder.
     */
    private boolean isHomePageAdapter;
    private boolean isSelectionMode = false;
    /**
     * Maps row position to true for each selected row. Deselection deletes the key rather than
     * storing false, so size() equals the selected count.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();

    public interface OnNoteActionListener {
        void onCopyClick(NoteEntry note);

        void onDeleteClick(NoteEntry note);

        void onEditClick(NoteEntry note);

        void onLockClick(NoteEntry note);

        void onMoveClick(NoteEntry note);

        void onShareClick(NoteEntry note);
    }

    public interface OnSelectionModeChangedListener {
        void onSelectionChanged(int selectedCount);

        void onSelectionModeChanged(boolean isSelectionMode);
    }

    /**
     * Reads the title and timestamp formats once, defaulting to "date_format" and "relative" when
     * the keys are absent.
     */
    public NoteAdapter(List<NoteEntry> notes, OnNoteActionListener listener, OnSelectionModeChangedListener selectionListener, boolean isHomePageAdapter, Context context) {
        this.notes = notes;
        this.listener = listener;
        this.mSelectionListener = selectionListener;
        this.isHomePageAdapter = isHomePageAdapter;
        SharedPreferences appSettingsPref = PreferenceManager.getDefaultSharedPreferences(context);
        this.mTimestampFormat = appSettingsPref.getString("timestamp_format", "relative");
        this.mTitleFormat = appSettingsPref.getString("title_format", "date_format");
    }

    /**
     * The static dispatchers let the click listener classes reach the private action methods
     * below; each simply forwards its arguments.
     */
    public static void dispatchShare(NoteAdapter adapter, NoteEntry entry, View view) {
        adapter.shareEntry(entry, view);
    }

    public static void dispatchCopy(NoteAdapter adapter, NoteEntry entry, View view) {
        adapter.copyEntry(entry, view);
    }

    public static void dispatchDelete(NoteAdapter adapter, boolean locked, NoteEntry entry, View view) {
        adapter.deleteEntry(locked, entry, view);
    }

    public static void dispatchMove(NoteAdapter adapter, NoteEntry entry, View view) {
        adapter.moveEntry(entry, view);
    }

    public static void dispatchEdit(NoteAdapter adapter, boolean locked, NoteEntry entry, View view) {
        adapter.editEntry(locked, entry, view);
    }

    public static void dispatchLock(NoteAdapter adapter, NoteEntry entry, View view) {
        adapter.lockEntry(entry, view);
    }

    /**
     * uiMode packs several flags. Masking with UI_MODE_NIGHT_MASK keeps only the night bits, so a
     * night configuration compares equal to UI_MODE_NIGHT_YES whatever the other bits hold.
     */
    private boolean isDarkTheme(Context context) {
        int currentNightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return currentNightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * The action methods ignore the view and do nothing when no listener is set.
     */
    private void shareEntry(NoteEntry note, View v) {
        if (this.listener != null) {
            this.listener.onShareClick(note);
        }
    }

    private void copyEntry(NoteEntry note, View v) {
        if (this.listener != null) {
            this.listener.onCopyClick(note);
        }
    }

    private void lockEntry(NoteEntry note, View v) {
        if (this.listener != null) {
            this.listener.onLockClick(note);
        }
    }

    private void moveEntry(NoteEntry note, View v) {
        if (this.listener != null) {
            this.listener.onMoveClick(note);
        }
    }

    /**
     * Locked notes are filtered here, so the edit or delete callback is not called for them even
     * if a click arrives.
     */
    private void editEntry(boolean isLocked, NoteEntry note, View v) {
        if (this.listener != null && !isLocked) {
            this.listener.onEditClick(note);
        }
    }

    private void deleteEntry(boolean isLocked, NoteEntry note, View v) {
        if (this.listener != null && !isLocked) {
            this.listener.onDeleteClick(note);
        }
    }

    /**
     * Leaves selection mode and rebinds every row so the action icons return. The listener hears
     * the mode change first, then a count of 0.
     */
    public void clearSelections() {
        this.isSelectionMode = false;
        this.selectedItems.clear();
        notifyDataSetChanged();
        if (this.mSelectionListener != null) {
            this.mSelectionListener.onSelectionModeChanged(false);
            this.mSelectionListener.onSelectionChanged(0);
        }
    }

    /**
     * Starts a fresh selection holding only initialPosition, so the reported count is 1.
     */
    public void enterSelectionMode(int initialPosition) {
        this.isSelectionMode = true;
        this.selectedItems.clear();
        this.selectedItems.put(initialPosition, true);
        notifyDataSetChanged();
        if (this.mSelectionListener != null) {
            this.mSelectionListener.onSelectionModeChanged(true);
            this.mSelectionListener.onSelectionChanged(getSelectedItemCount());
        }
    }

    @Override
    public int getItemCount() {
        return this.notes.size();
    }

    public int getSelectedItemCount() {
        return this.selectedItems.size();
    }

    /**
     * Keys come back in ascending order, so selecting rows 4 then 1 returns the notes at positions
     * 1 and 4, in list order.
     */
    public List<NoteEntry> getSelectedItems() {
        List<NoteEntry> selectedNotes = new ArrayList<>(this.selectedItems.size());
        for (int i = 0; i < this.selectedItems.size(); i++) {
            int position = this.selectedItems.keyAt(i);
            selectedNotes.add(this.notes.get(position));
        }
        return selectedNotes;
    }

    public boolean isSelectionMode() {
        return this.isSelectionMode;
    }

    @Override
    public void onBindViewHolder(@NonNull NoteViewHolder holder, int position) {
        NoteEntry note = this.notes.get(position);

        // In selection mode the action row is hidden and the selection icon shows only on selected
        // positions. Both visibilities are set in each branch because holders are recycled between
        // rows.
        if (this.isSelectionMode) {
            holder.actionsView.setVisibility(View.GONE);
            holder.selectionIcon.setVisibility(this.selectedItems.get(position, false) ? View.VISIBLE : View.GONE);
        } else {
            holder.actionsView.setVisibility(View.VISIBLE);
            holder.selectionIcon.setVisibility(View.GONE);
        }
        holder.contentView.setText(note.getContent());
        long timestamp = note.getTimestamp();
        String titleDisplay;
        // Any title_format value not listed falls back to the same pattern as "date_format";
        // "same_as_content" repeats the note text as its title.
        switch (this.mTitleFormat) {
            case "date_format":
                SimpleDateFormat titleSdf = new SimpleDateFormat("dd MMM, yyyy | hh:mm a", Locale.getDefault());
                titleDisplay = titleSdf.format(new Date(timestamp));
                break;
            case "time_only":
                SimpleDateFormat timeSdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                titleDisplay = timeSdf.format(new Date(timestamp));
                break;
            case "date_only":
                SimpleDateFormat dateSdf = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
                titleDisplay = dateSdf.format(new Date(timestamp));
                break;
            case "same_as_content":
                titleDisplay = note.getContent();
                break;
            default:
                titleDisplay = new SimpleDateFormat("dd MMM, yyyy | hh:mm a", Locale.getDefault()).format(new Date(timestamp));
                break;
        }
        holder.titleView.setText(titleDisplay);

        // Set timestamp text
        CharSequence timestampDisplay;
        // Unknown timestamp formats fall back to relative time. With minute resolution, a note
        // saved five minutes ago shows as "5 minutes ago", and the text is only recomputed when
        // the row is rebound.
        switch (this.mTimestampFormat) {
            case "relative":
                timestampDisplay = DateUtils.getRelativeTimeSpanString(
                        timestamp,
                        System.currentTimeMillis(),
                        DateUtils.MINUTE_IN_MILLIS);
                break;
            case "time_only":
                SimpleDateFormat timeSdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                timestampDisplay = timeSdf.format(new Date(timestamp));
                break;
            case "date_only":
                SimpleDateFormat dateSdf = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
                timestampDisplay = dateSdf.format(new Date(timestamp));
                break;
            case "time_and_date":
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy - hh:mm a", Locale.getDefault());
                timestampDisplay = sdf.format(new Date(timestamp));
                break;
            default:
                timestampDisplay = DateUtils.getRelativeTimeSpanString(
                        timestamp,
                        System.currentTimeMillis(),
                        DateUtils.MINUTE_IN_MILLIS);
                break;
        }
        holder.timestampView.setText(timestampDisplay);

        int iconColor;
        // Icons are tinted white in night mode and black otherwise; the lock icon overrides this
        // with red when the note is locked.
        Context context = holder.itemView.getContext();
        if (isDarkTheme(context)) {
            iconColor = Color.WHITE;
        } else {
            iconColor = Color.BLACK;
        }
        holder.moveIcon.setColorFilter(iconColor);
        holder.copyIcon.setColorFilter(iconColor);
        holder.deleteIcon.setColorFilter(iconColor);
        holder.shareIcon.setColorFilter(iconColor);
        // editIcon is null-checked throughout because the holder may find no edit_icon in the
        // inflated layout.
        if (holder.editIcon != null) {
            holder.editIcon.setColorFilter(iconColor);
        }
        holder.selectionIcon.setColorFilter(iconColor);
        boolean isLocked = note.isLocked();
        if (isLocked) {
            holder.lockIcon.setImageResource(R.drawable.ic_lock);
            holder.lockIcon.setColorFilter(ContextCompat.getColor(context, android.R.color.holo_red_light));
        } else {
            holder.lockIcon.setImageResource(R.drawable.ic_unlock);
            holder.lockIcon.setColorFilter(iconColor);
        }
        // Locked notes keep copy, share and move enabled but have delete and edit disabled.
        boolean allowLockedActions = !isLocked;

        holder.copyIcon.setEnabled(true);
        holder.deleteIcon.setEnabled(allowLockedActions);
        holder.shareIcon.setEnabled(true);
        holder.moveIcon.setEnabled(true);

        if (holder.editIcon != null) {
            holder.editIcon.setEnabled(allowLockedActions);
        }

        // New listeners are built on every bind, so each captures this row's note and its lock
        // state at bind time. A change in lock state only reaches the listeners after the row is
        // rebound.
        holder.copyIcon.setOnClickListener(new NoteActionClickListener(this, note, 0));
        holder.deleteIcon.setOnClickListener(new NoteGuardedClickListener(this, isLocked, note, 0));
        holder.shareIcon.setOnClickListener(new NoteActionClickListener(this, note, 1));
        holder.lockIcon.setOnClickListener(new NoteActionClickListener(this, note, 2));

        // The move icon is hidden in both modes; only the edit icon's visibility depends on
        // isHomePageAdapter.
        if (this.isHomePageAdapter) {
            holder.moveIcon.setVisibility(View.GONE);
            if (holder.editIcon != null) {
                holder.editIcon.setVisibility(View.VISIBLE);
            }
        } else {
            holder.moveIcon.setVisibility(View.GONE);
            if (holder.editIcon != null) {
                holder.editIcon.setVisibility(View.GONE);
            }
        }
        holder.moveIcon.setOnClickListener(new NoteActionClickListener(this, note, 3));

        if (holder.editIcon != null) {
            holder.editIcon.setOnClickListener(new NoteGuardedClickListener(this, isLocked, note, 1));
        }
    }

    @Override
    @NonNull
    public NoteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Home-page adapters inflate note_item_home and others inflate note_item; both layouts
        // feed the same NoteViewHolder.
        if (this.isHomePageAdapter) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.note_item_home, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.note_item, parent, false);
        }
        return new NoteViewHolder(this, view);
    }

    /**
     * Does nothing outside selection mode. Otherwise it marks every index from 0 to size - 1, so
     * with 3 notes the count becomes 3.
     */
    public void selectAll() {
        if (!this.isSelectionMode) {
            return;
        }
        for (int i = 0; i < this.notes.size(); i++) {
            this.selectedItems.put(i, true);
        }
        notifyDataSetChanged();
        if (this.mSelectionListener != null) {
            this.mSelectionListener.onSelectionChanged(getSelectedItemCount());
        }
    }

    /**
     * Flips one row and rebinds only that row. When the last selection is removed it also calls
     * clearSelections, so selection mode ends and the listener receives onSelectionChanged(0)
     * twice.
     */
    public void toggleSelection(int position) {
        if (this.selectedItems.get(position, false)) {
            this.selectedItems.delete(position);
        } else {
            this.selectedItems.put(position, true);
        }
        notifyItemChanged(position);
        if (this.mSelectionListener != null) {
            this.mSelectionListener.onSelectionChanged(getSelectedItemCount());
        }
        if (this.selectedItems.size() == 0) {
            clearSelections();
        }
    }

    /**
     * Replaces both formats and rebinds every row; these values are not written back to
     * preferences here.
     */
    public void updatePreferences(String titleFormat, String timestampFormat) {
        this.mTitleFormat = titleFormat;
        this.mTimestampFormat = timestampFormat;
        notifyDataSetChanged();
    }
}
