/*
 * Skins a navigation drawer item as a horizontal row with an image box followed by a text box. The
 * row is built at construction and again through refreshItem whenever the title or graphic
 * changes, replacing both boxes each time. layoutChildren sizes the row to the whole skin area.
 */
package com.gluonhq.glisten.control.skin.navigationdrawer;

import com.gluonhq.glisten.control.NavigationDrawer;

import javafx.beans.Observable;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class ItemSkin extends SkinBase<NavigationDrawer.Item> {

    private HBox content = new HBox();

    public ItemSkin(NavigationDrawer.Item control) {
        super(control);
        content.getStyleClass().add("item-content");
        getChildren().setAll(content);     
        refreshItem();
        
        control.titleProperty()
                .addListener((Observable observable) -> {
                    refreshItem();
                });
        control.graphicProperty()
                .addListener((Observable observable) -> {
                    refreshItem();
                });
    }

    @Override
    protected void layoutChildren(double x, double y, double w, double h) {
        content.resizeRelocate(x, y, w, h);
    }
    
    private HBox createTextBox() {
        String title = getSkinnable().getTitle();
        // A null title becomes an empty label, and the label then grows to fill the spare width in
        // the row.
        Label labelTitle = new Label(title != null ? title : "");
        HBox.setHgrow(labelTitle, Priority.ALWAYS);
        HBox textBox = new HBox(labelTitle);
        textBox.getStyleClass().setAll("text-box");
        textBox.setAlignment(Pos.CENTER_LEFT);
        this.getChildren().add(textBox);
        return textBox;
    }

    private HBox createImageBox() {
        // Without a graphic this bare, unstyled HBox is returned, so refreshItem still adds two
        // boxes to the row.
        HBox imageBox = new HBox();
        Node graphic = getSkinnable().getGraphic();
        if (graphic != null) {
            imageBox = new HBox();
            imageBox.getStyleClass().setAll("image-box");
            imageBox.setAlignment(Pos.CENTER_LEFT);
            imageBox.getChildren().add(graphic);
            this.getChildren().add(imageBox);
        }
        return imageBox;
    } 
    
    private void refreshItem() {
        // Clearing before adding means each rebuild replaces the previous image and text boxes
        // instead of appending to them.
        content.getChildren().clear();        
        // Add the image box. 
        content.getChildren().add(createImageBox());     
        // Add the text box. 
        content.getChildren().add(createTextBox());            
    }
    
}
