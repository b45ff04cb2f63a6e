package com.gluonhq.impl.glisten.application;

import com.gluonhq.glisten.application.GlassPane;
import com.gluonhq.glisten.layout.Layer;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * Keeps the layers and the hide-all flag of a glass pane in its properties.
 */
public final class GlassPaneHelper {

    private static final String LAYERS = "glisten-layers";
    private static final String HIDE_ALL_LAYERS = "glisten-hide-all-layers";

    private GlassPaneHelper() {
    }

    /**
     * The live list of the layers of the glass pane, bottom first.
     */
    @SuppressWarnings("unchecked")
    public static ObservableList<Layer> getLayers(GlassPane glassPane) {
        return (ObservableList<Layer>) glassPane.getProperties().computeIfAbsent(LAYERS, k -> FXCollections.observableArrayList());
    }

    /**
     * When true, hiding a layer also hides the layer that was on top when it was shown.
     */
    public static void setAutoHideLayers(GlassPane glassPane, boolean value) {
        glassPane.getProperties().put(HIDE_ALL_LAYERS, value);
    }

    public static boolean isHideAllLayers(GlassPane glassPane) {
        return Boolean.TRUE.equals(glassPane.getProperties().get(HIDE_ALL_LAYERS));
    }
}
