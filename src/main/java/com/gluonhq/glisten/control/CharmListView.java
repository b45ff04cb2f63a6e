package com.gluonhq.glisten.control;

import com.gluonhq.glisten.control.skin.CharmListViewSkin;
import com.gluonhq.impl.glisten.control.skin.util.Utils;

import java.util.Comparator;
import java.util.function.Function;

import javafx.beans.DefaultProperty;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;
import javafx.util.Callback;
import javafx.util.StringConverter;

/**
 * List control whose items can be grouped under section headers. K is the header key and must be
 * Comparable so that headers can be ordered.
 */
@DefaultProperty("items")
public class CharmListView<T, K extends Comparable<? super K>> extends Control {

    /***************************************************************************
     *                                                                         *
     *                    Constructors and initialization                      *
     *                                                                         *
     **************************************************************************/

    /**
     * Creates a default ListView with empty items list
     */
    public CharmListView() {
        // Starts with an empty observable list, so a default-built view never begins with null
        // items.
        this(FXCollections.observableArrayList());
    }

    /**
     * Creates a ListView with a set of items
     *
     * @param items The items to insert in the ListView
     */
    public CharmListView(ObservableList<T> items) {
        // Going through itemsProperty() creates the lazy property. A null list passed here is
        // stored as it is.
        itemsProperty().set(items);
        getStyleClass().add("charm-list-view");
    }

    private ListProperty<T> items;

    /**
     * Sets the items to display in the ListView.
     * @param value the items in the ListView
     */
    public final void setItems(ObservableList<T> value) {
        itemsProperty().set(value);
    }

    /**
     * Returns the items in the CharmListView
     * @return the items in the CharmListView
     */
    public final ObservableList<T> getItems() {
        // This returns null only when the property was never created. Both constructors create it,
        // so in practice it returns whatever list was set.
        return items == null ? null : items.get();
    }

    /**
     * Items to display in the ListView
     * @return the items to display in the ListView
     */
    public final ListProperty<T> itemsProperty() {
        // Properties are created on first access. Getters check for null and return the default
        // without creating the property.
        if (items == null) {
            items = new SimpleListProperty<>(this, "items");
        }
        return items;
    }

    private ObjectProperty<Function<? super T, K>> headersFunction;

    /**
     * The header function holds the logic to create a header from an item. The header value must
     * be of a type implementing {@link java.util.Comparable Comparable}. A {@link #converterProperty() converter} can be also
     * set to provide a custom string representation of the headers.
     * @return the function that returns a section header from each item
     */
    public final ObjectProperty<Function<? super T, K>> headersFunctionProperty() {
        if (headersFunction == null) {
            // This property reports its name as "function".
            headersFunction = new SimpleObjectProperty<>(this, "function");
        }
        return headersFunction;
    }

    /**
     * Returns the header function
     * @return the header function
     */
    public final Function<? super T, K> getHeadersFunction() {
        // Returns null while no header function exists, and then toString(T) yields "".
        return headersFunction == null ? null : headersFunction.get();
    }

    /**
     * Sets a new header function
     * @param function the new function
     */
    public final void setHeadersFunction(Function<? super T, K> function) {
        headersFunctionProperty().set(function);
    }

    private ObjectProperty<Comparator<? super T>> comparator;

    /**
     * Holds the comparator set on the items displayed in the ListView, and used for sorting
     * @return the comparator of items
     */
    public final ObjectProperty<Comparator<? super T>> comparatorProperty() {
        if (comparator == null) {
            comparator = new SimpleObjectProperty<>(this, "comparator");
        }
        return comparator;
    }

    /**
     * Returns the comparator used to compare items in the ListView
     * @return the comparator used to compare items in the ListView
     */
    public final Comparator<? super T> getComparator() {
        return comparator == null ? null : comparator.get();
    }

    /**
     * Sets a new comparator for the items in the ListView
     * @param comparator the new comparator
     */
    public final void setComparator(Comparator<? super T> comparator) {
        comparatorProperty().set(comparator);
    }

    private ObjectProperty<Comparator<? super K>> headersComparator;
    /**
     * The comparator for the headers. Headers must implement
     * {@link java.util.Comparable Comparable} or a proper comparator should be provided
     * @return the comparator for headers
     */
    public final ObjectProperty<Comparator<? super K>> headersComparatorProperty() {
        if (headersComparator == null) {
            headersComparator = new SimpleObjectProperty<>(this, "headersComparator");
        }
        return headersComparator;
    }

