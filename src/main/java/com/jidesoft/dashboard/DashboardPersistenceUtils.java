package com.jidesoft.dashboard;

import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.JideSplitPaneLayout;
import com.jidesoft.swing.PersistenceUtils;
import com.jidesoft.utils.PersistenceUtilsCallback;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * <p>this class contains methods to save the Dashboard to an XML document and
 * load the Dashboard back. Internally it uses DocumentBuilder to build the XML document when the
 * document is not provided.
 * <p> In order to provide extendability, the format of XML document may be processed by provided a instance of
 *    {@link PersistenceUtilsCallback.Save} and {@link PersistenceUtilsCallback.Load}.
 *    These methods provide a way for user to save or load the rest of attributes or sub nodes which GadgetsManager
 *    doesn't aware of.
 */
public class DashboardPersistenceUtils {
    /**
     * Saves DashboardHolder to an xml file using the default encoding.
     *
     * @param dashboardHolder the DashboardHolder
     * @param filePath        the xml file
     * @throws javax.xml.parsers.ParserConfigurationException
     *          if any parser configuration error occurs
     * @throws java.io.IOException the IOException
     */
    public static void save(DashboardHolder dashboardHolder, String filePath) throws ParserConfigurationException, IOException {
        save(dashboardHolder, filePath, PersistenceUtils.getDefaultXmlEncoding());
    }

    /**
     * Saves DashboardHolder to an xml file using the given encoding.
     *
     * @param dashboardHolder the DashboardHolder
     * @param filePath        the xml file
     * @param encoding        the encoding for the xml file
     * @throws javax.xml.parsers.ParserConfigurationException
     *          if any parser configuration error occurs
     * @throws java.io.IOException the IOException
     */
    public static void save(DashboardHolder dashboardHolder, String filePath, final String encoding) throws ParserConfigurationException, IOException {
        save(dashboardHolder, filePath, encoding, null);
    }

    /**
     * Saves DashboardHolder to an xml file using the given encoding.
     *
     * @param dashboardHolder the DashboardHolder
     * @param filePath        the xml file
     * @param encoding        the encoding for the xml file
     * @param callback        It provides a way for user to add elements or attributes to the saved xml document.
     * @throws javax.xml.parsers.ParserConfigurationException
     *          if any parser configuration error occurs
     * @throws java.io.IOException the IOException
     */
    public static void save(DashboardHolder dashboardHolder, String filePath, final String encoding, PersistenceUtilsCallback.Save callback) throws ParserConfigurationException, IOException {
        // The whole document is built before saveXMLDocumentToFile is called, so a
        // ParserConfigurationException is thrown before the file is written.
        PersistenceUtils.saveXMLDocumentToFile(save(dashboardHolder, callback), filePath, encoding);
    }

    /**
     * Saves DashboardHolder to an output stream using the default encoding.
     *
     * @param dashboardHolder the DashboardHolder
     * @param out             the output stream
     * @throws javax.xml.parsers.ParserConfigurationException
     *          if any parser configuration error occurs
     * @throws java.io.IOException the IOException
     */
    public static void save(DashboardHolder dashboardHolder, OutputStream out) throws ParserConfigurationException, IOException {
        save(dashboardHolder, out, PersistenceUtils.getDefaultXmlEncoding());
    }

    /**
     * Saves the DashboardHolder to the given stream using the specified encoding for writing to it.
     * @param dashboardHolder the DashboardHolder.
     * @param out The OutputStream to write to.
     * @param encoding Specifies an encoding for the XML document.
     * @throws ParserConfigurationException if any parser configuration error occurs when creating the Document.
     * @throws IOException if an error occurs writing to the stream.
     */
    public static void save(DashboardHolder dashboardHolder, OutputStream out, final String encoding) throws ParserConfigurationException, IOException {
        save(dashboardHolder, out, encoding, null);
    }

    /**
     * Saves the DashboardHolder to the given stream using the specified encoding for writing to it.
     *
     * @param dashboardHolder the DashboardHolder.
     * @param out             The OutputStream to write to.
     * @param encoding        Specifies an encoding for the XML document.
     * @param callback        It provides a way for user to add elements or attributes to the saved xml document.
     * @throws javax.xml.parsers.ParserConfigurationException
     *          if any parser configuration error occurs when creating the Document.
     * @throws java.io.IOException if an error occurs writing to the stream.
     */
    public static void save(DashboardHolder dashboardHolder, OutputStream out, final String encoding, PersistenceUtilsCallback.Save callback) throws ParserConfigurationException, IOException {
        // The whole document is built before anything is written to the stream.
        PersistenceUtils.saveXMLDocumentToStream(save(dashboardHolder, callback), out, encoding);
    }

    /**
     * Saves the DashboardHolder to a Document which is created on the fly.
     *
     * @param dashboardHolder the DashboardHolder
     * @return the xml Document object
     * @throws javax.xml.parsers.ParserConfigurationException if any parser configuration error occurs.
     */
    public static Document save(DashboardHolder dashboardHolder, PersistenceUtilsCallback.Save callback) throws ParserConfigurationException {
        // Each call builds a new document. Nothing is written to a file or stream here.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement("component");
        // The version attribute is omitted when the manager has none.
        if (dashboardHolder.getGadgetManager().getVersion() != null) {
            root.setAttribute("version", dashboardHolder.getGadgetManager().getVersion());
        }
        doc.appendChild(root);
        Element dhElement = doc.createElement("DashboardHolder");

        /*
            <component version="...">
                <DashboardHolder activeDashboard="39ea6377-7889-4937-8767-436b0c404c67">
         */
        root.appendChild(dhElement);
        // Writes one Dashboard element per key, in the order the manager returns them.
        for (String key : dashboardHolder.getGadgetManager().getDashboards()) {
            Element dashboardElement = doc.createElement("Dashboard");
            /*
                    <Dashboard key="39ea6377-7889-4937-8767-436b0c404c67" columnResizable="1" rowResizable="0">
             */
            dhElement.appendChild(dashboardElement);
            writeDashboard(doc, dashboardElement, dashboardHolder.getGadgetManager().getDashboard(key), callback);
        }
        // Set after the loop. The loader applies it only after all dashboards have been created.
        dhElement.setAttribute("activeDashboard", dashboardHolder.getGadgetManager().getActiveDashboardKey());
        return doc;
    }

    /**
     * Saves the Dashboard to a xml file using the default encoding.
     *
     * @param dashboardHolder the DashboardHolder
     * @param dashboard       The dashboard to be persisted.
     * @param filePath        The xml file path
     * @throws javax.xml.parsers.ParserConfigurationException if any parser configuration error occurs when creating the Document.
     * @throws java.io.IOException if an error occurs writing to the stream.
     */
    public static void saveDashboard(DashboardHolder dashboardHolder, Dashboard dashboard, String filePath) throws ParserConfigurationException, IOException {
        saveDashboard(dashboardHolder, dashboard, filePath, PersistenceUtils.getDefaultXmlEncoding());
    }

