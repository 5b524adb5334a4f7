package de.quasavik.core.connect;

import java.util.Properties;

/**
 * Client für den Zugriff auf den Server der Erhebungsbeschreibungen.
 */
public class Client
{
	public Client(Properties properties)
	{
		throw new UnsupportedOperationException("Client: noch nicht umgesetzt");
	}
}
