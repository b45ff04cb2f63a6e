package com.gluonhq.glisten.animation;

/**
 * Marks the transitions that show a node, the counterparts of the ones that hide it.
 */
public interface HideableTransition {
}
