/*
 * Shows the control's items through an inner ListView whose rows come from a HeadersList built
 * over a SortedList, so header rows sit between the sorted items and the headersIndex BitSet marks
 * which rows they are. One cell factory renders every row by driving a lazily made header or
 * regular CharmListCell and copying its text, graphic, style and pseudo-classes onto the row. A
 * floating header Label is laid over the list and recomputed from the first visible cell whenever
 * the scrollbar or the lists change. Selection is mirrored both ways between the control and the
 * inner list, and updatingItem stops the two directions from feeding each other. Pull-to-refresh
 * swaps the flow's event dispatcher while a touch that began at the top is dragged, and runs the
 * refresh handler on a daemon thread.
 */
package com.gluonhq.glisten.control.skin;

import com.gluonhq.glisten.control.CharmListCell;
import com.gluonhq.glisten.control.CharmListView;
import com.gluonhq.impl.glisten.control.RefreshIndicator;
import com.gluonhq.impl.glisten.control.skin.util.HeadersList;
import com.gluonhq.impl.glisten.util.GlistenSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Comparator;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.collections.ListChangeListener;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;
import javafx.collections.ObservableSet;
import javafx.collections.transformation.SortedList;
import javafx.concurrent.Task;
import javafx.css.PseudoClass;
import javafx.event.ActionEvent;
import javafx.event.EventDispatcher;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.ScrollToEvent;
import javafx.scene.control.SkinBase;
import javafx.scene.control.skin.ListViewSkin;
import javafx.scene.control.skin.VirtualFlow;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.input.TouchEvent;
import javafx.scene.shape.Rectangle;

/**
 * T is the item type and K the header key the headers function returns; keys are compared
 * naturally when the control has no headers comparator.
 */
public class CharmListViewSkin<T, K extends Comparable<? super K>> extends SkinBase<CharmListView<T,K>> {
    
    /**
     * A key that, when added to the control's properties, refreshes the listView cells
     */
    public final static String RECREATE = "listRecreateKey";

    // Pull-to-refresh constants
    private static final double START_REFRESH_POSITION = 35.0;
    /**
     * pullPosition is capped here, while START_REFRESH_POSITION is the pull a release must reach
     * to refresh; progress is pullPosition / 35, so at the cap it reads 55 / 35, about 1.57.
     */
    private static final double END_PULL_POSITION = 55.0;
    /**
     * Vertical screen distance in pixels that turns a press-and-release into a drag rather than a
     * tap.
     */
    private static final double TOLERANCE = 10.0;

    /**
     * ListCell sets these states on each row itself, so they are never copied over from the
     * delegate cell.
     */
    private static final List<String> COMMON_CELL_PSEUDO_CLASSES = Arrays.asList(
            "odd", "even", "selected", "focused", "empty", "filled");

    /**
     * -1 means no mouse press is being tracked.
     */
    private double pressPoint = -1;
    /**
     * Vertical offset of the refresh indicator; it grows while pulling and is reset to 0 when a
     * pull starts or the indicator is hidden.
     */
    private double pullPosition;

    /**
     * Set only by startPullToRefresh, which runs when a touch begins with the flow scrolled to the
     * top; scroll deltas count toward a pull only while it is true.
     */
    private boolean touchPressedOnTop;

    /**
     * Guard that stops selectItem and selectIndex from re-entering each other through the
     * control's selectedItem listener.
     */
    private boolean updatingItem;

    private RefreshIndicator refreshIndicator;
    private PullToRefreshTouchPressed pullToRefreshTouchPressed;
    private PullToRefreshTouchReleased pullToRefreshTouchReleased;
    /**
     * The flow's own dispatcher, saved so stopPullToRefresh can restore it after
     * pullToRefreshEventDispatcher was swapped in.
     */
    private EventDispatcher flowEventDispatcher;

    /**
     * Sorted view of the control's items; the comparator from getBundledComparator groups items by
     * header key.
     */
    SortedList<T> sortedList;
    /**
     * Rows shown by the inner ListView: the sorted items with header rows inserted.
     */
    HeadersList<T, K> headersList;
    /**
     * One bit per row of headersList, set where the row is a header; it is replaced by
     * updateHeadersList after every list, function or comparator change, and the cells read it in
     * updateItem.
     */
    BitSet headersIndex;
    
