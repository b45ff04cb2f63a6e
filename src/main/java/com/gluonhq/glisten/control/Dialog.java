package com.gluonhq.glisten.control;

import com.gluonhq.glisten.application.LifecycleEvent;
import com.gluonhq.glisten.layout.Layer;

import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * A modal dialog shown as a layer in the application's glass pane: its content above a row of
 * buttons. {@link #showAndWait()} blocks in a nested event loop until the layer is hidden, by
 * whatever route, and returns the result set meanwhile.
 *
 * @param <T> the type of the result
 */
public class Dialog<T> {

    /**
     * The visual root of the dialog (style class "dialog"): the content above the buttons row.
     */
    protected final VBox rootNode = new VBox();

    private final HBox buttonsBox = new HBox();
    private final ObservableList<Button> buttons = FXCollections.observableArrayList();
    private final Layer layer;

    private T result;
    private boolean waiting;

    public Dialog() {
        rootNode.getStyleClass().add("dialog");
        buttonsBox.getStyleClass().add("dialog-buttons");
        Bindings.bindContent(buttonsBox.getChildren(), buttons);
        rootNode.getChildren().add(buttonsBox);

        layer = new Layer() {
            {
                getChildren().add(rootNode);
                setBackgroundFade(0.5);
            }

            @Override
            public void layoutChildren() {
                super.layoutChildren();
                double w = Math.min(rootNode.prefWidth(-1), getWidth());
                double h = Math.min(rootNode.prefHeight(w), getHeight());
                rootNode.resizeRelocate(snapPositionX((getWidth() - w) / 2), snapPositionY((getHeight() - h) / 2),
                        snapSizeX(w), snapSizeY(h));
            }
        };
        // However the layer was hidden (a button, an outside press, hide()), the wait ends.
        layer.addEventHandler(LifecycleEvent.HIDDEN, e -> {
            if (waiting) {
                waiting = false;
                Platform.exitNestedEventLoop(layer, null);
            }
        });
    }

    /**
     * Sets the node shown above the buttons, replacing the previous one.
     */
    public void setContent(Node content) {
        rootNode.getChildren().setAll(content, buttonsBox);
        VBox.setVgrow(content, Priority.ALWAYS);
    }

    /**
     * The buttons shown in a row below the content, in list order.
     */
    public ObservableList<Button> getButtons() {
        return buttons;
    }

    public void setResult(T result) {
        this.result = result;
    }

    /**
     * Shows the dialog and waits, on the FX thread, until it is hidden.
     *
     * @return the result set while it showed, or empty
     */
    public Optional<T> showAndWait() {
        result = null;
        layer.show();
        waiting = true;
        Platform.enterNestedEventLoop(layer);
        return Optional.ofNullable(result);
    }

    public void hide() {
        layer.hide();
    }
}
