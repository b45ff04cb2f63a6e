/*
 * Builds a dialog for picking a LocalTime. The dialog owns a time property and hands it to a panel
 * with two parts: a header showing the time in 12-hour form with A.M./P.M. marks, and a clock that
 * switches between an hours face and a minutes face. Pressing or dragging on the active face picks
 * the element nearest the pointer and writes a new time into the shared property. Listeners on
 * that property then refresh the header labels, the A.M./P.M. marks and the clock hand. Each face
 * is drawn twice: a plain copy that receives the mouse, and a restyled copy masked by the hand
 * shape so that only the part under the hand shows. The hand is placed using numbers the active
 * face stores during layout, so it is first drawn after the clock's first layout pass.
 */
package com.gluonhq.glisten.control;

import com.gluonhq.glisten.control.skin.HeaderDialogPanel;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import javafx.animation.FadeTransition;
import javafx.animation.ParallelTransition;
import javafx.animation.SequentialTransition;
import javafx.animation.Transition;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.css.PseudoClass;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Line;
import javafx.util.Duration;

public class TimePicker extends Dialog<LocalTime> {

    /**
     * These two pseudo-classes are always switched as a pair, so a styled label has exactly one of
     * them active at a time.
     */
    private static final PseudoClass PSEUDO_CLASS_SELECTED = PseudoClass.getPseudoClass("selected");
    private static final PseudoClass PSEUDO_CLASS_UNSELECTED = PseudoClass.getPseudoClass("unselected");

    /**
     * This approximates a quarter turn. Subtracting it from an angle puts angle 0 at the top of
     * the clock, and because screen y grows downward, larger angles move clockwise.
     */
    private static final Double DEGREES_90_IN_RADIANS = 1.5708D;
    /**
     * This is the fraction of the smaller side used as the diameter of the element ring. For
     * example, a 300 by 400 face gives a diameter of 180 and a radius of 90.
     */
    private static final Double WIDTH_OF_CLOCK_INSIDE_DIALOG = 0.6;

    /**
     * The selected time.
     */
    private final ObjectProperty<LocalTime> timeProperty = new SimpleObjectProperty<>(this, "time", LocalTime.now());

    /**
     * Create a new instance of TimePicker that represents a time.
     */
    public TimePicker() {
        // Starts at the current wall-clock time.
        this(LocalTime.now());
    }

    /**
     * Create a new instance of TimePicker that represents a time.
     * @param time The time.
     */
    public TimePicker(LocalTime time) {
        rootNode.getStyleClass().add("time-picker");
        // The time is set before the panel is built, because the panel reads it once to choose the
        // initial A.M. or P.M. half.
        setTime(time);

        // The panel gets this dialog's own property rather than a copy, so every pick on the clock
        // writes straight into the dialog's time.
        TimePickerPanel timePicker = new TimePickerPanel(timeProperty());
        setContent(timePicker);

        Button ok = new Button("OK");
        // Copies the time shown at the moment OK is pressed into the dialog result, then closes
        // the dialog.
        ok.setOnAction(e -> {
            setResult(getTime());
            hide();
        });
        Button cancel = new Button("CANCEL");
        // Closes the dialog without calling setResult, so a picked time is not passed on as the
        // result.
        cancel.setOnAction(e -> hide());
        getButtons().addAll(cancel, ok);
    }

    /**
     * The time property.
     *
     * @return the time property
     */
    public final ObjectProperty<LocalTime> timeProperty() {
        return timeProperty;
    }

    /**
     * Gets the value of time.
     *
     * @return the value of time
     */
    public final LocalTime getTime() {
        return timeProperty.get();
    }

    /**
     * Sets the value of time.
     *
     * @param value New value for time
     */
    public final void setTime(LocalTime value) {
        timeProperty.set(value);
    }

    /**
     * Picker panel for TimePicker.
     */
    private static class TimePickerPanel extends HeaderDialogPanel {
        /**
         * This is the same property object the dialog owns. Clock reads this field in its own
         * constructor, which is why it must be assigned before the clock is created.
         */
        private ObjectProperty<LocalTime> timeProperty;
        /**
         * Clock.setHour reads this flag to decide whether a picked hour lands in 0-11 or 12-23.
         */
        private boolean isAM = true;

