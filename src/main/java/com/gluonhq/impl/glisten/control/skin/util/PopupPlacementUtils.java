/*
 * Computes where a popup's top-left corner goes in scene coordinates, next to an owner node and
 * inside the scene minus the popup padding. The popup is left-aligned with the owner by default or
 * right-aligned for the RIGHT side, and starts yOffset below the owner's top unless it must flip
 * above.
 */
package com.gluonhq.impl.glisten.control.skin.util;

import com.gluonhq.glisten.layout.layer.PopupView;

import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Scene;

public class PopupPlacementUtils {

    public static Point2D calculatePopupPosition(Node ownerNode,
            Node popupRoot,
            Insets popupPadding,
            PopupView.PopupSide popupSide,
            double yOffset) {
        Scene scene = ownerNode.getScene();
        double sceneWidth = scene.getWidth();
        double sceneHeight = scene.getHeight();

        // Owner bounds are moved into scene space so they can be compared with the scene width,
        // scene height and padding.
        Bounds b = ownerNode.getLocalToSceneTransform().transform(ownerNode.getLayoutBounds());

        double padTop = popupPadding.getTop();
        double padRight = popupPadding.getRight();
        double padLeft = popupPadding.getLeft();

        double popupWidth = popupRoot.prefWidth(-1);
        double popupHeight = popupRoot.prefHeight(popupWidth);

        double x = Math.max(b.getMinX(), padLeft);
        if (popupSide == PopupView.PopupSide.RIGHT) {
            // Right edges line up, clamped to the padded scene edge; for example, owner maxX 300,
            // scene width 400, right padding 10 and popup width 120 give x = 300 - 120 = 180.
            x = Math.min(b.getMaxX(), sceneWidth - padRight) - popupWidth;
            x = Math.max(x, padLeft);
        }

        double y = Math.max(b.getMinY() + yOffset, padTop);
        // Flips only when the popup would run past the scene bottom and the owner's maxY is
        // greater than the scene height minus its minY.
        if (y + popupHeight > sceneHeight && b.getMaxY() > sceneHeight - b.getMinY()) {
            // Position on top
            y = b.getMaxY() - yOffset - popupHeight - popupPadding.getBottom();
        }

        return new Point2D(x, y);
    }
}