    /**
     * Assigned in createVirtualFlow, so it stays null until the inner ListViewSkin builds its
     * flow.
     */
    private CharmVirtualFlow flow;
    private ScrollBar scrollbar;
    /**
     * Off-screen cell used only to render header content that is then copied into floatingHeader;
     * it stays null if the control had no headers function when the skin was built.
     */
    private CharmListCell<T> floatingHeaderCell;
    private final CharmListView<T, K> charmListView;
    private final ListView<T> listView = new ListView<>();
    /**
     * Bound to the vertical scrollbar's width so the floating header and its clip leave the
     * scrollbar uncovered.
     */
    private final DoubleProperty scrollbarWidth = new SimpleDoubleProperty();
    
    /**
     * Whether the list is scrolled past its first row; combined with the control's own
     * floatingHeaderVisible flag to show the label.
     */
    private final BooleanProperty floatingHeaderVisible = new SimpleBooleanProperty();
    /**
     * Row in headersList of the header the floating label shows; -1 means none.
     */
    private final IntegerProperty floatingHeaderIndex = new SimpleIntegerProperty(-1);
    /**
     * True when the first visible row is itself a header, which is when the floating label gets
     * pushed up.
     */
    private final BooleanProperty topCellHeader = new SimpleBooleanProperty();
    /**
     * Index of the first visible row the last time enableFloatingHeader recomputed; -1 forces the
     * next call to recompute.
     */
    private final IntegerProperty topCellIndex = new SimpleIntegerProperty(-1);
    /**
     * layoutY of the first visible row when it is a header, otherwise 0.
     */
    private final DoubleProperty topCellPosition = new SimpleDoubleProperty();
    private final Label floatingHeader;
        
    /**
     * Scroll listener for Pull-To-Refresh controls
     */
    private final EventHandler<ScrollEvent> scrollListener = event -> {
        // For example, with pullPosition 0 a delta of 20 adds 20 * 0.4 = 8; from 35 on each delta
        // counts only a fifth, which makes the pull feel stiffer near the refresh point.
        double delta = event.getDeltaY();
        // Upward scrolling only counts while some pull is already in progress, and nothing happens
        // while a refresh is already showing.
        if (touchPressedOnTop && (delta > 0 || pullPosition > 0 ) 
                && ! getSkinnable().isRefreshIndicatorVisible()) {
            // The indicator is created on the first pull movement and removed again by
            // stopPullToRefresh or when refreshIndicatorVisible turns false.
            if (refreshIndicator == null) {
                refreshIndicator = new RefreshIndicator();
                getChildren().add(refreshIndicator);
            }
            refreshIndicator.setVisible(true);
            refreshIndicator.setMode(RefreshIndicator.Mode.PULLING);
            double rateOfTranslation = pullPosition < START_REFRESH_POSITION ? 0.4 : 0.2;
            pullPosition += delta * rateOfTranslation;
            if (pullPosition > END_PULL_POSITION) {
                pullPosition = END_PULL_POSITION;
            }
            refreshIndicator.setPullProgress(pullPosition / START_REFRESH_POSITION);
            refreshIndicator.setLayoutY(pullPosition);
            // Pulling back above the start hides the indicator without ending the gesture.
            if (pullPosition < 0 && refreshIndicator != null) {
                refreshIndicator.setVisible(false);
            }
        }
    };

    /**
     * While installed, this replaces the flow's dispatcher, so scroll and touch events reach only
     * the pull handlers; returning null marks the event as consumed, so the list does not scroll
     * during a pull.
     */
    private final EventDispatcher pullToRefreshEventDispatcher = (event, tail) -> {
        if (event instanceof ScrollEvent) {
            scrollListener.handle((ScrollEvent) event);
        } else if (event instanceof TouchEvent) {
            final TouchEvent touchEvent = (TouchEvent) event;
            if (touchEvent.getEventType().equals(TouchEvent.TOUCH_RELEASED)) {
                pullToRefreshTouchReleased.handle(touchEvent);
            } else if (touchEvent.getEventType().equals(TouchEvent.TOUCH_PRESSED)) {
                pullToRefreshTouchPressed.handle(touchEvent);
            }
        }
        return null;
    };

    /**
     * Indices are cleared first so enableFloatingHeader, called from updateHeadersList, recomputes
     * against the new rows instead of keeping a stale top index.
     */
    private final ListChangeListener<T> sortedListChangeListener = c -> {
        resetIndices();
        // List has changed so we have to recalculate the headers index
        updateHeadersList();
        flow.recreateCells();
       // Keeps the recreated cells and the floating header positioned after the change.
       getSkinnable().requestLayout();
    };
    
    private final ListChangeListener<T> headersListChangeListener = c -> {
        // List has changed so we have to recalculate the headers index
        updateHeadersList();
        // The change counts no headers, so the list may have moved its selection off the item's row
        selectItem(getSkinnable().getSelectedItem());
        flow.recreateCells();
        getSkinnable().requestLayout();
    };

