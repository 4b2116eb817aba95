/*
 * Exercises the dragging of gadgets in a shown frame by dispatching made-up mouse and key events,
 * then reading the columns back. Before each test, showDashboard builds a two-column dashboard
 * inside a scroll pane beside a palette of buttons for A, B and C; dispose closes the frame after
 * the test. Every Swing access goes through edt, which runs a task on the event thread and waits
 * for its result. add and at call frame.validate first, so screen points match current bounds.
 * events records the ID of each gadget event the manager fires, in order, and tests compare that
 * sequence.
 */
package com.jidesoft.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drags in a shown window: mouse and key events are dispatched to the palette buttons and gadget components, whose
 * listener GadgetManager installed.
 */
public class GadgetDragListenerTest {
    private GadgetManager manager;
    private Dashboard dashboard;
    private JFrame frame;
    private JScrollPane scrollPane;
    /**
     * One column of buttons with as many rows as are added; button(key) relies on them being added
     * in the order A, B, C.
     */
    private final JPanel palette = new JPanel(new GridLayout(0, 1));
    private final List<Integer> events = new ArrayList<Integer>();

    @Before
    public void showDashboard() throws Exception {
        edt(() -> {
            manager = TestGadget.manager("A", "B", "C");
            manager.addGadgetListener(e -> events.add(e.getID()));
            DashboardHolder holder = new DashboardHolder(manager);
            dashboard = holder.createDashboard("home");
            manager.addDashboard(dashboard);
            dashboard.setColumnCount(2);
            for (String key : new String[]{"A", "B", "C"}) {
                palette.add(new GadgetPaletteButton(manager.getGadget(key)));
            }
            frame = new JFrame();
            scrollPane = new JScrollPane(holder);
            frame.add(palette, BorderLayout.WEST);
            frame.add(scrollPane, BorderLayout.CENTER);
            frame.setSize(600, 400);
            frame.setVisible(true);
            return null;
        });
    }

    @After
    public void dispose() throws Exception {
        edt(() -> {
            frame.dispose();
            return null;
        });
    }