        // Header
        private final HBox timeBox;
        private final Label hoursLabel;
        private final Label colonLabel;
        private final Label minutesLabel;
        private final Label amLabel;
        private final Label pmLabel;

        // Center
        private Clock clockFace;

        /**
         * Create picker panel.
         *
         * @param timeProperty Property that contains time value
         */
        public TimePickerPanel(ObjectProperty<LocalTime> timeProperty) {
            // This must come before new Clock(this), because the Clock constructor reads this
            // field.
            this.timeProperty = timeProperty;

            // Create clock
            clockFace = new Clock(this);

            // Hours label
            hoursLabel = new Label();
            hoursLabel.getStyleClass().addAll("hours");
            // Pressing the hour digits brings back the hours face.
            hoursLabel.setOnMousePressed(event -> setShowHours(true));
            // Hours 13-23 show as 1-11 (15 shows "3") and hour 0 as 12. Hours 1-12 show unchanged.
            hoursLabel.textProperty().bind(Bindings.createStringBinding(() -> {
                LocalTime time = timeProperty.get();
                if (time.getHour() > 12) {
                    return "" + (time.getHour() - 12);
                } else {
                    return "" + (time.getHour() == 0 ? 12 : time.getHour());
                }
            }, timeProperty));
            // Colon label
            colonLabel = new Label(":");
            colonLabel.getStyleClass().addAll("colon");
            // Minutes label
            minutesLabel = new Label();
            minutesLabel.getStyleClass().addAll("minutes");
            minutesLabel.setOnMousePressed(event -> setShowHours(false));
            // Minutes are zero-padded to two digits, so 7 shows as "07" and 45 as "45".
            minutesLabel.textProperty().bind(Bindings.createStringBinding(() -> {
                LocalTime time = timeProperty.get();
                return time.getMinute() < 10 ? "0" + time.getMinute() : "" + time.getMinute();
            }, timeProperty));
            // AM/PM labels
            amLabel = new Label("A.M.");
            amLabel.getStyleClass().addAll("am");
            // Pressing a mark moves the current time into that half of the day by adding or
            // subtracting 12 hours.
            amLabel.setOnMousePressed(event -> setAM(true));
            pmLabel = new Label("P.M.");
            pmLabel.getStyleClass().addAll("pm");
            pmLabel.setOnMousePressed(event -> setAM(false));

            VBox meridianBox = new VBox(amLabel, pmLabel);
            meridianBox.setAlignment(Pos.CENTER);
            meridianBox.getStyleClass().add("meridians");

            // The header sits against the right edge, with 5 pixels between the hours, colon,
            // minutes and marks.
            timeBox = new HBox(5, hoursLabel, colonLabel, minutesLabel, meridianBox);
            timeBox.setMaxWidth(Double.MAX_VALUE);
            timeBox.setAlignment(Pos.CENTER_RIGHT);
            setHeader(timeBox);
            setCenter(clockFace);
            // Starts on the hours face with the half of the given time marked, so the time stays as
            // given.
            setShowHours(true);
            // A null time counts as A.M. For a non-null time this call moves nothing, because the
            // chosen half already matches its hour.
            setAM(timeProperty.get() == null || timeProperty.get().getHour() < 12);
            // Keeps the A.M./P.M. marks in step with the time. Hours 0-11 count as A.M. The
            // setAM call made here never sets the property again, because the hour already
            // satisfies the chosen half.
            timeProperty.addListener(o -> {
                LocalTime time = timeProperty.get();
                if (null == time) return;
                setAM(time.getHour() < 12);
            });
        }

