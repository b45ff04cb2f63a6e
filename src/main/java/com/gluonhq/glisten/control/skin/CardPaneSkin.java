package com.gluonhq.glisten.control.skin;

import com.gluonhq.glisten.control.CardPane;
import com.gluonhq.glisten.control.CharmListCell;
import com.gluonhq.glisten.control.CharmListView;

import javafx.beans.binding.Bindings;
import javafx.scene.control.SkinBase;
import javafx.util.Callback;

/**
 * Shows the pane's items as cards in a {@link CharmListView} without headers: its cells are the
 * pane's CardCells, its placeholder and pull-to-refresh handler the pane's.
 */
public class CardPaneSkin<T> extends SkinBase<CardPane<T>> {

    private final CharmListView<T, String> listView;

    public CardPaneSkin(CardPane<T> cardPane) {
        super(cardPane);
        listView = new CharmListView<>(cardPane.getItems());
        listView.cellFactoryProperty().bind(Bindings.createObjectBinding(() -> {
            Callback<CardPane<T>, ? extends CharmListCell<T>> factory = cardPane.getCellFactory();
            return factory == null ? null : view -> factory.call(cardPane);
        }, cardPane.cellFactoryProperty()));
        listView.placeholderProperty().bind(cardPane.placeholderProperty());
        listView.onPullToRefreshProperty().bind(cardPane.onPullToRefreshProperty());
        getChildren().add(listView);
    }

}