    /**
     * Saves the Dashboard to the given stream using the default encoding.
     *
     * @param dashboardHolder the DashboardHolder
     * @param dashboard       The dashboard to be persisted.
     * @param out             The output stream
     * @throws javax.xml.parsers.ParserConfigurationException
     *          if any parser configuration error occurs when creating the Document.
     * @throws java.io.IOException if an error occurs writing to the stream.
     */
    public static void saveDashboard(DashboardHolder dashboardHolder, Dashboard dashboard, OutputStream out) throws ParserConfigurationException, IOException {
        saveDashboard(dashboardHolder, dashboard, out, PersistenceUtils.getDefaultXmlEncoding());
    }

    /**
     * Saves the Dashboard to a xml file using the given encoding.
     *
     * @param dashboardHolder the DashboardHolder
     * @param dashboard       The dashboard to be persisted.
     * @param filePath        The xml file path
     * @param encoding        Specifies an encoding for the XML document.
     * @throws javax.xml.parsers.ParserConfigurationException
     *          if any parser configuration error occurs when creating the Document.
     * @throws java.io.IOException if an error occurs writing to the stream.
     */
    public static void saveDashboard(DashboardHolder dashboardHolder, Dashboard dashboard, String filePath, String encoding) throws ParserConfigurationException, IOException {
        saveDashboard(dashboardHolder, dashboard, filePath, encoding, null);
    }

    /**
     * Saves the Dashboard to a xml file using the given encoding.
     *
     * @param dashboardHolder the DashboardHolder
     * @param dashboard       The dashboard to be persisted.
     * @param filePath        The xml file path
     * @param encoding        Specifies an encoding for the XML document.
     * @param callback        It provides a way for user to add elements or attributes to the saved xml document.
     * @throws javax.xml.parsers.ParserConfigurationException
     *          if any parser configuration error occurs when creating the Document.
     * @throws java.io.IOException if an error occurs writing to the stream.
     */
    public static void saveDashboard(DashboardHolder dashboardHolder, Dashboard dashboard, String filePath, final String encoding, PersistenceUtilsCallback.Save callback) throws ParserConfigurationException, IOException {
        PersistenceUtils.saveXMLDocumentToFile(saveDashboard(dashboardHolder, dashboard, callback), filePath, encoding);
    }

    /**
     * Saves the Dashboard to the given stream using the given encoding.
     *
     * @param dashboardHolder the DashboardHolder
     * @param dashboard       The dashboard to be persisted.
     * @param out             The OutputStream to write to.
     * @param encoding        Specifies an encoding for the XML document.
     * @throws javax.xml.parsers.ParserConfigurationException
     *          if any parser configuration error occurs when creating the Document.
     * @throws java.io.IOException if an error occurs writing to the stream.
     */
    public static void saveDashboard(DashboardHolder dashboardHolder, Dashboard dashboard, OutputStream out, final String encoding) throws ParserConfigurationException, IOException {
        saveDashboard(dashboardHolder, dashboard, out, encoding, null);
    }

    /**
     * Saves the Dashboard to the given stream using the given encoding.
     *
     * @param dashboardHolder the DashboardHolder
     * @param dashboard       The dashboard to be persisted.
     * @param out             The OutputStream to write to.
     * @param encoding        Specifies an encoding for the XML document.
     * @param callback        It provides a way for user to add elements or attributes to the saved xml document.
     * @throws javax.xml.parsers.ParserConfigurationException
     *          if any parser configuration error occurs when creating the Document.
     * @throws java.io.IOException if an error occurs writing to the stream.
     */
    public static void saveDashboard(DashboardHolder dashboardHolder, Dashboard dashboard, OutputStream out, final String encoding, PersistenceUtilsCallback.Save callback) throws ParserConfigurationException, IOException {
        PersistenceUtils.saveXMLDocumentToStream(saveDashboard(dashboardHolder, dashboard, callback), out, encoding);
    }

    /**
     * Saves the current active Dashboard to a Document which is created on the fly.
     *
     * @param dashboardHolder the DashboardHolder
     * @return the xml Document object
     * @throws javax.xml.parsers.ParserConfigurationException
     *          if any parser configuration error occurs when creating the Document.
     */
    public static Document saveActiveDashboard(DashboardHolder dashboardHolder) throws ParserConfigurationException {
        return saveActiveDashboard(dashboardHolder, null);
    }

    /**
     * Saves the current active Dashboard to a Document which is created on the fly.
     *
     * @param dashboardHolder the DashboardHolder
     * @return the xml Document object
     * @throws javax.xml.parsers.ParserConfigurationException
     *          if any parser configuration error occurs when creating the Document.
     */
    public static Document saveActiveDashboard(DashboardHolder dashboardHolder, PersistenceUtilsCallback.Save callback) throws ParserConfigurationException {
        // Saves whatever getActiveDashboard returns, with no check here.
        return saveDashboard(dashboardHolder, dashboardHolder.getActiveDashboard(), callback);
    }

    /**
     * Saves the given Dashboard to a Document which is created on the fly.
     *
     * @param dashboardHolder the DashboardHolder
     * @param dashboard       The dashboard to be persisted.
     * @return the xml Document object
     * @throws javax.xml.parsers.ParserConfigurationException
     *          if any parser configuration error occurs when creating the Document.
     */
    public static Document saveDashboard(DashboardHolder dashboardHolder, Dashboard dashboard, PersistenceUtilsCallback.Save callback) throws ParserConfigurationException {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement("component");
        if (dashboardHolder.getGadgetManager().getVersion() != null) {
            root.setAttribute("version", dashboardHolder.getGadgetManager().getVersion());
        }
        doc.appendChild(root);
        Element dhElement = doc.createElement("DashboardHolder");

        /*
            <component version="...">
                <DashboardHolder>
         */
        root.appendChild(dhElement);

        // Holds exactly one dashboard and no activeDashboard attribute.
        Element dashboardElement = doc.createElement("Dashboard");
        /*
                <Dashboard key="39ea6377-7889-4937-8767-436b0c404c67" columnResizable="1" rowResizable="0">
         */
        dhElement.appendChild(dashboardElement);
        writeDashboard(doc, dashboardElement, dashboard, callback);
        return doc;
    }