    /**
     * invokeAndWait takes a Runnable, so a checked exception from the task is wrapped in
     * IllegalStateException and reaches the caller inside invokeAndWait's
     * InvocationTargetException. The AtomicReference carries the result from the event thread back
     * to the caller.
     */
    private static <T> T edt(final Callable<T> task) throws Exception {
        final AtomicReference<T> result = new AtomicReference<T>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.call());
            }
            catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return result.get();
    }

    private Container column(int index) {
        return dashboard.getGadgetContainer(index);
    }

    private Component button(String key) {
        // The key's position in A, B, C is the button's index in the palette. An unknown key gives
        // -1, and getComponent throws.
        return palette.getComponent(Arrays.asList("A", "B", "C").indexOf(key));
    }

    private Component add(String key, Container container, Object constraints) throws Exception {
        return edt(() -> {
            // validate lays the new component out, so at can find it on screen right away.
            Component component = TestGadget.add(manager, key, container, constraints);
            frame.validate();
            return component;
        });
    }

    /* The keys of the gadget components of a container, in order, with "-" for any other component. */
    private static List<String> keys(Container container) throws Exception {
        return edt(() -> {
            List<String> keys = new ArrayList<String>();
            for (Component component : container.getComponents()) {
                // Any other component, such as the DragImageComponent that marks the drop spot,
                // shows as "-".
                keys.add(component instanceof GadgetComponent ? ((GadgetComponent) component).getGadget().getKey() : "-");
            }
            return keys;
        });
    }

    /* A point on screen inside a component: fx and fy are fractions of its width and height. */
    private Point at(Component component, double fx, double fy) throws Exception {
        return edt(() -> {
            frame.validate();
            // getLocationOnScreen needs a shown component. The fractions scale its size: 0.5 and
            // 0.25 of a component 120 wide and 60 high give an offset of 60, 15.
            Point point = component.getLocationOnScreen();
            point.translate((int) (component.getWidth() * fx), (int) (component.getHeight() * fy));
            return point;
        });
    }

    private void mouse(Component source, int id, Point screen, int clickCount) throws Exception {
        edt(() -> {
            Point point = new Point(screen);
            // MouseEvent coordinates are relative to the source, so the screen point is converted
            // into the source's space. The event still goes to the source when the point lies over
            // another component.
            SwingUtilities.convertPointFromScreen(point, source);
            // Press and drag carry the button-1 down mask that a held button would set; release
            // and click carry none.
            int modifiers = id == MouseEvent.MOUSE_PRESSED || id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.BUTTON1_DOWN_MASK : 0;
            source.dispatchEvent(new MouseEvent(source, id, System.currentTimeMillis(), modifiers, point.x, point.y, clickCount, false, MouseEvent.BUTTON1));
            return null;
        });
    }

    /* Presses on the source's center and drags 15 pixels down, which starts a drag, then on to the target. */
    private void dragTo(Component source, Point target) throws Exception {
        Point start = at(source, 0.5, 0.5);
        mouse(source, MouseEvent.MOUSE_PRESSED, start, 1);
        mouse(source, MouseEvent.MOUSE_DRAGGED, new Point(start.x, start.y + 15), 0);
        mouse(source, MouseEvent.MOUSE_DRAGGED, target, 0);
    }

    /* Presses on a palette button and moves straight to the target, so the drag starts there. */
    private void dragFromPalette(Component button, Point target) throws Exception {
        mouse(button, MouseEvent.MOUSE_PRESSED, at(button, 0.5, 0.5), 1);
        mouse(button, MouseEvent.MOUSE_DRAGGED, target, 0);
        mouse(button, MouseEvent.MOUSE_DRAGGED, target, 0);
    }

    private void drop(Component source, Point target) throws Exception {
        dragTo(source, target);
        // A release at the target with a click count of 1 ends the drag there.
        mouse(source, MouseEvent.MOUSE_RELEASED, target, 1);
    }

    /**
     * Hovering over B's upper quarter puts a DragImageComponent before B, and releasing replaces
     * it with a new C gadget. The event list expects exactly two events, in this order, from one
     * palette drop.
     */
    @Test
    public void paletteButtonDraggedOntoAColumnDropsANewGadgetWhereThePlaceHolderStands() throws Exception {
        Component b = add("B", column(1), null);
        dragTo(button("C"), at(b, 0.5, 0.25));
        assertEquals(Arrays.asList("-", "B"), keys(column(1)));
        assertTrue(column(1).getComponent(0) instanceof DragImageComponent);
        mouse(button("C"), MouseEvent.MOUSE_RELEASED, at(b, 0.5, 0.25), 1);
        assertEquals(Arrays.asList("C", "B"), keys(column(1)));
        assertEquals(Arrays.asList(13203, 13201), events);
    }

    /**
     * GridLayout(1, 0) means one row and any number of columns. The empty column must still take
     * the drop at its centre.
     */
    @Test
    public void paletteDragStartedOverAColumnOfOneGridRowDropsThere() throws Exception {
        edt(() -> {
            column(1).setLayout(new GridLayout(1, 0));
            return null;
        });
        Point target = at(column(1), 0.5, 0.5);
        dragFromPalette(button("C"), target);
        mouse(button("C"), MouseEvent.MOUSE_RELEASED, target, 1);
        assertEquals(Arrays.asList("C"), keys(column(1)));
    }

    /**
     * A 1200-wide view makes the scroll pane scroll sideways. The target is 50, 50 inside the
     * viewport, over column 0 at first. After column 1 is scrolled to the viewport's left edge,
     * another drag and a drop at the same screen point must land in column 1, so the drop column
     * follows the current view position.
     */
    @Test
    public void paletteDragOverAColumnScrolledIntoViewDropsIntoThatColumn() throws Exception {
        Point target = edt(() -> {
            scrollPane.getViewport().getView().setPreferredSize(new Dimension(1200, 300));
            scrollPane.getViewport().getView().invalidate();
            frame.validate();
            Point point = scrollPane.getViewport().getLocationOnScreen();
            point.translate(50, 50);
            return point;
        });
        dragFromPalette(button("C"), target);
        edt(() -> {
            scrollPane.getViewport().setViewPosition(new Point(column(1).getX(), 0));
            return null;
        });
        mouse(button("C"), MouseEvent.MOUSE_DRAGGED, target, 0);
        mouse(button("C"), MouseEvent.MOUSE_RELEASED, target, 1);
        assertEquals(Arrays.asList(), keys(column(0)));
        assertEquals(Arrays.asList("C"), keys(column(1)));
    }

    /**
     * A dropped on B's lower quarter lands between B and C, B dropped on its own lower quarter
     * stays put, and C moves to the empty column 1. Each of the three drops fires one event, all
     * with the same ID.
     */
    @Test
    public void gadgetDraggedWithinOrBetweenColumnsLandsWhereThePlaceHolderStood() throws Exception {
        Component a = add("A", column(0), null);
        Component b = add("B", column(0), null);
        Component c = add("C", column(0), null);
        drop(a, at(b, 0.5, 0.75));   // place holder between B and C
        assertEquals(Arrays.asList("B", "A", "C"), keys(column(0)));
        drop(b, at(b, 0.5, 0.75));   // place holder right below B, where B was
        assertEquals(Arrays.asList("B", "A", "C"), keys(column(0)));
        drop(c, at(column(1), 0.5, 0.5));
        assertEquals(Arrays.asList("B", "A"), keys(column(0)));
        assertEquals(Arrays.asList("C"), keys(column(1)));
        assertEquals(Arrays.asList(13201, 13201, 13201), events);
    }

    /**
     * A column count of 0 leaves only the gadgets panel under the GridBagLayout. Dropping A on B's
     * cell must swap their gridx values, 0 and 1.
     */
    @Test
    public void gadgetDroppedOnAnotherUnderAPredefinedLayoutSwapsWithIt() throws Exception {
        edt(() -> {
            dashboard.setPredefinedLayout(new GridBagLayout());
            dashboard.setColumnCount(0);
            return null;
        });
        Component a = add("A", dashboard.getGadgetsPanel(), DashboardPersistenceUtilsTest.cell(0, 0));
        Component b = add("B", dashboard.getGadgetsPanel(), DashboardPersistenceUtilsTest.cell(1, 0));
        Point target = at(b, 0.5, 0.5);
        dragTo(a, at(a, 0.5, 0.5));   // a real drag passes over A's own cell first
        mouse(a, MouseEvent.MOUSE_DRAGGED, target, 0);
        mouse(a, MouseEvent.MOUSE_RELEASED, target, 1);
        assertEquals(Arrays.asList(1, 0), edt(() -> Arrays.asList(cellX(a), cellX(b))));
    }

    /**
     * Finds the component's index in its parent and reads the dashboard's constraints at that
     * index, which are GridBagConstraints under this predefined layout.
     */
    private int cellX(Component component) {
        int index = GadgetManager.indexOfComponent(component.getParent(), component);
        return ((GridBagConstraints) dashboard.getComponentConstraints(index)).gridx;
    }

    /**
     * After a drag has put the drop marker in column 1, escape must return A above B in column 0,
     * leave column 1 empty and make A visible.
     */
    @Test
    public void escapeDuringADragPutsEverythingBack() throws Exception {
        Component a = add("A", column(0), null);
        add("B", column(0), null);
        dragTo(a, at(column(1), 0.5, 0.5));
        assertEquals(Arrays.asList("-"), keys(column(1)));
        edt(() -> {
            // the key goes to the focus owner, which a window without a window manager may never get
            a.getKeyListeners()[0].keyPressed(new KeyEvent(a, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
            return null;
        });
        assertEquals(Arrays.asList("A", "B"), keys(column(0)));
        assertEquals(Arrays.asList(), keys(column(1)));
        assertTrue(a.isVisible());
    }

    /**
     * A click count of 2 adds B above the existing A in column 0 and fires the same two events as
     * a palette drop.
     */
    @Test
    public void doubleClickOnAPaletteButtonAddsTheGadgetAtTheTopOfTheFirstColumn() throws Exception {
        add("A", column(0), null);
        mouse(button("B"), MouseEvent.MOUSE_CLICKED, at(button("B"), 0.5, 0.5), 2);
        assertEquals(Arrays.asList("B", "A"), keys(column(0)));
        assertEquals(Arrays.asList(13203, 13201), events);
    }

    /**
     * Eight gadgets with a preferred height of 60 need more than the 400-pixel frame. Dragging to
     * a point a tenth of the viewport's height below its bottom edge must move the view down from
     * 0.
     */
    @Test
    public void draggingPastTheBottomEdgeOfTheScrollPaneScrollsIt() throws Exception {
        Component first = add("A", column(0), null);
        for (int i = 0; i < 7; i++) {
            add("B", column(0), null);
        }
        assertEquals(0, (int) edt(() -> scrollPane.getViewport().getViewPosition().y));
        dragTo(first, at(scrollPane.getViewport(), 0.5, 1.1));
        assertTrue(edt(() -> scrollPane.getViewport().getViewPosition().y) > 0);
    }
}
