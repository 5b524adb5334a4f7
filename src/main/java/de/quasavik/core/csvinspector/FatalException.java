package de.quasavik.core.csvinspector;

/**
 * Nicht behebbarer Fehler.
 */
public class FatalException extends RuntimeException {

  /**
   * Erzeugt eine neue FatalException.
   */
  public FatalException() {
    // Unchecked, so addProblem can throw it without callers declaring it.
    super();
  }
}
