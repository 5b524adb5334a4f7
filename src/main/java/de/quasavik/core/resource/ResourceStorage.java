package de.quasavik.core.resource;

import java.io.InputStream;

/**
 * Speicher der Clientanwendung für Ressourcen (z.B. im RAM oder in einer Cache-Datenbank). Ist
 * er gesetzt, sucht der Inspector die Erhebungsbeschreibungen hier statt im Verzeichnis der
 * Erhebungsbeschreibungen. Eine Ressource wird über ihre Ressourcen-ID angesprochen; bei einer
 * Erhebungsbeschreibung ist das "1" + Prozedurcode.
 */
public interface ResourceStorage
{
	/**
	 * Liefert die IDs aller gespeicherten Ressourcen.
	 * 
	 * @return Ressourcen-IDs, nie <code>null</code>
	 * @throws ResourceStorageException
	 *             wenn der Speicher nicht gelesen werden kann
	 */
	String[] getResourceIds() throws ResourceStorageException;


	/**
	 * Liefert den Inhalt einer Ressource. Der Aufrufer schließt den Strom.
	 * 
	 * @param resourceId
	 *            ID der Ressource
	 * @return Inhalt der Ressource
	 * @throws ResourceStorageException
	 *             wenn die Ressource fehlt oder nicht gelesen werden kann
	 */
	InputStream getResource(String resourceId) throws ResourceStorageException;


	/**
	 * Speichert eine Ressource; eine vorhandene Ressource gleicher ID wird ersetzt.
	 * 
	 * @param resourceId
	 *            ID der Ressource
	 * @param content
	 *            Inhalt der Ressource
	 * @throws ResourceStorageException
	 *             wenn nicht gespeichert werden kann
	 */
	void storeResource(String resourceId, byte[] content) throws ResourceStorageException;
}
