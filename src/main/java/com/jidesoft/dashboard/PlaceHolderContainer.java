package com.jidesoft.dashboard;

import java.awt.Container;
import java.util.List;

/**
 * A component that holds the slots and columns gadgets can be dropped on.
 */
public interface PlaceHolderContainer {
    /**
     * The client property whose value is the Dashboard that the container's slots belong to.
     */
    String DASHBOARD = "PlaceHolderContainer.dashboard";

    /**
     * Gets the slots.
     *
     * @return the slots, empty when none is showing
     */
    List<PlaceHolder> getPlaceHolders();

    /**
     * Gets the columns.
     *
     * @return the columns, empty when none is showing
     */
    List<Container> getContainers();
}
