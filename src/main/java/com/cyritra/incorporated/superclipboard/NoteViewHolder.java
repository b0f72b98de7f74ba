/*
 * Looks up a note row's title, content, timestamp, action icons, selection icon and action
 * container once, when the row is created, so binding need not search the view tree again. It also
 * attaches a long-click handler and a click handler to the whole row, each built with a numeric
 * code and this holder.
 */
package com.cyritra.incorporated.superclipboard;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class NoteViewHolder extends RecyclerView.ViewHolder {
    public final TextView contentView;
    public final ImageView copyIcon;
    public final ImageView deleteIcon;
    public final TextView timestampView;
    public final TextView titleView;
    public final NoteAdapter adapter;
    public final View actionsView;
    public final ImageView editIcon;
    public final ImageView lockIcon;
    public final ImageView moveIcon;
    public final ImageView selectionIcon;
    public final ImageView shareIcon;

    public NoteViewHolder(NoteAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        this.titleView = itemView.findViewById(R.id.title_view);
        this.contentView = itemView.findViewById(R.id.content_view);
        this.timestampView = itemView.findViewById(R.id.timestamp_view);
        this.moveIcon = itemView.findViewById(R.id.move_icon);
        this.copyIcon = itemView.findViewById(R.id.copy_icon);
        this.deleteIcon = itemView.findViewById(R.id.delete_icon);
        this.shareIcon = itemView.findViewById(R.id.share_icon);
        this.lockIcon = itemView.findViewById(R.id.lock_icon);
        // findViewById returns null when the inflated layout lacks the id, which is why
        // NoteAdapter null-checks editIcon.
        this.editIcon = itemView.findViewById(R.id.edit_icon);
        this.selectionIcon = itemView.findViewById(R.id.selection_icon);
        this.actionsView = itemView.findViewById(R.id.actions_view);
        itemView.setOnLongClickListener(new LongClickHandler(3, this));
        itemView.setOnClickListener(new ItemClickHandler(5, this));
    }
}
