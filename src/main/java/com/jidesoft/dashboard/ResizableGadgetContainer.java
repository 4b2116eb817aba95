package com.jidesoft.dashboard;

import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.JideSplitPaneLayout;

/**
 * One column of a dashboard whose rows are resizable: its gadgets share the column's whole height.
 */
public class ResizableGadgetContainer extends GadgetContainer {
    /**
     * Creates a column of a dashboard.
     *
     * @param dashboard the dashboard that the column belongs to
     */
    public ResizableGadgetContainer(Dashboard dashboard) {
        super(dashboard);
        setLayout(new JideSplitPaneLayout(this, JideBoxLayout.Y_AXIS, GAP));
    }
}
