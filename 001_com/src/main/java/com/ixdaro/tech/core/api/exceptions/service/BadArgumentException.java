package com.ixdaro.tech.core.api.exceptions.service;

import com.ixdaro.tech.core.api.exceptions.IxdaRoRuntimeException;

/** Thrown when an argument given to a service cannot be used. */
public class BadArgumentException extends IxdaRoRuntimeException {

  private static final long serialVersionUID = 1L;

  /**
   * Creates the exception with a message and its cause.
   *
   * @param message the message
   * @param cause the cause
   */
  public BadArgumentException(String message, Throwable cause) {
    super(message, cause);
  }
}
