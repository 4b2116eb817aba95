/*
 * Stand-in for the JIDE common layer: a small replacement written from its callers in this project.
 */
package com.jidesoft.swing;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Reads and writes the XML documents that layouts are saved to.
 */
public class PersistenceUtils {
    /**
     * Gets the encoding used when none is given.
     *
     * @return "UTF-8"
     */
    public static String getDefaultXmlEncoding() {
        return "UTF-8";
    }

    /**
     * Writes a document to a file.
     *
     * @param document the document
     * @param filePath the file to write
     * @param encoding the encoding of the file
     * @throws IOException if the file can't be written
     */
    public static void saveXMLDocumentToFile(Document document, String filePath, String encoding) throws IOException {
        OutputStream out = new FileOutputStream(filePath);
        try {
            saveXMLDocumentToStream(document, out, encoding);
        }
        finally {
            out.close();
        }
    }

    /**
     * Writes a document to a stream, which is left open.
     *
     * @param document the document
     * @param out      the stream to write to
     * @param encoding the encoding of the written text
     * @throws IOException if the document can't be written
     */
    public static void saveXMLDocumentToStream(Document document, OutputStream out, String encoding) throws IOException {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(document), new StreamResult(out));
        }
        catch (TransformerException e) {
            throw new IOException(e);
        }
    }

    /**
     * Parses a document from a stream.
     *
     * @param in the stream
     * @return the document
     * @throws ParserConfigurationException if no parser can be made
     * @throws SAXException                 if the text is not well-formed XML
     * @throws IOException                  if the stream can't be read
     */
    public static Document getDocument(InputStream in) throws ParserConfigurationException, SAXException, IOException {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
    }

    /**
     * Parses a document from a file.
     *
     * @param filePath the file
     * @return the document
     * @throws ParserConfigurationException if no parser can be made
     * @throws SAXException                 if the text is not well-formed XML
     * @throws IOException                  if the file can't be read
     */
    public static Document getDocument(String filePath) throws ParserConfigurationException, SAXException, IOException {
        InputStream in = new FileInputStream(filePath);
        try {
            return getDocument(in);
        }
        finally {
            in.close();
        }
    }

    /**
     * Gets the version a document was saved with.
     *
     * @param document the document
     * @return the version attribute of the root component element, or null when it has none
     */
    public static String getVersion(Document document) {
        Element root = document.getDocumentElement();
        return "component".equals(root.getNodeName()) && root.hasAttribute("version") ? root.getAttribute("version") : null;
    }
}
