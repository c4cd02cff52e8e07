/*
 * Checked exception thrown by the notification target factory when a type id has no registered
 * class or instantiation fails.
 */
package com.torvelia.Mead.RuleEngine.Rules.NotificationTarget;

public class NotificationTargetFactoryException extends Exception {

  public NotificationTargetFactoryException() {
  }

  public NotificationTargetFactoryException(String message) {
    super(message);
  }

  public NotificationTargetFactoryException(String message, Throwable cause) {
    super(message, cause);
  }

  public NotificationTargetFactoryException(Throwable cause) {
    super(cause);
  }

}
