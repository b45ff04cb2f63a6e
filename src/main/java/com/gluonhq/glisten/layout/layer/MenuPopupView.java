package com.gluonhq.glisten.layout.layer;

import javafx.beans.Observable;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.VBox;

/**
 * A popup listing the visible items of a menu, one under the other. Picking an enabled item fires
 * it and hides the popup. The list follows the menu's items.
 */
public class MenuPopupView extends PopupView {

    public MenuPopupView(Node owner, Menu menu) {
        this(owner, menu, new VBox());
    }

    private MenuPopupView(Node owner, Menu menu, VBox itemsBox) {
        super(owner, itemsBox);
        getStyleClass().add("menu-popup-view");
        itemsBox.getStyleClass().add("popup-content");
        menu.getItems().addListener((Observable o) -> refreshItems(menu, itemsBox));
        refreshItems(menu, itemsBox);
    }

    private void refreshItems(Menu menu, VBox itemsBox) {
        itemsBox.getChildren().clear();
        for (MenuItem item : menu.getItems()) {
            final Label label = new Label();
            label.textProperty().bind(item.textProperty());
            label.setMaxWidth(Double.MAX_VALUE);
            label.disableProperty().bind(item.disableProperty());
            label.visibleProperty().bind(item.visibleProperty());
            label.managedProperty().bind(item.visibleProperty());
            label.setOnMouseClicked(e -> {
                item.fire();
                hide();
            });
            itemsBox.getChildren().add(label);
        }
    }
}
