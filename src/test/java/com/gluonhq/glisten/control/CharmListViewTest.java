/*
 * Tests CharmListView and its HeadersList: grouping under headers, sorting, custom and default
 * cells, selection, pull to refresh, the placeholder, scrolling past the end, and an item's header
 * text. Shown lists are read back through cells and rows, which collect the visible, filled
 * ListCells in the flow's sheet from top to bottom. pull fires a synthetic touch press, scroll and
 * release at the list's virtual flow. In a shown list a default header row reads as its key, so A
 * heads Alice and Anna. The static helpers are also used by CardPaneTest, and the app's normal
 * view is put back after each test.
 */
package com.gluonhq.glisten.control;

import com.gluonhq.glisten.FxTest;
import com.gluonhq.impl.glisten.control.RefreshIndicator;
import com.gluonhq.impl.glisten.control.skin.util.HeadersList;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.input.ScrollEvent;
import javafx.scene.input.TouchEvent;
import javafx.scene.input.TouchPoint;
import javafx.util.StringConverter;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class CharmListViewTest {

    @BeforeAll
    static void startApp() {
        FxTest.app();
    }

    @Test
    void namesUnderHeadersSelectionPlaceholderAndPull() throws Exception {
        Label placeholder = new Label("No names");
        CharmListView<String, Character> list = FxTest.showAsRoot(() -> {
            // The names start unsorted; the comparator and the headers function produce the
            // expected order and groups.
            CharmListView<String, Character> l = new CharmListView<>(
                    FXCollections.observableArrayList("Carl", "Bob", "Anna", "Alice", "Cleo"));
            // The first letter is the header key, so Carl and Cleo share the C group.
            l.setHeadersFunction(s -> s.charAt(0));
            l.setComparator(Comparator.naturalOrder());
            l.setCellFactory(v -> new CharmListCell<>() {
                @Override
                public void updateItem(String item, boolean empty) {
                    super.updateItem(item, empty);
                    // Only item rows use this factory; header rows keep the default cell, which
                    // shows just the key.
                    setText(empty ? null : "name " + item);
                }
            });
            l.setPlaceholder(placeholder);
            return l;
        });
        // Sorted names, each under its first letter: A over Alice and Anna, B over Bob, C over
        // Carl and Cleo.
        FxTest.waitUntil(() -> rows(list).equals(List.of("A", "name Alice", "name Anna",
                "B", "name Bob", "C", "name Carl", "name Cleo")));
        // the empty rows below the names keep the style classes of a list cell
        List<Node> emptyRows = FxTest.call(() -> list.lookupAll(".sheet").stream()
                .flatMap(sheet -> ((Parent) sheet).getChildrenUnmodifiable().stream())
                .filter(n -> n.isVisible() && ((ListCell<?>) n).isEmpty()).toList());
        assertTrue(!emptyRows.isEmpty() && emptyRows.stream().allMatch(n -> n.getStyleClass().contains("list-cell")));

        // A robot click on Bob's row must make Bob the selected item.
        FxTest.click(cell(list, "name Bob"));
        FxTest.waitUntil(() -> "Bob".equals(list.getSelectedItem()));
        // Selecting from code moves the highlight from Bob's cell to Cleo's.
        FxTest.run(() -> list.setSelectedItem("Cleo"));
        FxTest.waitUntil(() -> cell(list, "name Cleo").isSelected() && !cell(list, "name Bob").isSelected());

        AtomicBoolean pulled = new AtomicBoolean();
        // The handler blocks until this latch opens, so the refresh stays in progress while the
        // test checks the indicator.
        CountDownLatch done = new CountDownLatch(1);
        FxTest.run(() -> list.setOnPullToRefresh(e -> {
            pulled.set(true);
            try {
                done.await();
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }));
        pull(list, 50); // short of the threshold
        // The short pull started no refresh, so the indicator stays hidden.
        assertFalse(FxTest.call(list::isRefreshIndicatorVisible));
        // 100 is past the threshold, so this pull runs the handler.
        pull(list, 100);
        FxTest.waitUntil(pulled::get);
        // While the handler waits, the indicator is flagged visible and present as a child of the
        // list.
        assertTrue(FxTest.call(() -> list.isRefreshIndicatorVisible()
                && list.getChildrenUnmodifiable().stream().anyMatch(n -> n instanceof RefreshIndicator)));
        // Opening the latch lets the handler return, and the indicator should then hide.
        done.countDown();
        FxTest.waitUntil(() -> !list.isRefreshIndicatorVisible());
        // a handler that fails hides the indicator too
        pulled.set(false);
        FxTest.run(() -> list.setOnPullToRefresh(e -> {
            pulled.set(true);
            throw new IllegalStateException("offline");
        }));
        pull(list, 100);
        FxTest.waitUntil(pulled::get);
        FxTest.waitUntil(() -> !list.isRefreshIndicatorVisible());

        // With no items left there are no filled rows, and the placeholder shows.
        FxTest.run(() -> list.getItems().clear());
        FxTest.waitUntil(() -> rows(list).isEmpty() && placeholder.getScene() != null
                && placeholder.getParent().isVisible());
    }

    @Test
    void headersFollowAddedAndRemovedItems() {
        // HeadersList is tested on its own, over a sorted view of names keyed by first letter;
        // names stays the source that later changes are made to.
        ObservableList<String> names = FXCollections.observableArrayList("Bob", "Alice");
        HeadersList<String, Character> headers = new HeadersList<>(
                new SortedList<>(names, Comparator.naturalOrder()), s -> s.charAt(0));
        // Each group begins with a header entry that repeats the group's first item, so Alice and
        // Bob each appear twice.
        assertEquals(List.of("Alice", "Alice", "Bob", "Bob"), headers);
        // getHeadersIndex holds the positions of the header entries: 0 for Alice's group and 2 for
        // Bob's.
        assertEquals("{0, 2}", headers.getHeadersIndex().toString());

        // Anna joins A after Alice, and Carl opens group C, so the headers move to 0, 3 and 5 in a
        // list of seven.
        names.addAll("Anna", "Carl");
        assertEquals(List.of("Alice", "Alice", "Anna", "Bob", "Bob", "Carl", "Carl"), headers);
        assertEquals("{0, 3, 5}", headers.getHeadersIndex().toString());

        // Removing Alice and Bob empties B and leaves Anna first in A, so the headers sit at 0 and
        // 2.
        names.removeAll("Alice", "Bob");
        assertEquals(List.of("Anna", "Anna", "Carl", "Carl"), headers);
        assertEquals("{0, 2}", headers.getHeadersIndex().toString());
    }

    @Test
    void newHeadersFunctionComparatorAndHeaderCellFactoryRegroupTheShownList() {
        CharmListView<String, Character> list = FxTest.showAsRoot(() -> {
            CharmListView<String, Character> l = new CharmListView<>(FXCollections.observableArrayList("Bob", "Cid", "Bea"));
            l.setHeadersFunction(s -> s.charAt(0));
            return l;
        });
        // Without a comparator, items keep their list order within each group, so Bob comes before
        // Bea under B.
        FxTest.waitUntil(() -> rows(list).equals(List.of("B", "Bob", "Bea", "C", "Cid")));
        // A comparator sorts the items within their groups: Bea now precedes Bob.
        FxTest.run(() -> list.setComparator(Comparator.naturalOrder()));
        FxTest.waitUntil(() -> rows(list).equals(List.of("B", "Bea", "Bob", "C", "Cid")));
        // Keying on the third letter regroups the items as Bea under a, Bob under b and Cid under
        // d, with the groups in key order.
        FxTest.run(() -> list.setHeadersFunction(s -> s.charAt(2)));
        FxTest.waitUntil(() -> rows(list).equals(List.of("a", "Bea", "b", "Bob", "d", "Cid")));

        // Header rows now use this factory; the first header is given Bea, its group's first item,
        // and so reads "under Bea".
        FxTest.run(() -> list.setHeaderCellFactory(v -> new CharmListCell<>() {
            @Override
            public void updateItem(String item, boolean empty) {
                super.updateItem(item, empty);
                setText(empty ? null : "under " + item);
            }
        }));
        FxTest.waitUntil(() -> rows(list).get(0).equals("under Bea"));
        // back to the default header cells, in the rows and in the floating header
        FxTest.run(() -> list.setHeaderCellFactory(null));
        FxTest.waitUntil(() -> rows(list).get(0).equals("a"));
        // The floating header also shows the key of the top group, a, once the default cells are
        // back.
        assertEquals("a", FxTest.call(() -> ((Label) list.lookup(".floating-header")).getText()));

        // Without a headers function, every header row goes, and only the sorted items remain.
        FxTest.run(() -> list.setHeadersFunction(null));
        FxTest.waitUntil(() -> rows(list).equals(List.of("Bea", "Bob", "Cid")));
    }

    @Test
    void equalItemsAreNotTakenForHeaders() {
        // Equal items must all stay items: the two Ann entries must not be mistaken for a header
        // repeating Ann.
        HeadersList<String, Character> headers = new HeadersList<>(new SortedList<>(
                FXCollections.observableArrayList("Bea", "Ann", "Ann", "Bob"), Comparator.naturalOrder()), s -> s.charAt(0));
        // Ann's header entry is followed by both Ann items; Bea's header is followed by Bea and
        // Bob.
        assertEquals(List.of("Ann", "Ann", "Ann", "Bea", "Bea", "Bob"), headers);
        // Headers at 0 and 3 show that neither duplicate Ann was taken for a header.
        assertEquals("{0, 3}", headers.getHeadersIndex().toString());
    }

    @Test
    void scrollToTheIndexPastTheLastItemDoesNothing() {
        CharmListView<String, Character> list = FxTest.showAsRoot(() -> new CharmListView<>(
                FXCollections.observableArrayList("Ann", "Bob")));
        FxTest.waitUntil(() -> rows(list).size() == 2);
        // Index 2 is one past the last item; FxTest.call rethrows any exception, so the test
        // passes only if scrollTo quietly does nothing.
        FxTest.run(() -> list.scrollTo(2));
    }

    @Test
    void highlightStaysOnTheSelectedItemsRow() {
        CharmListView<String, Character> list = FxTest.showAsRoot(() -> {
            CharmListView<String, Character> l = new CharmListView<>(FXCollections.observableArrayList("Bob", "Carl"));
            l.setHeadersFunction(s -> s.charAt(0));
            return l;
        });
        // B and C headers each sit above their single name.
        FxTest.waitUntil(() -> rows(list).equals(List.of("B", "Bob", "C", "Carl")));
        // Bob's row is index 1 in the shown rows, between the B and C headers.
        FxTest.click(cell(list, "Bob"));
        FxTest.waitUntil(() -> "Bob".equals(list.getSelectedItem()));
        // a click on a header leaves the highlight where it was
        FxTest.click(cell(list, "C"));
        // After clicking header C, Bob stays selected and C takes no highlight.
        FxTest.waitUntil(() -> cell(list, "Bob").isSelected() && !cell(list, "C").isSelected());
        // an added item that brings a new header above does too
        FxTest.run(() -> list.getItems().add("Ann"));
        // Ann brings an A header and her own row above, six rows in all, and pushes Bob two rows
        // down.
        FxTest.waitUntil(() -> rows(list).size() == 6);
        // The highlight follows Bob's item to its new row rather than staying on the row where Bob
        // was.
        FxTest.waitUntil(() -> cell(list, "Bob").isSelected() && !cell(list, "B").isSelected());
        assertEquals("Bob", FxTest.call(list::getSelectedItem));
    }

    @Test
    void toStringGivesTheHeaderTextOfAnItem() {
        // With no headers function, an item's header text is empty.
        CharmListView<String, Character> list = new CharmListView<>();
        assertEquals("", list.toString("alice"));
        // This function returns null for an empty string, and toString then gives an empty text.
        list.setHeadersFunction(s -> s.isEmpty() ? null : s.charAt(0));
        // Without a converter the key's own text is used, here lower-case a.
        assertEquals("a", list.toString("alice"));
        assertEquals("", list.toString(""));
        // A converter formats the key when set, so alice gives Letter A.
        list.setConverter(new StringConverter<>() {
            @Override
            public String toString(Character c) {
                return "Letter " + Character.toUpperCase(c);
            }

            @Override
            public Character fromString(String s) {
                return null;
            }
        });
        assertEquals("Letter A", list.toString("alice"));
    }

    @AfterEach
    void restoreView() {
        // The next test then starts from the root manager's view rather than a list left as the
        // glass pane root.
        FxTest.restoreRoot();
    }

    /** The filled rows on screen, top to bottom. */
    static List<ListCell<?>> cells(Node list) {
        // Keeps cells that are visible, filled and direct children of the flow's sheet, sorted by
        // layoutY; empty rows below the items and hidden cells are left out.
        return FxTest.call(() -> list.lookupAll(".list-cell").stream()
                .filter(n -> n.isVisible() && n.getParent().getStyleClass().contains("sheet")
                        && !((ListCell<?>) n).isEmpty())
                .sorted(Comparator.comparingDouble(Node::getLayoutY))
                .<ListCell<?>>map(n -> (ListCell<?>) n).toList());
    }

    static List<String> rows(Node list) {
        // The text each shown row displays, top to bottom, for header rows and item rows alike.
        return cells(list).stream().map(ListCell::getText).toList();
    }

    static ListCell<?> cell(Node list, String text) {
        // Throws NoSuchElementException when no shown row has that text.
        return cells(list).stream().filter(c -> text.equals(c.getText())).findFirst().orElseThrow();
    }

    /** A touch pull down at the top of the list's flow: press, scroll by deltaY, release. */
    static void pull(Node list, double deltaY) {
        FxTest.run(() -> {
            // All three events are fired at the list's virtual flow node.
            Node flow = list.lookup(".virtual-flow");
            // The touch press comes first, so the scroll that follows belongs to a touch gesture.
            Event.fireEvent(flow, touch(flow, TouchEvent.TOUCH_PRESSED, TouchPoint.State.PRESSED));
            // A direct, non-inertial scroll at (10, 10) with one touch point, deltaY and
            // totalDeltaY both set to the pull size; a positive deltaY drags downward.
            Event.fireEvent(flow, new ScrollEvent(ScrollEvent.SCROLL, 10, 10, 10, 10,
                    false, false, false, false, true, false, 0, deltaY, 0, deltaY,
                    ScrollEvent.HorizontalTextScrollUnits.NONE, 0,
                    ScrollEvent.VerticalTextScrollUnits.NONE, 0, 1, null));
            // The release ends the gesture the press began.
            Event.fireEvent(flow, touch(flow, TouchEvent.TOUCH_RELEASED, TouchPoint.State.RELEASED));
        });
    }

    private static TouchEvent touch(Node flow, javafx.event.EventType<TouchEvent> type, TouchPoint.State state) {
        // Touch point id 1 at scene and screen position (10, 10), targeting the flow, with no pick
        // result.
        TouchPoint point = new TouchPoint(1, state, 10, 10, 10, 10, flow, null);
        // The event's only touch point is this one, with event set id 1 and no modifier keys.
        return new TouchEvent(type, point, List.of(point), 1, false, false, false, false);
    }
}
