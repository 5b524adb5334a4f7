/*
 * Holds the resource-access settings as plain mutable fields: a storage, a directory, an
 * auto-update flag and a client. Each setter stores its value unchecked, and unset values read as
 * null or false.
 */
package de.quasavik.core.resource;

import de.quasavik.core.connect.Client;

/**
 * Konfiguration des Ressourcenzugriffs.
 */
public class ResourceConfig
{
	private ResourceStorage surveyResourceStorage;
	private String surveyDir;
	/**
	 * Stays false until setSurveyAutoUpdate is called.
	 */
	private boolean surveyAutoUpdate;
	private Client client;


	public ResourceStorage getSurveyResourceStorage()
	{
		return this.surveyResourceStorage;
	}


	public void setSurveyResourceStorage(ResourceStorage surveyResourceStorage)
	{
		this.surveyResourceStorage = surveyResourceStorage;
	}


	public String getSurveyDir()
	{
		return this.surveyDir;
	}


	public void setSurveyDir(String surveyDir)
	{
		this.surveyDir = surveyDir;
	}


	public boolean isSurveyAutoUpdate()
	{
		return this.surveyAutoUpdate;
	}


	public void setSurveyAutoUpdate(boolean surveyAutoUpdate)
	{
		this.surveyAutoUpdate = surveyAutoUpdate;
	}


	public Client getClient()
	{
		return this.client;
	}


	public void setClient(Client client)
	{
		this.client = client;
	}
}
