package com.gluonhq.impl.glisten.control.skin;

import com.gluonhq.glisten.control.TextInput;

import javafx.scene.control.SkinBase;
import javafx.scene.control.TextInputControl;

/**
 * Shared base of the text input skins: an inner JavaFX text control, bound both ways to the
 * control's text, fills the control.
 */
public abstract class TextInputSkin<C extends TextInput, T extends TextInputControl> extends SkinBase<C> {

    protected final C control;
    protected final T innerTextControl;

    protected TextInputSkin(C control, T innerTextControl) {
        super(control);
        this.control = control;
        this.innerTextControl = innerTextControl;
        // The inner control takes the control's text first.
        innerTextControl.textProperty().bindBidirectional(control.textProperty());
        getChildren().add(innerTextControl);
    }

    @Override
    protected void layoutChildren(double x, double y, double w, double h) {
        innerTextControl.resizeRelocate(x, y, w, h);
    }

    @Override
    public void dispose() {
        innerTextControl.textProperty().unbindBidirectional(control.textProperty());
        getChildren().remove(innerTextControl);
        super.dispose();
    }
}
