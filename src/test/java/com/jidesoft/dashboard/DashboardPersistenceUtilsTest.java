/*
 * Round-trips dashboard layouts through DashboardPersistenceUtils. Each test builds a
 * DashboardHolder over a GadgetManager of TestGadget keys, then saves it to a file, a stream or a
 * DOM Document. It loads the result into a fresh holder and checks what came back. A load hands
 * work to the event thread, so every load is followed by flush before the loaded holder is read.
 * GridHolder, cell and cellOf give dashboards under a predefined GridBagLayout a text form of
 * "gridx,gridy" for their constraints, while gadgets and xml turn loaded state into lists and
 * strings that compare with equals.
 */
package com.jidesoft.dashboard;

import com.jidesoft.utils.PersistenceUtilsCallback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class DashboardPersistenceUtilsTest {
    /**
     * TemporaryFolder makes a fresh directory before each test and deletes it afterwards, so the
     * files from newFile never clash between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /* A holder whose dashboards save a GridBagLayout and its constraints as "gridx,gridy". */
    static class GridHolder extends DashboardHolder {
        GridHolder(GadgetManager manager) {
            super(manager);
        }

        /**
         * Every dashboard this holder creates gets the adapter. The loading holder in the grid
         * test is a GridHolder too, so that the constraints text it reads is parsed by the same
         * adapter that wrote it.
         */
        @Override
        public Dashboard createDashboard(String key) {
            Dashboard dashboard = super.createDashboard(key);
            dashboard.setLayoutAdapter(new PredefinedLayoutAdapter() {
                // The layout text is a fixed tag, and stringToLayout ignores it and returns a new
                // GridBagLayout, so none of a layout's own settings travel through it.
                public String layoutToString(LayoutManager layout) {
                    return "grid";
                }

                public LayoutManager stringToLayout(String layout) {
                    return new GridBagLayout();
                }

                public String constraintsToString(LayoutManager layout, Object constraints) {
                    return cellOf(constraints);
                }

                public Object stringToConstraints(LayoutManager layout, String constraints) {
                    // Reads back exactly the form cellOf writes: "1,0" splits into "1" and "0" and
                    // becomes cell(1, 0). Text without a comma, or with a part that is not a
                    // number, throws here instead of yielding constraints.
                    String[] xy = constraints.split(",");
                    return cell(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
                }
            });
            return dashboard;
        }
    }

    /**
     * Sets only the grid cell; every other field keeps its GridBagConstraints default, and the
     * cell is all the adapter saves.
     */
    static GridBagConstraints cell(int x, int y) {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = x;
        constraints.gridy = y;
        return constraints;
    }

    /**
     * Inverse of the adapter's parse: cell(0, 1) gives "0,1". The cast throws ClassCastException
     * for anything that is not a GridBagConstraints, so this suits only dashboards under the grid
     * adapter.
     */
    private static String cellOf(Object constraints) {
        return ((GridBagConstraints) constraints).gridx + "," + ((GridBagConstraints) constraints).gridy;
    }

    /**
     * Collections.singletonMap is immutable, so the entry is copied into a HashMap that
     * setSettings can be given. Assertions compare it with loaded settings through Map.equals,
     * which looks only at entries.
     */
    private static Map<String, String> settings(String key, String value) {
        return new HashMap<String, String>(Collections.singletonMap(key, value));
    }

    /* The keys and settings of the gadget components of a container, in order. */
    private static List<String> gadgets(Container container) {
        // Each entry is the gadget key followed by the toString of its settings map: key A with
        // {text=one} gives "A{text=one}". Components that are not GadgetComponents are left out.
        List<String> gadgets = new ArrayList<String>();
        for (Component component : container.getComponents()) {
            if (component instanceof GadgetComponent) {
                gadgets.add(((GadgetComponent) component).getGadget().getKey() + ((GadgetComponent) component).getSettings());
            }
        }
        return gadgets;
    }

    private static String xml(DashboardHolder holder) throws Exception {
        // Saves into memory and decodes the bytes as UTF-8, so two holders can be compared as
        // whole XML strings.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DashboardPersistenceUtils.save(holder, out);
        return out.toString("UTF-8");
    }

    /* Lays the holder out at a fixed size, as a window would. */
    private static void layOut(DashboardHolder holder) {
        // A holder that is never shown in a window has no size, so one is set before laying out.
        holder.setSize(800, 600);
        layOutTree(holder);
    }

    private static void layOutTree(Container container) {
        // The parent lays out first because its doLayout sets the children's bounds, which each
        // child needs before it places its own components. The recursion then reaches every nested
        // Container, depth first.
        container.doLayout();
        for (Component child : container.getComponents()) {
            if (child instanceof Container) {
                layOutTree((Container) child);
            }
        }
    }

    /* Lets the event thread run what a load off it queued. */
    private static void flush() throws Exception {
        // invokeAndWait queues an empty task and blocks until it has run. The event queue runs
        // tasks in order, so everything queued before it has finished too. Called from the event
        // thread itself it would throw, so tests call it from the test thread.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * Builds two dashboards that set each saved property at least once: column and row
     * resizability, title, settings, column layouts, gadget settings and a shown maximized gadget.
     * It then checks each of them after a file round trip.
     */
    @Test
    public void savedLayoutLoadsIntoANewHolderAndSavesTheSame() throws Exception {
        GadgetManager manager = TestGadget.manager("A", "B", "C");
        manager.setVersion("7");
        DashboardHolder holder = new DashboardHolder(manager);
        Dashboard first = holder.createDashboard("first");
        manager.addDashboard(first);
        // The loaded copy's column is expected to be a ResizableGadgetContainer, so row
        // resizability has to survive the load.
        first.setColumnResizable(false);
        first.setRowResizable(true);
        first.setColumnCount(1);
        TestGadget.add(manager, "A", first.getGadgetContainer(0), null);
        Dashboard second = holder.createDashboard("second");
        manager.addDashboard(second);
        second.setTitle("Second");
        second.setSettings(settings("theme", "dark"));
        second.setColumnCount(3);
        GadgetContainer box = second.getGadgetContainer(0);
        // A FlowLayout and a GridLayout with non-default values check that a column's own layout
        // is written and rebuilt with its alignment, gaps, rows and columns.
        second.getGadgetContainer(1).setLayout(new FlowLayout(FlowLayout.LEFT, 4, 6));
        second.getGadgetContainer(2).setLayout(new GridLayout(2, 1, 3, 5));
        box.setSettings(settings("width", "wide"));
        TestGadget.add(manager, "A", box, null).setSettings(settings("text", "one"));
        TestGadget.add(manager, "B", box, null).setSettings(settings("text", "two"));
        TestGadget.add(manager, "C", second.getGadgetContainer(1), null);
        TestGadget.add(manager, "A", second.getGadgetContainer(2), null);
        GadgetComponent maximized = TestGadget.add(manager, "B", second.getMaximizedGadgetPanel(), null);
        maximized.setSettings(settings("text", "big"));
        // Column 2 and row 1 must come back as the same pair on the loaded dashboard, with its
        // maximized panel visible.
        second.setMaximizedGadgetColumn(2);
        second.setMaximizedGadgetRow(1);
        second.setMaximizedGadgetComponent((Component) maximized);
        second.showMaximizedGadgetContainer();
        // Making "second" active is checked after loading by expecting it as component 0 of the
        // loaded holder.
        manager.setActiveDashboardKey("second");
        layOut(holder);

        final List<Object> saved = new ArrayList<Object>();
        File file = folder.newFile("layout.xml");
        DashboardPersistenceUtils.save(holder, file.getPath(), "UTF-8", (document, element, object) -> saved.add(object));
        assertEquals(11, saved.size());   // 2 dashboards, 4 columns, 5 gadgets
        assertTrue(saved.containsAll(Arrays.asList(first, second, box)));

        GadgetManager loadedManager = TestGadget.manager("A", "B", "C");
        DashboardHolder loaded = new DashboardHolder(loadedManager);
        final List<String> read = new ArrayList<String>();
        // The load callback records each element's tag and marks any call made off the event
        // thread. Because the expected list has no marks, it also checks that the first six
        // callbacks run on the event thread.
        DashboardPersistenceUtils.load(loaded, file.getPath(), true, (document, element, object) ->
                read.add(element.getTagName() + (SwingUtilities.isEventDispatchThread() ? "" : " off the event thread")));
        flush();
        layOut(loaded);

        // Tags are expected child first: the first dashboard's Gadget and GadgetContainer come
        // before its Dashboard, followed by the second dashboard's two box gadgets and then their
        // container.
        assertEquals(Arrays.asList("Gadget", "GadgetContainer", "Dashboard", "Gadget", "Gadget", "GadgetContainer"), read.subList(0, 6));
        assertTrue(read.contains("MaximizedGadget"));
        assertEquals("7", loadedManager.getVersion());
        assertEquals(Arrays.asList("first", "second"), loadedManager.getDashboards());
        Dashboard loadedSecond = loadedManager.getDashboard("second");
        assertSame(loadedSecond, loaded.getComponent(0));
        Dashboard loadedFirst = loadedManager.getDashboard("first");
        assertFalse(loadedFirst.isColumnResizable());
        assertTrue(loadedFirst.getGadgetContainer(0) instanceof ResizableGadgetContainer);
        assertEquals("Second", loadedSecond.getTitle());
        assertEquals(settings("theme", "dark"), loadedSecond.getSettings());
        assertEquals(settings("width", "wide"), loadedSecond.getGadgetContainer(0).getSettings());
        assertEquals(Arrays.asList("A{text=one}", "B{text=two}"), gadgets(loadedSecond.getGadgetContainer(0)));
        FlowLayout flow = (FlowLayout) loadedSecond.getGadgetContainer(1).getLayout();
        assertEquals(Arrays.asList(FlowLayout.LEFT, 4, 6), Arrays.asList(flow.getAlignment(), flow.getHgap(), flow.getVgap()));
        GridLayout grid = (GridLayout) loadedSecond.getGadgetContainer(2).getLayout();
        assertEquals(Arrays.asList(2, 1, 3, 5), Arrays.asList(grid.getRows(), grid.getColumns(), grid.getHgap(), grid.getVgap()));
        assertTrue(loadedSecond.getMaximizedGadgetPanel().isVisible());
        assertEquals(Arrays.asList("B{text=big}"), gadgets(loadedSecond.getMaximizedGadgetPanel()));
        assertEquals(Arrays.asList(2, 1), Arrays.asList(loadedSecond.getMaximizedGadgetColumn(), loadedSecond.getMaximizedGadgetRow()));
        // Saving the loaded holder must give the same XML as the original, which catches any
        // property dropped on load even where no assertion names it.
        assertEquals(xml(holder), xml(loaded));
    }

    /**
     * The active dashboard's document holds a single Dashboard element. Loading it with false adds
     * it beside the target's existing dashboard and keeps that one active, while the stream load
     * without the flag leaves only the saved dashboard.
     */
    @Test
    public void oneDashboardIsSavedAloneAndLoadsBesideOrInsteadOfTheOthers() throws Exception {
        GadgetManager manager = TestGadget.manager("A");
        DashboardHolder holder = new DashboardHolder(manager);
        Dashboard home = holder.createDashboard("home");
        manager.addDashboard(home);
        home.setColumnCount(1);
        TestGadget.add(manager, "A", home.getGadgetContainer(0), null);
        manager.addDashboard(holder.createDashboard("other"));
        ByteArrayOutputStream other = new ByteArrayOutputStream();
        DashboardPersistenceUtils.saveDashboard(holder, manager.getDashboard("other"), other);
        Document active = DashboardPersistenceUtils.saveActiveDashboard(holder);
        assertEquals(1, active.getElementsByTagName("Dashboard").getLength());

        GadgetManager target = TestGadget.manager("A");
        DashboardHolder targetHolder = new DashboardHolder(target);
        target.addDashboard(targetHolder.createDashboard("existing"));
        DashboardPersistenceUtils.load(targetHolder, active, false);
        flush();
        assertEquals(Arrays.asList("existing", "home"), target.getDashboards());
        assertEquals("existing", target.getActiveDashboardKey());
        assertEquals(Arrays.asList("A{}"), gadgets(target.getDashboard("home").getGadgetContainer(0)));

        // After this load only "other" remains; both "existing" and the "home" added by the
        // previous load are gone.
        DashboardPersistenceUtils.load(targetHolder, new ByteArrayInputStream(other.toByteArray()));
        flush();
        assertEquals(Arrays.asList("other"), target.getDashboards());
    }

    /**
     * A grid dashboard holds two gadgets and an empty PlaceHolder in cell 1,0, plus a maximized
     * gadget recorded at index 3 and cell 1,1. After loading, the component order, each cell, the
     * empty slot and the maximized position must all be unchanged.
     */
    @Test
    public void predefinedLayoutKeepsGadgetsEmptySlotsAndMaximizedGadgetInPlace() throws Exception {
        GadgetManager manager = TestGadget.manager("A", "B");
        DashboardHolder holder = new GridHolder(manager);
        Dashboard dashboard = holder.createDashboard("grid");
        manager.addDashboard(dashboard);
        dashboard.setPredefinedLayout(new GridBagLayout());
        Container panel = dashboard.getGadgetsPanel();
        TestGadget.add(manager, "A", panel, cell(0, 0));
        panel.add((Component) dashboard.createDefaultPlaceHolder(), cell(1, 0));
        TestGadget.add(manager, "B", panel, cell(0, 1));
        dashboard.setMaximizedGadgetComponent((Component) TestGadget.add(manager, "A", dashboard.getMaximizedGadgetPanel(), null));
        dashboard.setMaximizedGadgetIndex(3);
        dashboard.setMaximizedGadgetConstraints(cell(1, 1));
        // The cast picks the overload that takes a save callback, here none, and that returns the
        // DOM Document instead of writing it out.
        Document document = DashboardPersistenceUtils.save(holder, (PersistenceUtilsCallback.Save) null);

        DashboardHolder loaded = new GridHolder(TestGadget.manager("A", "B"));
        DashboardPersistenceUtils.load(loaded, document);
        flush();
        Dashboard grid = loaded.getActiveDashboard();
        assertTrue(grid.getPredefinedLayout() instanceof GridBagLayout);
        Container gadgets = grid.getGadgetsPanel();
        assertEquals(3, gadgets.getComponentCount());
        assertEquals("A", ((GadgetComponent) gadgets.getComponent(0)).getGadget().getKey());
        assertNull(((PlaceHolder) gadgets.getComponent(1)).getGadgetComponent());
        assertEquals("B", ((GadgetComponent) gadgets.getComponent(2)).getGadget().getKey());
        assertEquals(Arrays.asList("0,0", "1,0", "0,1"), Arrays.asList(cellOf(grid.getComponentConstraints(0)), cellOf(grid.getComponentConstraints(1)), cellOf(grid.getComponentConstraints(2))));
        assertEquals(3, grid.getMaximizedGadgetIndex());
        assertEquals("1,1", cellOf(grid.getMaximizedGadgetConstraints()));
        assertTrue(grid.getMaximizedGadgetPanel().isVisible());
    }

    /**
     * Neither holder has an adapter, so no constraints text exists. The loading holder sets a
     * GridBagLayout on each dashboard it creates, and the maximized gadget must still come back at
     * index 2.
     */
    @Test
    public void maximizedGadgetUnderAPredefinedLayoutWithoutAdapterLoads() throws Exception {
        GadgetManager manager = TestGadget.manager("A");
        DashboardHolder holder = new DashboardHolder(manager);
        Dashboard dashboard = holder.createDashboard("grid");
        manager.addDashboard(dashboard);
        dashboard.setPredefinedLayout(new GridBagLayout());
        dashboard.setMaximizedGadgetComponent((Component) TestGadget.add(manager, "A", dashboard.getMaximizedGadgetPanel(), null));
        dashboard.setMaximizedGadgetIndex(2);
        Document document = DashboardPersistenceUtils.save(holder, (PersistenceUtilsCallback.Save) null);

        DashboardHolder loaded = new DashboardHolder(TestGadget.manager("A")) {
            @Override
            public Dashboard createDashboard(String key) {
                Dashboard created = super.createDashboard(key);
                created.setPredefinedLayout(new GridBagLayout());
                return created;
            }
        };
        DashboardPersistenceUtils.load(loaded, document);
        flush();
        Dashboard grid = loaded.getActiveDashboard();
        assertEquals(2, grid.getMaximizedGadgetIndex());
        assertEquals("A", ((GadgetComponent) grid.getMaximizedGadgetComponent()).getGadget().getKey());
    }

    @Test
    public void versionIsReadFromAFileAStreamAndADocument() throws Exception {
        GadgetManager manager = TestGadget.manager();
        DashboardHolder holder = new DashboardHolder(manager);
        manager.addDashboard(holder.createDashboard("home"));
        // With no version set on the manager, the saved document's version reads back as null.
        assertNull(DashboardPersistenceUtils.getVersion(DashboardPersistenceUtils.save(holder, (PersistenceUtilsCallback.Save) null)));
        manager.setVersion("3.1");
        File file = folder.newFile("version.xml");
        DashboardPersistenceUtils.save(holder, file.getPath());
        assertEquals("3.1", DashboardPersistenceUtils.getVersion(file.getPath()));
        // The stream form reads the XML that xml produced, encoded back into UTF-8 bytes.
        assertEquals("3.1", DashboardPersistenceUtils.getVersion(new ByteArrayInputStream(xml(holder).getBytes("UTF-8"))));
    }

    @Test
    public void gadgetOfAnUnregisteredKeyIsSkippedAndTheRestLoads() throws Exception {
        // Hand-written XML in which key Gone has no gadget in the manager. The load skips it,
        // while the A gadget after it and its text setting still load into the first column.
        String layout = "<component><DashboardHolder activeDashboard=\"d\"><Dashboard key=\"d\"><GadgetContainer>"
                + "<Gadget key=\"Gone\"/><Gadget key=\"A\"><text>kept</text></Gadget>"
                + "</GadgetContainer></Dashboard></DashboardHolder></component>";
        DashboardHolder holder = new DashboardHolder(TestGadget.manager("A"));
        DashboardPersistenceUtils.load(holder, new ByteArrayInputStream(layout.getBytes("UTF-8")));
        flush();
        assertEquals(Arrays.asList("A{text=kept}"), gadgets(holder.getActiveDashboard().getGadgetContainer(0)));
    }
}
