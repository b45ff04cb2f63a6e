/*
 * Skins a navigation drawer header as a vertical stack: an image box with the graphic, when one is
 * set, above a text row. The row holds the title and subtitle, a growing gap and, only when an
 * action handler is set, a clickable arrow. The constructor builds the stack once, and a change to
 * the title, subtitle, graphic or action handler rebuilds all of it through refreshHeader.
 * layoutChildren sizes the stack to the full skin area.
 */
package com.gluonhq.glisten.control.skin.navigationdrawer;

import com.gluonhq.glisten.control.NavigationDrawer;

import javafx.beans.Observable;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class HeaderSkin extends SkinBase<NavigationDrawer.Header> {

    private final VBox content = new VBox();
    
    public HeaderSkin(NavigationDrawer.Header control) {
        super(control);
        content.getStyleClass().add("header-content");
        getChildren().add(content);
        refreshHeader();
        
        control.titleProperty()
                .addListener((Observable observable) -> {
                    refreshHeader();
                });
        control.subtitleProperty()
                .addListener((Observable observable) -> {
                    refreshHeader();
                });
        control.graphicProperty()
                .addListener((Observable observable) -> {
                    refreshHeader();
                });
        control.onActionProperty()
                .addListener((Observable observable) -> {
                    refreshHeader();
                });
    }
    
    @Override
    protected void layoutChildren(double x, double y, double w, double h) {
        content.resizeRelocate(x, y, w, h);
    }
    
    private HBox createImageBox() {
        HBox imageBox = new HBox();
        // Called only after refreshHeader has found a non-null graphic.
        imageBox.getChildren().addAll(getSkinnable().getGraphic());
        return imageBox;
    }

    private HBox createTextBox() {
        HBox textBox = new HBox();
        textBox.setAlignment(Pos.CENTER_LEFT);
        textBox.getStyleClass().add("text-box");

        VBox textContainer = new VBox();

        String title = getSkinnable().getTitle();
        String subtitle = getSkinnable().getSubtitle();

        // Each label is added only for a non-null value, so with neither title nor subtitle set
        // the container stays empty but still takes its place in the row.
        if (title != null) {
            Label titleLabel = new Label(title);
            titleLabel.getStyleClass().setAll("title");
            textContainer.getChildren().add(titleLabel);
        }
        if (subtitle != null) {
            Label subtitleLabel = new Label(subtitle);
            subtitleLabel.getStyleClass().setAll("subtitle");
            textContainer.getChildren().add(subtitleLabel);
        }

        // The gap absorbs any spare width, which pushes the arrow to the right edge of the row.
        Region gap = new Region();
        HBox.setHgrow(gap, Priority.ALWAYS);

        textBox.getChildren().addAll(textContainer, gap);

        // The handler is read when the row is built. The onAction listener rebuilds the row, so
        // the arrow appears, disappears or calls the new handler when the property changes.
        EventHandler<ActionEvent> onAction = getSkinnable().getOnAction();
        if (onAction != null) {
            StackPane arrow = new StackPane();
            arrow.setId("arrow");
            arrow.getStyleClass().setAll("arrow");
            StackPane arrowRegion = new StackPane();
            arrowRegion.getStyleClass().add("arrow-region");
            // Wrapping the arrow in a Group keeps it at its own preferred size instead of letting
            // the StackPane stretch it.
            arrowRegion.getChildren().setAll(new Group(arrow));
            // A click on the region calls the handler directly with a new ActionEvent, bypassing
            // the control's event dispatch.
            arrowRegion.setOnMouseClicked((MouseEvent event) -> {
                onAction.handle(new ActionEvent());
            });
            textBox.getChildren().add(arrowRegion);
        }

        return textBox;
    }

    private void refreshHeader() {
        content.getChildren().clear();
        if (getSkinnable().getGraphic() != null) {
           // Add the image box. 
            content.getChildren().setAll(createImageBox());
        }
        // Add the text box. 
        content.getChildren().add(createTextBox());
    }
}
