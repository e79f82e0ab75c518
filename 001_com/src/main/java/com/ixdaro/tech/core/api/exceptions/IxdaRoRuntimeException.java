package com.ixdaro.tech.core.api.exceptions;

/** Base unchecked exception of the product. */
public class IxdaRoRuntimeException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  /**
   * Creates the exception with a message.
   *
   * @param message the message
   */
  public IxdaRoRuntimeException(String message) {
    super(message);
  }

  /**
   * Creates the exception with a message and its cause.
   *
   * @param message the message
   * @param cause the cause
   */
  public IxdaRoRuntimeException(String message, Throwable cause) {
    super(message, cause);
  }
}
