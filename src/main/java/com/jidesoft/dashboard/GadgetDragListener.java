package com.jidesoft.dashboard;

import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.utils.SystemInfo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JViewport;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;

/**
 * Mouse and key listener that handles dragging of gadgets, started either from a gadget palette button or from an
 * existing gadget component.
 * <p/>
 * A drag starts once the mouse has moved more than 10 pixels from where it was pressed.  If it started on a palette
 * button, a new gadget component is created and becomes the drag component; otherwise the gadget component itself is
 * dragged.  A translucent image of the drag component follows the mouse in the layered pane, while a place holder
 * image is moved among the gadgets and containers below the mouse to show where the drop will happen.
 * <p/>
 * Releasing the mouse puts the drag component in the place of the place holder.  Pressing escape cancels the drag and
 * restores the original position.
 */
class GadgetDragListener implements MouseInputListener, KeyListener {
    /**
     * Screen coordinates of the press, converted in mousePressed; null whenever no press is
     * pending, which blocks mouseDragged.
     */
    private Point pressPoint;
    /**
     * Press position in the pressed component's own coordinates, kept before the conversion to
     * screen; it is the offset between the mouse and the ghost's top-left corner.
     */
    private int pressX;
    private int pressY;
    private boolean dragging = false;                            // true if drag in progress
    private Component dragComponent = null;                        // component being dragged
    private boolean fromPalette;                                // true if from palette, otherwise gadget
    /**
     * View position taken when the drop targets were collected; updateDrag measures scrolling
     * against it.
     */
    Point lastViewPosition;
    private Container originalParent = null;
    /**
     * Index of the drag component in its original parent, or -1 when it had no parent.
     */
    private int originalIndex = -1;
    private Object originalConstraints = null;

    private Component translucentGhost = null;
    private JComponent placeholder = null;            // image of the drag component shown at the drop position.
    private Component hoverComponent;                            // The gadget component that the cursor is currently hovering over

    private JLayeredPane layeredPane;                            // layer where drags are done
    private RootPaneContainer rootPane;

    /**
     * Screen rectangles taken at collection time. Rectangle compares by value, so two targets with
     * equal bounds share one entry.
     */
    Map<Rectangle, PlaceHolder> placeHolderBounds;
    Map<Rectangle, Container> containerBounds;

    JViewport viewport;
    Rectangle visibleBounds;
    /**
     * Which half of the hovered component the place holder was last put on, so it moves only when
     * this changes.
     */
    private boolean insertBefore;

    // Special reference to component that was swapped out for placeholder during drag.
    private Component savedComponent;

    /**
     * Returns the component's size at its screen location, 6 pixels taller. The component must be
     * showing for getLocationOnScreen to succeed.
     */
    private Rectangle getScreenBounds(Component component) {
        Rectangle bounds = component.getBounds();

        Point point = component.getLocationOnScreen();
        bounds.x = point.x;
        bounds.y = point.y;
        bounds.height += 6;  // buffering height so that header is included

        return bounds;
    }

    /* Find the container where the mouse is currently found.  */

    private Rectangle findContainerBounds(Point screenPoint) {
        // Returns the first match in HashMap order, so with overlapping containers the choice
        // among them is not fixed.
        Rectangle adjustedBounds;
        for (Rectangle containerBound : this.containerBounds.keySet()) {
            adjustedBounds = new Rectangle(containerBound);
            adjustedBounds.width += 6;  // buffering width so that header is included
            if (adjustedBounds.contains(screenPoint)) {
                return containerBound;
            }
        }
        return null;
    }

    /* Determine the column width for the container at the specified location. */
    private int getDropWidth(Point screenPoint) {
        // Example: a GridLayout with 0 columns, 2 rows and 5 gadgets gives (5 + 2) / 2 = 3
        // columns, so a 600 pixel wide container gives 200. A FlowLayout gives 0, which leaves the
        // preferred width in startDrag.
        int dragWidth = 0;
        for (Rectangle containerBound : this.containerBounds.keySet()) {
            // buffering width so that header is included
            if (containerBound.x < screenPoint.x && containerBound.x + containerBound.width + 6 > screenPoint.x) {
                Container container = this.containerBounds.get(containerBound);
                LayoutManager layout = container.getLayout();
                if (layout instanceof FlowLayout) {
                    return 0;
                }
                else if (layout instanceof GridLayout) {
                    GridLayout gridLayout = (GridLayout) layout;
                    // with zero columns GridLayout takes its columns from its rows; the gadget being dropped counts too
                    int columns = gridLayout.getColumns() > 0 ? gridLayout.getColumns() : (GadgetManager.countComponents(container) + gridLayout.getRows()) / gridLayout.getRows();
                    return containerBound.width / columns;
                }
                else {
                    return containerBound.width;  // return width computed from container.
                }
            }
            // Only containers not under the mouse reach here; the first of them in iteration order
            // supplies the fallback width.
            if (dragWidth == 0) {
                dragWidth = containerBound.width;  // return width computed from first other container.
            }
        }

        if (dragWidth > 0) {
            return dragWidth;
        }
        else {
            // Reached only when no container was collected or every one has zero width.
            return 100;  // return default drag width.
        }
    }

