package com.jidesoft.dashboard;

import com.jidesoft.swing.JideBoxLayout;

import java.util.Map;

import javax.swing.JPanel;

/**
 * One column of a dashboard, whose gadgets are stacked at their preferred heights.
 */
public class GadgetContainer extends JPanel implements GadgetClientPane {
    static final int GAP = 10;     // space between columns and between gadgets

    private final Dashboard dashboard;
    private Map<String, String> settings;

    /**
     * Creates a column of a dashboard.
     *
     * @param dashboard the dashboard that the column belongs to
     */
    public GadgetContainer(Dashboard dashboard) {
        this.dashboard = dashboard;
        setLayout(new JideBoxLayout(this, JideBoxLayout.Y_AXIS, GAP));
    }

    /**
     * Gets the GadgetManager of the column's dashboard.
     *
     * @return the GadgetManager
     */
    @Override
    public GadgetManager getGadgetManager() {
        return dashboard.getGadgetManager();
    }

    /**
     * Gets the settings that are saved with the layout.
     *
     * @return the settings, or null
     */
    public Map<String, String> getSettings() {
        return settings;
    }

    /**
     * Sets the settings.
     *
     * @param settings the settings, names to values
     */
    public void setSettings(Map<String, String> settings) {
        this.settings = settings;
    }
}
