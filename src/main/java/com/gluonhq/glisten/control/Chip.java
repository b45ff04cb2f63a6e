/*
 * A CSS-stylable chip control with text, an optional image and a deletable flag, rendered by
 * ChipSkin. The deletable flag and the presence of an image are mirrored into the :deletable and
 * :has-graphic pseudo-classes. CSS sets the image through -fx-graphic, whose metadata points at a
 * private string property; that property turns the URL into an Image and pushes it into the
 * graphic property with the same style origin, so both stylesheets and code can drive the graphic.
 */
package com.gluonhq.glisten.control;

import com.gluonhq.glisten.control.skin.ChipSkin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.DefaultProperty;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.css.CssMetaData;
import javafx.css.PseudoClass;
import javafx.css.StyleOrigin;
import javafx.css.Styleable;
import javafx.css.StyleableObjectProperty;
import javafx.css.StyleableProperty;
import javafx.css.StyleableStringProperty;
import javafx.css.converter.StringConverter;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;
import javafx.scene.image.Image;

/**
 * In FXML, text placed as the element's content sets the chip's text.
 */
@DefaultProperty("text")
public class Chip extends Control {

    /**
     * Create a default Chip.
     */
    public Chip() {
        this("");
    }

    /**
     * Create a Chip with a text string.
     *
     * @param text the text of the chip
     */
    public Chip(String text) {
        this(text, false);
    }

    /**
     * Create a Chip with a text string.
     *
     * @param text the text of the chip
     * @param isDeletable whether the chip can be deleted
     */
    public Chip(String text, boolean isDeletable) {
        setText(text);
        setDeletable(isDeletable);
        // setAll leaves chip as the only style class, replacing whatever the list held.
        getStyleClass().setAll(DEFAULT_STYLE_CLASS);
    }

    /**
     * Property indicates whether this chip can be deleted or not.
     */
    public final BooleanProperty deletableProperty() { return deletable; }
    public final void setDeletable(boolean value) { deletable.set(value); }
    public final boolean isDeletable() { return deletable.get(); }
    private BooleanProperty deletable = new SimpleBooleanProperty(this, "deletable") {
        @Override protected void invalidated() {
            // Runs only on a real change, so passing false in the constructor leaves :deletable
            // off without a call.
            pseudoClassStateChanged(PSEUDO_CLASS_DELETABLE, get());
        }
    };

    public final StringProperty textProperty() {
        return text;
    }
    public final void setText(String value) {
        text.setValue(value);
    }
    public final String getText() {
        return text.getValue();
    }
    private StringProperty text = new SimpleStringProperty(this, "text");

    /**
     * onDeleteAction defines the EventHandler to be called when the delete
     * button on the chip is fired.
     */
    public final ObjectProperty<EventHandler<ActionEvent>> onDeleteActionProperty() {
        return onDeleteAction;
    }
    public final void setOnDeleteAction(EventHandler<ActionEvent> onClose) {
        onDeleteAction.set(onClose);
    }
    public final EventHandler<ActionEvent> getOnDeleteAction() {
        return onDeleteAction.get();
    }

    private final ObjectProperty<EventHandler<ActionEvent>> onDeleteAction = new SimpleObjectProperty<>(this, "onDeleteAction");

    public final StyleableObjectProperty<Image> graphicProperty() {
        return graphic;
    }
    public final void setGraphic(Image value) {
        graphic.setValue(value);
    }
    public final Image getGraphic() {
        return graphic.getValue();
    }
    /**
     * Styleable so CSS can set it, with no initial value; invalidated keeps :has-graphic equal to
     * whether an image is present.
     */
    private final StyleableObjectProperty<Image> graphic = new StyleableObjectProperty<>() {

        @Override
        public CssMetaData getCssMetaData() {
            return GRAPHIC;
        }

        @Override
        public Object getBean() {
            return Chip.this;
        }

        @Override
        public String getName() {
            return "graphic";
        }

        @Override
        protected void invalidated() {
            pseudoClassStateChanged(PSEUDO_CLASS_HAS_GRAPHIC, get() != null);
        }
    };

