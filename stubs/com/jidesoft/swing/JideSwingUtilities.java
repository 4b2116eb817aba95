/*
 * Stand-in for the JIDE common layer: a small replacement written from its callers in this project.
 */
package com.jidesoft.swing;

import java.awt.Component;
import java.awt.Container;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

/**
 * Helpers that walk a component tree.
 */
public class JideSwingUtilities {
    /**
     * An action done on each component of a tree.
     */
    public interface CustomAction {
        /**
         * Acts on one component.
         *
         * @param component the component
         * @return true to skip the component's children
         */
        boolean fire(Component component);
    }

    /**
     * Calls the action on a component and on every descendant, skipping the children of a component for which the
     * action returns true.
     *
     * @param component the top of the tree
     * @param action    the action
     */
    public static void setRecursively(Component component, CustomAction action) {
        if (action.fire(component) || !(component instanceof Container)) {
            return;
        }
        for (Component child : ((Container) component).getComponents()) {
            setRecursively(child, action);
        }
    }

    /**
     * Turns double buffering off in a component and all its JComponent descendants.
     *
     * @param component the top of the tree
     * @return the components whose double buffering was turned off
     */
    public static Map<JComponent, Boolean> disableDoubleBuffered(Component component) {
        final Map<JComponent, Boolean> changed = new HashMap<JComponent, Boolean>();
        setRecursively(component, new CustomAction() {
            @Override
            public boolean fire(Component c) {
                if (c instanceof JComponent && ((JComponent) c).isDoubleBuffered()) {
                    ((JComponent) c).setDoubleBuffered(false);
                    changed.put((JComponent) c, Boolean.TRUE);
                }
                return false;
            }
        });
        return changed;
    }

    /**
     * Turns double buffering back on where {@link #disableDoubleBuffered(Component)} turned it off.
     *
     * @param component the top of the tree
     * @param changed   what disableDoubleBuffered returned
     */
    public static void restoreDoubleBuffered(Component component, Map<JComponent, Boolean> changed) {
        for (Map.Entry<JComponent, Boolean> entry : changed.entrySet()) {
            entry.getKey().setDoubleBuffered(entry.getValue());
        }
    }
}
