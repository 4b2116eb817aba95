package com.jidesoft.dashboard;

/**
 * A slot of a dashboard, which holds a gadget component or is empty.
 */
public interface PlaceHolder {
    /**
     * Gets the gadget component shown in this slot.
     *
     * @return the gadget component, or null for an empty slot
     */
    GadgetComponent getGadgetComponent();
}
