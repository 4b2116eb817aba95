package com.jidesoft.dashboard;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;

/**
 * Keeps the gadgets and the dashboards of an application, puts the drag listener on their components and fires their
 * events.
 */
public class GadgetManager {
    private String version;
    private final Map<String, Dashboard> dashboards = new LinkedHashMap<String, Dashboard>();
    private String activeDashboardKey;
    private final Map<String, Gadget> gadgets = new HashMap<String, Gadget>();
    private final List<GadgetListener> gadgetListeners = new ArrayList<GadgetListener>();
    private final GadgetDragListener dragListener = new GadgetDragListener();
    private boolean rearrangable = true;
    private boolean allowDragOutside = false;
    DashboardHolder dashboardHolder;   // set by the DashboardHolder that shows the active dashboard

    /**
     * Gets the version that is saved with the layout.
     *
     * @return the version, or null
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the version that is saved with the layout.
     *
     * @param version the version
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Gets the keys of the dashboards.
     *
     * @return the keys, in the order the dashboards were added
     */
    public List<String> getDashboards() {
        return new ArrayList<String>(dashboards.keySet());
    }

    /**
     * Gets a dashboard.
     *
     * @param key the dashboard's key
     * @return the dashboard, or null
     */
    public Dashboard getDashboard(String key) {
        return dashboards.get(key);
    }

    /**
     * Adds a dashboard. The first one added becomes the active one.
     *
     * @param dashboard the dashboard
     */
    public void addDashboard(Dashboard dashboard) {
        dashboards.put(dashboard.getKey(), dashboard);
        dashboard.setGadgetManager(this);
        if (activeDashboardKey == null) {
            activeDashboardKey = dashboard.getKey();
        }
        showActiveDashboard();
    }

    /**
     * Removes all dashboards.
     */
    public void removeAllDashboards() {
        dashboards.clear();
        activeDashboardKey = null;
        showActiveDashboard();
    }

    /**
     * Gets the key of the active dashboard.
     *
     * @return the key, or null
     */
    public String getActiveDashboardKey() {
        return activeDashboardKey;
    }

    /**
     * Makes a dashboard the active one, which the DashboardHolder shows.
     *
     * @param activeDashboardKey the dashboard's key
     */
    public void setActiveDashboardKey(String activeDashboardKey) {
        this.activeDashboardKey = activeDashboardKey;
        showActiveDashboard();
    }

    private void showActiveDashboard() {
        if (dashboardHolder != null) {
            dashboardHolder.showActiveDashboard();
        }
    }

    /**
     * Adds a gadget, which can then be put on the dashboards and loaded from a layout by its key.
     *
     * @param gadget the gadget
     */
    public void addGadget(Gadget gadget) {
        gadgets.put(gadget.getKey(), gadget);
        gadget.gadgetManager = this;
    }

    /**
     * Gets a gadget.
     *
     * @param key the gadget's key
     * @return the gadget, or null when none was added under the key
     */
    public Gadget getGadget(String key) {
        return gadgets.get(key);
    }

    /**
     * Puts the listener that drags gadgets on a palette button or a gadget component.
     *
     * @param component the component
     */
    public void installListeners(Component component) {
        component.addMouseListener(dragListener);
        component.addMouseMotionListener(dragListener);
        component.addKeyListener(dragListener);
    }

    /**
     * Adds a listener to the gadget events.
     *
     * @param listener the listener
     */
    public void addGadgetListener(GadgetListener listener) {
        gadgetListeners.add(listener);
    }

    /**
     * Tells each gadget listener about an event.
     *
     * @param event the event
     */
    public void fireGadgetEvent(GadgetEvent event) {
        for (GadgetListener listener : gadgetListeners) {
            listener.eventHappened(event);
        }
    }

    /**
     * Tells whether gadget components can be dragged to other places.
     *
     * @return true by default
     */
    public boolean isRearrangable() {
        return rearrangable;
    }

    /**
     * Sets whether gadget components can be dragged to other places.
     *
     * @param rearrangable true if they can
     */
    public void setRearrangable(boolean rearrangable) {
        this.rearrangable = rearrangable;
    }

