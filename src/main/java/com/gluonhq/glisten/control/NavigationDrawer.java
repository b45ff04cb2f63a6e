package com.gluonhq.glisten.control;

import com.gluonhq.glisten.control.skin.NavigationDrawerSkin;
import com.gluonhq.glisten.control.skin.navigationdrawer.FooterSkin;
import com.gluonhq.glisten.control.skin.navigationdrawer.HeaderSkin;
import com.gluonhq.glisten.control.skin.navigationdrawer.ItemSkin;
import com.gluonhq.glisten.layout.layer.SidePopupView;

import java.util.Objects;
import java.util.function.Consumer;

import javafx.beans.DefaultProperty;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.css.PseudoClass;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.event.EventType;
import javafx.geometry.Side;
import javafx.scene.AccessibleAttribute;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

/**
 * The NavigationDrawer control consists of a sliding panel, which 
 * is shown or hidden upon request. It is positioned on the left side 
 * by default, and can also be positioned on the right side.
 * The standard NavigationDrawer shows an optional header, an optional 
 * footer, and a list of selectable child items. This list is normally
 * a list of {@link Item} or {@link ViewItem} controls, and users can select
 * any of them.
 * 
 * The default state is closed.
 */
@DefaultProperty("items")
public class NavigationDrawer extends Control {
    
    /**
     * Built with only a name, so its supertype is Event.ANY.
     */
    public static final EventType<Event> ITEM_SELECTED = new EventType<>("ITEM_SELECTED");
    
    private SidePopupView sidePopupView;

    /**
     * Constructs a new NavigationDrawer.
     */
    public NavigationDrawer() {
        // The only one-argument constructor takes the item list, so this chains down to the
        // three-argument constructor with header, footer and items all null.
        this(null);
    }
    
    /**
     * Constructs a new NavigationDrawer whose content is defined by
     * the list of {@code items}. There is no defined header nor footer.
     * @param items a list of items, which can be {@link Item} or {@link ViewItem}
     */
    public NavigationDrawer(ObservableList<Node> items) {
        this(null, items);
    }
    
    /**
     * Constructs a new NavigationDrawer whose content is defined by
     * the list of {@code items}, and where header is set to {@code header}.
     * There is no footer.
     * @param header a cell to be the header of the NavigationDrawer
     * @param items a list of items, which can be {@link Item} or {@link ViewItem}
     */
    public NavigationDrawer(Node header, ObservableList<Node> items) {
        this(header, null, items);
    }
    
    /**
     * Constructs a new NavigationDrawer whose content is defined by the list of {@code items},
     * with a header set to {@code header} and a footer set to {@code footer}.
     * @param header a cell to be the header of the NavigationDrawer
     * @param footer a cell  to be the footer of the NavigationDrawer
     * @param items a list of items, which can be {@link Item}, or {@link ViewItem}
     */
    public NavigationDrawer(Node header, Node footer, ObservableList<Node> items) {
        getStyleClass().add(DEFAULT_STYLE_CLASS);
        setHeader(header);
        setFooter(footer);
        // A null list leaves the drawer empty. setAll copies the elements, so later changes to the
        // list passed in are not seen here.
        if (items != null) {
        	this.items.setAll(items);
        }
        // Created last and always, so open(), close(), isOpen() and openProperty() can rely on it
        // being non-null once construction ends.
        sidePopupView = new SidePopupView(this);
        // Binding this way round first gives the popup's side the drawer's value (LEFT unless
        // set). After that a change on either side is copied to the other.
        sidePopupView.sideProperty().bindBidirectional(sideProperty());
    }

    /**
     * Opens the NavigationDrawer.
     */
    public void open() {
        // Opening and closing are handled entirely by the side popup, and its showing state is
        // what openProperty reports.
        sidePopupView.show();
    }

    /**
     * Closes the NavigationDrawer.
     */
    public void close() {
        sidePopupView.hide();
    }

    /**
     * The header of the NavigationDrawer, shown at the top, and intended for
     * any graphic that enables more exptensive application information. It can 
     * be a {@link Header} cell, or any other {@link Node}.
     */
    private final ObjectProperty<Node> header = new SimpleObjectProperty<>(this, "header");
    public final Node getHeader() { return this.header.get(); }
    public final ObjectProperty<Node> headerProperty() { return header; }
    public final void setHeader(Node header) { this.header.set(header); }

