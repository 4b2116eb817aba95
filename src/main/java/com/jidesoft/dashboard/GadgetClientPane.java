package com.jidesoft.dashboard;

/**
 * A pane that holds gadget components.
 */
public interface GadgetClientPane {
    /**
     * Gets the GadgetManager of the gadgets in this pane.
     *
     * @return the GadgetManager
     */
    GadgetManager getGadgetManager();
}
