package com.cyritra.incorporated.superclipboard;

import java.util.ArrayList;
import java.util.List;

public final class EntryToFloatingClipboardItemConverter {

    // Keeps the order of the entries, which the DAO gives newest first
    public static List<FloatingClipboardItem> convertClipboardEntriesToFloatingItems(List<ClipboardEntry> entries) {
        List<FloatingClipboardItem> items = new ArrayList<>(entries.size());
        for (ClipboardEntry entry : entries) {
            items.add(new FloatingClipboardItem(entry));
        }
        return items;
    }
}
