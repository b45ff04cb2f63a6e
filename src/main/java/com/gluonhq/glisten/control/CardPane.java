/*
 * A control that holds a list of items for a card layout, a factory that builds a CardCell per
 * card, a placeholder node and a pull-to-refresh handler. The control itself only stores this
 * state; CardPaneSkin, created as the default skin, is handed this control to render it.
 */
package com.gluonhq.glisten.control;

import com.gluonhq.glisten.control.skin.CardPaneSkin;

import javafx.beans.DefaultProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;
import javafx.util.Callback;

/**
 * In FXML, child elements of a CardPane go into the items list.
 */
@DefaultProperty("items")
public class CardPane<T> extends Control {

    /**
     * Final and without a setter, so callers change its contents but never swap the list itself.
     */
    private final ObservableList<T> items = FXCollections.observableArrayList();
    private final ObjectProperty<Callback<CardPane<T>, CardCell<T>>> cellFactory = new SimpleObjectProperty<>();
    private final ObjectProperty<Node> placeholder = new SimpleObjectProperty<>();
    private final ObjectProperty<EventHandler<ActionEvent>> onPullToRefresh = new SimpleObjectProperty<>(this, "swipeRefresh");

    public CardPane() {
        getStyleClass().add("card-pane");
        // The default factory ignores its CardPane argument and returns a plain CardCell; setting
        // another callback replaces it.
        cellFactory.set(param -> new CardCell<>());
    }

    public final ObservableList<T> getItems() {
        return items;
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new CardPaneSkin<>(this);
    }

    public final ObjectProperty<Callback<CardPane<T>, CardCell<T>>> cellFactoryProperty() {
        return cellFactory;
    }

    public final void setCellFactory(Callback<CardPane<T>, CardCell<T>> factory) {
        cellFactory.set(factory);
    }

    public final Callback<CardPane<T>, CardCell<T>> getCellFactory() {
        return cellFactory.get();
    }

    public final ObjectProperty<Node> placeholderProperty() {
        return placeholder;
    }

    public final void setPlaceholder(Node node) {
        placeholder.set(node);
    }

    public Node getPlaceholder() {
        return placeholder.get();
    }

    public final ObjectProperty<EventHandler<ActionEvent>> onPullToRefreshProperty() {
        return onPullToRefresh;
    }

    public final void setOnPullToRefresh(EventHandler<ActionEvent> eventHandler) {
        onPullToRefresh.set(eventHandler);
    }

    public final EventHandler<ActionEvent> getOnPullToRefresh() {
        return onPullToRefresh.get();
    }

}