    /**
     * The footer of the NavigationDrawer, shown at the bottom, and intended for
     * any graphic containing additional information. It can 
     * be a {@link Footer} cell, or any other {@link Node}.
     */
    private final ObjectProperty<Node> footer = new SimpleObjectProperty<>(this, "footer");
    public final Node getFooter() { return this.footer.get(); }
    public final ObjectProperty<Node> footerProperty() { return footer; }
    public final void setFooter(Node footer) { this.footer.set(footer); }

    /**
     * The items of the NavigationDrawer is a list of {@code Nodes}, which normally
     * are {@link Item} or {@link ViewItem} items, indicating an application function,
     * or a view in the application.
     */
    private final ObservableList<Node> items = FXCollections.<Node>observableArrayList();
    public final ObservableList<Node> getItems() { return items; }
    
    /**
     * A property of type {@link ReadOnlyObjectProperty} which represents the current
     * selected item. Note that because this property is read-only, the only way to
     * change it is via the {@link #setSelectedItem(Node)} method.
     * @return a ReadOnlyObjectProperty 
     */
    public final ReadOnlyObjectProperty<Node> selectedItemProperty() {
        return selectedItem.getReadOnlyProperty();
    }
    /**
     * Keeps the selected flag of Items in step with this property: the previous Item is cleared
     * and the new one is set. Nodes that are not Items are stored but get no flag. Setting the
     * same node again fires no change, so nothing is re-selected. Setting an Item's selected flag
     * directly does not update this property.
     */
    private ReadOnlyObjectWrapper<Node> selectedItem = new ReadOnlyObjectWrapper<Node>(this, "selectedItem") {{
        this.addListener((obs, prevSelection, currentSelection) -> {
            if (prevSelection instanceof Item) {
                ((Item) prevSelection).setSelected(false);
            }
            if (currentSelection instanceof Item) {
                ((Item)currentSelection).setSelected(true);
            }
        });
    }};    
    /**
     * Passing null clears the selected flag on the previously selected Item.
     */
    public final void setSelectedItem(Node value) { 
        selectedItem.set(value); 
    }
    public final Node getSelectedItem() { 
        return selectedItemProperty().get(); 
    }
    
    /**
     * Used to position the NavigationDrawer to the left or to the right.
     * The default value is Side.LEFT.
     */
    private final ObjectProperty<Side> side = new SimpleObjectProperty<>(this, "side", Side.LEFT);
    public final ObjectProperty<Side> sideProperty() { return side; }
    public final Side getSide() { return side.get(); }
    public final void setSide(Side value) { side.set(value); }
    
    /**
     * Property used to identify if the NavigationDrawer is open.
     * @return a BooleanProperty indicating if the NavigationDrawer is open.
     */
    public final ReadOnlyBooleanProperty openProperty() { return sidePopupView.showingProperty(); }
    public final boolean isOpen() { return sidePopupView.isShowing(); }
    
    private static final String DEFAULT_STYLE_CLASS = "navigation-drawer";

    @Override 
    protected Skin<?> createDefaultSkin() {
        return new NavigationDrawerSkin(this);
    }
    
    /**
     * A header, to be set in the {@code NavigationDrawer} as a header Node.
     * The header can contain as graphic any Node, being a basic intended application 
     * information, like application name or user name. It can also have an optional 
     * ActionEvent attached to it.
     */
    public final static class Header extends Control {
        
        /**
         * Creates a Header with a String {@code title}.
         * 
         * @param title a String used for the title of the header
         */
        public Header(String title) {
            this(title, null);
        }
        
        /**
         * Creates a header with a String {@code title} and a String 
         * {@code subtitle}.
         * 
         * @param title a String used for the title of the header
         * @param subtitle a String used for the subtitle of the header
         */
        public Header(String title, String subtitle) {
            this(title, subtitle, null);
        }
        
