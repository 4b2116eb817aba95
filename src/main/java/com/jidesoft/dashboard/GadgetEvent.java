package com.jidesoft.dashboard;

import java.awt.AWTEvent;

/**
 * An event about a gadget component, fired by the GadgetManager.
 */
public class GadgetEvent extends AWTEvent {
    private final GadgetComponent gadgetComponent;

    /**
     * Creates an event.
     *
     * @param gadget          the gadget, which is the event's source
     * @param id              the event's id
     * @param gadgetComponent the gadget component the event is about
     */
    public GadgetEvent(Gadget gadget, int id, GadgetComponent gadgetComponent) {
        super(gadget, id);
        this.gadgetComponent = gadgetComponent;
    }

    /**
     * Gets the gadget.
     *
     * @return the gadget
     */
    public Gadget getGadget() {
        return (Gadget) getSource();
    }

    /**
     * Gets the gadget component.
     *
     * @return the gadget component
     */
    public GadgetComponent getGadgetComponent() {
        return gadgetComponent;
    }
}
