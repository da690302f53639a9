/*
 * Declares an empty class with no fields or methods.
 */
package com.jalneren.diabeteslog.listadapters;

public class LogEntry {
}
