package de.quasavik.core.inspector.util;

import de.quasavik.core.resource.util.ExtResourceDirNotExistsException;

/**
 * Diese Exception signalisiert, dass das angegebene externe
 * Ressourcenverzeichnis nicht existiert.
 * 
 */
public class ExtResourceDirNotExistsResourceAccessException extends
		ResourceAccessException {

	/**
	 * Set cause.
	 */
	public ExtResourceDirNotExistsResourceAccessException(
			ExtResourceDirNotExistsException cause) {
		// The only constructor requires an ExtResourceDirNotExistsException, so this type always
		// wraps that cause.
		super(cause);
	}

}
