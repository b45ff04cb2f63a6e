package com.gluonhq.glisten.control.skin;

import com.gluonhq.glisten.control.TextInput;
import com.gluonhq.impl.glisten.control.skin.TextInputSkin;

import javafx.scene.control.TextField;

/**
 * Skin of a single-line text input: an inner JavaFX TextField bound both ways to the control's
 * text.
 */
public class TextFieldSkin extends TextInputSkin<TextInput, TextField> {

    public TextFieldSkin(TextInput control) {
        super(control, new TextField());
    }
}