        /**
         * The clock only animates when the face actually changes. The two labels' pseudo-classes
         * are always updated, which is how the first call from the constructor styles them even
         * though the clock already shows hours.
         */
        private void setShowHours(boolean showHours) {
            clockFace.setShowHoursClock(showHours);
            hoursLabel.pseudoClassStateChanged(PSEUDO_CLASS_SELECTED, showHours);
            hoursLabel.pseudoClassStateChanged(PSEUDO_CLASS_UNSELECTED, !showHours);
            minutesLabel.pseudoClassStateChanged(PSEUDO_CLASS_SELECTED, !showHours);
            minutesLabel.pseudoClassStateChanged(PSEUDO_CLASS_UNSELECTED, showHours);
        }

        /**
         * Marks the chosen half, A.M. hours 0-11 or P.M. hours 12-23, and moves the time into it by
         * 12 hours. In A.M., 15:30 becomes 3:30 and 12:05 becomes 0:05; in P.M., 9:30 becomes
         * 21:30.
         */
        private void setAM(boolean isAM) {
            // The flag is stored before the time is moved. The property listener then calls setAM
            // again with the same value, and that second call finds nothing to move.
            this.isAM = isAM;
            amLabel.pseudoClassStateChanged(PSEUDO_CLASS_SELECTED, isAM);
            amLabel.pseudoClassStateChanged(PSEUDO_CLASS_UNSELECTED, !isAM);
            pmLabel.pseudoClassStateChanged(PSEUDO_CLASS_SELECTED, !isAM);
            pmLabel.pseudoClassStateChanged(PSEUDO_CLASS_UNSELECTED, isAM);
            LocalTime time = timeProperty.get();
            if (null == time) {
                return;
            }
            // Hour 12 or later in A.M. loses 12 hours; hours 0-11 in P.M. gain 12. Any other
            // combination leaves the property untouched. Setting a new LocalTime built from hour
            // and minute drops any seconds.
            if (isAM && time.getHour() >= 12) {
                timeProperty.set(LocalTime.of(time.getHour() - 12, time.getMinute()));
            } else if (!isAM && time.getHour() < 12) {
                timeProperty.set(LocalTime.of(time.getHour() + 12, time.getMinute()));
            }
        }

       @Override protected double computePrefWidth(double height) {
           // Width follows the clock alone, plus this panel's horizontal insets.
           return clockFace.prefWidth(height) + snappedLeftInset() + snappedRightInset();
        }
    }

    /**
     * Clock Face displays either a clock face that has the hour elements
     * or a clock face with elements from 0-59.
     */
    private static class ClockFace extends Region {

        /**
         * This background region is clipped to a circle sized during layout.
         */
        private Region clockFace;
        private Circle clockClip;

        private final Group elementsGroup;
        private List<Node> elements;

        /**
         * Radius, offsets and average element sizes are written only by layoutChildren. Clock
         * reads them through the getters to draw the hand, so they stay at 0 until the first
         * layout.
         */
        private double radius;
        private double offsetX;
        private double offsetY;
        private double avgElementWidth;
        private double avgElementHeight;

        public ClockFace() {
            getStyleClass().addAll("clock-face");

            // The clip starts with radius 0 and gets its size in layoutChildren. Only the circle's
            // shape matters for clipping, not its fill.
            clockClip = new Circle(0, Color.RED);
            clockFace = new Region();
            clockFace.getStyleClass().add("face");

            // The background is added before the element group, so the elements draw on top of it.
            getChildren().add(clockFace);
            clockFace.setClip(clockClip);

            elementsGroup = new Group();
            getChildren().addAll(elementsGroup);
        }

        /**
         * Replaces the displayed nodes. An empty or null list leaves the group without elements,
         * but layoutChildren needs at least one element, with a Label first.
         */
        public void setElements(List<Node> elements) {
            // remove old children
            if (this.elements != null && !this.elements.isEmpty()) {
                elementsGroup.getChildren().removeAll(this.elements);
            }

            // set new children
            this.elements = elements;

            // update what is displayed
            if (this.elements != null && !this.elements.isEmpty()) {
                elementsGroup.getChildren().addAll(this.elements);
            }
        }

        public List<Node> getElements() {
            return this.elements;
        }