        /**
         * Creates a header with a String {@code title}, a String 
         * {@code subtitle}, and a {@code graphic}, which is any Node.
         * 
         * @param title a String used for the title of the header
         * @param subtitle a String used for the subtitle of the header
         * @param graphic a Node used for the graphic of the header
         */
        public Header(String title, String subtitle, Node graphic) {
            // Besides "header", this carries the drawer's own "navigation-drawer" class, because
            // Header defines no DEFAULT_STYLE_CLASS of its own. Footer and Item do not get it.
            getStyleClass().addAll(DEFAULT_STYLE_CLASS, "header");
            setTitle(title);
            setSubtitle(subtitle);
            setGraphic(graphic);
        }
    
        /**
         *  The title of the header, intended for application name.
         */
        private final StringProperty title = new SimpleStringProperty(this, "title");
        public final String getTitle() { return this.title.get(); }
        public final StringProperty titleProperty() { return title; }
        public final void setTitle(String title) { this.title.set(title); }
        
        /**
         * The subtitle of the header, intended for user name.
         */
        private final StringProperty subtitle = new SimpleStringProperty(this, "subtitle");
        public final String getSubtitle() { return this.subtitle.get(); }
        public final StringProperty subtitleProperty() { return subtitle; }
        public final void setSubtitle(String subtitle) { this.subtitle.set(subtitle); }
        
        /**
         * The graphic of the header, intended for a user picture.
         */
        private final ObjectProperty<Node> graphic = new SimpleObjectProperty<>(this, "graphic");
        public final Node getGraphic() { return this.graphic.get(); }
        public final ObjectProperty<Node> graphicProperty() { return graphic; }
        public final void setGraphic(Node graphic) { this.graphic.set(graphic); }
        
        /**
         * Called when a there is an action on the header.
         * @return the onActionProperty
         */
        public final ObjectProperty<EventHandler<ActionEvent>> onActionProperty() { return onAction; }
        public final void setOnAction(EventHandler<ActionEvent> value) {onActionProperty().set(value); }
        public final EventHandler<ActionEvent> getOnAction() { return onActionProperty().get(); }
        
        /**
         * Stored here for the header's skin. This class never fires it itself.
         */
        private ObjectProperty<EventHandler<ActionEvent>> onAction = new SimpleObjectProperty<>(this, "onAction");

        @Override 
        protected Skin<?> createDefaultSkin() {
            return new HeaderSkin(this);
        }
    }
    
    /**
     * A footer, to be set in the {@code NavigationDrawer} as a footer Node.
     * The footer can contain as graphic any Node, being any intended application 
     * information. 
     */
    public final static class Footer extends Control {
        
        /**
         * Creates a footer with a String {@code text}.
         * 
         * @param text a String used for the text of the footer
         */
        public Footer(String text) {
            this(text, null);
        }
        
        /**
         * Creates a footer with a String {@code text} and a {@code graphic}, 
         * which is any Node.
         * 
         * @param text a String used for the text of the footer
         * @param graphic a Node used for the graphic of the footer
         */
        public Footer(String text, Node graphic) {
            // Only "footer" is added, unlike Header, which also gets "navigation-drawer".
            getStyleClass().addAll("footer");
            setTitle(text);
            setGraphic(graphic);
        }
    
        /**
         *  The title of the footer
         */
        private final StringProperty title = new SimpleStringProperty(this, "title");
        public final String getTitle() { return this.title.get(); }
        public final StringProperty titleProperty() { return title; }
        public final void setTitle(String title) { this.title.set(title); }
        
        /**
         * The graphic of the footer
         */
        private final ObjectProperty<Node> graphic = new SimpleObjectProperty<>(this, "graphic");
        public final Node getGraphic() { return this.graphic.get(); }
        public final ObjectProperty<Node> graphicProperty() { return graphic; }
        public final void setGraphic(Node graphic) { this.graphic.set(graphic); }
        
        @Override 
        protected Skin<?> createDefaultSkin() {
            return new FooterSkin(this);
        }
        
    }

    /**
     * A basic item, to be set in the {@code NavigationDrawer} as an item in the list of items.
     * The item can contain as graphic any Node, being a basic application function. 
     * An item is selectable.
     */
    public static class Item extends Control {

        /**
         * Creates an item with a String {@code title}.
         * 
         * @param title a String used for the title of the item
         */
        public Item(String title) {
            this(title, null);
        }

