package com.jidesoft.dashboard;

import java.awt.Container;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

/**
 * A gadget of the tests: its component is a panel of a fixed preferred size that keeps its settings.
 */
class TestGadget extends Gadget {
    TestGadget(String key) {
        super(key);
    }

    @Override
    public GadgetComponent createGadgetComponent() {
        return new TestComponent(this);
    }

    /**
     * The fixed 120x60 size gives the drag tests known points to aim at.
     */
    static class TestComponent extends JPanel implements GadgetComponent {
        private final Gadget gadget;
        private Map<String, String> settings = new HashMap<String, String>();

        TestComponent(Gadget gadget) {
            this.gadget = gadget;
            setPreferredSize(new Dimension(120, 60));
        }

        public Gadget getGadget() {
            return gadget;
        }

        /**
         * The component returns itself, as GadgetComponent requires.
         */
        public GadgetComponent getGadgetComponent() {
            return this;
        }

        public Map<String, String> getSettings() {
            return settings;
        }

        public void setSettings(Map<String, String> settings) {
            // The map is kept as given, not copied, so the caller's later changes show here.
            this.settings = settings;
        }
    }

    /* A manager with the gadgets of the given keys. */
    static GadgetManager manager(String... keys) {
        GadgetManager manager = new GadgetManager();
        for (String key : keys) {
            manager.addGadget(new TestGadget(key));
        }
        return manager;
    }

    /* A new component of a gadget of the manager, put at the end of a container. */
    static TestComponent add(GadgetManager manager, String key, Container container, Object constraints) {
        TestComponent component = (TestComponent) manager.getGadget(key).createGadgetComponent();
        // Without these listeners, drags and key presses on the component do nothing in the drag
        // tests.
        manager.installListeners(component);
        container.add(component, constraints);
        return component;
    }
}