    private static void writeDashboard(Document doc, Element dashboardElement, Dashboard dashboard, PersistenceUtilsCallback.Save callback) {
        dashboardElement.setAttribute("key", dashboard.getKey());

        dashboardElement.setAttribute("title", dashboard.getTitle());
        // Flags are stored as "1" or "0", and the loader treats only "1" as true.
        dashboardElement.setAttribute("columnResizable", dashboard.isColumnResizable() ? "1" : "0");
        dashboardElement.setAttribute("rowResizable", dashboard.isRowResizable() ? "1" : "0");
        final PredefinedLayoutAdapter layoutAdapter = dashboard.getLayoutAdapter();
        // The layout attribute is written only when a predefined layout is set and an adapter
        // exists. Without it, the loader does not restore a predefined layout.
        if (dashboard.isPredefinedLayoutSet()) {
            LayoutManager layout = dashboard.getPredefinedLayout();
            if (layoutAdapter != null) {
                dashboardElement.setAttribute("layout", layoutAdapter.layoutToString(layout));
            }
        }
        Element settingsElement = doc.createElement("Settings");
        Map<String, String> settings = dashboard.getSettings();
        if (settings != null) {
            for (String key : settings.keySet()) {
                // Each settings key becomes an element name, so it must be a valid XML name, or
                // createElement throws a DOMException. The loader reads the keys back from the
                // element names.
                Element keyElement = doc.createElement(key);
                keyElement.appendChild(doc.createTextNode(settings.get(key)));
                settingsElement.appendChild(keyElement);
            }
        }
        dashboardElement.appendChild(settingsElement);
        for (int i = 0; i < dashboard.getGadgetsPanel().getComponentCount(); i++) {
            Component comp = dashboard.getGadgetsPanel().getComponent(i);
            // Children are written in the gadgets panel's order. The loader relies on that order
            // to match GadgetContainer elements to columns by position.
            if (GadgetManager.isGadgetContainer(comp)) {
                Element gadgetcontainerElement = doc.createElement("GadgetContainer");
                /*
                        <GadgetContainer count="3" width="718" height="345">
                 */
                dashboardElement.appendChild(gadgetcontainerElement);
                writeContainer(doc, gadgetcontainerElement, (Container) comp, callback);
            }
            else if (comp instanceof GadgetComponent) {
                Element gadgetElement = doc.createElement("Gadget");
                /*
                    <Gadget width="329" height="114" constraints="134, 0, 330, 114, t, b" key="GK10">
                        <property>OK</property>
                    </Gadget>
                 */
                dashboardElement.appendChild(gadgetElement);
                writeGadget(doc, gadgetElement, (GadgetComponent) comp, callback);
                if (dashboard.isPredefinedLayoutSet()) {
                    // Constraints are looked up by the same index i as the gadgets panel child, so
                    // they stay paired with this component. Without a layout adapter the literal
                    // string "null" is written, and the loader passes that string back to
                    // stringToConstraints.
                    gadgetElement.setAttribute("constraints", layoutAdapter == null ? "null" : layoutAdapter.constraintsToString(dashboard.getPredefinedLayout(), dashboard.getComponentConstraints(i)));
                }
            }
            else if (dashboard.isPredefinedLayoutSet()) {
                Element placeholderElement = doc.createElement("DummyGadget");
                /*
                   <DummyGadget constraints="0, 0, 455, 227, t, t" width="455" height="227"/>
                 */
                dashboardElement.appendChild(placeholderElement);

                if (dashboard.isPredefinedLayoutSet()) {
                    placeholderElement.setAttribute("constraints", layoutAdapter == null ? "null" : layoutAdapter.constraintsToString(dashboard.getPredefinedLayout(), dashboard.getComponentConstraints(i)));
                    placeholderElement.setAttribute("width", "" + comp.getWidth());
                    placeholderElement.setAttribute("height", "" + comp.getHeight());
                }
            }
        }

        Component gadgetComponent = dashboard.getMaximizedGadgetComponent();
        // Only a GadgetComponent is written. In predefined mode the element stores index and
        // constraints, otherwise column and row, and the loader picks the form by whether
        // constraints is present.
        if (gadgetComponent != null && gadgetComponent instanceof GadgetComponent) {
            Element maximizedGadgetElement = doc.createElement("MaximizedGadget");
            /*
                <MaximizedGadget column="0" row="0" key="GK6">
                    <property>OK</property>
                </MaximizedGadget>
             */

            if (dashboard.isPredefinedLayoutSet()) {
                maximizedGadgetElement.setAttribute("index", "" + dashboard.getMaximizedGadgetIndex());
                maximizedGadgetElement.setAttribute("constraints", layoutAdapter == null ? "null" : layoutAdapter.constraintsToString(dashboard.getPredefinedLayout(), dashboard.getMaximizedGadgetConstraints()));
            }
            else {
                maximizedGadgetElement.setAttribute("column", "" + dashboard.getMaximizedGadgetColumn());
                maximizedGadgetElement.setAttribute("row", "" + dashboard.getMaximizedGadgetRow());
            }

            GadgetComponent gadgetComp = (GadgetComponent) gadgetComponent;
            // A null key is written as the string "null".
            maximizedGadgetElement.setAttribute("key", "" + gadgetComp.getGadget().getKey());
            Map<String, String> gadgetSettings = gadgetComp.getSettings();
            if (gadgetSettings != null) {
                for (String key : gadgetSettings.keySet()) {
                    Element keyElement = doc.createElement(key);
                    keyElement.appendChild(doc.createTextNode(gadgetSettings.get(key)));
                    maximizedGadgetElement.appendChild(keyElement);
                }
            }
            dashboardElement.appendChild(maximizedGadgetElement);
        }
        // The callback runs after all built-in attributes and children are appended, so it sees
        // the finished element. The gadget and container callbacks for this dashboard have already
        // run by then.
        if (callback != null) {
            callback.save(doc, dashboardElement, dashboard);
        }
    }

