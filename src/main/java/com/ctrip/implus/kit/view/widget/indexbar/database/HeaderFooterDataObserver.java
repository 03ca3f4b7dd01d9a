package com.ctrip.implus.kit.view.widget.indexbar.database;

/**
 * Generic callback base with no-op hooks for adding, changing and removing header or footer items
 * of type T.
 */
public class HeaderFooterDataObserver<T> {
    public void onAdd(boolean isHeader, T preContact, T newContact) {
    }

    public void onChanged() {
    }

    public void onRemove(boolean isHeader, T contact) {
    }
}
