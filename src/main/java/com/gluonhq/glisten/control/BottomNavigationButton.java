/*
 * A Button with a selected flag that CSS sees as the :selected pseudo-class, styled by the
 * bottom-nav-button class. Every constructor funnels into the three-argument one, and firing the
 * button marks it selected.
 */
package com.gluonhq.glisten.control;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.css.PseudoClass;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;

public class BottomNavigationButton extends Button {
    private static final PseudoClass PSEUDO_CLASS_SELECTED = PseudoClass.getPseudoClass("selected");

    public BottomNavigationButton() {
        this("");
    }

    public BottomNavigationButton(String text) {
        this(text, null);
    }

    public BottomNavigationButton(String text, Node graphic) {
        this(text, graphic, null);
    }

    public BottomNavigationButton(String text, Node graphic, EventHandler<ActionEvent> onAction) {
        super(text, graphic);
        setOnAction(onAction);

        getStyleClass().add(DEFAULT_STYLE_CLASS);
    }

    /**
     * Property indicates whether or not the BottomNavigationButton is selected or not.
     */
    private final BooleanProperty selected = new SimpleBooleanProperty(this, "selected", false) {
        @Override
        protected void invalidated() {
            // Runs only when the value actually changes, so the pseudo-class follows the flag;
            // starting false, it stays off until a first set to true.
            pseudoClassStateChanged(PSEUDO_CLASS_SELECTED, get());
        }
    };
    public final BooleanProperty selectedProperty() {
        return selected;
    }
    public final boolean isSelected() {
        return selected.get();
    }
    public final void setSelected(boolean value) {
        this.selected.set(value);
    }

    @Override
    public void fire() {
        super.fire();
        // Selection is set after super.fire has dispatched the action, so a handler still sees the
        // old state; nothing in this class clears it again.
        setSelected(true);
    }

    private static final String DEFAULT_STYLE_CLASS = "bottom-nav-button";

}