    /**
     * Tells whether a gadget dragged from the palette keeps its place holder when the mouse leaves the columns.
     *
     * @return false by default
     */
    public boolean isAllowDragOutside() {
        return allowDragOutside;
    }

    /**
     * Sets whether a gadget dragged from the palette keeps its place holder when the mouse leaves the columns.
     *
     * @param allowDragOutside true if it does
     */
    public void setAllowDragOutside(boolean allowDragOutside) {
        this.allowDragOutside = allowDragOutside;
    }

    /**
     * Tells whether a gadget may be dropped at a place. Override it to refuse some drops.
     *
     * @param gadget      the gadget, or null when a column is asked about in general
     * @param container   the container it would be dropped in
     * @param index       the index it would have there
     * @param fromPalette true if it is dragged from the palette
     * @return true
     */
    public boolean validateGadgetDragging(Gadget gadget, Container container, int index, boolean fromPalette) {
        return true;
    }

    /**
     * Takes a gadget component out of its parent.
     *
     * @param gadgetComponent the gadget component
     */
    public void hideGadgetComponent(GadgetComponent gadgetComponent) {
        Container parent = ((Component) gadgetComponent).getParent();
        if (parent != null) {
            parent.remove((Component) gadgetComponent);
        }
    }

    /**
     * Called when a palette button is double-clicked: puts a new component of its gadget at the top of the active
     * dashboard's first column.
     *
     * @param gadget the gadget
     */
    public void gadgetButtonDoubleClicked(Gadget gadget) {
        GadgetComponent gadgetComponent = gadget.createGadgetComponent();
        if (gadgetComponent == null) {
            return;
        }
        installListeners((Component) gadgetComponent);
        fireGadgetEvent(new GadgetEvent(gadget, 13203, gadgetComponent));
        Container column = getDashboard(activeDashboardKey).getGadgetContainer(0);
        insertComponent(column, (Component) gadgetComponent, 0);
        column.revalidate();
        column.repaint();
        fireGadgetEvent(new GadgetEvent(gadget, 13201, gadgetComponent));
    }

    /**
     * Tells whether a component is a dashboard column.
     *
     * @param component the component
     * @return true for a GadgetContainer, of which ResizableGadgetContainer is one
     */
    public static boolean isGadgetContainer(Component component) {
        return component instanceof GadgetContainer;
    }

    /**
     * Gets the index of a component in a container.
     *
     * @param container the container
     * @param component the component
     * @return the index, or -1 when the component is not in the container
     */
    public static int indexOfComponent(Container container, Component component) {
        for (int i = 0; i < container.getComponentCount(); i++) {
            if (container.getComponent(i) == component) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Takes a component out of a container, if it is there.
     *
     * @param container the container
     * @param component the component
     */
    public static void removeComponent(Container container, Component component) {
        container.remove(component);
    }

    /**
     * Puts a component in a container at an index, but before the fillers that end it.
     *
     * @param container the container
     * @param component the component
     * @param index     the index
     */
    public static void insertComponent(Container container, Component component, int index) {
        container.add(component, Math.min(index, countComponents(container)));
    }

    /**
     * Counts the components of a container that are not fillers.
     *
     * @param container the container
     * @return the number of its components that are not Box.Filler
     */
    public static int countComponents(Container container) {
        int count = 0;
        for (Component component : container.getComponents()) {
            if (!(component instanceof Box.Filler)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Gets the component at an index of a container.
     *
     * @param container the container
     * @param index     the index
     * @return the component
     */
    public static Component getComponentAt(Container container, int index) {
        return container.getComponent(index);
    }

    /**
     * Finds the column that holds a component.
     *
     * @param component the component
     * @return the nearest enclosing column, or null
     */
    public static Container findGadgetContainer(Component component) {
        Container parent = component.getParent();
        while (parent != null && !isGadgetContainer(parent)) {
            parent = parent.getParent();
        }
        return parent;
    }
}