    private static void writeContainer(Document doc, Element gadgetcontainerElement, Container gadgetContainer, PersistenceUtilsCallback.Save callback) {
        /*
            <GadgetContainer count="3" width="718" height="345">
                  <Gadget width="329" height="114" constraints="134, 0, 330, 114, t, b" key="GK10">
                      <property>OK</property>
                  </Gadget>
                  <Gadget width="135" height="225" constraints="0, 0, 135, 114, t, b" key="GK6">
                  <property>OK</property>
                  </Gadget>
                  <Gadget width="135" height="109" constraints="0, 116, 135, 109, t, b" key="GK10">
                  <property>OK</property>
                  </Gadget>
              </GadgetContainer>
         */
        int componentCount = 0;
        // Only GadgetComponent children are written and counted. Other children, such as the glue
        // added on load, are skipped.
        for (int i = 0; i < gadgetContainer.getComponentCount(); i++) {
            Component comp = gadgetContainer.getComponent(i);

            if (!(comp instanceof GadgetComponent)) {
                continue;
            }
            Element gadgetElement = doc.createElement("Gadget");
            gadgetcontainerElement.appendChild(gadgetElement);
            writeGadget(doc, gadgetElement, (GadgetComponent) comp, callback);
            componentCount++;
        }
        gadgetcontainerElement.setAttribute("count", "" + componentCount);
        gadgetcontainerElement.setAttribute("width", "" + gadgetContainer.getWidth());
        gadgetcontainerElement.setAttribute("height", "" + gadgetContainer.getHeight());
        // Only JideBoxLayout, FlowLayout and GridLayout are recorded. With any other layout no
        // layout attribute is written, and the loader keeps the container's current layout.
        if (gadgetContainer.getLayout() instanceof JideBoxLayout) {
            gadgetcontainerElement.setAttribute("layout", "JideBoxLayout");
            // The JideBoxLayout gap is stored under vgap, and the loader passes vgap back as the
            // gap.
            gadgetcontainerElement.setAttribute("boxAxis", "" + ((JideBoxLayout) gadgetContainer.getLayout()).getAxis());
            gadgetcontainerElement.setAttribute("vgap", "" + ((JideBoxLayout) gadgetContainer.getLayout()).getGap());
        }
        else if (gadgetContainer.getLayout() instanceof FlowLayout) {
            gadgetcontainerElement.setAttribute("layout", "FlowLayout");
            gadgetcontainerElement.setAttribute("flowAlign", "" + ((FlowLayout) gadgetContainer.getLayout()).getAlignment());
            gadgetcontainerElement.setAttribute("vgap", "" + ((FlowLayout) gadgetContainer.getLayout()).getVgap());
            gadgetcontainerElement.setAttribute("hgap", "" + ((FlowLayout) gadgetContainer.getLayout()).getHgap());
        }
        else if (gadgetContainer.getLayout() instanceof GridLayout) {
            gadgetcontainerElement.setAttribute("layout", "GridLayout");
            gadgetcontainerElement.setAttribute("vgap", "" + ((GridLayout) gadgetContainer.getLayout()).getVgap());
            gadgetcontainerElement.setAttribute("hgap", "" + ((GridLayout) gadgetContainer.getLayout()).getHgap());
            gadgetcontainerElement.setAttribute("gridRow", "" + ((GridLayout) gadgetContainer.getLayout()).getRows());
            gadgetcontainerElement.setAttribute("gridColumn", "" + ((GridLayout) gadgetContainer.getLayout()).getColumns());
        }
        Element settingsElement = doc.createElement("Settings");
        Map<String, String> settings = null;
        // Containers of other types still get an empty Settings element.
        if (gadgetContainer instanceof GadgetContainer) {
            settings = ((GadgetContainer) gadgetContainer).getSettings();
        }
        else if (gadgetContainer instanceof ResizableGadgetContainer) {
            settings = ((ResizableGadgetContainer) gadgetContainer).getSettings();
        }
        if (settings != null) {
            for (String key : settings.keySet()) {
                Element keyElement = doc.createElement(key);
                keyElement.appendChild(doc.createTextNode(settings.get(key)));
                settingsElement.appendChild(keyElement);
            }
        }
        gadgetcontainerElement.appendChild(settingsElement);

        if (callback != null) {
            callback.save(doc, gadgetcontainerElement, gadgetContainer);
        }
    }

    private static void writeGadget(Document doc, Element gadgetElement, GadgetComponent gadgetComp, PersistenceUtilsCallback.Save callback) {
        gadgetElement.setAttribute("key", gadgetComp.getGadget().getKey());
        gadgetElement.setAttribute("width", "" + ((Component) gadgetComp).getWidth());
        gadgetElement.setAttribute("height", "" + ((Component) gadgetComp).getHeight());

        Map<String, String> settings = gadgetComp.getSettings();
        if (settings != null) {
            for (String key : settings.keySet()) {
                Element keyElement = doc.createElement(key);
                keyElement.appendChild(doc.createTextNode(settings.get(key)));
                gadgetElement.appendChild(keyElement);
            }
        }

        if (callback != null) {
            callback.save(doc, gadgetElement, gadgetComp);
        }
    }

    /**
     * Loads xml from a InputStream and apply the configuration in GadgetManager. All existing
     * Dashboards and Gadgets under this GadgetManager will be removed.
     *
     * @param dashboardHolder the DashboardHolder
     * @param in              the InputStream
     * @throws javax.xml.parsers.ParserConfigurationException
     *          if any parser configuration error occurs.
     * @throws org.xml.sax.SAXException an unexcepted exception thrown by SAX parser
     * @throws java.io.IOException the IOException
     */
    public static void load(DashboardHolder dashboardHolder, InputStream in) throws ParserConfigurationException, SAXException, IOException {
        // Overloads without removeExisting remove all existing dashboards first.
        load(dashboardHolder, PersistenceUtils.getDocument(in), true);
    }

    /**
     * Loads xml from a InputStream and apply the configurations in GadgetManager. Existing Dashboards
     * and Gadgets can be removed or added.
     *
     * @param dashboardHolder the DashboardHolder
     * @param in              the InputStream
     * @param removeExisting  the flag indicating if existing Dashboards and Gadgets should be removed before applying the configuration.
     * @throws javax.xml.parsers.ParserConfigurationException
     *          if any parser configuration error occurs.
     * @throws org.xml.sax.SAXException an unexcepted exception thrown by SAX parser
     * @throws java.io.IOException the IOException
     */
    public static void load(DashboardHolder dashboardHolder, InputStream in, boolean removeExisting) throws ParserConfigurationException, SAXException, IOException {
        load(dashboardHolder, PersistenceUtils.getDocument(in), removeExisting);
    }

    /**
     * Loads xml from a xml file and apply the configuration in GadgetManager. All existing Dashboards
     * and Gadgets under this GadgetManager will be removed.
     *
     * @param dashboardHolder the DashboardHolder
     * @param filePath        xml file path
     * @throws javax.xml.parsers.ParserConfigurationException
     *          if any parser configuration error occurs.
     * @throws org.xml.sax.SAXException an unexcepted exception thrown by SAX parser
     * @throws java.io.IOException the IOException
     */
    public static void load(DashboardHolder dashboardHolder, String filePath) throws ParserConfigurationException, SAXException, IOException {
        load(dashboardHolder, PersistenceUtils.getDocument(filePath), true);
    }

