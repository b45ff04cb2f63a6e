package com.gluonhq.glisten.application;

/**
 * Defines how the current <code>View</code> is placed on the <code>viewStack</code> every time a navigation
 * call is invoked.
 */
public enum ViewStackPolicy {
    /**
     * The current <code>View</code> is pushed onto the <code>viewStack</code> before displaying the target view.
     */
    USE,
    /**
     * The current <code>View</code> is not pushed onto the <code>viewStack</code>.
     */
    SKIP,

    /**
     * Clears the <code>viewStack</code> prior to displaying the target <code>View</code>, so there's no back
     * navigation possible.
     */
    CLEAR
}