    /**
     * The key is removed once handled, so a later put of RECREATE is seen as a new add and
     * refreshes again.
     */
    private final MapChangeListener<Object, Object> propertiesMapListener = c -> {
        if (c.wasAdded() &&
            RECREATE.equals(c.getKey())) {
            listView.refresh();
            getSkinnable().requestLayout();
            getSkinnable().getProperties().
                remove(RECREATE);
        }
    };

    /**
     * Order matters: the sorted and headers lists must exist before the cell factory runs, and
     * setSkin on the inner list is what creates flow and installs the listeners that use it.
     */
    public CharmListViewSkin(CharmListView<T, K> charmListView) {
        super(charmListView);
        this.charmListView = charmListView;
        listView.setFocusTraversable(false);
        // Recreate the cells of the VirtualFlow once a new scene is set
        listView.sceneProperty().addListener((obs, oldScene, newScene) -> {
            // The scene can change before the inner skin has built its flow, so flow may still be
            // null here.
            if (newScene != null && flow != null) {
                flow.recreateCells();
            }
        });
        createSortedList(charmListView.itemsProperty().get());
        listView.setPlaceholder(charmListView.getPlaceholder());
        
        listView.setCellFactory((view) -> {
            // Each row cell keeps its own header and regular delegate cells and switches between
            // them per row, so the user's cell factories run at most once for each row cell.
            ListCell<T> cell = new ListCell<T>() {
                CharmListCell<T> currentCell;
                CharmListCell<T> regularCell;
                CharmListCell<T> headerCell;
                // Style classes the row started with, restored when the row becomes empty.
                private final List<String> DEFAULT = new ArrayList<>(getStyleClass());
                private boolean isHeader;
                
                @Override
                protected void updateItem(T item, boolean empty) {
                    super.updateItem(item, empty);
                    // Drops the pseudo-classes copied from the previous delegate before switching;
                    // the current delegate's are applied again at the end.
                    applyPseudoClasses(false);
                    
                    if (item != null && !empty) {
                        // getIndex is the row in headersList, the same indexing headersIndex uses.
                        isHeader = headersIndex.get(getIndex());
                        if (isHeader) {
                            currentCell = getHeaderCell();
                        } else {
                            currentCell = getRegularCell();
                        }
                        currentCell.updateIndex(getIndex());
                        currentCell.updateItem(item, empty);
                        setGraphicTextGap(currentCell.getGraphicTextGap());
                        setText(currentCell.getText());
                        setGraphic(currentCell.getGraphic());
                        setStyle(currentCell.getStyle());
                        setStyleClasses(isHeader);
                        // Keeps a filled row at least 1 pixel high even when the delegate reports
                        // a smaller minimum height.
                        setMinHeight(Math.max(currentCell.getMinHeight(), 1));
                    } else {
                        setText(null);
                        setGraphic(null);
                        setStyle(null);
                        getStyleClass().setAll(DEFAULT);
                        setMinHeight(0);
                    }
                    applyPseudoClasses(true);
                }
    
                // Lazy; the header factory is read once per row cell, and a factory change reaches
                // rows through flow.recreateCells, which builds new row cells.
                private CharmListCell<T> getHeaderCell() {
                    if (headerCell == null) {
                        if (getSkinnable().getHeaderCellFactory() != null) {
                            headerCell = getSkinnable().
                                    getHeaderCellFactory().call(charmListView);
                        } else {
                            headerCell = createDefaultCellImpl(true);
                        }
                    }
                    return headerCell;
                }
                
                private CharmListCell<T> getRegularCell() {
                    if (regularCell == null) {
                        if (getSkinnable().getCellFactory() != null) {
                            regularCell = getSkinnable().
                                    getCellFactory().call(charmListView);
                        } else {
                            regularCell = createDefaultCellImpl(false);
                        }
                    }
                    return regularCell;
                }

                // The delegate's classes plus a header-cell or regular-cell marker; setAll is
                // skipped when nothing changed, so CSS is not reapplied on every update.
                private void setStyleClasses(boolean isHeader) {
                    final List<String> newStyles = new ArrayList<>(currentCell.getStyleClass());
                    newStyles.add(isHeader ? "header-cell" : "regular-cell");
                    if (!sameStyles(getStyleClass(), newStyles)) {
                        getStyleClass().setAll(newStyles);
                    }
                }
    
                // Mirrors the delegate's custom pseudo-class states onto this row, turning them on
                // when active is true and off when it is false.
                private void applyPseudoClasses(boolean active) {
                    if (currentCell != null) {
                        ObservableSet<PseudoClass> pseudoClassStates = currentCell.getPseudoClassStates();
                        for (PseudoClass next: pseudoClassStates) {
                            if (!COMMON_CELL_PSEUDO_CLASSES.contains(next.getPseudoClassName())) {
                                pseudoClassStateChanged(next, active);
                            }
                        }
                    }
                }
            };
            if (GlistenSettings.isExperimentalPerformance()) {
                cell.setCache(true);
            }
            return cell;
        });
        
        // Carries a selection made before the skin existed into the inner list.
        if (charmListView.getSelectedItem() != null) {
            selectItem(charmListView.getSelectedItem());
        }
        charmListView.selectedItemProperty().addListener((obs, ov, nv) -> selectItem(nv));
        // createVirtualFlow is the hook where flow, scrollbar and all listeners depending on them
        // are set up, so that code runs only once the inner list's skin builds its flow.
        listView.setSkin(new ListViewSkin<T>(listView) {
            @Override
            protected VirtualFlow<ListCell<T>> createVirtualFlow() {
                flow = new CharmVirtualFlow();
                scrollbar = flow.getScrollBar();
                scrollbarWidth.bind(scrollbar.widthProperty());
                // Every scroll moves the first visible row, so the floating header is recomputed.
                scrollbar.valueProperty().addListener((InvalidationListener) (o) -> floatingHeaderVisible.set(enableFloatingHeader()));
                CharmListViewSkin.this.setupPullToRefresh();
                installListeners();
                return flow;
            }
        });
       
        getChildren().add(listView);
        
        floatingHeader = new Label();
        floatingHeader.setPrefWidth(Double.MAX_VALUE);
        floatingHeader.getStyleClass().addAll("floating-header", "list-cell", "header-cell");
        
        // The floating header is only built when a headers function exists at construction;
        // otherwise the label stays empty and is never added.
        if (charmListView.getHeadersFunction() != null) {
            if (getSkinnable().getHeaderCellFactory() != null) {
                floatingHeaderCell = getSkinnable().
                        getHeaderCellFactory().call(charmListView);
            } else {
                floatingHeaderCell = createDefaultCellImpl(true);
            }

            // Negative indices are skipped, so resetIndices does not blank the label.
            floatingHeaderIndex.addListener((obs, oldIndex, newIndex) -> {
               if (newIndex.intValue() > -1) {
                   updateFloatingHeader(newIndex.intValue());
               }
            });

            floatingHeader.visibleProperty().bind(Bindings.and(charmListView.floatingHeaderVisibleProperty(), floatingHeaderVisible));
            final PseudoClass pseudoClass = PseudoClass.getPseudoClass("snapped");
            // The label gets the snapped pseudo-class whenever the next header is pushing it up.
            floatingHeader.translateYProperty().addListener((obs, oldY, newY) -> floatingHeader.pseudoClassStateChanged(pseudoClass, newY.doubleValue() < 0.));
            
            // Clip width leaves out the scrollbar and horizontal padding; for example 400 wide, a
            // 10 pixel scrollbar and 8 pixel padding on each side give 374. Its height is the
            // label's plus 10.
            final Rectangle clipHeader = new Rectangle();
            clipHeader.widthProperty().bind(Bindings.createDoubleBinding(() -> 
                    listView.getWidth() - scrollbarWidth.get() 
                            - listView.getPadding().getLeft() - listView.getPadding().getRight(),
                    listView.widthProperty(), scrollbarWidth, listView.paddingProperty()));
            clipHeader.heightProperty().bind(floatingHeader.heightProperty().add(10));
            floatingHeader.setClip(clipHeader);

            // When the top row is a header closer to the top than the label is tall, the label
            // moves up by the difference; with a 40 pixel label and the header at y 15, translateY
            // is -25, so the next header pushes the floating one out.
            floatingHeader.translateYProperty().bind(
                    Bindings.when(topCellHeader.and(topCellPosition.lessThan(floatingHeader.heightProperty())))
                    .then(topCellPosition.subtract(floatingHeader.heightProperty()))
                    .otherwise(0));
           getChildren().add(floatingHeader);
        }

        // Clips to the control's own bounds, which hides the refresh indicator and anything else
        // drawn past the edges.
        Rectangle clip = new Rectangle();
        clip.widthProperty().bind(charmListView.widthProperty());
        clip.heightProperty().bind(charmListView.heightProperty());
        charmListView.setClip(clip);


        listView.setOnMousePressed(e -> pressPoint = e.getScreenY());
        
        // Prevent selection change on scroll
        listView.addEventFilter(MouseEvent.ANY, (event) -> {
            if (event.getEventType().equals(MouseEvent.MOUSE_RELEASED) || event.getEventType().equals(MouseEvent.MOUSE_CLICKED)) {
                if (pressPoint != -1 && Math.abs(event.getScreenY() - pressPoint) >= TOLERANCE) {
                    event.consume();
                    if (event.getEventType().equals(MouseEvent.MOUSE_CLICKED)) {
                        pressPoint = -1;
                    }
                } else {
                    pressPoint = -1;
                    // The inner list may not have changed its selection yet when the event is
                    // filtered, so if nothing is selected a one-shot listener waits for the first
                    // real index and then removes itself.
                    int index = listView.getSelectionModel().getSelectedIndex();
                    if (index > -1) {
                        selectIndex(index);
                    } else {
                        listView.getSelectionModel().selectedIndexProperty().addListener(
                                new InvalidationListener() {
                            @Override
                            public void invalidated(Observable observable) {
                                int index = listView.getSelectionModel().getSelectedIndex();
                                if (index > -1) {
                                    selectIndex(index);
                                    listView.getSelectionModel().selectedIndexProperty().removeListener(this);
                                }
                            }
                        });
                    }
                }
            }
        });

        // Only scroll requests aimed at the control itself are handled; the index is mapped to a
        // row in headersList.
        charmListView.addEventFilter(ScrollToEvent.scrollToTopIndex(), (e) -> {
            if (e.getTarget().equals(getSkinnable())) {
                scrollTo(e.getScrollTarget());
            }
        });
        
        ObservableMap<Object, Object> properties = charmListView.getProperties();
        properties.remove(RECREATE);
        properties.addListener(propertiesMapListener);
    }
    
