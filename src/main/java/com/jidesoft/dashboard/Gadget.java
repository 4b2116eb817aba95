package com.jidesoft.dashboard;

/**
 * A kind of gadget that can be put on a dashboard. A subclass creates the component that shows it.
 */
public abstract class Gadget {
    private final String key;
    GadgetManager gadgetManager;   // set by GadgetManager.addGadget

    /**
     * Creates a gadget.
     *
     * @param key the key that names the gadget in its GadgetManager and in saved layouts
     */
    public Gadget(String key) {
        this.key = key;
    }

    /**
     * Gets the key.
     *
     * @return the key
     */
    public String getKey() {
        return key;
    }

    /**
     * Gets the GadgetManager the gadget was added to.
     *
     * @return the GadgetManager, or null before it is added to one
     */
    public GadgetManager getGadgetManager() {
        return gadgetManager;
    }

    /**
     * Creates a new component that shows this gadget.
     *
     * @return a new gadget component
     */
    public abstract GadgetComponent createGadgetComponent();
}
