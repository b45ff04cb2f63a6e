/*
 * An HBox's children are bound to the group's toggle list, so adding, removing or reordering
 * toggles changes the row at once. dispose removes the binding, so the list no longer drives this
 * box.
 */
package com.gluonhq.glisten.control.skin;

import com.gluonhq.glisten.control.ToggleButtonGroup;

import javafx.beans.binding.Bindings;
import javafx.geometry.Pos;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.HBox;

/**
 * Lays out the group's toggles in a row, following the list.
 */
public class ToggleButtonGroupSkin extends SkinBase<ToggleButtonGroup> {

    private final HBox box = new HBox();

    public ToggleButtonGroupSkin(ToggleButtonGroup control) {
        super(control);
        box.getStyleClass().add("toggles");
        box.setAlignment(Pos.CENTER_LEFT);
        Bindings.bindContent(box.getChildren(), control.getToggles());
        getChildren().add(box);
    }

    @Override
    public void dispose() {
        // Runs before super.dispose, while getSkinnable still returns the group.
        Bindings.unbindContent(box.getChildren(), getSkinnable().getToggles());
        super.dispose();
    }
}