    /* Find the place holder that the mouse is currently over, or null. */
    private Rectangle findPlaceHolderBounds(Point screenPoint) {
        Rectangle adjustedBounds;
        for (Rectangle placeholderBounds : this.placeHolderBounds.keySet()) {
            adjustedBounds = new Rectangle(placeholderBounds);
            adjustedBounds.width += 6;  // buffering width so that sides are included
            adjustedBounds.height += 6;  // buffering height so that header is included
            if (adjustedBounds.contains(screenPoint)) {
                return placeholderBounds;
            }
        }
        return null;
    }

    /**
     * Swap a component in its dashboard container for another one, which takes over its index and layout
     * constraints.
     *
     * @param oldComponent            the component currently in the container that is taken out.  When dragging,
     *                                this is the place holder.
     * @param newComponent            the component put in its place.  If it already sits in a dashboard container,
     *                                it is first replaced there by the saved component or a default place holder.
     * @param useSpecifiedReplacement if false, a gadget component that is taken out is hidden.
     */
    private void replaceComponent(final Component oldComponent, final Component newComponent, boolean useSpecifiedReplacement) {
        // Before newComponent takes oldComponent's slot, its own slot in a dashboard container is
        // filled with the saved gadget or a default place holder, so no slot is left empty.
        // Passing true keeps that call from hiding anything.
        if (newComponent.getParent() != null && newComponent.getParent().getParent() instanceof Dashboard) {
            if (savedComponent != null) {
                replaceComponent(newComponent, savedComponent, true);
            }
            else {
                replaceComponent(newComponent, (Component) ((Dashboard) newComponent.getParent().getParent()).createDefaultPlaceHolder(), true);
            }
        }
        if (oldComponent instanceof GadgetComponent) {
            // When the place holder covers a gadget other than the dragged one, that gadget is
            // kept in savedComponent rather than hidden, so it can be put back once the place
            // holder moves on or the drag is canceled.
            if ((newComponent instanceof DragImageComponent) && oldComponent != dragComponent) {
                // Save this component to be restored when done dragging
                savedComponent = oldComponent;
                useSpecifiedReplacement = true;
            }
            if (!useSpecifiedReplacement) {
                ((GadgetComponent) oldComponent).getGadget().getGadgetManager().hideGadgetComponent((GadgetComponent) oldComponent);
            }
        }
        if (oldComponent instanceof DragImageComponent) {
            // Putting the saved gadget back in place of the place holder ends the need to remember
            // it.
            if (newComponent == savedComponent) {
                savedComponent = null;
            }
        }

        final Container container = oldComponent.getParent();
        if (container == null) {
            return;
        }

        // The swap happens only in containers whose parent is a Dashboard. The saving and hiding
        // above have already run by then.
        if (!(container.getParent() instanceof Dashboard)) {
            return;
        }
        final int index = GadgetManager.indexOfComponent(container, oldComponent);

        Object constraints = ((Dashboard) container.getParent()).getComponentConstraints(index);

        container.remove(oldComponent);
        // The index is capped at the count of non-filler components so Box fillers stay behind the
        // gadgets. Example: old at index 2 in [a, b, old, filler] leaves [a, b, filler], min(2, 2)
        // = 2, giving [a, b, new, filler].
        container.add(newComponent, constraints, Math.min(index, countNonFillers(container)));

        // doLayout updates display when deleted component was the last.
        container.doLayout();
    }

    /**
     * Counts every Box.Filler wherever it sits, not only trailing ones.
     */
    private int countNonFillers(Container container) {
        Component[] components = container.getComponents();
        int componentCount = container.getComponentCount();
        for (Component component : components) {
            if (component instanceof Box.Filler) {
                componentCount--;
            }
        }
        return componentCount;
    }

