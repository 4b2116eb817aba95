/*
 * Stand-in for the JIDE common layer: a small replacement written from its callers in this project.
 */
package com.jidesoft.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lays the visible components in a row or a column with a gap between them. Each one gets its preferred length along
 * the axis, the ones added with the constraint "vary" share what is left, and across the axis every component fills
 * the container.
 */
public class JideBoxLayout implements LayoutManager2 {
    /**
     * Lays the components out in a row.
     */
    public static final int X_AXIS = 0;
    /**
     * Lays the components out in a column.
     */
    public static final int Y_AXIS = 1;

    private final int axis;
    private final int gap;
    private final Set<Component> varying = new HashSet<Component>();

    /**
     * Creates a layout.
     *
     * @param target the container laid out
     * @param axis   X_AXIS or Y_AXIS
     * @param gap    the space between two components
     */
    public JideBoxLayout(Container target, int axis, int gap) {
        this.axis = axis;
        this.gap = gap;
    }

    /**
     * Gets the axis.
     *
     * @return X_AXIS or Y_AXIS
     */
    public int getAxis() {
        return axis;
    }

    /**
     * Gets the gap.
     *
     * @return the space between two components
     */
    public int getGap() {
        return gap;
    }

    @Override
    public void addLayoutComponent(Component comp, Object constraints) {
        if ("vary".equals(constraints)) {
            varying.add(comp);
        }
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
        addLayoutComponent(comp, name);
    }

    @Override
    public void removeLayoutComponent(Component comp) {
        varying.remove(comp);
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        int along = 0;
        int across = 0;
        List<Component> components = visibleComponents(parent);
        for (Component component : components) {
            Dimension size = component.getPreferredSize();
            along += length(size);
            across = Math.max(across, axis == X_AXIS ? size.height : size.width);
        }
        along += gap * Math.max(0, components.size() - 1);
        Insets insets = parent.getInsets();
        return axis == X_AXIS ? new Dimension(along + insets.left + insets.right, across + insets.top + insets.bottom)
                : new Dimension(across + insets.left + insets.right, along + insets.top + insets.bottom);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    @Override
    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    @Override
    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    @Override
    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    @Override
    public void invalidateLayout(Container target) {
    }

    @Override
    public void layoutContainer(Container parent) {
        List<Component> components = visibleComponents(parent);
        int[] lengths = new int[components.size()];
        int rest = available(parent, components.size());
        int varyCount = 0;
        for (int i = 0; i < lengths.length; i++) {
            if (varying.contains(components.get(i))) {
                varyCount++;
            }
            else {
                lengths[i] = length(components.get(i).getPreferredSize());
                rest -= lengths[i];
            }
        }
        for (int i = 0; i < lengths.length; i++) {
            if (varying.contains(components.get(i))) {
                lengths[i] = Math.max(0, rest / varyCount);
            }
        }
        place(parent, components, lengths);
    }

    /**
     * Gets the length along the axis that the components share.
     *
     * @param parent the container
     * @param count  the number of visible components
     * @return the container's inner length less the gaps
     */
    protected int available(Container parent, int count) {
        Insets insets = parent.getInsets();
        int length = axis == X_AXIS ? parent.getWidth() - insets.left - insets.right : parent.getHeight() - insets.top - insets.bottom;
        return length - gap * Math.max(0, count - 1);
    }

    /**
     * Gets the length of a size along the axis.
     *
     * @param size the size
     * @return its width on X_AXIS, its height on Y_AXIS
     */
    protected int length(Dimension size) {
        return axis == X_AXIS ? size.width : size.height;
    }

    /**
     * Gets the visible components of a container, in order.
     *
     * @param parent the container
     * @return its visible components
     */
    protected List<Component> visibleComponents(Container parent) {
        List<Component> components = new ArrayList<Component>();
        for (Component component : parent.getComponents()) {
            if (component.isVisible()) {
                components.add(component);
            }
        }
        return components;
    }

    /**
     * Puts the components one after the other, each with its length along the axis, filling the container across.
     *
     * @param parent     the container
     * @param components its visible components
     * @param lengths    their lengths along the axis
     */
    protected void place(Container parent, List<Component> components, int[] lengths) {
        Insets insets = parent.getInsets();
        int width = parent.getWidth() - insets.left - insets.right;
        int height = parent.getHeight() - insets.top - insets.bottom;
        int position = axis == X_AXIS ? insets.left : insets.top;
        for (int i = 0; i < lengths.length; i++) {
            if (axis == X_AXIS) {
                components.get(i).setBounds(position, insets.top, lengths[i], height);
            }
            else {
                components.get(i).setBounds(insets.left, position, width, lengths[i]);
            }
            position += lengths[i] + gap;
        }
    }
}
