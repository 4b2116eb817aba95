/*
 * Stand-in for the JIDE common layer: a small replacement written from its callers in this project.
 */
package com.jidesoft.utils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Callbacks that let a caller add its own attributes or elements when a component is saved to XML, and read them back
 * when it is loaded.
 */
public interface PersistenceUtilsCallback {
    /**
     * Called for each object that is written.
     */
    interface Save {
        /**
         * Adds the caller's own content for an object.
         *
         * @param document the document being written
         * @param element  the element written for the object
         * @param object   the object that was written
         */
        void save(Document document, Element element, Object object);
    }

    /**
     * Called for each element that is read.
     */
    interface Load {
        /**
         * Reads the caller's own content of an element.
         *
         * @param document the document being read
         * @param element  the element that was read
         * @param object   the object the element was read into
         */
        void load(Document document, Element element, Object object);
    }
}
