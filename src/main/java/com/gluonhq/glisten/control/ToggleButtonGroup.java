/*
 * A control that holds an observable list of toggle buttons and, in SINGLE selection mode,
 * deselects all the others whenever one becomes selected. Each button added to the list gets its
 * own listener on its selected property. The listener is kept in a map by button, so it can be
 * detached when the button leaves the list. In any other mode the listeners do nothing. Drawing is
 * left to the skin.
 */
package com.gluonhq.glisten.control;

import com.gluonhq.glisten.control.skin.ToggleButtonGroupSkin;

import java.util.HashMap;

import javafx.beans.DefaultProperty;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.Control;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Skin;
import javafx.scene.control.ToggleButton;

/**
 * Toggles is the default property, so FXML child elements of this control go into the toggle list.
 */
@DefaultProperty("toggles")
public class ToggleButtonGroup extends Control {
	
	private ObservableList<ToggleButton> toggles;
	
	/* *********************************************************************
	 *                                                                     *
	 * Constructors                                                        *
	 *                                                                     *
	 **********************************************************************/
	public ToggleButtonGroup() {
		// The map must exist before the list listener below can run, because the varargs
		// constructor adds buttons right after this.
		toggleButtonToSelectionListener = new HashMap<ToggleButton, SelectionListener>();
		toggles = FXCollections.observableArrayList();
		getStyleClass().add(DEFAULT_STYLE_CLASS);
		// The listener is registered here, so buttons added by any route, including the varargs
		// constructor, get a selection listener.
		getToggles().addListener((ListChangeListener<ToggleButton>) (c -> togglesChanged(c)));
	}
	
	public ToggleButtonGroup(ToggleButton... toggles) {
		this();
		// `addAll` fires one change that holds every given button, and each of them gets a
		// listener.
		getToggles().addAll(toggles);
	}
	
	/* *********************************************************************
	 *                                                                     *
	 * Properties                                                          *
	 *                                                                     *
	 **********************************************************************/
	
	/**
	 * The selection type of the toggle buttons
	 * The default is SelectionMode.SINGLE
	 */
	public final ObjectProperty<SelectionMode> selectionTypeProperty() {
		// Switching back to SINGLE does not deselect anything by itself; the others are cleared
		// only when a button is next selected.
		return selectionType;
	}
	public final void setSelectionType(SelectionMode value) {
		selectionType.set(value);
	}
	public final SelectionMode getSelectionType() {
		return selectionType.get();
	}
	private final ObjectProperty<SelectionMode> selectionType = new SimpleObjectProperty<SelectionMode>(SelectionMode.SINGLE);
	
	/**
	 * Style class by which CSS finds this control.
	 */
	private static final String DEFAULT_STYLE_CLASS = "toggle-button-group";
	
	/* *********************************************************************
	 *                                                                     *
	 * Observable lists                                                    *
	 *                                                                     *
	 **********************************************************************/
	
	public final ObservableList<ToggleButton> getToggles() {
		return toggles;
	}
	
	/* *********************************************************************
	 *                                                                     *
	 * Public API                                                          *
	 *                                                                     *
	 **********************************************************************/
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Skin<?> createDefaultSkin() {
		// Rendering and layout of the buttons come from this skin.
		return new ToggleButtonGroupSkin(this);
	}
	
	/* *********************************************************************
	 *                                                                     *
	 * Private Implementation                                              *
	 *                                                                     *
	 **********************************************************************/
	
	private HashMap<ToggleButton, SelectionListener> toggleButtonToSelectionListener;
	
	/**
	 * A change can hold several sub-changes, and each one is handled. Removed buttons have their
	 * listener detached and their entry dropped from the map first, so a button that a replace
	 * both removes and adds keeps only its new listener. Added buttons get a new listener.
	 */
	private void togglesChanged(ListChangeListener.Change<? extends ToggleButton> changed) {
		while (changed.next()) {
			if (changed.wasRemoved()) {
				for (ToggleButton toggleButton : changed.getRemoved()) {
					// The stored listener is looked up by button, because only that exact instance
					// can be removed from the property.
					SelectionListener selectionListener = toggleButtonToSelectionListener.get(toggleButton);
					toggleButton.selectedProperty().removeListener(selectionListener);
					toggleButtonToSelectionListener.remove(toggleButton);
				}
			}
			if (changed.wasAdded()) {
				for (ToggleButton toggleButton : changed.getAddedSubList()) {
					SelectionListener selectionListener = new SelectionListener(toggleButton);
					toggleButtonToSelectionListener.put(toggleButton, selectionListener);
					toggleButton.selectedProperty().addListener(selectionListener);
				}
			}
		}
	}
	
	/**
	 * One listener per button, holding that button, because an invalidation callback receives only
	 * the observable and not which button changed.
	 */
	private class SelectionListener implements InvalidationListener {
		private ToggleButton toggleButton;
		
		public SelectionListener(ToggleButton toggleButton) {
			this.toggleButton = toggleButton;
		}
		
		@Override
		public void invalidated(Observable observable) {
			// Acts only in SINGLE mode and only when its own button turned on. The others'
			// listeners then fire as they turn off, but return at once because their buttons are
			// unselected.
			if (getSelectionType() == SelectionMode.SINGLE) {
				if (toggleButton.isSelected()) {
					// set all of the other ToggleButtons to be unselected
					for (ToggleButton tb : getToggles()) {
						if (tb != toggleButton) {
							// Example: buttons A, B and C with A selected; selecting C sets A and
							// B to false, and the listener of A runs but finds A unselected and
							// stops.
							tb.setSelected(false);
						}
					}
				}
			}
		}
		
	}
}
