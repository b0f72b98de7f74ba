/*
 * Binds a list of FloatingClipboardItem records to clipboard cards in a RecyclerView and routes
 * each card's button taps to an OnItemActionListener. How the timestamp and title are shown
 * depends on two shared-preference strings. They are read at construction and read again whenever
 * either key changes while the adapter is attached. A multi-select mode is entered by
 * enterSelectionMode and left by clearSelections; it hides the per-card actions, shows a check on
 * selected positions, and reports mode and count changes to an OnSelectionModeChangedListener.
 * Selection is stored by adapter position, and getSelectedItems maps those positions back into
 * mData.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ClipboardItemAdapter extends RecyclerView.Adapter<ClipboardItemAdapter.ViewHolder>
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    private Context mContext;
    /**
     * Holds "time_only", "date_only" or "time_and_date" for a formatted timestamp; any other
     * value, including the default "relative", is shown as a relative time span.
     */
    private String mTimestampFormat;
    /**
     * Holds "time_only", "date_only", "date_format" or "same_as_content"; any other value shows
     * the item's own title. It defaults to "date_format" when the preference is unset.
     */
    private String mTitleFormat;
    /**
     * Public and replaced as a whole by updateData, so outside code holding the old list no longer
     * sees what the adapter binds.
     */
    public List<FloatingClipboardItem> mData;
    public OnItemActionListener mListener;
    OnSelectionModeChangedListener mSelectionListener;
    private boolean isSelectionMode = false;
    /**
     * Positions currently selected. A deselect deletes the key, so only true entries are ever
     * stored and size() is the selected count.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();

    /**
     * Each callback receives the item and the position it had when its card was last bound.
     */
    public interface OnItemActionListener {
        void onCopyClick(FloatingClipboardItem item, int position);

        void onDeleteClick(FloatingClipboardItem item, int position);

        void onShareClick(FloatingClipboardItem item, int position);

        void onLockClick(FloatingClipboardItem item, int position);

        void onMoveClick(FloatingClipboardItem item, int position);
    }

    /**
     * onSelectionModeChanged reports entering or leaving the mode; onSelectionChanged reports the
     * new count, including 0 on exit.
     */
    public interface OnSelectionModeChangedListener {
        void onSelectionModeChanged(boolean isSelecting);

        void onSelectionChanged(int selectedCount);
    }

    public ClipboardItemAdapter(
            List<FloatingClipboardItem> data,
            OnItemActionListener listener,
            OnSelectionModeChangedListener selectionListener,
            Context context
    ) {
        mData = data;
        mListener = listener;
        mSelectionListener = selectionListener;
        mContext = context;
        loadPreferences();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView typeIcon;
        public final TextView titleText;
        public final TextView timestampText;
        public final TextView contentText;
        public final ImageView moveButton;
        public final ImageView copyButton;
        public final ImageView deleteButton;
        public final ImageView shareButton;
        public final ImageView lockButton;
        public final ImageView selectedCheck;
        public final View normalActions;
        /**
         * Lets code that holds only a ViewHolder reach the adapter that created it.
         */
        public final ClipboardItemAdapter owner = ClipboardItemAdapter.this;

        public ViewHolder(View view) {
            super(view);
            typeIcon = view.findViewById(R.id.details_icon);
            titleText = view.findViewById(R.id.details_title);
            timestampText = view.findViewById(R.id.details_timestamp);
            contentText = view.findViewById(R.id.details_preview);
            moveButton = view.findViewById(R.id.move_button);
            copyButton = view.findViewById(R.id.copy_button);
            deleteButton = view.findViewById(R.id.delete_button);
            shareButton = view.findViewById(R.id.share_button);
            lockButton = view.findViewById(R.id.lock_button);
            selectedCheck = view.findViewById(R.id.selection_indicator_icon);
            normalActions = view.findViewById(R.id.main_content_container);

            // The whole-card long-press and tap handlers are set once per holder and given the
            // holder itself, unlike the button listeners, which are rebuilt on every bind with a
            // fixed position.
            view.setOnLongClickListener(new LongClickHandler(1, this));

            view.setOnClickListener(new ItemClickHandler(3, this));
        }

    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the card itself, while passing parent
        // still applies the layout params from the XML.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.floatingwidget_clipboard_card, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final FloatingClipboardItem item = this.mData.get(position);

        // Selection mode swaps the action row for the check mark, and the check shows only for
        // selected positions. Both branches set both views because recycled holders may still
        // carry the other mode's state.
        if (isSelectionMode) {
            holder.normalActions.setVisibility(View.GONE);
            holder.selectedCheck.setVisibility(selectedItems.get(position, false) ? View.VISIBLE : View.GONE);
        } else {
            holder.normalActions.setVisibility(View.VISIBLE);
            holder.selectedCheck.setVisibility(View.GONE);
        }
        long timestamp = item.getTimestamp();
        holder.contentText.setText(item.getContent());

        // A new SimpleDateFormat on each bind follows the device locale for month and am/pm text.
        // Values not listed fall to the relative branch, which rounds to whole minutes; an item
        // copied five minutes ago reads as a phrase like "5 minutes ago".
        switch (mTimestampFormat) {
            case "time_only":
                SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                holder.timestampText.setText(timeFormat.format(new Date(item.getTimestamp())));
                break;
            case "date_only":
                SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
                holder.timestampText.setText(dateOnlyFormat.format(new Date(item.getTimestamp())));
                break;
            case "time_and_date":
                SimpleDateFormat fullTimeFormat = new SimpleDateFormat("MM/dd/yyyy - hh:mm a", Locale.getDefault());
                holder.timestampText.setText(fullTimeFormat.format(new Date(item.getTimestamp())));
                break;
            default: // "relative"
                holder.timestampText.setText(DateUtils.getRelativeTimeSpanString(timestamp, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
                break;
        }

        String title;
        // The default "date_format" uses day, full month name, year, then 12-hour time with an
        // am/pm marker; "same_as_content" repeats the content text.
        switch (mTitleFormat) {
            case "time_only":
                SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                title = timeFormat.format(new Date(timestamp));
                break;
            case "date_only":
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
                title = dateFormat.format(new Date(timestamp));
                break;
            case "date_format":
                SimpleDateFormat format = new SimpleDateFormat("dd MMMM, yyyy | hh:mm a", Locale.getDefault());
                title = format.format(new Date(timestamp));
                break;
            case "same_as_content":
                title = item.getContent();
                break;
            default:
                title = item.getTitle();
                break;
        }
        holder.titleText.setText(title);

        // Reads night mode from the card's own context: white tint on dark, black on light.
        int iconTint = isDarkTheme(holder.itemView.getContext()) ? Color.WHITE : Color.BLACK;
        holder.typeIcon.setColorFilter(iconTint);
        holder.moveButton.setColorFilter(iconTint);
        holder.copyButton.setColorFilter(iconTint);
        holder.deleteButton.setColorFilter(iconTint);
        holder.shareButton.setColorFilter(iconTint);
        holder.selectedCheck.setColorFilter(iconTint);

        // lockButton is left out of the tint list above, so this branch sets its tint both ways:
        // red when locked, the theme tint otherwise.
        if (item.isLocked()) {
            holder.lockButton.setImageResource(R.drawable.ic_lock);
            holder.lockButton.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), android.R.color.holo_red_light));
        } else {
            holder.lockButton.setImageResource(R.drawable.ic_lock_open);
            holder.lockButton.setColorFilter(iconTint);
        }

        // Types 1, 2 and 3 get the link, image and file icons; every other type, including 4, gets
        // the text icon.
        switch (item.getType()) {
            case 1:
                holder.typeIcon.setImageResource(R.drawable.ic_link);
                break;
            case 2:
                holder.typeIcon.setImageResource(R.drawable.ic_image);
                break;
            case 3:
                holder.typeIcon.setImageResource(R.drawable.file);
                break;
            default:
                holder.typeIcon.setImageResource(R.drawable.ic_text);
                break;
        }

        // Hide the "Move" button for type 4 items.
        if (item.getType() == 4) {
            holder.moveButton.setVisibility(View.GONE);
        } else {
            holder.moveButton.setVisibility(View.VISIBLE);
        }

        boolean locked = item.isLocked();

        // While locked, only delete is disabled.

        boolean canCopy = true;
        // Delete is the only button disabled for a locked item. handleDeleteClick checks the same
        // flag again, so a delete tap that still arrives is dropped.
        boolean canDelete = !locked;
        boolean canShare = true;
        boolean canMove = true;

        holder.copyButton.setEnabled(canCopy);
        holder.deleteButton.setEnabled(canDelete);
        holder.shareButton.setEnabled(canShare);
        holder.moveButton.setEnabled(canMove);

        // Each listener captures this bind's item and position, so a tap reports the position the
        // card had when it was last bound. Delete uses its own listener class because it also
        // carries the locked flag.
        holder.copyButton.setOnClickListener(new ClipboardItemClickListener(this, item, position, 0));
        holder.deleteButton.setOnClickListener(new AdapterItemClickListener(this, locked, item, position, 0));
        holder.shareButton.setOnClickListener(new ClipboardItemClickListener(this, item, position, 1));
        holder.lockButton.setOnClickListener(new ClipboardItemClickListener(this, item, position, 2));
        holder.moveButton.setOnClickListener(new ClipboardItemClickListener(this, item, position, 3));
    }

    /**
     * Public static entry points that let other classes reach the private handlers. Each only
     * forwards its arguments, and no handler reads the View it is given.
     */
    public static void invokeMoveClick(ClipboardItemAdapter adapter, FloatingClipboardItem item, int position, View view) {
        adapter.handleMoveClick(item, position, view);
    }

    public static void invokeCopyClick(ClipboardItemAdapter adapter, FloatingClipboardItem item, int position, View view) {
        adapter.handleCopyClick(item, position, view);
    }

    public static void invokeDeleteClick(ClipboardItemAdapter adapter, boolean locked, FloatingClipboardItem item, int position, View view) {
        adapter.handleDeleteClick(locked, item, position, view);
    }

    public static void invokeLockClick(ClipboardItemAdapter adapter, FloatingClipboardItem item, int position, View view) {
        adapter.handleLockClick(item, position, view);
    }

    public static void invokeShareClick(ClipboardItemAdapter adapter, FloatingClipboardItem item, int position, View view) {
        adapter.handleShareClick(item, position, view);
    }

    private boolean isDarkTheme(Context context) {
        // Masks uiMode down to its night bits before comparing, so other flags packed into uiMode,
        // such as the UI type, do not affect the result.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    private void handleCopyClick(FloatingClipboardItem item, int position, View view) {
        // Every handler ignores the tap when no action listener is set.
        if (mListener != null) {
            mListener.onCopyClick(item, position);
        }
    }

    // Locked items are never deleted.
    private void handleDeleteClick(boolean locked, FloatingClipboardItem item, int position, View view) {
        // Dropping the tap here backs up the disabled button in onBindViewHolder.
        if (mListener != null && !locked) {
            mListener.onDeleteClick(item, position);
        }
    }

    private void handleShareClick(FloatingClipboardItem item, int position, View view) {
        if (mListener != null) {
            mListener.onShareClick(item, position);
        }
    }

    private void handleLockClick(FloatingClipboardItem item, int position, View view) {
        if (mListener != null) {
            mListener.onLockClick(item, position);
        }
    }

    private void handleMoveClick(FloatingClipboardItem item, int position, View view) {
        if (mListener != null) {
            mListener.onMoveClick(item, position);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Registering on attach and unregistering on detach means format changes refresh the list
        // only while it is attached. The constructor's loadPreferences covers the value at
        // creation.
        PreferenceManager.getDefaultSharedPreferences(mContext).registerOnSharedPreferenceChangeListener(this);
    }


    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        PreferenceManager.getDefaultSharedPreferences(mContext).unregisterOnSharedPreferenceChangeListener(this);
    }

    private void loadPreferences() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        mTimestampFormat = sharedPreferences.getString("timestamp_format", "relative");

        mTitleFormat = sharedPreferences.getString("title_format", "date_format");
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Other keys in the same preferences file are ignored. For either format key, both fields
        // are reloaded and every card is rebound, since each card's text depends on them.
        if ("timestamp_format".equals(key) || "title_format".equals(key)) {
            loadPreferences();
            notifyDataSetChanged(); // Refresh the list
        }
    }

    /**
     * Leaves the mode and rebinds every card to restore the action rows, then reports mode off and
     * a count of 0.
     */
    public void clearSelections() {
        isSelectionMode = false;
        selectedItems.clear();
        notifyDataSetChanged();
        if (mSelectionListener != null) {
            mSelectionListener.onSelectionModeChanged(false);
            mSelectionListener.onSelectionChanged(0);
        }
    }

    /**
     * Starts a new selection holding only this position and drops any earlier one. A full rebind
     * is needed because every card switches from its action row to the check view.
     */
    public void enterSelectionMode(int position) {
        isSelectionMode = true;
        selectedItems.clear(); // Ensure it's clean before starting
        selectedItems.put(position, true);
        notifyDataSetChanged(); // Redraw all items
        if (mSelectionListener != null) {
            mSelectionListener.onSelectionModeChanged(true);
            mSelectionListener.onSelectionChanged(getSelectedItemCount());
        }
    }

    /**
     * Flips one position and rebinds just that card. Example: with 2 and 5 selected, toggling 5
     * leaves {2} and reports 1; toggling 2 next empties the set and reports 0, then
     * clearSelections leaves the mode and reports mode off and 0 again.
     */
    public void toggleSelection(int position) {
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        notifyItemChanged(position);
        if (mSelectionListener != null) {
            mSelectionListener.onSelectionChanged(getSelectedItemCount());
        }
        // If no items are selected, exit selection mode.
        if (selectedItems.size() == 0) {
            clearSelections();
        }
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * SparseBooleanArray keeps its keys sorted, so the list is in ascending position order. Each
     * stored position must still index into mData.
     */
    public List<FloatingClipboardItem> getSelectedItems() {
        List<FloatingClipboardItem> selected = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            selected.add(mData.get(selectedItems.keyAt(i)));
        }
        return selected;
    }

    @Override
    public int getItemCount() {
        return this.mData.size();
    }

    /**
     * Swaps the list reference and rebinds every card with no diffing.
     */
    public void updateData(List<FloatingClipboardItem> newData) {
        mData = newData;
        notifyDataSetChanged();
    }

    public boolean isSelectionMode() {
        return isSelectionMode;
    }
}
