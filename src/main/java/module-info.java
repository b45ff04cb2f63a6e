/**
 * Declares the module's dependencies and the packages it exports.
 */
module com.gluonhq.glisten {
    // Transitive, so modules that read this one also read javafx.controls.
    requires transitive javafx.controls;
    requires afterburner.fx;

    exports com.gluonhq.glisten.application;
    exports com.gluonhq.glisten.afterburner;
    exports com.gluonhq.glisten.animation;
    exports com.gluonhq.glisten.control;
    exports com.gluonhq.glisten.control.skin;
    exports com.gluonhq.glisten.layout;
    exports com.gluonhq.glisten.layout.layer;

    exports com.gluonhq.impl.glisten.control.skin to javafx.controls;
}
