/*
 * A TextInput styled only with the charm-text-area class and drawn by TextAreaSkin; the
 * no-argument constructor starts with empty text.
 */
package com.gluonhq.glisten.control;

import com.gluonhq.glisten.control.skin.TextAreaSkin;

import javafx.scene.control.Skin;

public class TextArea extends TextInput {

    public TextArea() {
        this("");
    }

    public TextArea(String text) {
        setText(text);
        getStyleClass().setAll("charm-text-area");
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new TextAreaSkin(this);
    }
}
