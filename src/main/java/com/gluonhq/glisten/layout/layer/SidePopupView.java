package com.gluonhq.glisten.layout.layer;

import com.gluonhq.glisten.layout.Layer;

import javafx.animation.Transition;
import javafx.animation.TranslateTransition;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.util.Duration;

/**
 * A layer whose content lies along one side of the glass pane: on the left or right at full
 * height and its pref width, on the top or bottom at full width and its pref height. It slides in
 * from that side and out to it.
 */
public class SidePopupView extends Layer {

    private static final Duration SLIDE_DURATION = Duration.millis(250);

    private final Node content;

    /**
     * A modal side popup on the left: the glass pane fades the background behind it.
     */
    public SidePopupView(Node content) {
        this(content, Side.LEFT, true);
    }

    public SidePopupView(Node content, Side side, boolean modal) {
        this.content = content;
        setSide(side);
        getChildren().add(content);
        if (modal) {
            setBackgroundFade(0.5);
        }
        setShowTransitionFactory(layer -> slide(true));
        setHideTransitionFactory(layer -> slide(false));
    }

    private final ObjectProperty<Side> side = new SimpleObjectProperty<Side>(this, "side", Side.LEFT) {
        @Override
        protected void invalidated() {
            requestLayout();
        }
    };

    public final ObjectProperty<Side> sideProperty() {
        return side;
    }

    public final Side getSide() {
        return side.get();
    }

    public final void setSide(Side value) {
        side.set(value);
    }

    @Override
    public void layoutChildren() {
        final double width = getWidth();
        final double height = getHeight();
        final Side side = getSide();
        if (side.isVertical()) {
            final double contentWidth = snapSizeX(Math.min(content.prefWidth(-1), width));
            content.resizeRelocate(side == Side.LEFT ? 0 : width - contentWidth, 0, contentWidth, height);
        } else {
            final double contentHeight = snapSizeY(Math.min(content.prefHeight(width), height));
            content.resizeRelocate(0, side == Side.TOP ? 0 : height - contentHeight, width, contentHeight);
        }
        // starts the transitions, which read the content's size just set
        super.layoutChildren();
    }

    /**
     * Moves the content between its place and just out of sight beyond its side.
     */
    private Transition slide(boolean in) {
        final TranslateTransition transition = new TranslateTransition(SLIDE_DURATION, content);
        final Side side = getSide();
        final double outside;
        switch (side) {
            case LEFT: outside = -content.getLayoutBounds().getWidth(); break;
            case RIGHT: outside = content.getLayoutBounds().getWidth(); break;
            case TOP: outside = -content.getLayoutBounds().getHeight(); break;
            default: outside = content.getLayoutBounds().getHeight(); break;
        }
        final double from = in ? outside : 0;
        final double to = in ? 0 : outside;
        if (side.isVertical()) {
            // placed at once, so the content does not flash in place before the first frame
            content.setTranslateX(from);
            content.setTranslateY(0);
            transition.setFromX(from);
            transition.setToX(to);
        } else {
            content.setTranslateX(0);
            content.setTranslateY(from);
            transition.setFromY(from);
            transition.setToY(to);
        }
        return transition;
    }
}
