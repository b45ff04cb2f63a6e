/*
 * Shows a CardPane of three strings as the glass pane root. It checks that each row is a card
 * cell, that a touch pull fires the pull-to-refresh handler, and that clearing the items shows the
 * placeholder. The row, cell and pull helpers come from CharmListViewTest.
 */
package com.gluonhq.glisten.control;

import com.gluonhq.glisten.FxTest;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.scene.control.Label;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.gluonhq.glisten.control.CharmListViewTest.pull;
import static com.gluonhq.glisten.control.CharmListViewTest.rows;

public class CardPaneTest {

    @BeforeAll
    static void startApp() {
        FxTest.app();
    }

    @Test
    void cardsPlaceholderAndPull() {
        Label placeholder = new Label("No cards");
        AtomicBoolean pulled = new AtomicBoolean();
        CardPane<String> pane = FxTest.showAsRoot(() -> {
            CardPane<String> p = new CardPane<>();
            p.getItems().addAll("One", "Two", "Three");
            p.setPlaceholder(placeholder);
            p.setOnPullToRefresh(e -> pulled.set(true));
            return p;
        });
        FxTest.waitUntil(() -> rows(pane).equals(List.of("One", "Two", "Three"))
                && CharmListViewTest.cells(pane).stream().allMatch(c -> c.getStyleClass().contains("card-cell")));

        // A pull of 100 is the size that CharmListViewTest shows to be past the refresh threshold,
        // while 50 falls short.
        pull(pane, 100);
        FxTest.waitUntil(pulled::get);

        FxTest.run(() -> pane.getItems().clear());
        // The placeholder counts as shown once it is in a scene and its parent is visible.
        FxTest.waitUntil(() -> rows(pane).isEmpty() && placeholder.getScene() != null
                && placeholder.getParent().isVisible());
    }

    @AfterEach
    void restoreView() {
        FxTest.restoreRoot();
    }
}