    /**
     * Listeners are moved from the old lists to the new ones so changes to a replaced list no
     * longer trigger rebuilds.
     */
    private void createSortedList(ObservableList<T> items) {
        if (sortedList != null) {
            sortedList.removeListener(sortedListChangeListener);
        }
        sortedList = new SortedList<>(items, getBundledComparator());
        sortedList.addListener(sortedListChangeListener);
        
        if (headersList != null) {
            headersList.removeListener(headersListChangeListener);
        }
        headersList = new HeadersList<>(sortedList, charmListView.getHeadersFunction());
        // Added after the list's own listeners, which move its selection first
        listView.setItems(headersList);
        headersList.addListener(headersListChangeListener);
        updateHeadersList();
    }
    
    /**
     * itemIndex indexes the control's unsorted items; the item is found in headersList to get its
     * row. With the floating header showing, the row before the item is scrolled to instead, and
     * row 0 needs no scrolling.
     */
    private void scrollTo(int itemIndex) {
        if (getSkinnable().getItems() == null || 
                getSkinnable().getItems().isEmpty()) {
            return;
        }
        T object = getSkinnable().getItems().get(itemIndex);
        if (object == null) {
            return;
        }
        final int idx = headersList.indexOf(object);
        if (getSkinnable().isFloatingHeaderVisible()) {
            if (idx > 0) { // no need to scroll to idx 0
                listView.scrollTo(idx - 1); // one index before the item
            }
        } else if (idx >= 0) {
            listView.scrollTo(idx); // item itself
        }
    }

