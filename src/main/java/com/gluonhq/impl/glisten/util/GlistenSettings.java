/*
 * Reads one JVM system property on every call, so later changes are seen.
 */
package com.gluonhq.impl.glisten.util;

public class GlistenSettings {

    /**
     * Set with -Dglisten.experimental.performance=true.
     */
    public static boolean isExperimentalPerformance() {
        return Boolean.getBoolean("glisten.experimental.performance");
    }
}