    /**
     * Returns the headers' comparator
     * @return the headers' comparator
     */
    public final Comparator<? super K> getHeadersComparator() {
        return headersComparator == null ? null : headersComparator.get();
    }

    /**
     * Sets a headers' comparator
     * @param headerComparator the headers' comparator
     */
    public final void setHeadersComparator(Comparator<? super K> headerComparator) {
        headersComparatorProperty().set(headerComparator);
    }

    /********************************* Converter *****************************/

    private final ObjectProperty<StringConverter<K>> converter = new SimpleObjectProperty<StringConverter<K>>(this, "converter");

    /**
     * Holds a converter for the headers. Use a converter property to write the String
     * representation of the headers used, if the default String representation from the
     * toString() method does not return a good String output.
     */
    public final ObjectProperty<StringConverter<K>> converterProperty() {
        return converter;
    }

    /**
     * Sets the {@link #converterProperty() converter string} property.
     *
     * @param value a new converter
     */
    public final void setConverter(StringConverter<K> value) {
        converterProperty().set(value);
    }

    /**
     * Returns the {@link #converterProperty() converter property}
     *
     * @return the converter property
     */
    public final StringConverter<K> getConverter() {
        return converterProperty().get();
    }

    private ObjectProperty<Callback<CharmListView<T, K>, CharmListCell<T>>> cellFactory;

    /**
     * Sets a new {@link #cellFactoryProperty() cell factory property}
     *
     * @param value the new cell factory
     */
    public final void setCellFactory(Callback<CharmListView<T, K>, CharmListCell<T>> value) {
        cellFactoryProperty().set(value);
    }

    /**
     * Returns the {@link #cellFactoryProperty() cell factory property}
     *
     * @return the cell factory property
     */
    public final Callback<CharmListView<T, K>, CharmListCell<T>> getCellFactory() {
        return cellFactory == null ? null : cellFactory.get();
    }

    /**
     * The cell factory holds a function to create an {@link com.gluonhq.glisten.control.CharmListCell}
     * @return the cellFactory property
     */
    public final ObjectProperty<Callback<CharmListView<T, K>, CharmListCell<T>>> cellFactoryProperty() {
        if (cellFactory == null) {
            cellFactory = new SimpleObjectProperty<>(this, "cellFactory");
        }
        return cellFactory;
    }

    private ObjectProperty<Callback<CharmListView<T, K>, CharmListCell<T>>> headerCellFactory;

    /**
     * Sets a new {@link #cellHeaderFactoryProperty() headerCell property}
     *
     * @param value the new cell header factory
     */
    public final void setHeaderCellFactory(Callback<CharmListView<T, K>, CharmListCell<T>> value) {
        // The setter and getter use the name HeaderCellFactory, but the property accessor is named
        // cellHeaderFactoryProperty().
        cellHeaderFactoryProperty().set(value);
    }

    /**
     * Returns the {@link #cellHeaderFactoryProperty() headerCell property}
     *
     * @return the headerCell property
     */
    public final Callback<CharmListView<T, K>, CharmListCell<T>> getHeaderCellFactory() {
        return headerCellFactory == null ? null : headerCellFactory.get();
    }

    /**
     * The headerCell factory holds a function to create a special {@link com.gluonhq.glisten.control.CharmListCell} for the
     * headers
     * @return the cellHeaderFactory property
     */
    public final ObjectProperty<Callback<CharmListView<T, K>, CharmListCell<T>>> cellHeaderFactoryProperty() {
        if (headerCellFactory == null) {
            headerCellFactory = new SimpleObjectProperty<>(this, "headerCellFactory");
        }
        return headerCellFactory;
    }

    private BooleanProperty floatingHeaderVisible;

    /**
     * Sets the floating header visible property
     *
     * @param vis a visibility setting
     */
    public final void setFloatingHeaderVisible(boolean vis) {
        floatingHeaderVisibleProperty().set(vis);
    }

    /**
     * Returns the floating header visible property
     *
     * @return the visibility setting
     */
    public final boolean isFloatingHeaderVisible() {
        // Returns true when the property does not exist yet, which matches the property's own
        // default of true. Change both together.
        return floatingHeaderVisible == null || floatingHeaderVisible.get();
    }

