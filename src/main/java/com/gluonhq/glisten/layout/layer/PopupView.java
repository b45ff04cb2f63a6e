package com.gluonhq.glisten.layout.layer;

import com.gluonhq.glisten.layout.Layer;
import com.gluonhq.impl.glisten.control.skin.util.PopupPlacementUtils;

import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;

/**
 * A layer that shows its content next to an owner node: below it, or above it when there is no
 * room below, with its left edge (or with {@link PopupSide#RIGHT} its right edge) at the owner's.
 */
public class PopupView extends Layer {

    /**
     * The owner edge the popup lines up with.
     */
    public enum PopupSide {
        LEFT,
        RIGHT
    }

    private final Node owner;

    // holds the content; its pref size is the popup's size, which the placement reads
    private final StackPane root;

    private PopupSide side = PopupSide.LEFT;

    private double verticalOffset;

    public PopupView(Node owner, Node content) {
        this.owner = owner;
        root = new StackPane(content);
        getChildren().add(root);
    }

    /**
     * True: the content takes its own pref size. False: the content is as wide as this popup's own
     * pref width, which the caller sets.
     */
    protected boolean useContentSize() {
        return true;
    }

    public void setSide(PopupSide side) {
        this.side = side;
        requestLayout();
    }

    /**
     * The distance from the owner's top to the popup's top.
     */
    public void setVerticalOffset(double verticalOffset) {
        this.verticalOffset = verticalOffset;
        requestLayout();
    }

    @Override
    public void layoutChildren() {
        root.setPrefWidth(useContentSize() ? USE_COMPUTED_SIZE : getPrefWidth());
        if (owner.getScene() != null) {
            final Point2D position = sceneToLocal(PopupPlacementUtils.calculatePopupPosition(
                    owner, root, getPadding(), side, verticalOffset));
            final double width = snapSizeX(root.prefWidth(-1));
            root.resizeRelocate(snapPositionX(position.getX()), snapPositionY(position.getY()),
                    width, snapSizeY(root.prefHeight(width)));
        }
        super.layoutChildren();
    }
}
