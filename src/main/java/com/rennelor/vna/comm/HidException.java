/*
 * Checked I/O exception for HID device errors, with or without a message.
 */
package com.rennelor.vna.comm;

import java.io.IOException;

public final class HidException extends IOException {
  private static final long serialVersionUID = 1492588381358478755L;
  public HidException() {}
  public HidException(String message) { super(message); }
}
