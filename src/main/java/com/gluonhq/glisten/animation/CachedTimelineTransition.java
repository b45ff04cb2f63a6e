package com.gluonhq.glisten.animation;

import javafx.animation.Animation;
import javafx.animation.Interpolator;
import javafx.animation.Timeline;
import javafx.animation.Transition;
import javafx.scene.CacheHint;
import javafx.scene.Node;
import javafx.util.Duration;

/**
 * A transition that plays a timeline built on a 0 to 1000 ms key scale over its own cycle
 * duration. Subclasses build the timeline in {@link #starting()}, which runs when the transition
 * starts; {@link #stopping()} runs when it stops, whether it finished or was stopped.
 */
public abstract class CachedTimelineTransition extends Transition {

    /**
     * The CSS "ease" curve.
     */
    public static final Interpolator WEB_EASE = Interpolator.SPLINE(0.25, 0.1, 0.25, 1);

    private static final Duration TIMELINE_DURATION = Duration.seconds(1);

    protected final Node node;
    protected Timeline timeline;

    private final boolean useCache;
    private final boolean opacityInterpolated;
    private boolean oldCache;
    private CacheHint oldCacheHint;

    public CachedTimelineTransition(Node node, Timeline timeline) {
        this(node, timeline, true, true);
    }

    public CachedTimelineTransition(Node node, Timeline timeline, boolean useCache, boolean opacityInterpolated) {
        this.node = node;
        this.timeline = timeline;
        this.useCache = useCache;
        this.opacityInterpolated = opacityInterpolated;
        // The timeline's key values carry their own easing.
        setInterpolator(Interpolator.LINEAR);
        // Play and stop are not hooks that can be overridden, and a finished transition never
        // calls stop(), so the status tells when it starts and stops.
        statusProperty().addListener((obs, oldStatus, newStatus) -> {
            if (oldStatus == Animation.Status.STOPPED && newStatus == Animation.Status.RUNNING) {
                starting();
            } else if (newStatus == Animation.Status.STOPPED) {
                stopping();
            }
        });
    }

    public boolean isOpacityInterpolated() {
        return opacityInterpolated;
    }

    /**
     * Called when the transition starts, before its first frame; the timeline's first key values
     * are applied at once, so a delay does not show the node as it was.
     */
    protected void starting() {
        if (useCache) {
            oldCache = node.isCache();
            oldCacheHint = node.getCacheHint();
            node.setCache(true);
            node.setCacheHint(CacheHint.SPEED);
        }
        // A stopped timeline ignores jumpTo; a paused one applies the key values at the new time.
        timeline.play();
        timeline.pause();
        timeline.jumpTo(Duration.ZERO);
    }

    /**
     * Called when the transition stops, whether it finished or was stopped.
     */
    protected void stopping() {
        timeline.stop();
        if (useCache) {
            node.setCache(oldCache);
            node.setCacheHint(oldCacheHint);
        }
    }

    @Override
    protected void interpolate(double frac) {
        timeline.jumpTo(TIMELINE_DURATION.multiply(frac));
    }
}