    /**
     * Move the place holder next to a component in the container.
     *
     * @param container a component's Container
     * @param component the component next to which the place holder is put
     * @param ph        the place holder to be moved.
     * @param insert    if true, the place holder is put before the component, otherwise after it.
     */
    private void moveGadget(Container container, Component component, Component ph, boolean insert) {
        // The place holder is taken out first so the target's index is measured without it.
        // Example: [ph, a, b], target b, insert false: [a, b], index 1 + 1 = 2, giving [a, b, ph].
        GadgetManager.removeComponent(container, ph);       // remove placeholder from this container
        int index = GadgetManager.indexOfComponent(container, component); // now find the requested component.
        // A target not in the container puts the place holder at the front.
        if (index < 0) {
            index = 0;
            insert = true;
        }
        index = insert ? index : index + 1;
        GadgetManager.insertComponent(container, ph, index);
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    /**
     * Invoked when a key has been pressed. If escape key is pressed then the drag is canceled.
     */
    @Override
    public void keyPressed(KeyEvent e) {
        int keyCode = e.getKeyCode();
        // Only escape during a drag is handled; it is consumed so no other listener acts on it.
        if (keyCode != KeyEvent.VK_ESCAPE) {
            return;
        }

        if (!dragging) {
            return;
        }

        cancelDrag();
        e.consume();
    }

    /**
     * Invoked when a key has been released. See the class description for {@link KeyEvent} for a definition of a key
     * released event. Key events occur when a keyboard key is pressed or released.
     * <p/>
     * This event occurs after the <code>keyTyped</code> event.
     */
    @Override
    public void keyReleased(KeyEvent e) {

    }

    /**
     * Invoked when the mouse button has been clicked (pressed and released) on a component.
     */
    @Override
    public void mouseClicked(MouseEvent event) {
        int count = event.getClickCount();
        // Only a left double click on a palette button is passed to the manager.
        if (count != 2) {
            return;
        }
        if (!SwingUtilities.isLeftMouseButton(event)) {
            return;
        }

        Component component = event.getComponent();
        if (!(component instanceof GadgetPaletteButton)) {
            return;
        }
        Gadget gadget = ((GadgetPaletteButton) component).getGadget();

        gadget.getGadgetManager().gadgetButtonDoubleClicked(gadget);
    }

    /**
     * Invoked when a mouse button has been pressed on a component.
     */
    @Override
    public void mousePressed(MouseEvent event) {
        // A press while a drag is still active cancels that drag before a new one can begin.
        if (dragging) {
            cancelDrag();   // cancel current drag operation
        }
        pressPoint = event.getPoint();
        pressX = pressPoint.x;
        pressY = pressPoint.y;

        final Component component = (Component) event.getSource();
        // Only pressPoint is converted to screen coordinates; pressX and pressY stay
        // component-relative.
        SwingUtilities.convertPointToScreen(pressPoint, component);
    }

    /**
     * Invoked when a mouse button has been released on a component.
     */
    @Override
    public void mouseReleased(MouseEvent event) {
        endDrag();
    }

    /**
     * Invoked when the mouse enters a component.
     */
    @Override
    public void mouseEntered(MouseEvent event) {
    }

    /**
     * Invoked when the mouse exits a component.
     */
    @Override
    public void mouseExited(MouseEvent event) {
    }

    /**
     * Invoked when a mouse button is pressed on a component and then dragged.  Mouse drag events will continue to be
     * delivered to the component where the first originated until the mouse button is released (regardless of whether
     * the mouse position is within the bounds of the component).
     */
    @Override
    public void mouseDragged(MouseEvent event) {
        // reset clears pressPoint, so after a drop or cancel further drag events do nothing until
        // the next press.
        if (pressPoint == null) {
            return;
        }

        if (!dragging) {            // if not currently dragging, start a new one.
            // startDrag may return without starting, for example inside the 10 pixel threshold, so
            // later drag events try again.
            startDrag(event);
            return;
        }
        updateDrag(event);
    }

    /**
     * Invoked when the mouse cursor has been moved onto a component but no buttons have been pushed.
     */
    @Override
    public void mouseMoved(MouseEvent event) {
    }

    /**
     * Start a drag operation.  We should be within a gadget component or gadget palette button at this time.  All initial
     * dragging is done in the layered pane.  For gadget palette buttons the drag component is a new component from a new
     * gadget.  For gadget components, the gadget must permit rearrangement of components.
     */
    private void startDrag(MouseEvent event) {
        Point screenPoint = event.getPoint();
        Component componentUnderMouse = event.getComponent();
        SwingUtilities.convertPointToScreen(screenPoint, componentUnderMouse);

        // Climbs to the nearest gadget component or palette button; it stops at a component
        // without a parent, which the checks below then reject.
        while (componentUnderMouse != null && componentUnderMouse.getParent() != null && !(componentUnderMouse instanceof GadgetComponent) && !(componentUnderMouse instanceof GadgetPaletteButton)) {
            componentUnderMouse = componentUnderMouse.getParent();
        }

        if (componentUnderMouse == null) {
            return;    // not this drag listener's component
        }

        // When gadget components are nested, the outermost one directly enclosing them is dragged.
        while (componentUnderMouse != null) {
            if (!(componentUnderMouse.getParent() instanceof GadgetComponent)) {
                break;   // climbed out of nested gadget components
            }
            componentUnderMouse = componentUnderMouse.getParent();
        }

        if (!(componentUnderMouse instanceof JComponent)) {
            return;
        }
        // The cast requires the top-level ancestor to be a RootPaneContainer.
        rootPane = (RootPaneContainer) ((JComponent) componentUnderMouse).getTopLevelAncestor();

        if (rootPane == null) {
            return; // must be inside root pane to do this
        }
        layeredPane = rootPane.getLayeredPane();

        // Only start drag if mouse is more than 10 pixels from gadget starting position.
        if (Math.abs(screenPoint.x - pressPoint.x) <= 10 && Math.abs(screenPoint.y - pressPoint.y) <= 10) {
            // Example: pressed at (100, 100), moving to (110, 105) does not start a drag, while
            // (111, 100) does.
            return;
        }
        final GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();

        if (componentUnderMouse instanceof GadgetPaletteButton) {
            GadgetPaletteButton button = (GadgetPaletteButton) componentUnderMouse;
            fromPalette = true;
            dragComponent = (Component) button.getGadget().createGadgetComponent();
            if (dragComponent == null) {
                return;
            }
            // Must run after rootPane is set. The new component has no parent yet, so place
            // holders and containers of every dashboard are collected.
            collectDropTargets();
            button.getGadget().getGadgetManager().installListeners(dragComponent);
            button.getGadget().getGadgetManager().fireGadgetEvent(new GadgetEvent(button.getGadget(), 13203, (GadgetComponent) dragComponent));
            Dimension preferredSize = dragComponent.getPreferredSize();
            // The new component is at least as wide as the column under the mouse; the image below
            // is taken at this size.
            preferredSize.width = Math.max(preferredSize.width, getDropWidth(screenPoint));
            dragComponent.setSize(preferredSize.width, preferredSize.height);
        }
        else if (componentUnderMouse instanceof GadgetComponent) {
            if (!((GadgetComponent) componentUnderMouse).getGadget().getGadgetManager().isRearrangable()) {
                return;
            }
            dragComponent = componentUnderMouse;
            fromPalette = false;
        }
        else {
            return; // neither kind of element, can't drag it.
        }
        // From here on cancelDrag and endDrag act, so every later return path must leave the state
        // restorable.
        dragging = true;
        final Container parent = dragComponent.getParent();

        if (parent != null) {
            originalParent = parent;
            originalIndex = GadgetManager.indexOfComponent(parent, dragComponent);
            collectDropTargets();
            // Constraints are read only when no drop-target containers were collected; the place
            // holder is then added with them below.
            if ((this.containerBounds == null || this.containerBounds.size() <= 0) && parent.getParent() instanceof Dashboard) {
                originalConstraints = ((Dashboard) parent.getParent()).getComponentConstraints(originalIndex);
            }
        }
        // Adding to the layered pane takes a component out of its current parent. On older JDKs an
        // existing gadget leaves its container for the drag; from JDK 8 on it stays there hidden.
        if (parent == null || !SystemInfo.isJdk8Above()) {
            layeredPane.add(dragComponent);
        }
        // The drag component must have a non-zero width and height, or the image cannot be
        // created. Double buffering is restored in finally even if painting fails.
        BufferedImage image = gc.createCompatibleImage(dragComponent.getWidth(), dragComponent.getHeight(), Transparency.TRANSLUCENT);
        Map map = JideSwingUtilities.disableDoubleBuffered(dragComponent);
        Graphics g = image.createGraphics();
        try {
            dragComponent.repaint();
            dragComponent.paint(g);
        }
        finally {
            g.dispose();
            JideSwingUtilities.restoreDoubleBuffered(dragComponent, map);
        }

        // The same image serves as the opaque place holder and as the translucent ghost that
        // follows the mouse.
        placeholder = new DragImageComponent(image);
        translucentGhost = new DragImageComponent(image, 0.5f);

        if (parent != null) {
            if (this.containerBounds != null && this.containerBounds.size() > 0) {
                // The place holder takes the drag component's original index so the layout keeps
                // its slot.
                GadgetManager.insertComponent(parent, placeholder, originalIndex);
            }
            else {
                parent.add(placeholder, originalConstraints, originalIndex);
            }
            parent.invalidate();
            parent.doLayout();    // recalculate the placeholder bounds
        }
        dragComponent.setVisible(false);
        int w = dragComponent.getWidth();
        int h = dragComponent.getHeight();

        layeredPane.add(translucentGhost);
        SwingUtilities.convertPointFromScreen(screenPoint, layeredPane);
        // Example: pressed at (30, 12) inside the gadget with the mouse at (500, 300) in the
        // layered pane places the ghost at (470, 288), keeping the grabbed point under the mouse.
        translucentGhost.setBounds(screenPoint.x - pressX, screenPoint.y - pressY, w, h);
    }

    /* Collect the screen bounds of all place holders and containers of the dashboard that accept the drag component. */
    private void collectDropTargets() {
        // Rebuilds both maps. With no dashboard ancestor every PlaceHolderContainer qualifies;
        // otherwise only those tagged with the same dashboard.
        this.placeHolderBounds = new HashMap<Rectangle, PlaceHolder>();
        this.containerBounds = new HashMap<Rectangle, Container>();
        this.viewport = null;

        Container container = dragComponent.getParent();
        while (container != null) {
            if (container instanceof Dashboard) {
                break;
            }
            container = container.getParent();
        }
        final Dashboard dashboard = (Dashboard) container;

        final GadgetManager manager = ((GadgetComponent) dragComponent).getGadget().getGadgetManager();

        JideSwingUtilities.setRecursively(rootPane.getContentPane(), new JideSwingUtilities.CustomAction() {
            @Override
            public boolean fire(Component component) {
                if (component instanceof JComponent) {
                    if (component instanceof PlaceHolderContainer && (dashboard == null || ((JComponent) component).getClientProperty(PlaceHolderContainer.DASHBOARD) == dashboard)) {
                        // With several qualifying containers, the viewport of the last one visited
                        // is kept.
                        viewport = (JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, component);
                        if (viewport != null) {
                            visibleBounds = new Rectangle(viewport.getLocationOnScreen(), viewport.getExtentSize());
                            lastViewPosition = viewport.getViewPosition();
                        }
                        for (PlaceHolder placeHolder : ((PlaceHolderContainer) component).getPlaceHolders()) {
                            Component gadgetComponent = (Component) placeHolder.getGadgetComponent();
                            // A place holder is a target only if its gadget is in a container,
                            // rearranging is allowed and the manager accepts the drop at that
                            // gadget's index.
                            if (gadgetComponent != null && gadgetComponent.getParent() != null && manager.isRearrangable() && ((GadgetComponent) gadgetComponent).getGadget().getGadgetManager().validateGadgetDragging(((GadgetComponent) gadgetComponent).getGadget(), gadgetComponent.getParent(), GadgetManager.indexOfComponent(gadgetComponent.getParent(), gadgetComponent), fromPalette)) {
                                placeHolderBounds.put(getScreenBounds(gadgetComponent), placeHolder);
                            }
                        }
                        for (Container container : ((PlaceHolderContainer) component).getContainers()) {
                            // The drag component's own container is never a container target.
                            if (container != dragComponent.getParent() && ((GadgetClientPane) container).getGadgetManager().validateGadgetDragging(null, container, 0, fromPalette)) {
                                final Point point = container.getLocationOnScreen();
                                containerBounds.put(new Rectangle(point.x, point.y, container.getWidth(), container.getHeight()), container);
                            }
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Handle extension of a drag operation.  Near the top or bottom of the viewport the view is scrolled.  Otherwise
     * the place holder is moved next to the place holder under the mouse or to the end of the container under the
     * mouse, and the translucent image follows the mouse.
     *
     * @param event the current mouse event
     */
    private void updateDrag(MouseEvent event) {
        if (layeredPane == null || translucentGhost == null) {
            return;
        }

        Point screenPoint = event.getPoint();
        SwingUtilities.convertPointToScreen(screenPoint, (Component) event.getSource());
        // A copy, so the lookup point can be shifted for scrolling while screenPoint still places
        // the ghost.
        Point translucentGhostPoint = (Point) screenPoint.clone();
        if (viewport != null) {
            Dimension viewSize = viewport.getViewSize();
            Point viewPoint = viewport.getViewPosition();
            Point lastPoint;
            // Above the viewport the view scrolls up by the mouse's distance past the top edge,
            // not below 0, and nothing else happens this event. Example: top at 200, mouse at 180,
            // view y 50 gives 30.
            if (!visibleBounds.contains(screenPoint) && screenPoint.y < visibleBounds.y) {
                if (viewPoint.y > 0) {
                    viewPoint.y = Math.max(viewPoint.y - (visibleBounds.y) + screenPoint.y, 0);
                    viewport.setViewPosition(viewPoint);
                    return;
                }
                lastPoint = viewport.getViewPosition();
            }
            else if (!visibleBounds.contains(screenPoint) && screenPoint.y >= (visibleBounds.y + visibleBounds.height)) {
                if (viewPoint.y < viewSize.height - visibleBounds.height) {
                    viewPoint.y = Math.min(viewPoint.y + screenPoint.y - (visibleBounds.y) - (visibleBounds.height), viewSize.height - visibleBounds.height);
                    viewport.setViewPosition(viewPoint);
                    return;
                }

                lastPoint = viewport.getViewPosition();
            }
            else {
                lastPoint = viewport.getViewPosition();
            }
            // The stored bounds are screen rectangles from collection time, so the lookup point is
            // shifted by the scrolling since then. Example: scrolled down 120 moves the point 120
            // lower in view terms.
            if (lastPoint != lastViewPosition && lastViewPosition != null) {
                translucentGhostPoint.x += (viewport.getViewPosition().x - lastViewPosition.x);
                translucentGhostPoint.y += (viewport.getViewPosition().y - lastViewPosition.y);
            }
        }
        Rectangle placeHolderBound = findPlaceHolderBounds(translucentGhostPoint); // if mouse is hovering over placeholder.

        if (placeHolderBound != null) {
            // move gadget to be at position next to placeholder
            Component placeholdercomponent = (Component) placeHolderBounds.get(placeHolderBound);
            // Example: a target at y 100 with height 80 inserts before it while the point is above
            // y 140.
            boolean insert = translucentGhostPoint.y < placeHolderBound.y + placeHolderBound.height / 2; // only insert before if above midpoint.

            final Container container = GadgetManager.findGadgetContainer(placeholdercomponent);
            if (container != null && container.getLayout() instanceof FlowLayout) {
                insert = translucentGhostPoint.x < placeHolderBound.x + placeHolderBound.width / 2; // only insert before if left of midpoint.
            }
            // the placeholder is only moved when hovering over another component or another half of it
            if (placeholdercomponent != hoverComponent || insertBefore != insert) {
                insertBefore = insert;
                hoverComponent = placeholdercomponent;

                // With a gadget container the place holder is inserted beside the target;
                // otherwise the target is swapped for the place holder, except when the target
                // sits in the layered pane or is the drag component.
                if (container != null) {
                    Container oldContainer = placeholder.getParent();
                    moveGadget(container, placeholdercomponent, placeholder, insert);
                    refreshAncestors(container, oldContainer);
                }
                else {
                    Container parent = hoverComponent.getParent();
                    Container oldContainer = placeholder.getParent();
                    if (!(parent instanceof JLayeredPane) && hoverComponent != dragComponent) {
                        replaceComponent(hoverComponent, placeholder, false);
                        refreshAncestors(parent, oldContainer);
                    }
                }
            }

            SwingUtilities.convertPointFromScreen(screenPoint, layeredPane);
            translucentGhost.setLocation(screenPoint.x - pressX, screenPoint.y - pressY);
            return;
        }

        // not found place holder. Maybe hovering over container
        Rectangle containerBound = findContainerBounds(translucentGhostPoint);
        if (containerBound != null) {
            // append gadget to container
            final Container container = containerBounds.get(containerBound);
            if (container != null) {
                Container oldContainer = placeholder.getParent();
                final int index = GadgetManager.countComponents(container);
                // Appends at the end unless the place holder already is the last component, which
                // avoids relayout on every mouse move.
                if (index >= 1) {
                    //insert after the last component
                    Component lastComponent = GadgetManager.getComponentAt(container, index - 1);
                    if (lastComponent != placeholder) {
                        GadgetManager.insertComponent(container, placeholder, index);
                        refreshAncestors(container, oldContainer);
                    }
                }
                else {
                    GadgetManager.insertComponent(container, placeholder, index);
                    refreshAncestors(container, oldContainer);
                }
            }
            SwingUtilities.convertPointFromScreen(screenPoint, layeredPane);
            translucentGhost.setLocation(screenPoint.x - pressX, screenPoint.y - pressY);
            return;
        }

        if (dragComponent instanceof GadgetComponent) {
            // Outside every target, a palette drag that may not leave the dashboard loses its
            // place holder, so a release then cancels. An existing gadget's place holder stays
            // where it was last put.
            if (this.fromPalette && !((GadgetComponent) dragComponent).getGadget().getGadgetManager().isAllowDragOutside()) {
                if (placeholder != null) {
                    Container oldContainer = placeholder.getParent();
                    if (oldContainer != null) {
                        GadgetManager.removeComponent(oldContainer, placeholder);
                        oldContainer.invalidate();
                        oldContainer.doLayout();
                    }
                }
                hoverComponent = null;
            }
            translucentGhostPoint = screenPoint;
        }
        else {
            translucentGhostPoint = screenPoint;
        }
        SwingUtilities.convertPointFromScreen(translucentGhostPoint, layeredPane);
        translucentGhost.setLocation(translucentGhostPoint.x - pressX, translucentGhostPoint.y - pressY);
    }

    /**
     * Lays out the container left and the one entered, and revalidates each one's dashboard only
     * once when both share it.
     */
    private void refreshAncestors(Container from, Container to) {
        if (to != null && to != from) {
            to.invalidate();
            to.repaint();
            to.doLayout();
        }
        if (from != null) {
            from.invalidate();
            from.repaint();
            from.doLayout();
        }
        Container rootDashboard = SwingUtilities.getAncestorOfClass(Dashboard.class, to);
        if (rootDashboard instanceof Dashboard) {
            ((Dashboard) rootDashboard).revalidate();
        }
        Container fromDashboard = SwingUtilities.getAncestorOfClass(Dashboard.class, from);
        if (fromDashboard instanceof Dashboard && fromDashboard != rootDashboard) {
            ((Dashboard) fromDashboard).revalidate();
        }

        // Targets are collected again only when none are known yet.
        if (this.containerBounds == null || this.containerBounds.size() <= 0) {
            collectDropTargets();
        }
    }

    /* Complete the move of a gadget component. */
    private void endDrag() {
        if (!dragging) {
            return;                    // can't finish a drag without previously starting the drag.
        }
        if (rootPane == null) {
            return;
        }
        if (placeholder == null || dragComponent == null) {
            return;
        }
        if (translucentGhost == null) {
            return;
        }

        // Removing a component that is not in the layered pane leaves it unchanged, so this covers
        // drags from JDK 8 on.
        rootPane.getLayeredPane().remove(dragComponent);
        rootPane.getLayeredPane().remove(translucentGhost);
        rootPane.getLayeredPane().invalidate();
        rootPane.getLayeredPane().repaint();
        // A place holder without a parent means there is no drop position, so the drag is
        // canceled.
        if (placeholder == null || placeholder.getParent() == null) {
            cancelDrag();
            return;
        }
        Container placeholderContainer = placeholder.getParent();
        Gadget gadget = ((GadgetComponent) dragComponent).getGadget();
        if (gadget == null || gadget.getGadgetManager() == null) {
            cancelDrag();
            return;
        }
        int index = 0;
        // Index-based containers: the drop is checked at the place holder's index, then the place
        // holder and the drag component are both removed before inserting.
        if (placeholderContainer instanceof GadgetContainer || placeholderContainer instanceof ResizableGadgetContainer) {
            index = GadgetManager.indexOfComponent(placeholderContainer, placeholder);
            if (!gadget.getGadgetManager().validateGadgetDragging(gadget, placeholderContainer, index, fromPalette)) {
                cancelDrag();
                return;
            }
            GadgetManager.removeComponent(placeholderContainer, placeholder);
            if (originalParent != null) {
                // Example: [A, drag, B, ph]: ph is at 3, drag at 1 < 3 gives 2; removing drag
                // leaves [A, B] and inserting at 2 gives [A, B, drag].
                int dragIndex = GadgetManager.indexOfComponent(originalParent, dragComponent);
                // the drag component above the place holder in the same container leaves a gap when removed
                index = originalParent == placeholderContainer && dragIndex >= 0 && dragIndex < index ? index - 1 : index;
                GadgetManager.removeComponent(originalParent, dragComponent);
                // keep the index in range when dropped in the original container
                index = originalParent == placeholderContainer ? Math.min(index, countNonFillers(placeholderContainer)) : index;
            }
            dragComponent.setVisible(true);
            GadgetManager.insertComponent(placeholderContainer, dragComponent, index);
        }
        else {
            // Slot-based containers: the drag component takes the place holder's slot and
            // constraints.
            if (gadget.getGadgetManager().validateGadgetDragging(gadget, placeholderContainer, GadgetManager.indexOfComponent(placeholderContainer, placeholder), fromPalette)) {
                dragComponent.setVisible(true);
                replaceComponent(placeholder, dragComponent, false);
            }
            else {
                cancelDrag();
                return;
            }
        }
        // The container is laid out before the event is fired, so listeners see the gadget in
        // place.
        Container rootDashboard = SwingUtilities.getAncestorOfClass(Dashboard.class, placeholderContainer);
        placeholderContainer.doLayout();
        if (rootDashboard instanceof Dashboard) {
            ((Dashboard) rootDashboard).revalidate();
        }

        gadget.getGadgetManager().fireGadgetEvent(new GadgetEvent(gadget, 13201, (GadgetComponent) dragComponent));
        if (rootPane != null) {
            rootPane.getLayeredPane().repaint();
        }
        reset();
    }

    /* Cancel a drag operation, restoring the state to what it was before the drag started. */
    private void cancelDrag() {
        if (!dragging) {                    // can't cancel a drag without previously starting the drag.
            return;
        }
        // Only removed from the layered pane if it was added there in startDrag.
        if (dragComponent != null && dragComponent.getParent() == layeredPane) {
            layeredPane.remove(dragComponent);
        }
        if (translucentGhost != null) {
            layeredPane.remove(translucentGhost);
        }
        if (placeholder != null && placeholder.getParent() != null) {
            Container oldContainer = placeholder.getParent();
            // In a predefined layout every slot stays filled: the place holder is swapped for the
            // covered gadget or a default place holder. Otherwise it is just removed.
            if (oldContainer.getParent() instanceof Dashboard && ((Dashboard) oldContainer.getParent()).isPredefinedLayoutSet()) {
                if (savedComponent != null) {
                    replaceComponent(placeholder, savedComponent, false);
                }
                else {
                    replaceComponent(placeholder, (Component) ((Dashboard) oldContainer.getParent()).createDefaultPlaceHolder(), false);
                }
            }
            else {
                GadgetManager.removeComponent(oldContainer, placeholder);
            }
        }
        if (originalParent != null) {
            dragComponent.setVisible(true);
            // In a predefined layout whatever now fills the original slot is swapped back for the
            // drag component; otherwise it is reinserted only if it left its parent.
            if (originalParent.getParent() instanceof Dashboard && ((Dashboard) originalParent.getParent()).isPredefinedLayoutSet()) {
                // get back the original component if we use predefined layout
                Component oldContainerComponent = originalParent.getComponent(originalIndex);
                replaceComponent(oldContainerComponent, dragComponent, false);
            }
            else if (dragComponent.getParent() != originalParent) {
                GadgetManager.insertComponent(originalParent, dragComponent, originalIndex);
            }
            originalParent.doLayout();
        }
        else {
            ((GadgetComponent) dragComponent).getGadget().getGadgetManager().hideGadgetComponent((GadgetComponent) dragComponent);
        }

        if (rootPane != null) {
            rootPane.getLayeredPane().repaint();
        }

        reset();
    }

    /* Reset the fields used during a drag. */
    private void reset() {
        // Clearing pressPoint and dragging means a new drag needs a new press.
        rootPane = null;
        placeholder = null;
        translucentGhost = null;
        hoverComponent = null;
        dragComponent = null;
        originalParent = null;
        originalIndex = -1;
        pressPoint = null;
        dragging = false;
        fromPalette = false;
        lastViewPosition = null;
        layeredPane = null;
        savedComponent = null;
        if (this.placeHolderBounds != null) {
            this.placeHolderBounds.clear();
            this.placeHolderBounds = null;
        }
        if (this.containerBounds != null) {
            this.containerBounds.clear();
            this.containerBounds = null;
        }
    }
}
