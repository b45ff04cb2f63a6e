/*
 * Extends the JavaFX progress indicator with a radius that defaults to 12 and can be set from code
 * or from CSS through -fx-radius, and draws it with ProgressIndicatorSkin. The RADIUS metadata
 * ties the CSS property to the radius field. The static STYLEABLES list, built once from Control's
 * class metadata plus RADIUS, is what getControlCssMetaData gives the CSS engine.
 */
package com.gluonhq.glisten.control;

import com.gluonhq.glisten.control.skin.ProgressIndicatorSkin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.css.CssMetaData;
import javafx.css.SimpleStyleableDoubleProperty;
import javafx.css.Styleable;
import javafx.css.StyleableDoubleProperty;
import javafx.css.StyleableProperty;
import javafx.css.converter.SizeConverter;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

public class ProgressIndicator extends javafx.scene.control.ProgressIndicator {

    private static final String DEFAULT_STYLE_CLASS = "progress-indicator";

    public ProgressIndicator() {
        // setAll replaces any inherited style classes, leaving only progress-indicator.
        getStyleClass().setAll(DEFAULT_STYLE_CLASS);
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new ProgressIndicatorSkin(this);
    }

    private StyleableDoubleProperty radius = new SimpleStyleableDoubleProperty(RADIUS, this, "radius", 12.0);

    public final void setRadius(double value) {
        radiusProperty().set(value);
    }

    public final double getRadius() {
        return radius.get();
    }

    public final StyleableDoubleProperty radiusProperty() {
        return radius;
    }

    private static final CssMetaData<ProgressIndicator, Number> RADIUS = new CssMetaData<ProgressIndicator, Number>("-fx-radius",
            SizeConverter.getInstance(), 12.0) {

        @Override
        public boolean isSettable(ProgressIndicator node) {
            // CSS may write the radius only while it is not bound, so a binding made in code wins
            // over a stylesheet.
            return node.radius == null || !node.radius.isBound();
        }

        @Override
        public StyleableProperty<Number> getStyleableProperty(ProgressIndicator node) {
            return node.radiusProperty();
        }

    };

    private static final List<CssMetaData<? extends Styleable, ?>> STYLEABLES;
    static {
        final List<CssMetaData<? extends Styleable, ?>> styleables =
                new ArrayList<>(Control.getClassCssMetaData());
        // The list is a copy, so adding RADIUS leaves Control's own list unchanged.
        styleables.add(RADIUS);
        STYLEABLES = Collections.unmodifiableList(styleables);
    }

    public static List<CssMetaData<? extends Styleable, ?>> getClassCssMetaData() {
        return STYLEABLES;
    }

    @Override
    public List<CssMetaData<? extends Styleable, ?>> getControlCssMetaData() {
        return getClassCssMetaData();
    }

}
