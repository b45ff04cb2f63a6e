package com.gluonhq.glisten.layout;

import javafx.scene.layout.BorderPane;

/**
 * The root of every view shown by a SectionManager.
 */
public class View extends BorderPane {

    public View() {
        getStyleClass().add("view");
    }
}
