/*
 * Turns a list of FloatingClipboardItem into rows with a title, timestamp, content, type icon and
 * action buttons. Display formats come from two shared preferences read at construction and read
 * again while attached when either key changes. Selection mode is kept in a SparseBooleanArray
 * keyed by row position: entering it hides each row's buttons and shows a checkmark on selected
 * rows, and each change is reported to the selection listener. Button clicks go through listener
 * objects created on every bind, which call the static dispatch methods, which call private
 * handlers that forward to OnItemActionListener.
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

/**
 * RecyclerView Adapter for displaying clipboard items in HomeActivity
 * This adapter handles displaying, selecting, and interacting with clipboard items
 */
public class HomeClipboardItemAdapter extends RecyclerView.Adapter<HomeClipboardItemAdapter.ViewHolder>
                                        implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Replaced as a whole by updateData; keys in selectedItems are indexes into this list.
     */
    public List<FloatingClipboardItem> mData;
    public OnItemActionListener mListener;
    OnSelectionModeChangedListener mSelectionListener;
    private Context mContext;

    // 選択モード関連の変数
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    private boolean isSelectionMode = false;
    /**
     * Values stored under "timestamp_format" and "title_format", set by loadPreferences.
     */
    private String mTimestampFormat;
    private String mTitleFormat;
    // The search field's text, kept so that list updates stay filtered
    private String mCurrentQuery = "";

    /**
     * Interface for handling item interactions
     */
    public interface OnItemActionListener {
        void onCopyClick(FloatingClipboardItem item, int position);
        void onDeleteClick(FloatingClipboardItem item, int position);
        void onShareClick(FloatingClipboardItem item, int position);
        void onLockClick(FloatingClipboardItem item, int position);
        void onMoveClick(FloatingClipboardItem item, int position);
        void onEditClick(FloatingClipboardItem item, int position);
    }

    /**
     * Defines callbacks for selection mode changes
     */
    public interface OnSelectionModeChangedListener {
        void onSelectionModeChanged(boolean isSelectionMode);
        void onSelectionChanged(int selectedCount);
    }

    /**
     * Constructor for HomeClipboardItemAdapter
     *
     * @param data List of clipboard items
     * @param listener Action listener for item interactions
     * @param selectionListener Listener for selection mode changes
     * @param context Context used to read preferences
     */
    public HomeClipboardItemAdapter(List<FloatingClipboardItem> data, OnItemActionListener listener,
                                    OnSelectionModeChangedListener selectionListener, Context context) {
        this.mData = data;
        this.mListener = listener;
        this.mSelectionListener = selectionListener;
        this.mContext = context;
        loadPreferences();
    }

    private boolean isDarkTheme(Context context) {
        // Masking keeps only the night bits of uiMode, so other bits do not affect the result.
        int nightModeFlags = context.getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK;
        return nightModeFlags == Configuration.UI_MODE_NIGHT_YES;
    }

    private String formatTimestamp(long timestamp) {
        // Unrecognised values fall to the relative form, which counts time at a one-minute
        // resolution.
        switch (mTimestampFormat) {
            case "time_only":
                return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(new Date(timestamp));

            case "date_only":
                return new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(new Date(timestamp));

            case "time_and_date":
                return new SimpleDateFormat("MM/dd/yyyy - hh:mm a", Locale.getDefault()).format(new Date(timestamp));

            case "relative":
            default:
                return DateUtils.getRelativeTimeSpanString(
                        timestamp,
                        System.currentTimeMillis(),
                        DateUtils.MINUTE_IN_MILLIS).toString();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_clipboard_floating, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Every bind resets all row views, since recycled holders still show the previous row's
        // state.
        FloatingClipboardItem item = mData.get(position);

        // 選択モードに応じたUI表示
        if (isSelectionMode) {
            // 選択モード時はシンプルUIを表示
            holder.normalActions.setVisibility(View.GONE);
            // In selection mode the checkmark shows only for positions stored in selectedItems.
            holder.selectedCheck.setVisibility(
                    selectedItems.get(position, false) ? View.VISIBLE : View.GONE
            );
        } else {
            // 通常モード時はアクションボタンを表示
            holder.normalActions.setVisibility(View.VISIBLE);
            holder.selectedCheck.setVisibility(View.GONE);
        }

        // 日付とコンテントを取得してセット
        long timestamp = item.getTimestamp();
        holder.contentText.setText(item.getContent());
        holder.timestampText.setText(formatTimestamp(timestamp));

        // 選択した設定に基づいてテキストを表示
        String displayText = "";

        // The stored default is "date_format"; an unrecognised value shows the item's own title.
        switch (mTitleFormat) {
            case "same_as_content":
                displayText = item.getContent();
                break;

            case "date_format":
                // Gives e.g. "05 March, 2024 | 02:30 PM" in an English locale.
                SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM, yyyy | hh:mm a", Locale.getDefault());
                displayText = formatter.format(new Date(timestamp));
                break;

            case "time_only":
                displayText = new SimpleDateFormat("hh:mm a", Locale.getDefault())
                        .format(new Date(timestamp));
                break;

            case "date_only":
                displayText = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault())
                        .format(new Date(timestamp));
                break;

            default:
                displayText = item.getTitle(); // デフォルトのタイトル
        }

        holder.titleText.setText(displayText);

        // Check theme and choose icon color
        boolean isDark = isDarkTheme(holder.itemView.getContext());
        int iconTint = isDark ? Color.WHITE : Color.BLACK;

        // Change all icon colors
        holder.typeIcon.setColorFilter(iconTint);
        holder.moveButton.setColorFilter(iconTint);
        holder.copyButton.setColorFilter(iconTint);
        holder.deleteButton.setColorFilter(iconTint);
        holder.shareButton.setColorFilter(iconTint);
        holder.editButton.setColorFilter(iconTint);

        // Change lock icon depending on its current state
        if (item.isLocked()) {
            // A locked item gets the locked icon in red instead of the theme tint.
            holder.lockButton.setImageResource(R.drawable.ic_locked);
            holder.lockButton.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(),
                    android.R.color.holo_red_light));
        } else {
            holder.lockButton.setImageResource(R.drawable.ic_unlocked);
            holder.lockButton.setColorFilter(iconTint); // Default color
        }

        // Display icon by the item type
        switch (item.getType()) {
            case FloatingClipboardItem.TYPE_LINK:
                holder.typeIcon.setImageResource(R.drawable.ic_link_type);
                break;
            case FloatingClipboardItem.TYPE_IMAGE:
                holder.typeIcon.setImageResource(R.drawable.ic_image_type);
                break;
            case FloatingClipboardItem.TYPE_ARTICLE:
                holder.typeIcon.setImageResource(R.drawable.ic_article_type);
                break;
            case FloatingClipboardItem.TYPE_TEXT:
            default:
                holder.typeIcon.setImageResource(R.drawable.ic_content_copy);
                break;
        }

        holder.moveButton.setVisibility(View.VISIBLE);
        holder.editButton.setVisibility(View.VISIBLE);

        // Locked items keep copy, share and move but lose delete and edit.
        boolean isLocked = item.isLocked();
        holder.copyButton.setEnabled(true);
        holder.deleteButton.setEnabled(!isLocked);
        holder.shareButton.setEnabled(true);
        holder.moveButton.setEnabled(true);
        holder.editButton.setEnabled(!isLocked);

        // Sets each event listeners of each button
        holder.copyButton.setOnClickListener(new HomeClipboardItemClickListener(this, item, position, 0));

        // The lock state also goes with the click, and deleteClicked checks it again, so a locked
        // item is not forwarded for deletion even if the click gets through.
        holder.deleteButton.setOnClickListener(new AdapterItemClickListener(this, isLocked, item, position, 1));

        holder.shareButton.setOnClickListener(new HomeClipboardItemClickListener(this, item, position, 1));

        holder.lockButton.setOnClickListener(new HomeClipboardItemClickListener(this, item, position, 2));

        holder.moveButton.setOnClickListener(new HomeClipboardItemClickListener(this, item, position, 3));

        holder.editButton.setOnClickListener(new HomeClipboardItemClickListener(this, item, position, 4));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Updates the adapter data and refreshes the display
     */
    public void updateData(List<FloatingClipboardItem> newData) {
        // The given list is used as is, and selectedItems is left alone, so stored positions now
        // index into the new list.
        mData = newData;
        notifyDataSetChanged(); // Refresh all items
    }

    /**
     *
     * ViewHolder for displaying clipboard items in SuperClipboard
     * Holds references to all UI components in an item view
     */
    public class ViewHolder extends RecyclerView.ViewHolder  {
        public final ImageView typeIcon;        // Content type icon
        public final TextView titleText;        // Main title display
        public final TextView timestampText;    // Timestamp display
        public final TextView contentText;      // Content preview
        public final ImageView moveButton;      // Move to other tab button
        public final ImageView copyButton;      // Copy to clipboard button
        public final ImageView deleteButton;    // Delete item button
        public final ImageView shareButton;     // Share content button
        public final ImageView lockButton;      // Lock toggle button
        public final ImageView editButton;      // Edit content button
        public final ImageView selectedCheck;   // Selection mark for bulk operations

        public final View normalActions;        // Container for normal mode action buttons
        /**
         * Lets the row's click handlers reach the adapter through the holder.
         */
        public final HomeClipboardItemAdapter owner = HomeClipboardItemAdapter.this;

        /**
         * Constructor that initializes view references and sets up event listeners
         *
         * @param view The inflated view representing a single item in the RecyclerView
         */
        public ViewHolder(View view) {
            super(view);
            typeIcon = view.findViewById(R.id.item_type_icon);
            titleText = view.findViewById(R.id.item_title);
            timestampText = view.findViewById(R.id.item_time);
            contentText = view.findViewById(R.id.item_content);
            moveButton = view.findViewById(R.id.btn_move);
            copyButton = view.findViewById(R.id.btn_copy);
            deleteButton = view.findViewById(R.id.btn_delete);
            shareButton = view.findViewById(R.id.btn_share);
            lockButton = view.findViewById(R.id.btn_lock);
            editButton = view.findViewById(R.id.btn_edit);
            selectedCheck = view.findViewById(R.id.item_selected_check);

            normalActions = view.findViewById(R.id.normal_actions);

            // These row-level handlers are set once per holder, unlike the button listeners, which
            // are replaced on each bind.
            view.setOnLongClickListener(new LongClickHandler(2, this));
            view.setOnClickListener(new ItemClickHandler(4, this));
        }
    }

    // 設定変更をリッスンするためのメソッド
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only these two keys change what is drawn; every other key is ignored.
        if ("timestamp_format".equals(key) || "title_format".equals(key)) {
            loadPreferences();
            notifyDataSetChanged();
        }
    }

    // 設定を読み込むメソッド
    private void loadPreferences() {
        // Defaults are "relative" for timestamps and "date_format" for titles when nothing is
        // stored.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        mTimestampFormat = prefs.getString("timestamp_format", "relative");
        mTitleFormat = prefs.getString("title_format", "date_format");
    }

    // Register/unregister the shared preferences when attaching/detaching to RecyclerView
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Registered only while attached and unregistered on detach, so preference changes reach
        // the adapter only while a RecyclerView is showing it.
        PreferenceManager.getDefaultSharedPreferences(mContext)
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        PreferenceManager.getDefaultSharedPreferences(mContext)
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    // 選択モードを開始するメソッド
    public void enterSelectionMode(int position) {
        // Any earlier selection is dropped and only the pressed row is selected; every row is
        // redrawn because all rows must hide their buttons.
        isSelectionMode = true;
        selectedItems.clear();
        selectedItems.put(position, true);
        notifyDataSetChanged();

        if (mSelectionListener != null) {
            // The listener hears mode on, then a count of 1.
            mSelectionListener.onSelectionModeChanged(true);
            mSelectionListener.onSelectionChanged(getSelectedItemCount());
        }
    }

    // 選択モードを解除するメソッド
    public void clearSelections() {
        isSelectionMode = false;
        selectedItems.clear();
        // Every row is redrawn to bring the action buttons back.
        notifyDataSetChanged();

        if (mSelectionListener != null) {
            mSelectionListener.onSelectionModeChanged(false);
            mSelectionListener.onSelectionChanged(0);
        }
    }

    // 全選択するメソッド
    public void selectAll() {
        // Does nothing outside selection mode.
        if (!isSelectionMode) return;

        for (int i = 0; i < mData.size(); i++) {
            // Marks every index from 0 to size minus 1, e.g. a list of 5 gives a count of 5.
            selectedItems.put(i, true);
        }
        notifyDataSetChanged();

        if (mSelectionListener != null) {
            mSelectionListener.onSelectionChanged(getSelectedItemCount());
        }
    }

    // 選択/選択解除を切り替えるメソッド
    public void toggleSelection(int position) {
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        // Only this row is redrawn, since only its checkmark changes.
        notifyItemChanged(position);

        if (mSelectionListener != null) {
            mSelectionListener.onSelectionChanged(getSelectedItemCount());
        }

        // 全て選択解除された場合、選択モード解除
        if (selectedItems.size() == 0) {
            clearSelections();
        }
    }

    // 選択数を取得
    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    // 選択モードか確認
    public boolean isSelectionMode() {
        return isSelectionMode;
    }

    // 選択されたアイテムのリストを取得
    public List<FloatingClipboardItem> getSelectedItems() {
        List<FloatingClipboardItem> items = new ArrayList<>(selectedItems.size());
        // keyAt walks keys in ascending order, so items come back in list order, e.g. positions 4
        // and 1 give the items at 1 then 4.
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(mData.get(selectedItems.keyAt(i)));
        }
        return items;
    }

    public String getCurrentQuery() {
        return mCurrentQuery;
    }

    public void setCurrentQuery(String query) {
        mCurrentQuery = query;
    }

    // Static entries for HomeClipboardItemClickListener and AdapterItemClickListener
    public static void dispatchCopy(HomeClipboardItemAdapter adapter, FloatingClipboardItem item, int position, View view) {
        adapter.copyClicked(item, position, view);
    }

    public static void dispatchShare(HomeClipboardItemAdapter adapter, FloatingClipboardItem item, int position, View view) {
        adapter.shareClicked(item, position, view);
    }

    public static void dispatchLock(HomeClipboardItemAdapter adapter, FloatingClipboardItem item, int position, View view) {
        adapter.lockClicked(item, position, view);
    }

    public static void dispatchMove(HomeClipboardItemAdapter adapter, FloatingClipboardItem item, int position, View view) {
        adapter.moveClicked(item, position, view);
    }

    public static void dispatchEdit(HomeClipboardItemAdapter adapter, FloatingClipboardItem item, int position, View view) {
        adapter.editClicked(item, position, view);
    }

    public static void dispatchDelete(HomeClipboardItemAdapter adapter, boolean isLocked, FloatingClipboardItem item, int position, View view) {
        adapter.deleteClicked(isLocked, item, position, view);
    }

    // 各アクションクリック時のメソッド
    private void copyClicked(FloatingClipboardItem item, int position, View view) {
        // With no item listener set, clicks are ignored.
        if (mListener != null) {
            mListener.onCopyClick(item, position);
        }
    }

    private void deleteClicked(boolean isLocked, FloatingClipboardItem item, int position, View view) {
        // Locked items are never forwarded, whatever the button state.
        if (mListener != null && !isLocked) {
            mListener.onDeleteClick(item, position);
        }
    }

    private void shareClicked(FloatingClipboardItem item, int position, View view) {
        if (mListener != null) {
            mListener.onShareClick(item, position);
        }
    }

    private void lockClicked(FloatingClipboardItem item, int position, View view) {
        if (mListener != null) {
            mListener.onLockClick(item, position);
        }
    }

    private void moveClicked(FloatingClipboardItem item, int position, View view) {
        if (mListener != null) {
            mListener.onMoveClick(item, position);
        }
    }

    private void editClicked(FloatingClipboardItem item, int position, View view) {
        if (mListener != null) {
            mListener.onEditClick(item, position);
        }
    }
}