    /**
     * Compares size and membership only, so the same classes in a different order count as equal.
     */
    private static boolean sameStyles(List<String> lst1, List<String> lst2) {
        return lst1 != null && lst2 != null &&
            lst1.size() == lst2.size() &&
            lst1.containsAll(lst2);
    }
    
    /**
     * The floating header is placed inside the list's top and left padding, narrowed by the
     * scrollbar width and horizontal padding, and the refresh indicator is centred horizontally.
     */
    @Override
    protected void layoutChildren(double contentX, double contentY,
            double contentWidth, double contentHeight) {
        layoutInArea(listView, contentX, contentY, contentWidth, contentHeight, -1, HPos.CENTER, VPos.CENTER);
        layoutInArea(floatingHeader, contentX + listView.getPadding().getLeft(), contentY + listView.getPadding().getTop(), contentWidth 
                - scrollbarWidth.get() 
                - listView.getPadding().getRight() - listView.getPadding().getLeft(), contentHeight, -1, HPos.CENTER, VPos.TOP);

        if (refreshIndicator != null) {
            refreshIndicator.setLayoutX(snapPositionX(contentWidth / 2.0));
        }
    }

    /**
     * Runs once, from createVirtualFlow, because the factory listeners call flow directly.
     */
    private void installListeners() {
        getSkinnable().itemsProperty().addListener((obs, ov, nv) -> {
            // The identity check skips rebuilding when the same list instance is set again.
            if (sortedList.getSource() != getSkinnable().getItems()) {
                createSortedList(nv);
            }
        });

        // The comparator depends on the headers function, so it is rebuilt, which re-sorts items
        // by their new keys before the header bits are recomputed.
        charmListView.headersFunctionProperty().addListener((obs, oldFunction, newFunction) -> {
            resetIndices();
            headersList.setFunction(newFunction);
            // Sorts the items by their new keys, as the comparator listeners below do
            sortedList.setComparator(getBundledComparator());
            updateHeadersList();
        });

        charmListView.comparatorProperty().addListener((obs, oldComparator, newComparator) -> {
            resetIndices();
            sortedList.setComparator(getBundledComparator());
            updateHeadersList();
        });
        
        charmListView.headersComparatorProperty().addListener((obs, oldComparator, newComparator) -> {
            resetIndices();
            sortedList.setComparator(getBundledComparator());
            updateHeadersList();
        });

        charmListView.cellFactoryProperty().addListener((obs, oldFactory, newFactory) -> {
            flow.recreateCells();
            charmListView.requestLayout();
        });

        // Rebuilds the floating header's cell from the new factory, or the default one if it is
        // null, and redraws the label for the current top row.
        charmListView.cellHeaderFactoryProperty().addListener((obs, oldFactory, newFactory) -> {
            flow.recreateCells();
            floatingHeaderCell = newFactory != null ? newFactory.call(charmListView) : createDefaultCellImpl(true);
            charmListView.requestLayout();
            updateFloatingHeader(topCellIndex.get());
        });

        charmListView.placeholderProperty().addListener((obs, oldPlaceholder, newPlaceholder) -> listView.setPlaceholder(newPlaceholder));
    }

