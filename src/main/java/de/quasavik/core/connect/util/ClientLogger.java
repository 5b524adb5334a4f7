package de.quasavik.core.connect.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Protokollierung des Clients auf Basis von java.util.logging.
 */
public class ClientLogger
{
	private final Logger logger;


	private ClientLogger(Logger logger)
	{
		this.logger = logger;
	}


	/**
	 * Liefert den Logger für eine Klasse.
	 * 
	 * @param clazz
	 *            die protokollierende Klasse
	 * @return Logger
	 */
	public static ClientLogger getLogger(Class clazz)
	{
		return new ClientLogger(Logger.getLogger(clazz.getName()));
	}


	public void error(String message)
	{
		logger.log(Level.SEVERE, message);
	}


	public void error(String message, Throwable t)
	{
		logger.log(Level.SEVERE, message, t);
	}


	public boolean isDebugEnabled()
	{
		return logger.isLoggable(Level.FINE);
	}


	public void debug(String message)
	{
		logger.log(Level.FINE, message);
	}


	public void trace(String message, Throwable t)
	{
		logger.log(Level.FINEST, message, t);
	}
}