        @Override public void layoutChildren() {
            final double w = getWidth();
            final double h = getHeight();

            // Calculate radius of clock face
            double diameter = Math.min(w, h) * WIDTH_OF_CLOCK_INSIDE_DIALOG;
            radius = diameter/2.0;

            // Angular step between clock elements
            double angle = 0.0;
            // Elements are spread evenly around the ring: 12 elements give steps of 30 degrees and
            // 60 give steps of 6 degrees. Element i sits at i steps clockwise from the top.
            double angleSlice = Math.PI * 2 / elements.size();

            // Requires a non-empty list whose first element is a Label. Half of that label's width
            // is subtracted from the centre, so the top element, placed by its top-left corner,
            // ends up roughly centred.
            final Label firstElement = (Label) elements.get(0);
            final double shiftX = firstElement.prefWidth(-1) / 2.0;
            offsetX = snapSize(w/2.0 - shiftX);
            offsetY = snapSize(h/2.0);

            // The hours face begins with "12" and the minutes face with "00"; this text alone
            // chooses how elements are nudged sideways.
            boolean isHoursClock = firstElement.getText().equals("12");

            // Layout clock elements
            double minX = Double.MAX_VALUE;
            double minY = Double.MAX_VALUE;
            avgElementHeight = 0.0;
            avgElementWidth = 0.0;
            double maxX = 0.0;
            double maxY = 0.0;
            for(int i = 0; i < elements.size(); i++) {
                final Node n = elements.get(i);

                final double nodeWidth = n.prefWidth(-1);
                final double nodeHeight = n.prefHeight(nodeWidth);

                // These are the positions of each element's top-left corner on the ring, not of
                // its centre.
                double nodeX = getAngleXPos(angle, radius, offsetX);
                double nodeY = getAngleYPos(angle, radius, offsetY);

                // The bounds and width and height sums are taken before the sideways nudge below,
                // so the background and the averages use the unshifted positions.
                minX = Math.min(minX, nodeX);
                minY = Math.min(minY, nodeY);
                maxX = Math.max(maxX, nodeX + nodeWidth);
                maxY = Math.max(maxY, nodeY + nodeHeight);
                avgElementWidth = avgElementWidth + nodeWidth;
                avgElementHeight = avgElementHeight + nodeHeight;

                n.resize(snapSize(nodeWidth), snapSize(nodeHeight));
                // On the hours face, two-digit labels move left by a quarter of their width. Every
                // element on the minutes face moves left by 20 pixels.
                if (isHoursClock) {
                    if (((Label) n).getText().length() > 1) {
                        nodeX = nodeX - (nodeWidth / 4);
                    }
                } else {
                    nodeX = nodeX - 20;
                }
                n.relocate(snapPosition(nodeX), snapPosition(nodeY));

                angle = angle + angleSlice;
            }
            // These averages are later used by Clock to move the hand's ends from an element's
            // top-left corner toward its centre.
            avgElementWidth = avgElementWidth / elements.size();
            avgElementHeight = avgElementHeight / elements.size();

            elementsGroup.resizeRelocate(minX, minY, elementsGroup.prefWidth(-1), elementsGroup.prefHeight(-1));

            // Position border
            double clockFacePadding = 40.0;
            // The background is a square as wide as the larger extent of the ring, plus 40 pixels:
            // 20 on each side, matching the minus-20 shifts in the next line.
            double clockFaceDiameter = Math.max(maxX - minX, maxY - minY) + clockFacePadding;
            double clockFaceRadius = clockFaceDiameter/2.0;
            // The extra shift of half of shiftX keeps the background in line with the ring, which
            // was moved left by shiftX through offsetX.
            clockFace.resizeRelocate(snapPosition(minX - 20 - shiftX/2), snapPosition(minY - 20), clockFaceDiameter, clockFaceDiameter);

            // Setup clipping path
            clockClip.setRadius(clockFaceRadius);
            clockClip.setCenterX(clockFaceDiameter/2.0);
            clockClip.setCenterY(clockFaceDiameter/2.0);
        }

