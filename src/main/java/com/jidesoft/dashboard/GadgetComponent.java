package com.jidesoft.dashboard;

import java.util.Map;

/**
 * The component that shows a gadget on a dashboard. It is implemented by a JComponent, which returns itself from
 * {@link #getGadgetComponent()}.
 */
public interface GadgetComponent extends PlaceHolder {
    /**
     * Gets the gadget this component shows.
     *
     * @return the gadget
     */
    Gadget getGadget();

    /**
     * Gets the settings that are saved with the layout.
     *
     * @return the settings, names to values
     */
    Map<String, String> getSettings();

    /**
     * Sets the settings read from a saved layout.
     *
     * @param settings the settings, names to values
     */
    void setSettings(Map<String, String> settings);
}
