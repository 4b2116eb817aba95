package com.jidesoft.dashboard;

import java.util.EventListener;

/**
 * Listens to the events of the gadgets of a GadgetManager.
 */
public interface GadgetListener extends EventListener {
    /**
     * Called for each event the GadgetManager fires.
     *
     * @param e the event
     */
    void eventHappened(GadgetEvent e);
}
