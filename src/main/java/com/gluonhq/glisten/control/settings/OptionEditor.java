/*
 * Contract for an editor that supplies a node and an observable, typed value.
 */
package com.gluonhq.glisten.control.settings;

import javafx.beans.property.Property;
import javafx.scene.Node;

public interface OptionEditor<T> {
    Node getEditor();
    Property<T> valueProperty();

    T getValue();

    void setValue(T value);
}