    /**
     * Loads xml from a xml file and apply the configuration in GadgetManager. Existing Dashboards and
     * Gadgets can be removed or added.
     *
     * @param dashboardHolder the DashboardHolder
     * @param filePath        xml file path
     * @param removeExisting  the flag indicating if existing Dashboards and Gadgets should be removed before applying the configuration.
     * @throws javax.xml.parsers.ParserConfigurationException
     *          if any parser configuration error occurs.
     * @throws org.xml.sax.SAXException an unexcepted exception thrown by SAX parser
     * @throws java.io.IOException the IOException
     */
    public static void load(DashboardHolder dashboardHolder, String filePath, boolean removeExisting) throws ParserConfigurationException, SAXException, IOException {
        // Without a callback, only the built-in elements and attributes are read.
        load(dashboardHolder, filePath, removeExisting, null);
    }

    /**
     * Loads xml from a xml file and apply the configuration in GadgetManager. Existing Dashboards and
     * Gadgets can be removed or added.
     *
     * @param dashboardHolder the DashboardHolder
     * @param filePath        xml file path
     * @param removeExisting  the flag indicating if existing Dashboards and Gadgets should be removed before applying the configuration.
     * @param callback        the callback which allows user to handle those nodes which GadgetManager doesn't aware of since the XML format maybe different.
     * @throws javax.xml.parsers.ParserConfigurationException
     *          if any parser configuration error occurs.
     * @throws org.xml.sax.SAXException an unexcepted exception thrown by SAX parser
     * @throws java.io.IOException the IOException
     */
    public static void load(DashboardHolder dashboardHolder, String filePath, boolean removeExisting, PersistenceUtilsCallback.Load callback) throws ParserConfigurationException, SAXException, IOException {
        load(dashboardHolder, PersistenceUtils.getDocument(filePath), removeExisting, callback);
    }

    /**
     * Loads xml from the Document and apply the configuration in GadgetManager. All existing Dashboards
     * and Gadgets under this GadgetManager will be removed.
     *
     * @param dashboardHolder the DashboardHolder
     * @param document        XML Document.
     */
    public static void load(DashboardHolder dashboardHolder, Document document) {
        load(dashboardHolder, document, true);
    }

    /**
     * Loads xml from the Document and apply the configuration in GadgetManager. Existing Dashboards
     * and Gadgets can be removed or added.
     *
     * @param dashboardHolder the DashboardHolder
     * @param document        XML Document.
     * @param removeExisting  the flag indicating if existing Dashboards and Gadgets should be removed before applying the configuration.
     */
    public static void load(DashboardHolder dashboardHolder, Document document, boolean removeExisting) {
        load(dashboardHolder, document, removeExisting, null);
    }

