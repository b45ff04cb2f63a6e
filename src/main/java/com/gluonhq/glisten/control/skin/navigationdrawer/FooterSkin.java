/*
 * Skins a navigation drawer footer as one horizontal box that holds an image box followed by a
 * text box. The constructor adds the box as the skin's only child and builds both parts. After
 * that, any change to the title or graphic rebuilds them from scratch through refreshFooter.
 * layoutChildren stretches the box over the whole skin area.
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

public class FooterSkin extends SkinBase<NavigationDrawer.Footer> {

    private HBox content = new HBox();

    public FooterSkin(NavigationDrawer.Footer control) {
        super(control);
        content.getStyleClass().add("footer-content");
        getChildren().setAll(content);        
        refreshFooter();
        
        control.titleProperty()
                .addListener((Observable observable) -> {
                    refreshFooter();
                });
        control.graphicProperty()
                .addListener((Observable observable) -> {
                    refreshFooter();
                });
    }
    
    @Override
    protected void layoutChildren(double x, double y, double w, double h) {
        content.resizeRelocate(x, y, w, h);
    }
    
    private HBox createTextBox() {        
        String title = getSkinnable().getTitle();        
        // A null title shows as an empty label, so refreshFooter adds a text box even when no
        // title is set.
        Label labelTitle = new Label(title != null ? title : "");
        // Lets the label take any spare width left in the row after the image box.
        HBox.setHgrow(labelTitle, Priority.ALWAYS);
        HBox textBox = new HBox(labelTitle);
        textBox.getStyleClass().setAll("text-box");
        textBox.setAlignment(Pos.CENTER_LEFT);
        return textBox;
    }

    private HBox createImageBox() {
        HBox imageBox = new HBox();
        imageBox.getStyleClass().setAll("image-box");
        imageBox.setAlignment(Pos.CENTER_LEFT);
        Node graphic = getSkinnable().getGraphic();
        // Without a graphic the image box stays empty, but refreshFooter still adds it ahead of
        // the text box.
        if (graphic != null) {
            imageBox.getChildren().add(graphic);
        }
        return imageBox;
    }
    
    private void refreshFooter() {        
        // Clearing first drops the old boxes. The same graphic node is then moved into the freshly
        // built image box.
        content.getChildren().clear();        
        // Add the image box. 
        content.getChildren().add(createImageBox());     
        // Add the text box. 
        content.getChildren().add(createTextBox());            
    }    
}