    /**
     * Saves the flow's own dispatcher before any pull can swap it out.
     */
    private void setupPullToRefresh() {
        flowEventDispatcher = flow.getEventDispatcher();
        pullToRefreshTouchPressed = new PullToRefreshTouchPressed();
        pullToRefreshTouchReleased = new PullToRefreshTouchReleased();
        touchPressedOnTop = false;

        // Filters are added or removed only when the handler goes between null and non-null;
        // changing one handler for another leaves them in place.
        charmListView.onPullToRefreshProperty().addListener((obs, oldHandler, newHandler) -> {
            if (oldHandler == null && newHandler != null) {
                flow.addEventFilter(ScrollEvent.SCROLL, scrollListener);
                flow.addEventFilter(TouchEvent.TOUCH_RELEASED, pullToRefreshTouchReleased);
                flow.addEventFilter(TouchEvent.TOUCH_PRESSED, pullToRefreshTouchPressed);
            } else if (oldHandler != null && newHandler == null) {
                flow.removeEventFilter(ScrollEvent.SCROLL, scrollListener);
                flow.removeEventFilter(TouchEvent.TOUCH_RELEASED, pullToRefreshTouchReleased);
                flow.removeEventFilter(TouchEvent.TOUCH_PRESSED, pullToRefreshTouchPressed);
            }
        });

        if (charmListView.getOnPullToRefresh() != null) {
            flow.addEventFilter(ScrollEvent.SCROLL, scrollListener);
            flow.addEventFilter(TouchEvent.TOUCH_RELEASED, pullToRefreshTouchReleased);
            flow.addEventFilter(TouchEvent.TOUCH_PRESSED, pullToRefreshTouchPressed);
        }

        // Hiding the indicator also removes it and resets pullPosition, so the next pull starts
        // from zero.
        charmListView.refreshIndicatorVisibleProperty().addListener((obs, oldVisible, newVisible) -> {
            if (newVisible) {
                showRefreshIndicatorRefreshing();
            } else {
                getChildren().remove(refreshIndicator);
                refreshIndicator = null;
                pullPosition = 0.0;
            }
        });

        if (charmListView.isRefreshIndicatorVisible()) {
            showRefreshIndicatorRefreshing();
        }
    }

    /**
     * Shows the indicator in refreshing mode, held at the refresh position.
     */
    private void showRefreshIndicatorRefreshing() {
        if (refreshIndicator == null) {
            refreshIndicator = new RefreshIndicator();
            getChildren().add(refreshIndicator);
        }
        pullPosition = START_REFRESH_POSITION;
        refreshIndicator.setMode(RefreshIndicator.Mode.REFRESHING);
        refreshIndicator.setLayoutY(pullPosition);
        getSkinnable().requestLayout();
    }

