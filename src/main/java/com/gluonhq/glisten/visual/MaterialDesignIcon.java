package com.gluonhq.glisten.visual;

import javafx.scene.control.Button;

/**
 * Icons drawn as plain text glyphs.
 */
public enum MaterialDesignIcon {

    MORE_VERT("\u22EE");

    private final String glyph;

    MaterialDesignIcon(String glyph) {
        this.glyph = glyph;
    }

    /**
     * A new flat button showing the icon.
     */
    public Button button() {
        Button button = new Button(glyph);
        button.getStyleClass().add("icon-button");
        return button;
    }
}
