/*
 * Exposes a directory as resource storage whose IDs are file names without the ".xml" suffix.
 * Listing scans the directory, reading opens the matching file as a stream, and storing writes the
 * given bytes to that file, so an ID from getResourceIds leads back to the same file in the other
 * two methods.
 */
package de.quasavik.core.resource.util;

import de.quasavik.core.connect.util.Contract;
import de.quasavik.core.resource.ResourceStorage;
import de.quasavik.core.resource.ResourceStorageException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Ressourcenspeicher über dem Verzeichnis der Erhebungsbeschreibungen: jede Datei
 * <code>&lt;Ressourcen-ID&gt;.xml</code> ist eine Ressource.
 */
class DirectoryResourceStorage implements ResourceStorage
{
	private static final String SUFFIX = ".xml";

	private final File dir;


	DirectoryResourceStorage(File dir)
	{
		Contract.verify(dir != null, "Kein Verzeichnis angegeben");
		this.dir = dir;
	}


	@Override
	public String[] getResourceIds() throws ResourceStorageException
	{
		// listFiles returns null when the path is not a directory or cannot be read, and that case
		// is reported rather than treated as an empty list.
		File[] files = this.dir.listFiles();
		if (files == null) throw new ResourceStorageException("Das Verzeichnis " + this.dir + " kann nicht gelesen werden.");
		List<String> ids = new ArrayList<String>();
		for (File file : files)
		{
			String name = file.getName();
			// For example "a.xml" gives ID "a", while a file named only ".xml" and any
			// subdirectory are skipped.
			if (file.isFile() && name.endsWith(SUFFIX) && name.length() > SUFFIX.length())
			{
				ids.add(name.substring(0, name.length() - SUFFIX.length()));
			}
		}
		Collections.sort(ids);
		return ids.toArray(new String[ids.size()]);
	}


	@Override
	public InputStream getResource(String resourceId) throws ResourceStorageException
	{
		try
		{
			// The caller must close the returned stream; a missing file raises
			// FileNotFoundException, which is an IOException and gets wrapped.
			return new FileInputStream(new File(this.dir, resourceId + SUFFIX));
		}
		catch (IOException e)
		{
			throw new ResourceStorageException("Die Ressource " + resourceId + " kann nicht gelesen werden.", e);
		}
	}


	@Override
	public void storeResource(String resourceId, byte[] content) throws ResourceStorageException
	{
		try
		{
			Files.write(new File(this.dir, resourceId + SUFFIX).toPath(), content);
		}
		catch (IOException e)
		{
			throw new ResourceStorageException("Die Ressource " + resourceId + " kann nicht gespeichert werden.", e);
		}
	}
}
