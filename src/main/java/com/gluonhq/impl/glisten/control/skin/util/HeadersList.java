package com.gluonhq.impl.glisten.control.skin.util;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.Function;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.collections.ListChangeListener;
import javafx.collections.transformation.SortedList;
import javafx.collections.transformation.TransformationList;

/**
 * A TransformationList where elements in the source list can be mapped to
 * header elements, which are rendered differently. This list takes care of adding the
 * necessary header elements to the source, which are used by other classes to
 * determine which elements to render differently.
 *
 * @param <E> the type of the elements held in the list
 * @param <K> the type of the internal representation of an element
 */
public class HeadersList<E, K extends Comparable<? super K>> extends TransformationList<E, E> {

    /**
     * Count of live entries in sorted, source elements plus inserted header copies; slots from
     * size onward are unused or null.
     */
    private int size;
    private Element<E>[] sorted;
    private ElementFunction<E, K> elementFunction;
    private BitSet headersIndex;

    public HeadersList(SortedList<? extends E> source) {
        this(source, null);
    }

    private static class Element<E> {

        private final E e;
        private int index;

        @SuppressWarnings("unchecked")
        public Element(E e, int index) {
            this.e = e;
            this.index = index;
        }
    }

    private record ElementFunction<E, K>(Function<? super E, K> function) implements Function<Element<E>, K> {

        @Override
        public K apply(Element<E> elem) {
            // A null function, slot or element maps to a null key, and a null key never gets a
            // header.
            return function == null || elem == null || elem.e == null ? null : function.apply(elem.e);
        }
    }

    public HeadersList(SortedList<? extends E> source, Function<? super E, K> function) {
        super(source);
        // Capacity 2n+1 covers the worst case of one header per element (size 2n).
        sorted = new Element[source.size() * 2 + 1];
        size = source.size();
        for (int i = 0; i < size; i++) {
            sorted[i] = new Element<>(source.get(i), i);
        }
        headersIndex = new BitSet(this.size);
        if (function != null) {
            setFunction(function);
        }
    }

    // Function property
    private ObjectProperty<Function<? super E, K>> function;
    public final ObjectProperty<Function<? super E, K>> functionProperty() {
        if (function == null) {
            function = new ObjectPropertyBase<>() {
                @Override
                @SuppressWarnings("unchecked")
                protected void invalidated() {
                    Function<? super E, K> current = get();
                    // Every change of function rebuilds the array from the source, rebuilds
                    // elementFunction and reruns the header search; listeners see the whole list
                    // replaced.
                    List<E> removed = new ArrayList<>(HeadersList.this);
                    size = getSource().size();
                    sorted = new Element[size * 2 + 1];
                    for (int i = 0; i < size; i++) {
                        sorted[i] = new Element<>(getSource().get(i), i);
                    }
                    headersIndex = new BitSet(size);
                    elementFunction = current == null? null : new ElementFunction(current);
                    findHeaders();
                    beginChange();
                    nextReplace(0, size, removed);
                    endChange();
                }

                @Override
                public Object getBean() {
                    return HeadersList.this;
                }

                @Override
                public String getName() {
                    return "function";
                }
            };
        }
        return function;
    }
    public final Function<? super E, K> getFunction() { return function == null? null : function.get(); }
    public final void setFunction(Function<? super E, K> function) { functionProperty().set(function); }

    @Override
    public void sourceChanged(ListChangeListener.Change<? extends E> c) {
        beginChange();
        while (c.next()) {
            // Any add, remove or permutation rebuilds the whole array from the source and redoes
            // the headers; updates leave the array as it is.
            if (c.wasAdded() || c.wasRemoved() || c.wasPermutated()) {
                size = getSource().size();
                sorted = new Element[size * 2 + 1];
                for (int i = 0; i < size; i++) {
                    sorted[i] = new Element<>(getSource().get(i), i);
                }
                findHeaders();
            }
        }
        endChange();
        fireChange(new SourceListChange<>(this, c));
    }

    @Override
    public int getSourceIndex(int index) {
        return index;
    }

    @Override
    public int getViewIndex(int index) {
        return index;
    }

    @Override
    public E get(int index) {
        if (index >= size) {
            throw new IndexOutOfBoundsException();
        }
        return sorted[index].e;
    }

    @Override
    public int size() {
        return size;
    }

    public BitSet getHeadersIndex() {
        return headersIndex;
    }

    private void ensureSize(int size) {
        if (sorted.length < size) {
            Element<E>[] replacement = new Element[size * 2 + 1];
            System.arraycopy(sorted, 0, replacement, 0, this.size);
            sorted = replacement;
        }
    }

    private void updateIndices(int from, int difference) {
        for (int i = 0; i < size; i++) {
            if (sorted[i].index >= from) {
                sorted[i].index += difference;
            }
        }
    }

    private void findHeaders() {
        if (elementFunction == null) {
            // No headers can be added
            return;
        }

        SortedSet<K> headerSet = new TreeSet<>();
        // This scans the full array, so null slots past size are read here; ElementFunction maps
        // them to null keys, which are skipped.
        for (Element<E> elem : sorted) {
            K k = elementFunction.apply(elem);
            if (k != null) {
                headerSet.add(k);
            }
        }

        // Keys are taken from greatest to least. Each key gets one header, placed before the first
        // element in array order whose key equals it.
        while (!headerSet.isEmpty()) {
            K header = headerSet.last();
            for (Element<E> elem : sorted) {
                if (elem == null || elementFunction.apply(elem) == null) {
                    continue;
                }
                if (elementFunction.apply(elem).equals(header)) {
                    // Add header
                    ensureSize(size + 1);
                    // Update all indices greater or equal than this elem
                    updateIndices(elem.index, 1);
                    // elem.index was already bumped by updateIndices, so the copy starts after
                    // elem. elem stays in its slot as the header, and its copy lands in the next
                    // slot.
                    System.arraycopy(sorted, elem.index, sorted, elem.index + 1, size - elem.index);
                    size++;
                    sorted[elem.index] = new Element<>(elem.e, elem.index);
                    // Restore the index of the original element, which now acts as header
                    sorted[elem.index - 1].index--;
                    break;
                }
            }
            headerSet.remove(header);
        }
        // Bit i is set when slot i is the first slot of its key, where that key's header was
        // placed (headerSet is empty again here). For example, keys [a, a, a, b, b] give bits 0
        // and 3.
        headersIndex = new BitSet(this.size);
        for (int i = 0; i < size; i++) {
            K k = elementFunction.apply(sorted[i]);
            headersIndex.set(i, k != null && headerSet.add(k));
        }
    }
}