    private boolean isPullToRefreshEnabled() {
        return getSkinnable().getOnPullToRefresh() != null;
    }

    /**
     * Setting topCellIndex to -1 makes the next enableFloatingHeader call recompute, since it only
     * updates when the first visible row index differs from the stored one.
     */
    private void resetIndices() {
        floatingHeaderVisible.set(false);
        floatingHeaderIndex.set(-1);
        topCellHeader.set(false);
        topCellIndex.set(-1);
        floatingHeaderIndex.set(-1);
    }

    /**
     * Must run after any change to headersList, because enableFloatingHeader and the cells read
     * headersIndex.
     */
    public void updateHeadersList() {
        headersIndex = headersList.getHeadersIndex();
        floatingHeaderVisible.set(enableFloatingHeader());
    }

    /**
     * With header bits at rows 0 and 4 and row 6 first visible, previousSetBit(6) is 4, so header
     * 4 floats. If row 4, a header, is first visible, the search starts at 3 and finds 0, and
     * header 4's layoutY then pushes header 0 up. Returns true only when the top row is past 0.
     */
    private boolean enableFloatingHeader() {
        if (flow == null) {
            return false;
        }
        ListCell<T> cell = flow.getFirstVisibleCellWithinViewport();
        if (cell != null) {
            if (topCellIndex.get() != cell.getIndex()) {
                topCellHeader.set(headersIndex.get(cell.getIndex()));
                if (topCellPosition.isBound()) topCellPosition.unbind();
                // The top row's position is only tracked when it is a header, since only then can
                // it push the label.
                topCellPosition.bind(Bindings.when(topCellHeader).then(cell.layoutYProperty()).otherwise(0));
                int index = headersIndex.previousSetBit(cell.getIndex() - (topCellHeader.getValue() ? 1 : 0));
                if (index > -1) {
                    floatingHeaderIndex.set(index);
                }
                topCellIndex.set(cell.getIndex());
            }
            return topCellIndex.get() > 0;
        }
        return false;
    }

    /**
     * Renders the header row through floatingHeaderCell and copies its text, graphic and gap onto
     * the label.
     */
    private void updateFloatingHeader(int index) {
        if (index > -1) {
            floatingHeaderCell.updateItem(headersList.get(index), false);
        }
        floatingHeader.setGraphic(floatingHeaderCell.getGraphic());
        floatingHeader.setText(floatingHeaderCell.getText());
        floatingHeader.setGraphicTextGap(floatingHeaderCell.getGraphicTextGap());
    }
    
    /**
     * Node items become the graphic; other items show item.toString() in regular rows and the
     * control's toString(item) in header rows, and null items show an empty string.
     */
    private CharmListCell<T> createDefaultCellImpl(boolean isHeader) {
         return new CharmListCell<T>() {
            @Override
            public void updateItem(T item, boolean empty) {
                 super.updateItem(item, empty);
                 if (empty) {
                     setText(null);
                     setGraphic(null);
                 } else if (item instanceof Node) {
                     setText(null);
                     Node node = (Node) item;
                     setGraphic(node);
                 } else {
                     setText(item == null ? "" : !isHeader ? 
                               item.toString() : 
                               getSkinnable().toString(item));
                     setGraphic(null);
                 }
            }
        };
    }
    
    /**
     * Without a headers function the control's comparator is returned as is. Otherwise items sort
     * by header key, using the headers comparator or else natural order, with equal keys ordered
     * by the item comparator; if either key is null, only the item comparator is used, or 0
     * without one. The control's getters are read on every compare, so the lambda follows later
     * changes.
     */
    private Comparator<? super T> getBundledComparator() {
        CharmListView<T, K> control = getSkinnable();
        if (control.getHeadersFunction() == null) {
            return control.getComparator();
        }
        
        return (T item1, T item2) -> {
            if (control.getHeadersFunction() == null) {
                if (control.getComparator() != null) {
                    return control.getComparator().compare(item1, item2);
                }
                return 0;
            }

            final K key1 = control.getHeadersFunction().apply(item1);
            final K key2 = control.getHeadersFunction().apply(item2);
            if (key1 != null && key2 != null) {
                if (control.getHeadersComparator() != null) {
                    if (control.getComparator() != null &&
                            control.getHeadersComparator().compare(key1,key2) == 0) {
                        return control.getComparator().compare(item1, item2);
                    }
                    return control.getHeadersComparator().compare(key1,key2);
                }
                if (control.getComparator() != null && key1.compareTo(key2) == 0) {
                    return control.getComparator().compare(item1, item2);
                }
                return key1.compareTo(key2);
            } else {
                if (control.getComparator() != null) {
                    return control.getComparator().compare(item1, item2);
                }
                return 0;
            }
        };
    }
    
