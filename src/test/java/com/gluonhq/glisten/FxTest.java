package com.gluonhq.glisten;

import com.gluonhq.glisten.application.AppManager;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.robot.Robot;
import javafx.stage.Stage;

/**
 * Shared by all tests: starts the FX toolkit and the one AppManager of the test JVM on a stage,
 * runs code on the FX thread, waits for conditions and clicks nodes with the robot.
 */
public final class FxTest {

    private static Stage stage;
    private static Scene postInitScene;

    private FxTest() {
    }

    /**
     * Starts the toolkit and the AppManager once, on a 400x600 stage, and returns the manager.
     */
    public static synchronized AppManager app() {
        if (stage == null) {
            CountDownLatch started = new CountDownLatch(1);
            Platform.startup(started::countDown);
            await(started);
            Platform.setImplicitExit(false);
            run(() -> {
                stage = new Stage();
                stage.setWidth(400);
                stage.setHeight(600);
                AppManager.initialize(scene -> postInitScene = scene).start(stage);
            });
        }
        return AppManager.getInstance();
    }

    public static Stage stage() {
        return stage;
    }

    /**
     * The scene that the AppManager handed to its postInit callback.
     */
    public static Scene postInitScene() {
        return postInitScene;
    }

    /**
     * Shows the node made on the FX thread as the root of the app's glass pane, in place of the
     * current view, until {@link #restoreRoot()}.
     */
    public static <N extends Node> N showAsRoot(Callable<N> node) {
        return call(() -> {
            N n = node.call();
            app().getGlassPane().setRoot(n);
            return n;
        });
    }

    /**
     * Shows the control at its own size, in a VBox as the glass pane's root, once laid out.
     */
    public static void showInVBox(Region control) {
        showAsRoot(() -> new VBox(control));
        waitUntil(() -> control.getWidth() > 0);
    }

    /**
     * Puts the current view of the root SectionManager back as the glass pane's root.
     */
    public static void restoreRoot() {
        run(() -> app().getGlassPane().setRoot(app().getRootSectionManager().getView()));
    }

    public static void run(Runnable runnable) {
        call(() -> {
            runnable.run();
            return null;
        });
    }

    public static <T> T call(Callable<T> callable) {
        if (Platform.isFxApplicationThread()) {
            try {
                return callable.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        CompletableFuture<T> future = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                future.complete(callable.call());
            } catch (Throwable t) {
                future.completeExceptionally(t);
            }
        });
        try {
            return future.get(10, TimeUnit.SECONDS);
        } catch (java.util.concurrent.ExecutionException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw new RuntimeException(e.getCause());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Checks the condition on the FX thread until it holds, failing after ten seconds.
     */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!call(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            sleep(20);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Clicks the middle of the node with the robot, as a user would.
     */
    public static void click(Node node) {
        Bounds bounds = call(node::getLayoutBounds);
        click(node, bounds.getCenterX(), bounds.getCenterY());
    }

    /**
     * Clicks the point of the node given in its local coordinates, with the robot.
     */
    public static void click(Node node, double x, double y) {
        run(() -> {
            Point2D p = node.localToScreen(x, y);
            Robot robot = new Robot();
            robot.mouseMove(p);
            robot.mouseClick(MouseButton.PRIMARY);
        });
        // let the press and release reach the scene
        sleep(150);
        run(() -> { });
    }

    private static void await(CountDownLatch latch) {
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