    /**
     * On scrolling, the headers display within the viewing area. A floating header
     * shows as an overlay, while another header is being scrolled beyond this area.
     *
     * @return the floatingHeaderVisible property
     */
    public final BooleanProperty floatingHeaderVisibleProperty() {
        if (floatingHeaderVisible == null) {
            floatingHeaderVisible = new SimpleBooleanProperty(this, "floatingHeaderVisible", true);
        }
        return floatingHeaderVisible;
    }

    /**
     * The placeholder node to be shown when the list is empty
     * @return the placeholder property
     */
    private ObjectProperty<Node> placeholder;

    public final ObjectProperty<Node> placeholderProperty() {
        if (placeholder == null) {
            placeholder = new SimpleObjectProperty<>(this, "placeholder");
        }
        return placeholder;
    }

    public final void setPlaceholder(Node value) {
        placeholderProperty().set(value);
    }

    public final Node getPlaceholder() {
        return placeholder == null ? null : placeholder.get();
    }

    /**
     * The pull to refresh handler to be called when user pulls down on the list
     * @return the pull to refresh handler
     */
    private final ObjectProperty<EventHandler<ActionEvent>> onPullToRefresh = new SimpleObjectProperty<>(this, "swipeRefresh");
    /**
     * The property reports its name as "swipeRefresh".
     */
    public final ObjectProperty<EventHandler<ActionEvent>> onPullToRefreshProperty() {
        return onPullToRefresh;
    }
    public final void setOnPullToRefresh(EventHandler<ActionEvent> eventHandler) {
        onPullToRefresh.set(eventHandler);
    }
    public final EventHandler<ActionEvent> getOnPullToRefresh() {
        return onPullToRefresh.get();
    }

    /**
     * The property to make the refresh indicator visible.
     * @return the refresh indicator visible property
     */
    private final BooleanProperty refreshIndicatorVisible = new SimpleBooleanProperty(this, "refreshIndicatorVisible", false);
    public final BooleanProperty refreshIndicatorVisibleProperty() {
        return refreshIndicatorVisible;
    }
    public final void setRefreshIndicatorVisible(boolean value) {
        refreshIndicatorVisible.set(value);
    }
    public final boolean isRefreshIndicatorVisible() {
        return refreshIndicatorVisible.get();
    }

    // Setting selectedItem
    private final ObjectProperty<T> selectedItem = new SimpleObjectProperty<>(this, "selectedItem");

    /**
     * This is a plain property with no link to items, so a value that is not in the list is
     * accepted.
     */
    public final ObjectProperty<T> selectedItemProperty() {
        return selectedItem;
    }

    public final T getSelectedItem() {
        return selectedItem.get();
    }

    public final void setSelectedItem(T value) {
        selectedItem.set(value);
    }

    /**
     * Scroll to the position of the object in the list. If the object does not exist in the list,
     * scrollTo will not execute
     * @param object the object in the list
     */
    public void scrollTo(T object) {
        // indexOf compares with equals and finds the first match. An absent object gives -1, and
        // nothing scrolls.
        if (getItems() != null) {
            int index = getItems().indexOf(object);
            if (index >= 0) {
                Utils.scrollToIndex(this, index);
            }
        }
    }

    /***************************************************************************
     *                                                                         *
     *                   Methods                                               *
     *                                                                         *
     **************************************************************************/
    /**
     * Scrolls to the index in the list
     * @param index the index
     */
    public void scrollTo(int index) {
        // items is null only before the property is created. A ListProperty holding a null list
        // reports size 0.
        if (items == null || index < 0 || items.size() <= index) {
            return;
        }
        Utils.scrollToIndex(this, index);
    }

    /**
     * Returns the textual representation for the data of this model, using
     * converters.
     *
     * @param model a model
     * @return a converted model
     */
    public String toString(T model) {
        // The result is "" when there is no header function, when the model is null, or when the
        // header key is null. A set converter takes precedence over the key's toString(). For
        // example, a function mapping "Alice" to 'A' with no converter gives "A".
        if (getHeadersFunction() == null || model == null) {
            return "";
        }
        // The header function is called again on every use. Its result is not cached.
        K k = getHeadersFunction().apply(model);
        if (k == null) {
            return "";
        }
        if (getConverter() != null) {
            return getConverter().toString(k);
        }
        return k.toString();
    }

    public void refresh() {
        // This only stores Boolean.TRUE under "listRecreateKey" in the control's properties map.
        // Any rebuilding is done by code that watches that map, not here.
        getProperties().put("listRecreateKey", Boolean.TRUE);
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new CharmListViewSkin<>(this);
    }
}
