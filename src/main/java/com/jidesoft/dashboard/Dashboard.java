package com.jidesoft.dashboard;

import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.JideSplitPaneLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

/**
 * A page of gadgets. Its gadgets panel holds the columns of gadgets or, with a predefined layout, the gadgets and
 * empty slots themselves; its maximized gadget panel is shown instead when a gadget is maximized.
 */
public class Dashboard extends JPanel implements PlaceHolderContainer {
    private static final String GADGETS = "gadgets";
    private static final String MAXIMIZED = "maximized";

    private final String key;
    private String title;
    private boolean columnResizable = true;
    private boolean rowResizable = false;
    private Map<String, String> settings;
    private PredefinedLayoutAdapter layoutAdapter;
    private GadgetManager gadgetManager;
    private LayoutManager predefinedLayout;
    private final GadgetsPanel gadgetsPanel = new GadgetsPanel();
    private final JPanel maximizedGadgetPanel = new JPanel(new BorderLayout());
    private Component maximizedGadgetComponent;
    private int maximizedGadgetColumn = -1;
    private int maximizedGadgetRow = -1;
    private int maximizedGadgetIndex = -1;
    private Object maximizedGadgetConstraints;

    /**
     * Creates an empty dashboard.
     *
     * @param key the key that names it in its GadgetManager and in saved layouts
     */
    public Dashboard(String key) {
        super(new CardLayout());
        this.key = key;
        putClientProperty(DASHBOARD, this);
        add(gadgetsPanel, GADGETS);
        add(maximizedGadgetPanel, MAXIMIZED);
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
     * Gets the title.
     *
     * @return the title, or the key until one is set
     */
    public String getTitle() {
        return title == null ? key : title;
    }

    /**
     * Sets the title.
     *
     * @param title the title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Tells whether the columns share the width in proportion to their preferred widths instead of equally.
     *
     * @return true by default
     */
    public boolean isColumnResizable() {
        return columnResizable;
    }

    /**
     * Sets whether the columns made by later calls of setColumnCount share the width in proportion to their
     * preferred widths.
     *
     * @param columnResizable true if they do
     */
    public void setColumnResizable(boolean columnResizable) {
        this.columnResizable = columnResizable;
    }

    /**
     * Tells whether the gadgets of a column share its whole height.
     *
     * @return false by default
     */
    public boolean isRowResizable() {
        return rowResizable;
    }

    /**
     * Sets whether the gadgets of the columns made by later calls of setColumnCount share the whole height.
     *
     * @param rowResizable true if they do
     */
    public void setRowResizable(boolean rowResizable) {
        this.rowResizable = rowResizable;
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

    /**
     * Gets the adapter that saves the predefined layout.
     *
     * @return the adapter, or null until one is set
     */
    public PredefinedLayoutAdapter getLayoutAdapter() {
        return layoutAdapter;
    }

    /**
     * Sets the adapter that saves the predefined layout.
     *
     * @param layoutAdapter the adapter
     */
    public void setLayoutAdapter(PredefinedLayoutAdapter layoutAdapter) {
        this.layoutAdapter = layoutAdapter;
    }

    /**
     * Gets the GadgetManager.
     *
     * @return the GadgetManager the dashboard was added to
     */
    public GadgetManager getGadgetManager() {
        return gadgetManager;
    }

    /**
     * Sets the GadgetManager.
     *
     * @param gadgetManager the GadgetManager
     */
    public void setGadgetManager(GadgetManager gadgetManager) {
        this.gadgetManager = gadgetManager;
    }

    /**
     * Gets the panel that holds the columns, or the gadgets under a predefined layout.
     *
     * @return the gadgets panel
     */
    public Container getGadgetsPanel() {
        return gadgetsPanel;
    }

    /**
     * Gets the panel that holds the maximized gadget.
     *
     * @return the maximized gadget panel
     */
    public Container getMaximizedGadgetPanel() {
        return maximizedGadgetPanel;
    }

    /**
     * Shows the maximized gadget panel instead of the gadgets panel.
     */
    public void showMaximizedGadgetContainer() {
        ((CardLayout) getLayout()).show(this, MAXIMIZED);
    }

    /**
     * Empties the gadgets panel and, unless a predefined layout is set, fills it with columns: ResizableGadgetContainers
     * when the rows are resizable, else GadgetContainers.
     *
     * @param count the number of columns
     */
    public void setColumnCount(int count) {
        gadgetsPanel.removeAll();
        if (!isPredefinedLayoutSet()) {
            gadgetsPanel.setLayout(columnResizable ? new JideSplitPaneLayout(gadgetsPanel, JideBoxLayout.X_AXIS, GadgetContainer.GAP) : new GridLayout(1, 0, GadgetContainer.GAP, 0));
            for (int i = 0; i < count; i++) {
                gadgetsPanel.add(rowResizable ? new ResizableGadgetContainer(this) : new GadgetContainer(this));
            }
        }
        gadgetsPanel.revalidate();
        gadgetsPanel.repaint();
    }

    /**
     * Gets a column.
     *
     * @param index the column's index
     * @return the column
     */
    public GadgetContainer getGadgetContainer(int index) {
        return (GadgetContainer) columns(false).get(index);
    }

    /**
     * Sets a layout under which gadgets and empty slots sit directly in the gadgets panel, instead of columns.
     *
     * @param layout the layout, or null for none
     */
    public void setPredefinedLayout(LayoutManager layout) {
        predefinedLayout = layout;
        if (layout != null) {
            gadgetsPanel.setLayout(layout);
        }
    }

    /**
     * Gets the predefined layout.
     *
     * @return the layout, or null
     */
    public LayoutManager getPredefinedLayout() {
        return predefinedLayout;
    }

    /**
     * Tells whether a predefined layout is set.
     *
     * @return true if one is set
     */
    public boolean isPredefinedLayoutSet() {
        return predefinedLayout != null;
    }

    /**
     * Gets the constraints that a child of the gadgets panel was added with.
     *
     * @param index the child's index
     * @return its constraints
     */
    public Object getComponentConstraints(int index) {
        return gadgetsPanel.constraints.get(index);
    }

    /**
     * Creates an empty slot for a predefined layout.
     *
     * @return a new empty slot
     */
    public PlaceHolder createDefaultPlaceHolder() {
        return new EmptyPlaceHolder();
    }

    /**
     * Gets the slots of the gadgets panel and of its columns that are showing on screen.
     *
     * @return the slots, empty while the maximized gadget panel is shown
     */
    @Override
    public List<PlaceHolder> getPlaceHolders() {
        List<PlaceHolder> placeHolders = new ArrayList<PlaceHolder>();
        for (Component component : gadgetsPanel.getComponents()) {
            if (component instanceof PlaceHolder && component.isShowing()) {
                placeHolders.add((PlaceHolder) component);
            }
            else if (GadgetManager.isGadgetContainer(component)) {
                for (Component child : ((Container) component).getComponents()) {
                    if (child instanceof PlaceHolder && child.isShowing()) {
                        placeHolders.add((PlaceHolder) child);
                    }
                }
            }
        }
        return placeHolders;
    }

    /**
     * Gets the columns that are showing on screen.
     *
     * @return the columns, empty while the maximized gadget panel is shown
     */
    @Override
    public List<Container> getContainers() {
        return columns(true);
    }

    private List<Container> columns(boolean showingOnly) {
        List<Container> columns = new ArrayList<Container>();
        for (Component component : gadgetsPanel.getComponents()) {
            if (GadgetManager.isGadgetContainer(component) && (component.isShowing() || !showingOnly)) {
                columns.add((Container) component);
            }
        }
        return columns;
    }

    /**
     * Gets the maximized gadget component.
     *
     * @return the component, or null
     */
    public Component getMaximizedGadgetComponent() {
        return maximizedGadgetComponent;
    }

    /**
     * Sets the maximized gadget component, which the caller puts in the maximized gadget panel.
     *
     * @param maximizedGadgetComponent the component
     */
    public void setMaximizedGadgetComponent(Component maximizedGadgetComponent) {
        this.maximizedGadgetComponent = maximizedGadgetComponent;
    }

    /**
     * Gets the column the maximized gadget came from.
     *
     * @return the column's index
     */
    public int getMaximizedGadgetColumn() {
        return maximizedGadgetColumn;
    }

    /**
     * Sets the column the maximized gadget came from.
     *
     * @param maximizedGadgetColumn the column's index
     */
    public void setMaximizedGadgetColumn(int maximizedGadgetColumn) {
        this.maximizedGadgetColumn = maximizedGadgetColumn;
    }

    /**
     * Gets the row the maximized gadget came from.
     *
     * @return the row's index in its column
     */
    public int getMaximizedGadgetRow() {
        return maximizedGadgetRow;
    }

    /**
     * Sets the row the maximized gadget came from.
     *
     * @param maximizedGadgetRow the row's index in its column
     */
    public void setMaximizedGadgetRow(int maximizedGadgetRow) {
        this.maximizedGadgetRow = maximizedGadgetRow;
    }

    /**
     * Gets the index in the gadgets panel that the maximized gadget came from, under a predefined layout.
     *
     * @return the index
     */
    public int getMaximizedGadgetIndex() {
        return maximizedGadgetIndex;
    }

    /**
     * Sets the index in the gadgets panel that the maximized gadget came from, under a predefined layout.
     *
     * @param maximizedGadgetIndex the index
     */
    public void setMaximizedGadgetIndex(int maximizedGadgetIndex) {
        this.maximizedGadgetIndex = maximizedGadgetIndex;
    }

    /**
     * Gets the constraints the maximized gadget had, under a predefined layout.
     *
     * @return the constraints
     */
    public Object getMaximizedGadgetConstraints() {
        return maximizedGadgetConstraints;
    }

    /**
     * Sets the constraints the maximized gadget had, under a predefined layout.
     *
     * @param maximizedGadgetConstraints the constraints
     */
    public void setMaximizedGadgetConstraints(Object maximizedGadgetConstraints) {
        this.maximizedGadgetConstraints = maximizedGadgetConstraints;
    }

    /* The gadgets panel, which remembers the constraints each child was added with. */
    private static class GadgetsPanel extends JPanel {
        private final List<Object> constraints = new ArrayList<Object>();

        @Override
        protected void addImpl(Component comp, Object constraints, int index) {
            super.addImpl(comp, constraints, index);
            this.constraints.add(getComponentZOrder(comp), constraints);
        }

        @Override
        public void remove(int index) {
            super.remove(index);
            constraints.remove(index);
        }

        @Override
        public void removeAll() {
            super.removeAll();
            constraints.clear();
        }
    }

    /* An empty slot under a predefined layout. */
    private static class EmptyPlaceHolder extends JPanel implements PlaceHolder {
        EmptyPlaceHolder() {
            setOpaque(false);
        }

        @Override
        public GadgetComponent getGadgetComponent() {
            return null;
        }
    }
}
