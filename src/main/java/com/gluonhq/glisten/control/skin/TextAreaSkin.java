package com.gluonhq.glisten.control.skin;

import com.gluonhq.glisten.control.TextArea;
import com.gluonhq.impl.glisten.control.skin.TextInputSkin;

/**
 * Skin of the multi-line TextArea: an inner JavaFX TextArea bound both ways to the control's
 * text.
 */
public class TextAreaSkin extends TextInputSkin<TextArea, javafx.scene.control.TextArea> {

    public TextAreaSkin(TextArea control) {
        super(control, new javafx.scene.control.TextArea());
    }
}
