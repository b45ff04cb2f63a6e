package com.gluonhq.glisten.control.skin;

import com.gluonhq.glisten.control.NavigationDrawer;

import javafx.beans.binding.Bindings;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SkinBase;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;

/**
 * The drawer's header on top, its items in a scrollable column and its footer at the bottom.
 * Clicking an item selects it, fires {@link NavigationDrawer#ITEM_SELECTED} at the drawer and,
 * for an {@link NavigationDrawer.Item} with autoClose, closes the drawer.
 */
public class NavigationDrawerSkin extends SkinBase<NavigationDrawer> {

    public NavigationDrawerSkin(NavigationDrawer control) {
        super(control);

        final VBox itemsBox = new VBox();
        itemsBox.getStyleClass().add("items");
        Bindings.bindContent(itemsBox.getChildren(), control.getItems());

        final ScrollPane scrollPane = new ScrollPane(itemsBox);
        scrollPane.setFitToWidth(true);
        scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);

        final BorderPane root = new BorderPane(scrollPane);
        root.topProperty().bind(control.headerProperty());
        root.bottomProperty().bind(control.footerProperty());
        getChildren().add(root);

        // a filter: the items' skins consume the mouse events that reach them
        itemsBox.addEventFilter(MouseEvent.MOUSE_CLICKED, e -> {
            // the item is the child of the column that holds the clicked node
            Node node = (Node) e.getTarget();
            while (node != null && node.getParent() != itemsBox) {
                node = node.getParent();
            }
            if (node != null) {
                pick(node);
            }
        });
    }

    private void pick(Node item) {
        final NavigationDrawer drawer = getSkinnable();
        drawer.setSelectedItem(item);
        drawer.fireEvent(new Event(NavigationDrawer.ITEM_SELECTED));
        if (item instanceof NavigationDrawer.Item && ((NavigationDrawer.Item) item).isAutoClose()) {
            drawer.close();
        }
    }
}
