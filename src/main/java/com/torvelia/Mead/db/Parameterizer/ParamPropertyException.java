/*
 * Checked exception for parameter property errors; its four constructors pass an optional message
 * and cause straight to Exception.
 */
package com.torvelia.Mead.db.Parameterizer;

/**
 * Exception thrown for Parameterizer property errors.
 */
public class ParamPropertyException extends Exception {

  public ParamPropertyException() {
    super();
  }

  public ParamPropertyException(String message) {
    super(message);
  }

  public ParamPropertyException(Throwable cause) {
    super(cause);
  }

  public ParamPropertyException(String message, Throwable cause) {
    super(message, cause);
  }
  
}