        /**
         * These overloads use the radius and offsets from the most recent layout.
         */
        public double getAngleXPos(double angle) {
            return getAngleXPos(angle, radius, offsetX);
        }

        public double getAngleYPos(double angle) {
            return getAngleYPos(angle, radius, offsetY);
        }

        /**
         * Angle 0 gives cos(-pi/2) = 0, so x equals the offset. Angle pi/2 gives cos(0) = 1, so x
         * is the offset plus the radius, to the right. In the same way, y at angle 0 is the offset
         * minus the radius, at the top.
         */
        public double getAngleXPos(double angle, double radius, double offset) {
            return snapPosition(radius * Math.cos(angle - DEGREES_90_IN_RADIANS) + offset);
        }

        public double getAngleYPos(double angle, double radius, double offset) {
            return snapPosition(radius * Math.sin(angle - DEGREES_90_IN_RADIANS) + offset);
        }

        public double getRadius() {
            return radius;
        }

        public double getOffsetX() {
            return offsetX;
        }

        public double getOffsetY() {
            return offsetY;
        }

        public double getAvgElementWidth() {
            return avgElementWidth;
        }

        public double getAvgElementHeight() {
            return avgElementHeight;
        }
    }

    /**
     * The clock contains both a hours clock face and 0-59 minute clock face.
     * The actual faces are defined in the ClockFace object. The Clock object
     * manages stacking, clipping and animating the transition between hours
     * and minutes clock faces.
     */
    private static class Clock extends Region {

        // Elements
        private final ClockFace hoursClockFace;
        /**
         * The clipped copy of each face is stacked over its plain copy and masked by the hand, so
         * only the elements under the hand appear in the clipped style.
         */
        private final ClockFace clippedHoursClockFace;
        private final ClockFace minutesClockFace;
        private final ClockFace clippedMinutesClockFace;
        /**
         * These two fields always refer to the matching pair for the face on show, and
         * setShowHoursClock swaps them together.
         */
        private ClockFace currentClockFace;
        private ClockFace currentClippedClockFace;
        private Group hand;
        private Circle innerCircle;
        private Line line;
        private Circle outerCircle;

        // State
        private int previousMinute;
        private boolean showHoursClock = true;
        /**
         * This makes the first layout pass also place the hand, since the face's offsets are only
         * known from then on.
         */
        private boolean isFirstRun = true;
        private final ObjectProperty<LocalTime> timeProperty;
        private final TimePickerPanel pickerPanel;

        public Clock(TimePickerPanel pickerPanel) {
            getStyleClass().add("clock");
            this.pickerPanel = pickerPanel;

            // Share the panel's time property
            this.timeProperty = pickerPanel.timeProperty;

            // Create hours clip clock faces
            hoursClockFace = new ClockFace();
            hoursClockFace.setElements(createHourElements());
            clippedHoursClockFace = new ClockFace();
            clippedHoursClockFace.getStyleClass().add("clipped");
            // The clipped copy lies on top but ignores the mouse, so presses and drags reach the
            // plain face underneath.
            clippedHoursClockFace.setMouseTransparent(true);
            clippedHoursClockFace.setElements(createHourElements());

            // Create minutes clip clock faces
            minutesClockFace = new ClockFace();
            minutesClockFace.setElements(createMinuteElements(false));
            clippedMinutesClockFace = new ClockFace();
            clippedMinutesClockFace.getStyleClass().add("clipped");
            clippedMinutesClockFace.setMouseTransparent(true);
            clippedMinutesClockFace.setElements(createMinuteElements(true));
            // No minute dot is shown yet.
            previousMinute = -1;

            // Create clip hand for hours clock
            currentClockFace = hoursClockFace;
            currentClippedClockFace = clippedHoursClockFace;
            // The plain face goes first and the clipped copy on top of it.
            getChildren().addAll(currentClockFace, currentClippedClockFace);
            buildClip();

            // Only the hours copy is masked at first, because the hours face is the one shown.
            clippedHoursClockFace.setClip(hand);

            // Layout position of clip hand
            timeProperty.addListener(o -> {
                // Every time change, whether from the clock, the A.M./P.M. marks or the dialog,
                // moves the hand on whichever face is active.
                updateHandPosition();
            });

            // Setting listeners
            hoursClockFace.setOnMouseDragged((MouseEvent event) -> onMousePressOrDraggedForHours(event));
            // Pressing and dragging share one handler, so dragging keeps picking whatever hour is
            // nearest.
            hoursClockFace.setOnMousePressed((MouseEvent event) -> onMousePressOrDraggedForHours(event));

            minutesClockFace.setOnMouseDragged((MouseEvent event) -> onMousePressOrDraggedForMinutes(event));
            minutesClockFace.setOnMousePressed((MouseEvent event) -> onMousePressOrDraggedForMinutes(event));
        }