        /**
         * Creates an item with a String {@code title} and a {@code graphic},
         * which is any Node.
         *
         * @param title a String used for the title of the item
         * @param graphic a Node used for the graphic of the item
         */
        public Item(String title, Node graphic) {
            // Only "item" is added, so CSS for items has to target ".item".
            getStyleClass().addAll("item");
            setTitle(title);
            setGraphic(graphic);
        }

        /**
         * The title of the item
         */
        private final StringProperty title = new SimpleStringProperty(this, "title");

        public final String getTitle() {
            return this.title.get();
        }

        public final StringProperty titleProperty() {
            return title;
        }

        public final void setTitle(String title) {
            this.title.set(title);
        }

        /**
         * The graphic of the item
         */
        private final ObjectProperty<Node> graphic = new SimpleObjectProperty<>(this, "graphic");

        public final Node getGraphic() {
            return this.graphic.get();
        }

        public final ObjectProperty<Node> graphicProperty() {
            return graphic;
        }

        public final void setGraphic(Node graphic) {
            this.graphic.set(graphic);
        }
        
        private static final String DEFAULT_STYLE_CLASS = "item";
        private static final PseudoClass PSEUDO_CLASS_SELECTED = PseudoClass.getPseudoClass("selected");
        
        /**
         * Runs on every invalidation, so the :selected pseudo-class and the accessibility SELECTED
         * attribute always follow the stored value.
         */
        private final BooleanProperty selected = new SimpleBooleanProperty(this, "selected") {
            @Override
            protected void invalidated() {
                boolean selected = get();
                pseudoClassStateChanged(PSEUDO_CLASS_SELECTED, selected);
                notifyAccessibleAttributeChanged(AccessibleAttribute.SELECTED);
            }
        };

        public final void setSelected(boolean value)    { selectedProperty().set(value); }
        public final boolean isSelected()               { return selected.get(); }
        public final BooleanProperty selectedProperty() { return selected; }
        
        /**
         * Defaults to true.
         */
        private final BooleanProperty autoClose = new SimpleBooleanProperty(this, "autoClose", true);
        public final BooleanProperty autoCloseProperty() { return autoClose; }
        public final boolean isAutoClose() { return autoClose.get(); }
        public final void setAutoClose(boolean value) { autoClose.set(value); }
        
        @Override
        protected Skin<?> createDefaultSkin() {
            return new ItemSkin(this);
        }
    }
    
    /**
     * A ViewItem, to be set in the {@code NavigationDrawer} as an item in 
     * the list of items.
     * The item can contain as graphic any Node.
     * A ViewItem is intended for NavigationDrawer items whose selection implies
     * that a view should be shown, and the association of the view (via 
     * the view name) and the method to be called when the ViewItem is selected, 
     * is done during construction.
     */
    public static class ViewItem extends Item {

        private final String viewName;
        private final Consumer<String> viewSwitch;

        /**
         * Creates an item with a String {@code title}, a String {@code view},
         * and a {@code viewOperation}.
         *
         * @param title a String used for the title of the item
         * @param view a String used for the view name related to this item
         * @param viewOperation a functional interface used to process the view
         */
        public ViewItem(String title, String view, Consumer<String> viewOperation) {
            this(title, null, view, viewOperation);
        }
        
        /**
         * Creates an item with a String {@code title}, a {@code graphic},
         * which is any Node, a String {@code view}, and a {@code viewOperation}.
         *
         * @param title a String used for the title of the item
         * @param graphic a Node used for the graphic of the item
         * @param view a String used for the view name related to this item
         * @param viewOperation a functional interface used to process the view
         */
        public ViewItem(String title, Node graphic, String view, Consumer<String> viewOperation) {
            super(title, graphic);

            // A null view fails here, at construction. viewOperation is not checked at this point.
            viewName = Objects.requireNonNull(view, "view cannot be null");
            viewSwitch = viewOperation;
            // Runs only when selected goes from false to true, and passes the view name given at
            // construction. Selecting an item that is already selected does not run it again.
            this.selectedProperty().addListener((obs, oldValue, newValue) -> {
                if (newValue) {
                    viewOperation.accept(view);
                }
            });
        }

        /**
         * Gets the viewName associated to this item
         * @return the viewName
         */
        public String getViewName() {
            return viewName;
        }
    }
}
