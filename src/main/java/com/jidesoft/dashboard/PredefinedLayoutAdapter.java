package com.jidesoft.dashboard;

import java.awt.LayoutManager;

/**
 * Turns a dashboard's predefined layout and its constraints into text and back, so that they can be saved with the
 * layout. The library's caller writes one for its own layout manager.
 */
public interface PredefinedLayoutAdapter {
    /**
     * Turns a layout into text.
     *
     * @param layout the layout
     * @return the text
     */
    String layoutToString(LayoutManager layout);

    /**
     * Makes a layout from text.
     *
     * @param layout the text written by layoutToString
     * @return the layout
     */
    LayoutManager stringToLayout(String layout);

    /**
     * Turns the constraints of a component into text.
     *
     * @param layout      the layout
     * @param constraints the constraints
     * @return the text
     */
    String constraintsToString(LayoutManager layout, Object constraints);

    /**
     * Makes constraints from text.
     *
     * @param layout      the layout
     * @param constraints the text written by constraintsToString
     * @return the constraints
     */
    Object stringToConstraints(LayoutManager layout, String constraints);
}
