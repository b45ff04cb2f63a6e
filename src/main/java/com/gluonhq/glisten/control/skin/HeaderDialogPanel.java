/*
 * Lays out a header StackPane, always the first child, above at most one center node. Pref width
 * is the wider of the two and pref height their sum, both plus insets. Layout gives the header its
 * pref height and the center whatever height is left.
 */
package com.gluonhq.glisten.control.skin;

import javafx.scene.Node;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;

/**
 * Dialog content made of a header (style class "header", across the whole width) above a center
 * that takes the rest of the height.
 */
public class HeaderDialogPanel extends Region {

    private final StackPane header = new StackPane();
    private Node center;

    public HeaderDialogPanel() {
        getStyleClass().add("header-dialog-panel");
        header.getStyleClass().add("header");
        getChildren().add(header);
    }

    public void setHeader(Node node) {
        // setAll replaces any earlier header content.
        header.getChildren().setAll(node);
    }

    public void setCenter(Node node) {
        // Drops the previous center so the children never hold two centers.
        if (center != null) {
            getChildren().remove(center);
        }
        center = node;
        getChildren().add(node);
    }

    @Override protected double computePrefWidth(double height) {
        double w = header.prefWidth(-1);
        if (center != null) {
            w = Math.max(w, center.prefWidth(-1));
        }
        return snappedLeftInset() + w + snappedRightInset();
    }

    @Override protected double computePrefHeight(double width) {
        // Children get the width inside the insets, e.g. 300 with 10 on each side gives 280; -1
        // (no constraint) is passed on unchanged.
        double w = width < 0 ? -1 : width - snappedLeftInset() - snappedRightInset();
        double h = header.prefHeight(w);
        if (center != null) {
            h += center.prefHeight(w);
        }
        return snappedTopInset() + h + snappedBottomInset();
    }

    @Override protected void layoutChildren() {
        double x = snappedLeftInset();
        double y = snappedTopInset();
        double w = getWidth() - x - snappedRightInset();
        double h = getHeight() - y - snappedBottomInset();
        // Capping at h keeps the center's height from going negative: with h 100 and a header pref
        // of 120, the header gets 100 and the center 0.
        double headerHeight = Math.min(snapSizeY(header.prefHeight(w)), h);
        header.resizeRelocate(x, y, w, headerHeight);
        if (center != null) {
            center.resizeRelocate(x, y + headerHeight, w, h - headerHeight);
        }
    }
}
