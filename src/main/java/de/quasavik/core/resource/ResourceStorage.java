package de.quasavik.core.resource;

/**
 * Speicher der Clientanwendung für Ressourcen (z.B. im RAM oder in einer Cache-Datenbank).
 */
public interface ResourceStorage
{
}
