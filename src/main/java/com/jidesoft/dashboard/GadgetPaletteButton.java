package com.jidesoft.dashboard;

import javax.swing.JButton;

/**
 * A button of a gadget palette. Dragging it onto a dashboard column, or double-clicking it, adds a new component of
 * its gadget.
 */
public class GadgetPaletteButton extends JButton {
    private final Gadget gadget;

    /**
     * Creates a button that shows the gadget's key. The gadget must have been added to its GadgetManager.
     *
     * @param gadget the gadget
     */
    public GadgetPaletteButton(Gadget gadget) {
        super(gadget.getKey());
        this.gadget = gadget;
        gadget.getGadgetManager().installListeners(this);
    }

    /**
     * Gets the gadget.
     *
     * @return the gadget
     */
    public Gadget getGadget() {
        return gadget;
    }
}