        @SuppressWarnings({"unused", "squid:S1172"})
        private void onMousePressOrDraggedForMinutes(MouseEvent event) {
            // The returned minute is also the element's index, because createMinuteElements adds
            // element i with user data i.
            int minute = getSelectedTime(event, minutesClockFace);

            // The last shown dot is hidden first, so at most one non-multiple-of-five dot is
            // visible on the clipped face at a time.
            if (previousMinute != -1) {
                clippedMinutesClockFace.getElements().get(previousMinute).setVisible(false);
            }
            previousMinute = minute;
            // For a multiple of five the element is a label, which is always visible. For any
            // other minute it is a dot that now shows through the hand.
            clippedMinutesClockFace.getElements().get(minute).setVisible(true);
            setMinute(minute);
        }

        @SuppressWarnings({"unused", "squid:S1172"})
        private void onMousePressOrDraggedForHours(MouseEvent event) {
            // The hour comes back as 1-12, taken from the label's user data.
            int hour = getSelectedTime(event, hoursClockFace);
            setHour(hour);
        }

        /**
         * Returns the user data of the element whose centre is nearest the mouse in scene
         * coordinates. On a tie, user data divisible by 5 wins, so a labelled minute beats a
         * neighbouring dot. Needs non-empty elements with Integer user data.
         */
        private int getSelectedTime(MouseEvent event, ClockFace clockFace) {
            double mouseX = event.getSceneX();
            double mouseY = event.getSceneY();
            double minDistance = Double.MAX_VALUE;
            Node pickedNode = null;

            // Hidden dots are still candidates, so any minute from 0 to 59 can be picked, not only
            // the labelled ones.
            for (Node n : clockFace.getElements()) {
                Point2D nodePos = n.localToScene(n.getLayoutBounds().getCenterX(), n.getLayoutBounds().getCenterY());
                double nodeDistance = Math.sqrt(
                                        Math.pow(mouseX - nodePos.getX(), 2) +
                                        Math.pow(mouseY - nodePos.getY(), 2)
                                );
                // The comparison is strict, so on an equal distance the element found earlier wins
                // unless the later one's user data is divisible by 5.
                if (nodeDistance < minDistance ||
                    (nodeDistance == minDistance && ((int) n.getUserData()) % 5 == 0)) {
                    minDistance = nodeDistance;
                    pickedNode = n;
                }
            }
            return (int) pickedNode.getUserData();
        }

        /**
         * Builds a fresh hand each time it is called. Only the shapes' geometry matters, because
         * the hand is used as a clip mask and is not added as a child.
         */
        private void buildClip() {
            innerCircle = new Circle(3, Color.RED);
            line = new Line();
            line.setStrokeWidth(2);
            outerCircle = new Circle(20, Color.RED);
            hand = new Group(innerCircle, line, outerCircle);
        }

