package com.gluonhq.glisten.application;

import com.gluonhq.glisten.layout.Layer;
import com.gluonhq.impl.glisten.application.GlassPaneHelper;

import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ReadOnlyProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.EventTarget;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

/**
 * Holds one root node (the current view, or the root given to AppManager.start) filling the pane,
 * and above it the layers of {@link GlassPaneHelper#getLayers(GlassPane)}, each laid out over the
 * whole pane.
 */
public class GlassPane extends Pane {

    private Node root;

    /**
     * Dims what lies behind the top showing layer that has a background fade.
     */
    private final Rectangle fade = new Rectangle();

    private final InvalidationListener fadeListener = o -> updateFade();

    private final ChangeListener<Boolean> showingListener = (obs, wasShowing, showing) -> {
        if (showing) {
            Layer layer = (Layer) ((ReadOnlyProperty<?>) obs).getBean();
            // a layer that starts showing goes on top of the others
            final List<Layer> layers = GlassPaneHelper.getLayers(this);
            if (layer.getParent() == this && layers.get(layers.size() - 1) != layer) {
                layers.remove(layer);
                layers.add(layer);
            }
            // a layer shown again needs a layout pass to start its show transition
            layer.requestLayout();
        }
        updateFade();
    };

    public GlassPane() {
        // presses on empty parts must reach this pane, or the outside-press filter never sees them
        setPickOnBounds(true);
        fade.setFill(Color.BLACK);
    }

    /**
     * Shows the layers above the root, and hides an auto-hide layer on a press outside it.
     */
    public void postInit() {
        GlassPaneHelper.getLayers(this).addListener((ListChangeListener<Layer>) c -> {
            while (c.next()) {
                for (Layer layer : c.getRemoved()) {
                    layer.showingProperty().removeListener(showingListener);
                    layer.backgroundFadeProperty().removeListener(fadeListener);
                    getChildren().remove(layer);
                }
                for (Layer layer : c.getAddedSubList()) {
                    layer.showingProperty().addListener(showingListener);
                    layer.backgroundFadeProperty().addListener(fadeListener);
                }
            }
            updateLayers();
        });
        addEventFilter(MouseEvent.MOUSE_PRESSED, this::hideOnOutsidePress);
    }

    /**
     * Replaces the root node, which stays below the layers.
     */
    public void setRoot(Node root) {
        if (this.root != null) {
            getChildren().remove(this.root);
        }
        this.root = root;
        if (root != null) {
            getChildren().add(0, root);
        }
    }

    @Override
    protected void layoutChildren() {
        final double width = getWidth();
        final double height = getHeight();
        for (Node child : getChildren()) {
            child.resizeRelocate(0, 0, width, height);
        }
        fade.setWidth(width);
        fade.setHeight(height);
    }

    @Override
    protected double computePrefWidth(double height) {
        return root == null ? 0 : root.prefWidth(height);
    }

    @Override
    protected double computePrefHeight(double width) {
        return root == null ? 0 : root.prefHeight(width);
    }

    /**
     * Puts the layers above the root in list order, moving only those out of place.
     */
    private void updateLayers() {
        final ObservableList<Node> children = getChildren();
        children.remove(fade);
        final int first = root == null ? 0 : 1;
        final List<Layer> layers = GlassPaneHelper.getLayers(this);
        for (int i = 0; i < layers.size(); i++) {
            Layer layer = layers.get(i);
            if (children.size() <= first + i || children.get(first + i) != layer) {
                children.remove(layer);
                children.add(first + i, layer);
            }
        }
        updateFade();
    }

    private void updateFade() {
        getChildren().remove(fade);
        final List<Layer> layers = GlassPaneHelper.getLayers(this);
        for (int i = layers.size() - 1; i >= 0; i--) {
            Layer layer = layers.get(i);
            if (layer.isShowing() && layer.getBackgroundFade() > 0) {
                fade.setOpacity(layer.getBackgroundFade());
                getChildren().add(getChildren().indexOf(layer), fade);
                return;
            }
        }
    }

    /**
     * Goes down the showing layers: a press inside one is left alone; a press outside an auto-hide
     * layer hides it and is consumed, as a modal popup does. Layers that neither auto-hide nor
     * fade the background (a snackbar, a toast) let the press through to the ones below.
     */
    private void hideOnOutsidePress(MouseEvent event) {
        final List<Layer> layers = GlassPaneHelper.getLayers(this);
        for (int i = layers.size() - 1; i >= 0; i--) {
            Layer layer = layers.get(i);
            if (!layer.isShowing()) {
                continue;
            }
            if (isInside(event.getTarget(), layer)) {
                return;
            }
            if (layer.isAutoHide()) {
                layer.hide();
                event.consume();
                return;
            }
            if (layer.getBackgroundFade() > 0) {
                return;
            }
        }
    }

    private static boolean isInside(EventTarget target, Layer layer) {
        for (Node node = target instanceof Node ? (Node) target : null; node != null; node = node.getParent()) {
            if (node == layer) {
                return true;
            }
        }
        return false;
    }
}
