package com.jidesoft.dashboard;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Shows the active dashboard of a GadgetManager, and swaps it when another one becomes active.
 */
public class DashboardHolder extends JPanel {
    private final GadgetManager gadgetManager;

    /**
     * Creates a holder that shows the dashboards of a GadgetManager.
     *
     * @param gadgetManager the GadgetManager
     */
    public DashboardHolder(GadgetManager gadgetManager) {
        super(new BorderLayout());
        this.gadgetManager = gadgetManager;
        gadgetManager.dashboardHolder = this;
        showActiveDashboard();
    }

    /**
     * Gets the GadgetManager.
     *
     * @return the GadgetManager
     */
    public GadgetManager getGadgetManager() {
        return gadgetManager;
    }

    /**
     * Creates a new dashboard. Override it to set up the dashboards, e.g. with a layout adapter, also those made when
     * a layout is loaded.
     *
     * @param key the dashboard's key
     * @return the new dashboard
     */
    public Dashboard createDashboard(String key) {
        return new Dashboard(key);
    }

    /**
     * Gets the active dashboard.
     *
     * @return the GadgetManager's dashboard under the active key, or null
     */
    public Dashboard getActiveDashboard() {
        return gadgetManager.getDashboard(gadgetManager.getActiveDashboardKey());
    }

    /* Show the active dashboard as the only child. */
    void showActiveDashboard() {
        Dashboard active = getActiveDashboard();
        if (getComponentCount() == 1 && getComponent(0) == active) {
            return;
        }
        removeAll();
        if (active != null) {
            add(active);
        }
        revalidate();
        repaint();
    }
}