        /**
         * Does nothing when the requested face is already showing; this is the case for the
         * panel's first call.
         */
        public void setShowHoursClock(boolean showHoursClock) {
            if (this.showHoursClock == showHoursClock) return;

            // reset minutes
            if (!showHoursClock && this.showHoursClock) {
                // Opening the minutes face forgets the last shown dot without hiding it.
                previousMinute = -1;
            }

            this.showHoursClock = showHoursClock;
            ClockFace newClockFace = showHoursClock ? hoursClockFace : minutesClockFace;

            Duration duration = Duration.millis(150);

            // Create hour/minute transition
            Transition handFadeOut = fadeOut(this.hand, duration);
            // Only the element group fades, not the face background, so the disc stays visible
            // during the switch.
            Transition fadeOut = fadeOut(this.currentClockFace.elementsGroup, duration);
            fadeOut.setOnFinished(event -> {
                // The swap happens only once the fade-out ends. The old pair leaves the scene and
                // the old copy loses its mask before the new pair is put in place.
                getChildren().removeAll(currentClockFace, currentClippedClockFace);
                currentClippedClockFace.setClip(null);
                currentClockFace = newClockFace;
                // Starting at opacity 0 keeps the new elements from flashing fully visible before
                // the fade-in runs.
                currentClockFace.elementsGroup.setOpacity(0);
                currentClippedClockFace = showHoursClock ? clippedHoursClockFace : clippedMinutesClockFace;
                // The new clipped copy gets a newly built hand as its mask, rather than reusing
                // the old one.
                buildClip();
                this.currentClippedClockFace.setClip(hand);
                getChildren().addAll(currentClockFace, currentClippedClockFace);
                // The new face is laid out straight away, so that updateHandPosition reads this
                // face's radius and offsets instead of stale or zero values.
                layoutChildren();
                updateHandPosition();
            });

            Transition handFadeIn = fadeIn(this.hand, duration);
            // Fading in from 0 also restores a face whose element group was left at opacity 0 by
            // an earlier fade-out.
            FadeTransition fadeIn = new FadeTransition(duration);
            fadeIn.setNode(newClockFace.elementsGroup);
            fadeIn.setFromValue(0.0);
            fadeIn.setToValue(1.0);
            fadeIn.setCycleCount(1);

            // Hand and elements fade out together over 150 ms, the faces are swapped, and then
            // both fade in together over another 150 ms.
            SequentialTransition transition = new SequentialTransition(
                    new ParallelTransition(handFadeOut, fadeOut),
                    new ParallelTransition(handFadeIn, fadeIn)
            );
            transition.play();
        }

        private Transition fadeOut(Node n, Duration duration) {
            FadeTransition fadeOut = new FadeTransition(duration);
            fadeOut.setNode(n);
            fadeOut.setFromValue(1.0);
            fadeOut.setToValue(0.0);
            return fadeOut;
        }

        private Transition fadeIn(Node n, Duration duration) {
            FadeTransition fadeIn = new FadeTransition(duration);
            fadeIn.setNode(n);
            fadeIn.setFromValue(0.0);
            fadeIn.setToValue(1.0);
            return fadeIn;
        }

        /**
         * The list holds labels 12, 1, 2, up to 11, in that order, so the first label, 12, sits at
         * the top. Each label's user data is its shown number.
         */
        private List<Node> createHourElements() {
            List<Node> hours = new ArrayList<>();
            for (int i = 0; i < 12; i++) {
                // Index 0 is labelled 12, so that 12 sits at the top of the ring.
                int hour = (i == 0) ? 12 : i;
                Label label = new Label("" + hour);
                label.setUserData(hour);
                hours.add(label);
            }
            return hours;
        }

        private List<Node> createMinuteElements(boolean clipped) {
            List<Node> nodes = new ArrayList<>();
            // Makes 60 elements, one per minute: 12 labels for the multiples of five and 48 small
            // dots in between.
            for (int minute = 0; minute < 60; minute++) {
                if (minute % 5 == 0) {
                    Label label = new Label();
                    nodes.add(label);
                    label.setUserData(minute);
                    if (minute == 0) {
                        label.setText("00");
                    } else if (minute % 5 == 0) {
                        label.setText("" + minute);
                    }
                } else {
                    Circle circle = new Circle(5, Color.web("#C67631"));
                    nodes.add(circle);
                    circle.setUserData(minute);
                    // Dots start hidden and only become visible through
                    // onMousePressOrDraggedForMinutes.
                    circle.setVisible(false);
                }
            }
            return nodes;
        }

