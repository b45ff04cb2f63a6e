/*
 * Builds one HBox holding an image view, a label and a delete button, each bound to the chip's
 * graphic, text or deletable property so the skin never copies values by hand. The chip's pref
 * size is the box's pref size plus the chip's insets. Its max size is that pref size, so a
 * container cannot stretch the chip.
 */
package com.gluonhq.glisten.control.skin;

import com.gluonhq.glisten.control.Chip;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

/**
 * Shows the chip's image, its text and, while the chip is deletable, a delete button that calls
 * the chip's onDeleteAction.
 */
public class ChipSkin extends SkinBase<Chip> {

    /**
     * Only the height is fixed; with preserveRatio the width follows the image's aspect ratio,
     * e.g. a 48x32 image shows as 36x24.
     */
    private static final double IMAGE_SIZE = 24;

    private final HBox box;

    public ChipSkin(Chip control) {
        super(control);

        ImageView imageView = new ImageView();
        imageView.getStyleClass().add("chip-graphic");
        imageView.imageProperty().bind(control.graphicProperty());
        imageView.setFitHeight(IMAGE_SIZE);
        imageView.setPreserveRatio(true);
        // Without an image the view is left out of the HBox layout and spacing, so the label moves
        // to the box's left edge.
        imageView.managedProperty().bind(imageView.imageProperty().isNotNull());

        Label label = new Label();
        label.getStyleClass().add("chip-text");
        label.textProperty().bind(control.textProperty());

        Button deleteButton = new Button("\u00D7");
        deleteButton.getStyleClass().add("chip-delete");
        // Keeps keyboard traversal off the small delete button.
        deleteButton.setFocusTraversable(false);
        deleteButton.visibleProperty().bind(control.deletableProperty());
        // Binding managed as well as visible makes a non-deletable chip narrower, not just leave a
        // blank gap.
        deleteButton.managedProperty().bind(control.deletableProperty());
        deleteButton.setOnAction(e -> {
            // The handler is read at click time, so one set after the skin was built is still
            // used; with none set the click does nothing.
            EventHandler<ActionEvent> handler = control.getOnDeleteAction();
            if (handler != null) {
                // Source and target are both the chip, so the handler sees the chip rather than
                // the inner button.
                handler.handle(new ActionEvent(control, control));
            }
        });

        box = new HBox(imageView, label, deleteButton);
        box.getStyleClass().add("chip-content");
        box.setAlignment(Pos.CENTER_LEFT);
        getChildren().add(box);
    }

    @Override
    protected double computePrefWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
        return leftInset + box.prefWidth(height) + rightInset;
    }

    @Override
    protected double computePrefHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        return topInset + box.prefHeight(width) + bottomInset;
    }

    // a chip keeps its pref size
    @Override
    protected double computeMaxWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset) {
        return getSkinnable().prefWidth(height);
    }

    @Override
    protected double computeMaxHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {
        return getSkinnable().prefHeight(width);
    }
}