    private StyleableStringProperty imageUrl = new StyleableStringProperty() {
        StyleOrigin origin = StyleOrigin.USER;
        @Override
        public void applyStyle(StyleOrigin styleOrigin, String s) {
            // The origin is held only for this call so that invalidated, triggered by
            // super.applyStyle, can pass the CSS origin on to graphic; it is reset to USER
            // afterwards.
            origin = styleOrigin;
            // A bound graphic is left alone, so CSS never tries to set a value that comes from a
            // binding.
            if (graphic == null || ! graphic.isBound()) {
                // apply the style here; invalidated() then updates the graphic property
                super.applyStyle(styleOrigin, s);
            }
            origin = StyleOrigin.USER;
        }
        @Override protected void invalidated() {
            // super.get reads the value just stored, because the overridden get reports the
            // current graphic's URL instead.
            String url = super.get();
            if (url == null) {
                graphicProperty().applyStyle(origin, null);
            } else {
                Image image = graphicProperty().get();
                if (image != null) {
                    String imageViewUrl = image.getUrl();
                    // An image already loaded from the same URL is kept rather than reloaded.
                    if (url.equals(imageViewUrl)) {
                        return;
                    }
                }
            }
            Image img = url == null ? null : new Image(url);
            // Example: CSS applies URL u with AUTHOR origin while graphic is empty; u is loaded
            // here and, if the Image reports no error, stored with AUTHOR origin and :has-graphic
            // turns on. A failed load keeps the old graphic, and a null URL has already cleared it
            // above.
            if (img != null && !img.isError()) {
                graphicProperty().applyStyle(origin, img);
            }
        }

        @Override
        public String get() {
            // Derived from graphic rather than stored, so an image set directly in code shows up
            // here; null when there is no image.
            Image image = getGraphic();
            if (image != null) {
                return image.getUrl();
            }
            return null;
        }

        @Override
        public StyleOrigin getStyleOrigin() {
            // Reports graphic's origin, so the origin seen for this property matches the image it
            // mirrors.
            return graphic != null ? graphic.getStyleOrigin() : null;
        }

        @Override public Object getBean() {
            return Chip.this;
        }

        @Override
        public String getName() {
            return "imageUrl";
        }

        @Override
        public CssMetaData<Chip,String> getCssMetaData() {
            return GRAPHIC;
        }
    };
    private StyleableStringProperty imageUrlProperty() {
        return imageUrl;
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new ChipSkin(this);
    }

    /**
     * Initialize the style class to 'chip'.
     *
     * This is the selector class from which CSS can be used to style
     * this control.
     */
    private static final String DEFAULT_STYLE_CLASS = "chip";

    private static final PseudoClass PSEUDO_CLASS_DELETABLE =
            PseudoClass.getPseudoClass("deletable");
    private static final PseudoClass PSEUDO_CLASS_HAS_GRAPHIC =
            PseudoClass.getPseudoClass("has-graphic");


    /**
     * Maps -fx-graphic as a plain string to imageUrl, not to graphic; CSS may set it only while
     * graphic is empty or unbound.
     */
    private static final CssMetaData<Chip,String> GRAPHIC =
            new CssMetaData<>("-fx-graphic", StringConverter.getInstance()) {

        @Override
        public boolean isSettable(Chip n) {
            return n.graphic.get() == null || !n.graphic.isBound();
        }

        @Override public StyleableProperty<String> getStyleableProperty(Chip n) {
            return n.imageUrlProperty();
        }
    };

    private static final List<CssMetaData<? extends Styleable, ?>> STYLEABLES;
    static {
        final List<CssMetaData<? extends Styleable, ?>> styleables =
                new ArrayList<>(Control.getClassCssMetaData());
        // Control's metadata is copied, GRAPHIC is appended and the list is wrapped read-only.
        Collections.addAll(styleables,
                GRAPHIC
        );
        STYLEABLES = Collections.unmodifiableList(styleables);
    }

    /**
     * @return The CssMetaData associated with this class, which may include the
     * CssMetaData of its super classes.
     */
    public static java.util.List<CssMetaData<? extends Styleable, ?>> getClassCssMetaData() {
        return STYLEABLES;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.util.List<CssMetaData<? extends Styleable, ?>> getControlCssMetaData() {
        // Returning the class list makes -fx-graphic known to the CSS engine for each Chip.
        return getClassCssMetaData();
    }
}