        private int getHour() {
            // Maps 13-23 to 1-11 and leaves 0-12 as they are. Hour 0 gives 0 and hour 12 gives 12,
            // and both put the hand at the top, because 12 of 12 is a full turn.
            int hour = timeProperty.get().getHour();
            return hour > 12 ? hour - 12 : hour;
        }

        private void updateHandPosition () {
            LocalTime time = timeProperty.get();
            // The hand shows hours on the hours face and minutes on the minutes face, each on its
            // own scale.
            if (showHoursClock) {
                // get hour
                setHandPosition(getHour(), 12);
            } else {
                int minute = time.getMinute();
                setHandPosition(minute, 60);
            }
        }

        /**
         * 12 counts as 0, and in P.M. the hour gains 12: 12 picked in A.M. gives 0, in P.M. 12.
         * Seconds reset to 0.
         */
        private void setHour(int hour) {
            // For example, picking 12 in P.M. gives 0 + 12 = 12, and picking 3 in P.M. gives 15.
            hour = hour % 12;
            if (!pickerPanel.isAM) {
                hour = hour + 12;
            }

            LocalTime oldTime = timeProperty.get();
            // The minute is kept and the seconds are set to 0. The property listeners then refresh
            // the header and the hand.
            timeProperty.set(LocalTime.of(hour, oldTime.getMinute(), 0));
        }

        private void setMinute(int minute) {
            LocalTime oldTime = timeProperty.get();
            // The hour is kept as it is, so the A.M./P.M. half does not change.
            timeProperty.set(LocalTime.of(oldTime.getHour(), minute, 0));
        }

        private void setHandPosition(int value, int max) {
            // The value is turned into a fraction of a full turn. For example, minute 15 of 60
            // gives pi/2, which points right, and hour 3 of 12 gives the same angle.
            double angle = value * Math.PI * 2 / max;
            double offsetX = currentClockFace.getOffsetX();
            double offsetY = currentClockFace.getOffsetY();
            // Half the average element size is added to every hand point, so the hand runs from
            // near the ring centre to near an element's centre rather than to its top-left corner.
            double halfAvgElementWidth = currentClockFace.getAvgElementWidth() / 2.0;
            double halfAvgElementHeight = currentClockFace.getAvgElementHeight() / 2.0;
            double endX = currentClockFace.getAngleXPos(angle);
            double endY = currentClockFace.getAngleYPos(angle);

            // The small circle marks the hub, at the ring centre that layout derived from the
            // face's offsets.
            innerCircle.setCenterX(offsetX + halfAvgElementWidth);
            innerCircle.setCenterY(offsetY + halfAvgElementHeight);

            line.setStartX(offsetX + halfAvgElementWidth);
            line.setStartY(offsetY + halfAvgElementHeight);
            line.setEndX(endX + halfAvgElementWidth);
            line.setEndY(endY + halfAvgElementHeight);

            // The large circle at the tip is the part of the mask that reveals the picked element
            // on the clipped face.
            outerCircle.setCenterX(endX + halfAvgElementWidth);
            outerCircle.setCenterY(endY + halfAvgElementHeight);
        }

        /**
         * Both faces fill the clock's area inside its insets. The plain face is laid out directly
         * so that its radius and offsets are ready before the hand is first placed.
         */
        @Override protected void layoutChildren() {
            final double w = getWidth() - (snappedLeftInset() + snappedRightInset());
            final double h = getHeight() - (snappedTopInset() + snappedBottomInset());

            // Setup clock faces for rendering
            currentClockFace.resizeRelocate(snappedLeftInset(), snappedTopInset(), w, h);
            currentClippedClockFace.resizeRelocate(snappedLeftInset(), snappedTopInset(), w, h);
            currentClockFace.layoutChildren();

            // Draw hand
            if (isFirstRun) {
                isFirstRun = false;
                updateHandPosition();
            }
        }
    }
}
