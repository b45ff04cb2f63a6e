package com.gluonhq.glisten.control;

import javafx.scene.Node;

/**
 * The cell of a {@link CardPane}: shows one item as a card, a node item as its graphic and any
 * other item as its text.
 */
public class CardCell<T> extends CharmListCell<T> {

    public CardCell() {
        getStyleClass().add("card-cell");
    }

    @Override
    public void updateItem(T item, boolean empty) {
        super.updateItem(item, empty);
        if (empty || item == null) {
            setText(null);
            setGraphic(null);
        } else if (item instanceof Node) {
            setText(null);
            setGraphic((Node) item);
        } else {
            setText(item.toString());
            setGraphic(null);
        }
    }
}
