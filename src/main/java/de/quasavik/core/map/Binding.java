package de.quasavik.core.map;

/**
 * Bindung eines Elements der Erhebungsbeschreibung an eine Stelle der CSV-Datei.
 */
public interface Binding
{
}
