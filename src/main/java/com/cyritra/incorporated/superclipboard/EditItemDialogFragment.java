/*
 * Shows a dialog for editing the title and content of one clipboard or note item. The caller
 * builds it with newInstance, which stores the item type, id, title and content in the arguments;
 * onCreate copies them into fields, and onCreateView puts them into the two text fields. Save
 * trims both texts and keeps the dialog open while either is empty; otherwise it passes the
 * original type and id with the new texts to the listener, then dismisses. The listener is held
 * only in a field and is not part of the arguments, so it must be set on each instance with
 * setEditDialogListener; without it, Save still validates and closes but reports nothing.
 */
package com.cyritra.incorporated.superclipboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

/**
 * EditItemDialogFragment allows users to edit the title/identifier and content of
 * clipboard or notes items.
 */
public class EditItemDialogFragment extends DialogFragment {
    public static final String TAG = "EditItemDialogFragment";

    // Arguments for different item types
    private static final String ARG_ITEM_TYPE = "item_type";
    /**
     * Bundle keys shared by newInstance, which writes the values, and onCreate, which reads them
     * back.
     */
    private static final String ARG_ITEM_CONTENT = "item_content";
    private static final String ARG_ITEM_ID = "item_id";
    private static final String ARG_ITEM_TITLE = "item_title";

    // UI elements
    private TextInputEditText editTitleEditText;
    private TextInputEditText editContentEditText;
    private TextView dialogTitle;
    private MaterialButton saveButton;
    private MaterialButton cancelButton;

    // Listener
    private EditDialogListener mListener;

    // Receive arguments
    private String itemType;
    private String itemContent;
    private String itemTitle;
    private long itemId;

    /**
     * listener
     * Communicate the edits back to the listener
     */
    public interface EditDialogListener {
        void onEditSave(String itemType, long itemId, String newTitle, String newContent);
    }

    /**
     * Show dialog
     *
     * @param itemType Type of item: "clipboard" or "note"
     * @param itemId Item ID
     * @param itemTitle Item title
     * @param itemContent  Item Content
     * @return EditItemDialogFragment instance
     */
    public static EditItemDialogFragment newInstance(String itemType, long itemId, String itemTitle,String itemContent) {
        // The values go into the fragment's arguments rather than a constructor, so the framework
        // can restore them when it recreates the fragment; itemType picks the header text,
        // "clipboard" or "note".
        EditItemDialogFragment fragment = new EditItemDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ITEM_TYPE, itemType);
        args.putLong(ARG_ITEM_ID, itemId);
        args.putString(ARG_ITEM_TITLE, itemTitle);
        args.putString(ARG_ITEM_CONTENT, itemContent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get arguments
        if (getArguments() != null) {
            // With no arguments the string fields stay null and itemId stays 0.
            itemType = getArguments().getString(ARG_ITEM_TYPE);
            itemContent = getArguments().getString(ARG_ITEM_CONTENT);
            itemTitle = getArguments().getString(ARG_ITEM_TITLE);
            // getLong returns 0 when the key is absent.
            itemId = getArguments().getLong(ARG_ITEM_ID);
        }

        // ダイアログ用のスタイルを使用
        setStyle(STYLE_NORMAL, R.style.EditItemDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the dialog fragment attaches the returned view itself.
        View view = inflater.inflate(R.layout.dialog_edit_item, container, false);

        // Initialize UI elements
        dialogTitle = view.findViewById(R.id.dialog_title);
        editTitleEditText = view.findViewById(R.id.edit_title_edit_text);
        editContentEditText = view.findViewById(R.id.edit_content_edit_text);
        saveButton = view.findViewById(R.id.save_button);
        cancelButton = view.findViewById(R.id.cancel_button);

        // Content config
        if ("clipboard".equals(itemType)) {
            // Any type other than "clipboard" or "note" leaves the header text from the layout.
            dialogTitle.setText("Edit Clipboard");
        } else if ("note".equals(itemType)) {
            dialogTitle.setText("Edit Note");
        }

        // Set content
        editContentEditText.setText(itemContent);
        // The title field is filled after the content field, but focus goes to the content field
        // on the next step.
        editTitleEditText.setText(itemTitle);

        // フォーカスを設定
        editContentEditText.requestFocus();

        // ソフトキーボードの表示を制御
        if (getDialog() != null) {
            // Asks for the soft keyboard to open with the dialog so the focused content field can
            // be typed in at once; getDialog() is null when the fragment is not shown as a dialog,
            // and the step is then skipped.
            getDialog().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        // Listeners
        saveButton.setOnClickListener(v -> onSaveClicked(v));
        cancelButton.setOnClickListener(v -> onCancelClicked(v));

        return view;
    }

    /**
     * Save the event
     */
    private void onSaveClicked(View view) {
        // Both texts are trimmed, so input of only spaces counts as empty and saved values lose
        // outer spaces, e.g. "  a  " is saved as "a".
        String title = editTitleEditText.getText().toString().trim();

        // Validate input
        String content = editContentEditText.getText().toString().trim();
        // Content is checked first, so when both fields are empty only the content toast appears.
        if (content.isEmpty()) {
            Toast.makeText(getContext(), "Content cannot be empty", Toast.LENGTH_SHORT).show();
            return;
        }

        // Validate input
        if (title.isEmpty()) {
            Toast.makeText(getContext(), "Title cannot be empty", Toast.LENGTH_SHORT).show();
            return;
        }

        // Communicate events to listener
        if (mListener != null) {
            // Type and id are passed back unchanged from the arguments, so the receiver can find
            // the item to update.
            mListener.onEditSave(itemType, itemId,title, content);
        }

        // Reached only after both checks pass; a failed check returns early and keeps the dialog
        // and its text on screen.
        dismiss();
    }

    /**
     * Close the dialog
     */
    private void onCancelClicked(View view) {
        // Closes without calling the listener, so no edit is reported.
        dismiss();
    }

    /**
     * Set the listener
     */
    public void setEditDialogListener(EditDialogListener listener) {
        this.mListener = listener;
    }
}
