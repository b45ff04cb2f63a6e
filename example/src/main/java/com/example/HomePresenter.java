/*
 * Handles the home view's FXML actions: opening the app's shared drawer and showing the field's
 * text as a message.
 */
package com.example;

import com.gluonhq.glisten.application.AppManager;

import javafx.fxml.FXML;
import javafx.scene.control.TextField;

public class HomePresenter {

    @FXML
    private TextField message;

    @FXML
    void openDrawer() {
        ExampleApp.openDrawer();
    }

    @FXML
    void showMessage() {
        // Pressing OK clears the field.
        AppManager.getInstance().showMessage(message.getText(), "OK", e -> message.clear());
    }
}
