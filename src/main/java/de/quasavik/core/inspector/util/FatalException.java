package de.quasavik.core.inspector.util;

/**
 * 
 * Diese Klasse markiert eine Exception als fatal.
 * 
 */
public class FatalException extends RuntimeException {
}
