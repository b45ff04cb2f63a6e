package com.gluonhq.glisten.control;

import javafx.scene.control.ListCell;

/**
 * The cell of a {@link CharmListView}. The list's skin calls {@link #updateItem(Object, boolean)}
 * and shows the text, graphic, style and style classes this cell ends up with, so a subclass
 * overrides updateItem (calling super) to render an item.
 */
public class CharmListCell<T> extends ListCell<T> {

    @Override
    public void updateItem(T item, boolean empty) {
        super.updateItem(item, empty);
    }
}
