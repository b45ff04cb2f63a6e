package com.gluonhq.glisten.control;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.Control;

/**
 * Base of the text controls: a Control holding a text, which its skin edits in an inner JavaFX
 * text control.
 */
public abstract class TextInput extends Control {

    protected TextInput() {
        getStyleClass().add("charm-text-input");
        // The inner text control takes the focus, not this control.
        setFocusTraversable(false);
    }

    /**
     * The text of the control, "" by default.
     */
    private final StringProperty text = new SimpleStringProperty(this, "text", "");
    public final StringProperty textProperty() { return text; }
    public final String getText() { return text.get(); }
    public final void setText(String value) { text.set(value); }
}
