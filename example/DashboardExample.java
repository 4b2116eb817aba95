/*
 * Builds a Swing window with a palette of three note gadgets beside a one-page dashboard of three
 * columns. NoteGadget creates a NoteComponent, which exposes its text field through a settings
 * map. main moves the work to the event dispatch thread, where show sets things up in order. It
 * registers each gadget before making its palette button, and creates the holder before adding the
 * dashboard. It sets the columns, then loads a saved layout. The layout is saved from the
 * window-closing listener.
 */
import com.jidesoft.dashboard.Dashboard;
import com.jidesoft.dashboard.DashboardHolder;
import com.jidesoft.dashboard.DashboardPersistenceUtils;
import com.jidesoft.dashboard.Gadget;
import com.jidesoft.dashboard.GadgetComponent;
import com.jidesoft.dashboard.GadgetManager;
import com.jidesoft.dashboard.GadgetPaletteButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * A dashboard of three columns with a palette of three gadgets: drag a palette button onto a column, or double-click
 * it, then drag the gadgets by their titles. Given a file name, the layout is loaded from it at start when it exists
 * and saved to it when the window closes.
 */
public class DashboardExample {
    /* A gadget whose component keeps a line of text in its settings. */
    static class NoteGadget extends Gadget {
        NoteGadget(String key) {
            super(key);
        }

        @Override
        public GadgetComponent createGadgetComponent() {
            // Each call builds a new component, so one gadget can be placed on the dashboard more
            // than once.
            return new NoteComponent(this);
        }
    }

    static class NoteComponent extends JPanel implements GadgetComponent {
        private final Gadget gadget;
        private final JTextField text = new JTextField();

        NoteComponent(Gadget gadget) {
            super(new BorderLayout());
            this.gadget = gadget;
            setBorder(BorderFactory.createTitledBorder(gadget.getKey()));
            add(new JLabel("drag me by the title"), BorderLayout.NORTH);
            add(text, BorderLayout.CENTER);
            // Columns stack gadgets at their preferred heights, so each note takes 80 pixels plus
            // the column gap.
            setPreferredSize(new Dimension(180, 80));
            // take the focus when pressed, so that Escape reaches the drag listener during a drag
            setFocusable(true);
            addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    requestFocusInWindow();
                }
            });
        }

        public Gadget getGadget() {
            return gadget;
        }

        public GadgetComponent getGadgetComponent() {
            return this;
        }

        public Map<String, String> getSettings() {
            // A fresh map is built on each call and holds the single key "text".
            Map<String, String> settings = new HashMap<String, String>();
            settings.put("text", text.getText());
            return settings;
        }

        public void setSettings(Map<String, String> settings) {
            // A map without "text" yields null, and setText(null) just clears the field.
            text.setText(settings.get("text"));
        }
    }

    public static void main(final String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // With no argument the file is null, which turns off both loading and saving.
                show(args.length > 0 ? args[0] : null);
            }
        });
    }

    static void show(final String file) {
        GadgetManager manager = new GadgetManager();
        JPanel palette = new JPanel(new GridLayout(0, 1, 4, 4));
        for (String key : new String[]{"Notes", "Tasks", "Links"}) {
            // The gadget must be added first, or getGadget(key) returns null and the button gets
            // no gadget.
            manager.addGadget(new NoteGadget(key));
            palette.add(new GadgetPaletteButton(manager.getGadget(key)));
        }
        // The holder has to exist before addDashboard, whose refresh puts the first added
        // dashboard, "Home", inside it as the active one.
        final DashboardHolder holder = new DashboardHolder(manager);
        Dashboard dashboard = holder.createDashboard("Home");
        manager.addDashboard(dashboard);
        // Columns are built after the manager is set. The default flags give split-pane columns of
        // plain GadgetContainers.
        dashboard.setColumnCount(3);
        try {
            // A name that does not exist yet skips loading, so the default empty columns are
            // shown.
            if (file != null && new File(file).exists()) {
                DashboardPersistenceUtils.load(holder, file);
                System.out.println("Loaded the layout from " + file);
            }
        }
        catch (Exception e) {
            // A failed load is only printed, and the window still opens.
            System.out.println("Could not load " + file + ": " + e);
        }

        JFrame frame = new JFrame("JIDE Dashboard example");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        JPanel west = new JPanel(new BorderLayout());
        west.add(palette, BorderLayout.NORTH);
        frame.add(west, BorderLayout.WEST);
        frame.add(new JScrollPane(holder), BorderLayout.CENTER);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                try {
                    if (file != null) {
                        DashboardPersistenceUtils.save(holder, file);
                        System.out.println("Saved the layout to " + file);
                    }
                }
                catch (Exception ex) {
                    System.out.println("Could not save " + file + ": " + ex);
                }
            }
        });
        frame.setSize(760, 500);
        frame.setVisible(true);
    }
}