    /**
     * Starts a fresh pull and routes the flow's events through the pull dispatcher.
     */
    private void startPullToRefresh() {
        pullPosition = 0.0;
        touchPressedOnTop = true;
        flow.setEventDispatcher(pullToRefreshEventDispatcher);
    }

    /**
     * Removes the indicator and restores the flow's dispatcher whether or not a refresh starts; a
     * refresh starts only if the pull reached 35, such as a pull of 40.
     */
    private void stopPullToRefresh() {
        getChildren().remove(refreshIndicator);
        refreshIndicator = null;
        touchPressedOnTop = false;
        if (pullPosition >= START_REFRESH_POSITION && isPullToRefreshEnabled()) {
            // The refresh handler runs off the FX application thread, so it must not touch the
            // scene graph directly.
            Task<Object> task = new Task<Object>() {
                @Override
                protected Object call() throws Exception {
                    charmListView.getOnPullToRefresh().handle(
                            new ActionEvent(listView, listView));
                    // Hide the refresh indicator on the FX application thread
                    Platform.runLater(() -> charmListView.setRefreshIndicatorVisible(false));
                    return null;
                }
            };
            // A failed handler hides the indicator too, so later pulls are taken
            task.setOnFailed(e -> {
                charmListView.setRefreshIndicatorVisible(false);
                task.getException().printStackTrace();
            });
            Thread thread = new Thread(task);
            thread.setDaemon(true);
            // The indicator is switched to refreshing before the thread starts. The thread's
            // runLater call, or the failure handler, hides it again afterwards.
            charmListView.setRefreshIndicatorVisible(true);
            thread.start();
        }
        flow.setEventDispatcher(flowEventDispatcher);
    }
    
    /**
     * Linear search of headersList rows; when the matching row is a header, the row after it is
     * selected instead.
     */
    private void selectItem(T item) {
        if (updatingItem) return;
        updatingItem = true;
        if (item != null) {
            for (int index = 0; index < listView.getItems().size(); index++) {
                if (item.equals(listView.getItems().get(index))) {
                    boolean isHeader = headersIndex.get(index);
                    if (isHeader) {
                        listView.getSelectionModel().select(++index);
                        break;
                    }
                    else {
                        listView.getSelectionModel().select(index);
                        break;
                    }
                }
            }
        } else {
            // A null item clears the inner selection.
            listView.getSelectionModel().clearSelection();
        }
        updatingItem = false;
    }
    
    /**
     * index is a row in headersList.
     */
    private void selectIndex(int index) {
        boolean isHeader = headersIndex.get(index);
        // Header rows are never passed on as the control's selected item; the selection goes back
        // to its row.
        if (!isHeader) {
            updatingItem = true;
            charmListView.setSelectedItem(listView.getSelectionModel().getSelectedItem());
            updatingItem = false;
        } else {
            selectItem(charmListView.getSelectedItem());
        }
    }

    /***************************************************************************
     *                                                                         *
     * Helper classes                                                          *
     *                                                                         *
     **************************************************************************/

    private class PullToRefreshTouchReleased implements EventHandler<TouchEvent> {
        @Override
        public void handle(TouchEvent event) {
            // A release only finishes a pull while no refresh is showing.
            if (isPullToRefreshEnabled() && ! charmListView.isRefreshIndicatorVisible()) {
                stopPullToRefresh();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private class PullToRefreshTouchPressed implements EventHandler<TouchEvent> {
        @Override
        public void handle(TouchEvent event) {
            // A pull can start only with the flow at the very top and no refresh showing.
            if (isPullToRefreshEnabled() && ! charmListView.isRefreshIndicatorVisible() 
                    && flow.getPosition() == 0) {
                startPullToRefresh();
            }
        }
    }
    
    protected final CharmVirtualFlow getVirtualFlow() {
        return flow;
    }

    /**
     * Overrides these protected VirtualFlow methods so the enclosing skin, in this package, can
     * call them; getScrollBar exposes the vertical bar.
     */
    public class CharmVirtualFlow extends VirtualFlow<ListCell<T>> {

        @Override
        protected ListCell<T> getFirstVisibleCellWithinViewport() {
            return super.getFirstVisibleCellWithinViewport();
        }
        
        @Override 
        protected void recreateCells() {
            super.recreateCells();
        }
        
        public ScrollBar getScrollBar() {
            return super.getVbar();
        }
    }
}
