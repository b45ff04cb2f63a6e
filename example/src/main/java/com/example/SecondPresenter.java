/*
 * Handles the second view's FXML action that opens the app's shared drawer.
 */
package com.example;

import javafx.fxml.FXML;

public class SecondPresenter {

    @FXML
    void openDrawer() {
        ExampleApp.openDrawer();
    }
}
