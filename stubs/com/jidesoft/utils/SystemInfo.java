/*
 * Stand-in for the JIDE common layer: a small replacement written from its callers in this project.
 */
package com.jidesoft.utils;

/**
 * Facts about the running Java platform.
 */
public class SystemInfo {
    /**
     * Tells whether the running Java is version 8 or later.
     *
     * @return true on Java 8 and later, from the java.specification.version property.
     */
    public static boolean isJdk8Above() {
        String version = System.getProperty("java.specification.version");
        return Integer.parseInt(version.startsWith("1.") ? version.substring(2) : version) >= 8;
    }
}
