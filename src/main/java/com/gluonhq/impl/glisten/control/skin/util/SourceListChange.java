/*
 * Passes each call through to a wrapped change from another list while reporting it against a
 * different list, so listeners of that list see the same steps, ranges and removed items. Only the
 * permutation is kept locally, cached for the current step.
 */
package com.gluonhq.impl.glisten.control.skin.util;

import java.util.List;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

public class SourceListChange<T> extends ListChangeListener.Change<T>{

    private final ListChangeListener.Change<? extends T> change;
    private int[] permutation;

    public SourceListChange(ObservableList<T> list, ListChangeListener.Change<? extends T> change) {
        super(list);
        this.change = change;
    }

    @Override
    public boolean next() {
        // The cached permutation belongs to the step just left, so it is cleared before the
        // wrapped change moves to the next step.
        permutation = null;
        return change.next();
    }

    @Override public void reset() { change.reset(); }

    @Override public int getTo() { return change.getTo(); }

    @Override public List<T> getRemoved() { return (List<T>) change.getRemoved(); }

    @Override public int getFrom() { return change.getFrom(); }

    @Override
    public boolean wasUpdated() { return change.wasUpdated(); }

    @Override
    protected int[] getPermutation() {
        // Built once per step on first request; for from 2 and to 5 it holds the new positions of
        // source indices 2, 3 and 4, and a step with no permutation gets an empty array.
        if (permutation == null) {
            if (change.wasPermutated()) {
                final int from = getFrom();
                final int diff = getTo() - from;
                permutation = new int[diff];
                for (int index = 0; index < diff; index++) {
                    permutation[index] = change.getPermutation(from + index);
                }
            } else {
                permutation = new int[0];
            }
        }
        return permutation;
    }

    @Override
    public String toString() {
        return change.toString();
    }
}