    /**
     * Internally call load. If this call happens on an EDT, it calls load directly. If this call is
     * on any other threads, it calls SwingUtilities.invokeLater().
     *
     * @param dashboardHolder the DashboardHolder
     * @param document        XML Document.
     * @param removeExisting  the flag indicating if existing Dashboards and Gadgets should be removed before applying the configuration.
     * @param callback        the callback which allows user to handle those nodes which GadgetManager doesn't aware of since the XML format maybe different.
     */
    public static void load(final DashboardHolder dashboardHolder, final Document document, final boolean removeExisting, final PersistenceUtilsCallback.Load callback) {
        // Off the event dispatch thread the load is queued, and this method returns before
        // anything is applied. Exceptions from the load then occur on the event dispatch thread,
        // not in the caller.
        if (SwingUtilities.isEventDispatchThread()) {
            internalLoad(dashboardHolder, document, removeExisting, callback);
        }
        else {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    internalLoad(dashboardHolder, document, removeExisting, callback);
                }
            });
        }
    }

    /**
     * Runs on the calling thread with no thread check. The four-argument load routes here on the
     * event dispatch thread.
     */
    public static void internalLoad(DashboardHolder dashboardHolder, Document document, boolean removeExisting, PersistenceUtilsCallback.Load callback) {
        // The document must contain a component element, and only the first one is read.
        Node componentnode = document.getElementsByTagName("component").item(0);
        NamedNodeMap attributes = componentnode.getAttributes();
        String version = null;
        // Only the first version attribute found is used.
        for (int j = 0; j < attributes.getLength(); j++) {
            Node attribute = attributes.item(j);
            if ("version".equals(attribute.getNodeName())) {
                version = attribute.getNodeValue();
                break;
            }
        }
        // A document without a version attribute leaves the manager's version unchanged.
        if (version != null) {
            dashboardHolder.getGadgetManager().setVersion(version);

        }
        // The version is applied before dashboards are removed. With removeExisting false, loaded
        // dashboards are added next to the existing ones.
        if (removeExisting) {
            dashboardHolder.getGadgetManager().removeAllDashboards();
        }

        NodeList nodeList = componentnode.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            // Child node is <DashboardHolder>
            if ("DashboardHolder".equals(node.getNodeName())) {
                String activeDashboardKey = null;
                NamedNodeMap dashboardHolderAttributes = node.getAttributes();
                for (int j = 0; j < dashboardHolderAttributes.getLength(); j++) {
                    Node attribute = dashboardHolderAttributes.item(j);
                    if ("activeDashboard".equals(attribute.getNodeName())) {
                        activeDashboardKey = attribute.getNodeValue();
                    }
                }

                NodeList dashboardList = node.getChildNodes();
                for (int j = 0; j < dashboardList.getLength(); j++) {
                    Node dashboardNode = dashboardList.item(j);
                    if ("Dashboard".equals(dashboardNode.getNodeName())) {
                        loadDashboard(dashboardHolder, document, dashboardNode, callback);
                    }
                }
                // The active key is applied only after every Dashboard element is loaded, so it
                // can name any of them. A document from saveDashboard has no activeDashboard
                // attribute and leaves the active key unchanged.
                if (activeDashboardKey != null) {
                    dashboardHolder.getGadgetManager().setActiveDashboardKey(activeDashboardKey);
                }
            }
        }
    }

    private static void loadDashboard(DashboardHolder dashboardHolder, Document doc, Node dashboardNode, PersistenceUtilsCallback.Load callback) {
        /*
            <Dashboard key="39ea6377-7889-4937-8767-436b0c404c67" title="Dashboard1" columnResizable="1" rowResizable="0">
                <Settings>
                  <GK2>OK</GK2>
                </Settings>
                   <GadgetContainer count="1" width="455" height="0">
                   <Gadget width="455" height="227" constraints="0, 0, 455, 227, t, t" key="GK1">
                    <Property1>111</Property1>
                     <Property2>222</Property2>
                  </Gadget>
                 </GadgetContainer>
                <GadgetContainer count="0" width="91" height="229">
                   <Gadget width="91" height="229" constraints="91, 0, 91, 229, t, t" key="GK3"/>
                </GadgetContainer>
                <GadgetContainer count="0" width="91" height="229">
                  <Gadget width="91" height="229" constraints="182, 0, 91, 229, t, t" key="GK2"/>
                </GadgetContainer>
                  <GadgetContainer count="0" width="91" height="229">
                <Gadget width="91" height="229" constraints="273, 0, 91, 229, t, t" key="GK3"/>
                 </GadgetContainer>
                 <GadgetContainer count="0" width="91" height="229">
               <Gadget width="91" height="229" constraints="364, 0, 91, 229, t, t" key="GK2"/>
                </GadgetContainer>
              <Gadget width="455" height="227" constraints="0, 0, 455, 227, t, t" key="GK1"/>
              <MaximizedGadget column="0" row="0" key="GK1"/>
          </Dashboard>
        */
        NamedNodeMap dashboardAttributes = dashboardNode.getAttributes();
        String key = null;
        String title = null;
        String columnResizable = null;
        String rowResizable = null;
        String layout = null;
        for (int j = 0; j < dashboardAttributes.getLength(); j++) {
            Node attribute = dashboardAttributes.item(j);
            if ("key".equals(attribute.getNodeName())) {
                key = attribute.getNodeValue();
            }
            else if ("title".equals(attribute.getNodeName())) {
                title = attribute.getNodeValue();
            }
            else if ("columnResizable".equals(attribute.getNodeName())) {
                columnResizable = attribute.getNodeValue();
            }
            else if ("rowResizable".equals(attribute.getNodeName())) {
                rowResizable = attribute.getNodeValue();
            }
            else if ("layout".equals(attribute.getNodeName())) {
                layout = attribute.getNodeValue();
            }
        }
        // A missing key attribute passes null to createDashboard.
        Dashboard dashboard = dashboardHolder.createDashboard(key);
        dashboard.setTitle(title);
        dashboardHolder.getGadgetManager().addDashboard(dashboard);
        // The column count is zeroed here and set only after the first pass below has counted the
        // GadgetContainer children. That way getGadgetContainer(count++) in the second pass can
        // index every container.
        dashboard.setColumnCount(0);
        // a missing columnResizable attribute means resizable
        dashboard.setColumnResizable(columnResizable == null || "1".equals(columnResizable));
        // Unlike columnResizable, a missing rowResizable attribute means not resizable.
        dashboard.setRowResizable("1".equals(rowResizable));

        PredefinedLayoutAdapter layoutAdapter = dashboard.getLayoutAdapter();
        if (layout != null && layoutAdapter != null) {
            // The predefined layout is set before any child is loaded, because gadget, placeholder
            // and maximized constraints are all parsed against the gadgets panel's layout.
            dashboard.setPredefinedLayout(layoutAdapter.stringToLayout(layout));
        }

        NodeList nodeList = dashboardNode.getChildNodes();
        int count = 0;
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if ("GadgetContainer".equals(node.getNodeName())) {
                count++;
            }
            else if ("Settings".equals(node.getNodeName())) {
                // Settings are read in the first pass, before any container or gadget is loaded.
                dashboard.setSettings(parseSettings(node));
            }
        }
        // For example, five GadgetContainer elements give five columns, and the second pass fills
        // containers 0 to 4 in document order. Columns are matched by position, not by any key.
        dashboard.setColumnCount(count);
        count = 0;
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if ("GadgetContainer".equals(node.getNodeName())) {
                // Containers are filled in document order, index 0 first.
                loadGadgetContainer(dashboardHolder, dashboard, doc, dashboard.getGadgetContainer(count++), node, callback);
            }
            else if ("MaximizedGadget".equals(node.getNodeName())) {
                // MaximizedGadget elements are ignored when the dashboard has no maximized panel,
                // and their callback is not run.
                if (dashboard.getMaximizedGadgetPanel() != null) {
                    loadMaximizedGadget(dashboardHolder, dashboard, doc, node, callback);
                }
            }
            else if ("Gadget".equals(node.getNodeName())) {
                // A Gadget directly under Dashboard has no container. It is placed in the gadgets
                // panel with its saved constraints.
                loadGadget(dashboardHolder, dashboard, null, doc, node, callback);
            }
            else if ("DummyGadget".equals(node.getNodeName())) {
                loadDummyGadget(dashboardHolder, dashboard, doc, node, callback);
            }
        }

        if (dashboard.getGadgetsPanel() != null) {
            LayoutManager layoutObj = dashboard.getGadgetsPanel().getLayout();
            if (layoutObj instanceof JideSplitPaneLayout) {
                // Forces a reset for this one invalidation, then restores the earlier flag so
                // later invalidations behave as the caller set them.
                boolean b = ((JideSplitPaneLayout) layoutObj).isResetWhenInvalidate();
                ((JideSplitPaneLayout) layoutObj).setResetWhenInvalidate(true);
                ((JideSplitPaneLayout) layoutObj).invalidateLayout(dashboard.getGadgetsPanel());
                ((JideSplitPaneLayout) layoutObj).setResetWhenInvalidate(b);
            }
        }

        // The maximized view is shown only if loadMaximizedGadget actually added a component.
        if (dashboard.getMaximizedGadgetPanel() != null && dashboard.getMaximizedGadgetPanel().getComponentCount() > 0) {
            dashboard.showMaximizedGadgetContainer();
        }
        if (callback != null) {
            callback.load(doc, (Element) dashboardNode, dashboard);
        }
    }

    private static void loadMaximizedGadget(final DashboardHolder dashboardHolder, final Dashboard dashboard, Document doc, Node node, PersistenceUtilsCallback.Load callback) {
        /*
        <MaximizedGadget column="0" row="0" key="GK1">
           <Property1>111</Property1>
           <Property2>222</Property2>
       </MaximizedGadget>
        */
        NamedNodeMap attributes = node.getAttributes();
        String key = null;
        String column = null;
        String row = null;
        String constraint = null;
        String index = null;

        for (int j = 0; j < attributes.getLength(); j++) {
            Node attribute = attributes.item(j);
            if ("key".equals(attribute.getNodeName())) {
                key = attribute.getNodeValue();
            }
            else if ("column".equals(attribute.getNodeName())) {
                column = attribute.getNodeValue();
            }
            else if ("row".equals(attribute.getNodeName())) {
                row = attribute.getNodeValue();
            }
            else if ("constraints".equals(attribute.getNodeName())) {
                constraint = attribute.getNodeValue();
            }
            else if ("index".equals(attribute.getNodeName())) {
                index = attribute.getNodeValue();
            }

        }

        // Returns without loading the gadget or running the callback unless one of two forms is
        // complete: both constraints and index are present, or key, row and column are present
        // with row and column not negative. Integer.valueOf throws NumberFormatException for a
        // non-numeric column or row.
        if ((constraint == null || index == null) && (key == null || row == null || column == null || Integer.valueOf(column) < 0 || Integer.valueOf(row) < 0)) {
            return;
        }

        Gadget g = dashboardHolder.getGadgetManager().getGadget(key);
        if (g != null) {
            GadgetComponent newComp = g.createGadgetComponent();
            if (newComp != null) {
                ((Component) newComp).setVisible(true);
                // Listeners are installed before settings are applied and before any event is
                // fired.
                dashboardHolder.getGadgetManager().installListeners((Component) newComp);

                newComp.setSettings(parseSettings(node));

                // The first event is fired before the component is added to the maximized panel,
                // and the other two after it.
                dashboardHolder.getGadgetManager().fireGadgetEvent(new GadgetEvent(g, 13203, newComp));
                dashboard.getMaximizedGadgetPanel().add((Component) newComp);
                dashboardHolder.getGadgetManager().fireGadgetEvent(new GadgetEvent(g, 13201, newComp));
                dashboardHolder.getGadgetManager().fireGadgetEvent(new GadgetEvent(g, 13205, newComp));
                // When the constraints attribute is present, the index and constraints form is
                // used and column and row are ignored.
                if (constraint != null) {
                    dashboard.setMaximizedGadgetIndex(Integer.valueOf(index));
                    // Constraints are parsed against the gadgets panel's current layout. That
                    // layout was set from the dashboard's layout attribute before the children
                    // were loaded.
                    dashboard.setMaximizedGadgetConstraints(dashboard.getLayoutAdapter() == null ? null : dashboard.getLayoutAdapter().stringToConstraints(dashboard.getGadgetsPanel().getLayout(), constraint));
                }
                else {
                    dashboard.setMaximizedGadgetColumn(Integer.valueOf(column).intValue());
                    dashboard.setMaximizedGadgetRow(Integer.valueOf(row).intValue());
                }

                dashboard.setMaximizedGadgetComponent((Component) newComp);
            }
        }

        if (callback != null) {
            callback.load(doc, (Element) node, dashboard);
        }
    }

    private static void loadGadgetContainer(final DashboardHolder dashboardHolder, final Dashboard dashboard, Document doc, Container container, Node node, PersistenceUtilsCallback.Load callback) {
        /*
        <GadgetContainer count="3" width="718" height="345">
            <Gadget width="329" height="114" constraints="134, 0, 330, 114, t, b" key="GK2">
            <Property1>111</Property1>
            <Property2>222</Property2>
        </Gadget>
        <Gadget width="135" height="225" constraints="0, 0, 135, 114, t, b" key="GK3">
        <Property1>111</Property1>
        <Property2>222</Property2>
        </Gadget>
        <Gadget width="135" height="109" constraints="0, 116, 135, 109, t, b" key="GK3">
        <Property1>111</Property1>
        <Property2>222</Property2>
        </Gadget>
        </GadgetContainer>
        */
        NamedNodeMap attributes = node.getAttributes();
        String width = null;
        String height = null;
        String layout = null;
        String hgap = null;
        String vgap = null;
        String gridRow = null;
        String gridColumn = null;
        String flowAlign = null;
        String boxAxis = null;

        for (int j = 0; j < attributes.getLength(); j++) {
            Node attribute = attributes.item(j);
            if ("width".equals(attribute.getNodeName())) {
                width = attribute.getNodeValue();
            }
            else if ("height".equals(attribute.getNodeName())) {
                height = attribute.getNodeValue();
            }
            else if ("layout".equals(attribute.getNodeName())) {
                layout = attribute.getNodeValue();
            }
            else if ("hgap".equals(attribute.getNodeName())) {
                hgap = attribute.getNodeValue();
            }
            else if ("vgap".equals(attribute.getNodeName())) {
                vgap = attribute.getNodeValue();
            }
            else if ("gridRow".equals(attribute.getNodeName())) {
                gridRow = attribute.getNodeValue();
            }
            else if ("gridColumn".equals(attribute.getNodeName())) {
                gridColumn = attribute.getNodeValue();
            }
            else if ("flowAlign".equals(attribute.getNodeName())) {
                flowAlign = attribute.getNodeValue();
            }
            else if ("boxAxis".equals(attribute.getNodeName())) {
                boxAxis = attribute.getNodeValue();
            }
        }

        // The preferred size is set only when both values are above zero. A saved height of 0, as
        // in the sample above, leaves the container's preferred size as it was.
        if (width != null && height != null && Integer.valueOf(width) > 0 && Integer.valueOf(height) > 0) {
            container.setPreferredSize(new Dimension(Integer.valueOf(width), Integer.valueOf(height)));
        }

        NodeList nodeList = node.getChildNodes();

        // Existing children are dropped before the saved gadgets are added, so the container ends
        // up holding only what the document lists.
        container.removeAll();

        for (int i = 0; i < nodeList.getLength(); i++) {
            Node child = nodeList.item(i);
            if ("Gadget".equals(child.getNodeName())) {
                loadGadget(dashboardHolder, dashboard, container, doc, child, callback);
            }
            else if ("Settings".equals(child.getNodeName())) {
                if (container instanceof GadgetContainer) {
                    ((GadgetContainer) container).setSettings(parseSettings(child));
                }
                else if (container instanceof ResizableGadgetContainer) {
                    ((ResizableGadgetContainer) container).setSettings(parseSettings(child));
                }
            }
        }

        // The saved layout is reapplied only when rows are not resizable. Otherwise, and also for
        // an unknown layout name or missing parameters, the container keeps its current layout.
        // The layout is set after the gadgets have been added.
        if (layout != null && !dashboard.isRowResizable()) {
            if ("JideBoxLayout".equals(layout)) {
                if (boxAxis != null && vgap != null) {
                    container.setLayout(new JideBoxLayout(container, Integer.valueOf(boxAxis), Integer.valueOf(vgap)));
                }
            }
            else if ("FlowLayout".equals(layout)) {
                if (flowAlign != null && hgap != null && vgap != null) {
                    container.setLayout(new FlowLayout(Integer.valueOf(flowAlign), Integer.valueOf(hgap), Integer.valueOf(vgap)));
                }
            }
            else if ("GridLayout".equals(layout)) {
                if (gridRow != null && gridColumn != null && hgap != null && vgap != null) {
                    container.setLayout(new GridLayout(Integer.valueOf(gridRow), Integer.valueOf(gridColumn),
                            Integer.valueOf(hgap), Integer.valueOf(vgap)));
                }
            }
        }

        if (container.getLayout() instanceof JideBoxLayout) {
            // The glue is added after all gadgets so it is the last child, and it takes the "vary"
            // constraint.
            container.add(Box.createGlue(), "vary");
        }

        if (callback != null) {
            callback.load(doc, (Element) node, dashboard);
        }
    }

    /**
     * Each child that has a first child becomes one entry, mapping the element name to the first
     * child's value. Whitespace text nodes and empty elements have no first child and are skipped.
     * A repeated name keeps the last value. Returns an empty map, never null.
     */
    private static Map<String, String> parseSettings(Node node) {
        Map<String, String> settings = new HashMap<String, String>();
        NodeList properties = node.getChildNodes();
        for (int j = 0; j < properties.getLength(); j++) {
            Node property = properties.item(j);
            if (property.getFirstChild() != null) {
                settings.put(property.getNodeName(), property.getFirstChild().getNodeValue());
            }
        }
        return settings;
    }

    private static void loadGadget(final DashboardHolder dashboardHolder, final Dashboard dashboard, Container container, Document doc, Node node, PersistenceUtilsCallback.Load callback) {
        /*
            <Gadget width="329" height="114" constraints="134, 0, 452, 114, t, b" key="GK3">
            <Property1>111</Property1>
        <Property2>222</Property2>
        </Gadget>
         */
        NamedNodeMap attributes = node.getAttributes();
        String key = null;
        String width = null;
        String height = null;
        String constraints = null;
        for (int j = 0; j < attributes.getLength(); j++) {
            Node attribute = attributes.item(j);
            if ("key".equals(attribute.getNodeName())) {
                key = attribute.getNodeValue();

            }
            else if ("width".equals(attribute.getNodeName())) {
                width = attribute.getNodeValue();

            }
            else if ("height".equals(attribute.getNodeName())) {
                height = attribute.getNodeValue();
            }
            else if ("constraints".equals(attribute.getNodeName())) {
                constraints = attribute.getNodeValue();
            }
        }

        Gadget gadget = dashboardHolder.getGadgetManager().getGadget(key);
        if (gadget != null) {
            GadgetComponent newComp = gadget.createGadgetComponent();
            // The instanceof check also rejects a null component. In that case nothing is added,
            // but the callback still runs.
            if (newComp instanceof Component) {
                ((Component) newComp).setVisible(true);
                dashboardHolder.getGadgetManager().installListeners((Component) newComp);
                newComp.setSettings(parseSettings(node));
                dashboardHolder.getGadgetManager().fireGadgetEvent(new GadgetEvent(gadget, 13203, newComp));
                // The preferred size is set only when both saved values are above zero.
                if (width != null && height != null &&
                        Integer.valueOf(width) > 0 && Integer.valueOf(height) > 0) {
                    ((Component) newComp).setPreferredSize(new Dimension(Integer.valueOf(width), Integer.valueOf(height)));
                }

                // Both events fire only after the component has been added. If neither branch
                // applies, only the event fired above has been sent.
                if (container != null) {
                    container.add((Component) newComp);
                    dashboardHolder.getGadgetManager().fireGadgetEvent(new GadgetEvent(gadget, 13201, newComp));
                    dashboardHolder.getGadgetManager().fireGadgetEvent(new GadgetEvent(gadget, 13206, newComp));
                }
                else if (dashboard.getLayoutAdapter() != null) {
                    // a gadget without container is placed directly in the predefined layout
                    Object c = dashboard.getLayoutAdapter().stringToConstraints(dashboard.getGadgetsPanel().getLayout(), "" + constraints);
                    dashboard.getGadgetsPanel().add((Component) newComp, c);
                    dashboardHolder.getGadgetManager().fireGadgetEvent(new GadgetEvent(gadget, 13201, newComp));
                    dashboardHolder.getGadgetManager().fireGadgetEvent(new GadgetEvent(gadget, 13206, newComp));
                }
            }
        }

        if (callback != null) {
            callback.load(doc, (Element) node, dashboard);
        }
    }


    private static void loadDummyGadget(final DashboardHolder dashboardHolder, final Dashboard dashboard, Document doc, Node node, PersistenceUtilsCallback.Load callback) {
        /*
            <DummyGadget constraints="0, 0, 455, 227, t, t" width="455" height="227"/>
         */
        NamedNodeMap attributes = node.getAttributes();
        String width = null;
        String height = null;
        String constraints = null;
        for (int j = 0; j < attributes.getLength(); j++) {
            Node attribute = attributes.item(j);
            if ("constraints".equals(attribute.getNodeName())) {
                constraints = attribute.getNodeValue();
            }
            else if ("width".equals(attribute.getNodeName())) {
                width = attribute.getNodeValue();
            }
            else if ("height".equals(attribute.getNodeName())) {
                height = attribute.getNodeValue();
            }
        }

        // The placeholder is added only when it is a Component and the dashboard has a layout
        // adapter. Otherwise the element has no effect beyond the callback.
        PlaceHolder placeHolder = dashboard.createDefaultPlaceHolder();
        if (placeHolder instanceof Component) {
            PredefinedLayoutAdapter layoutAdapter = dashboard.getLayoutAdapter();
            if (layoutAdapter != null) {
                ((Component) placeHolder).setVisible(true);
                Object c = layoutAdapter.stringToConstraints(dashboard.getGadgetsPanel().getLayout(), "" + constraints);
                // Added with its saved constraints before the preferred size is applied.
                dashboard.getGadgetsPanel().add((Component) placeHolder, c);
                if (width != null && height != null &&
                        Integer.valueOf(width) > 0 && Integer.valueOf(height) > 0) {
                    ((Component) placeHolder).setPreferredSize(new Dimension(Integer.valueOf(width), Integer.valueOf(height)));
                }
            }
        }

        if (callback != null) {
            callback.load(doc, (Element) node, dashboard);
        }
    }

    /**
     * Gets the version of an XML file.
     *
     * @param in the InputStream of the xml file.
     * @return the version
     * @throws javax.xml.parsers.ParserConfigurationException
     *          if any parser configuration error occurs.
     * @throws org.xml.sax.SAXException an unexcepted exception thrown by SAX parser
     * @throws java.io.IOException the IOException
     */
    public static String getVersion(InputStream in) throws ParserConfigurationException, SAXException, IOException {
        return getVersion(PersistenceUtils.getDocument(in));
    }

    /**
     * Gets the version of an XML file.
     *
     * @param filePath the file path of the xml file.
     * @return the version
     * @throws javax.xml.parsers.ParserConfigurationException
     *          if any parser configuration error occurs.
     * @throws org.xml.sax.SAXException an unexcepted exception thrown by SAX parser
     * @throws java.io.IOException the IOException
     */
    public static String getVersion(String filePath) throws ParserConfigurationException, SAXException, IOException {
        return getVersion(PersistenceUtils.getDocument(filePath));
    }

    /**
     * Delegates to PersistenceUtils.getVersion.
     */
    public static String getVersion(Document document) {
        return PersistenceUtils.getVersion(document);
    }
}
