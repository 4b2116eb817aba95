/*
 * Stand-in for the JIDE common layer: a small replacement written from its callers in this project.
 */
package com.jidesoft.swing;

import java.awt.Component;
import java.awt.Container;
import java.util.List;

/**
 * A {@link JideBoxLayout} whose components share the whole length of the container in proportion to their preferred
 * lengths. The lengths it computed are kept by later layouts, scaled to the container's length, until the number of
 * components changes; {@link #invalidateLayout(Container)} forgets them while {@link #isResetWhenInvalidate()} is true.
 */
public class JideSplitPaneLayout extends JideBoxLayout {
    private int[] lengths;
    private boolean resetWhenInvalidate = false;

    /**
     * Creates a layout.
     *
     * @param target the container laid out
     * @param axis   X_AXIS or Y_AXIS
     * @param gap    the space between two components
     */
    public JideSplitPaneLayout(Container target, int axis, int gap) {
        super(target, axis, gap);
    }

    /**
     * Tells whether invalidateLayout forgets the kept lengths.
     *
     * @return true if it does; false by default
     */
    public boolean isResetWhenInvalidate() {
        return resetWhenInvalidate;
    }

    /**
     * Sets whether invalidateLayout forgets the kept lengths.
     *
     * @param resetWhenInvalidate true if it should
     */
    public void setResetWhenInvalidate(boolean resetWhenInvalidate) {
        this.resetWhenInvalidate = resetWhenInvalidate;
    }

    @Override
    public void invalidateLayout(Container target) {
        if (resetWhenInvalidate) {
            lengths = null;
        }
    }

    @Override
    public void layoutContainer(Container parent) {
        List<Component> components = visibleComponents(parent);
        int available = Math.max(0, available(parent, components.size()));
        int[] shares = lengths;
        if (shares == null || shares.length != components.size()) {
            shares = new int[components.size()];
            for (int i = 0; i < shares.length; i++) {
                shares[i] = length(components.get(i).getPreferredSize());
            }
        }
        long total = 0;
        for (int share : shares) {
            total += share;
        }
        int[] computed = new int[shares.length];
        int given = 0;
        for (int i = 0; i < computed.length; i++) {
            computed[i] = total == 0 ? available / computed.length : (int) (shares[i] * available / total);
            given += computed[i];
        }
        if (computed.length > 0) {
            computed[computed.length - 1] += available - given;
        }
        if (available > 0) {
            lengths = computed;
        }
        place(parent, components, computed);
    }
}
