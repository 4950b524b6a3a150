/*
 * Checked exception that pairs a BleError code with its message, returned by getError.
 */
package com.callebex.sdk.ble.error;

import com.callebex.sdk.service.ble.enumerator.BleError;

public final class BleException extends Exception {

  /**
   * The sole constructor always overwrites this UNKNOWN default, even with a null argument.
   */
  private BleError error = BleError.UNKNOWN;

  public BleException(BleError error, String message) {
    super(message);
    this.error = error;
  }

  public final BleError getError() {
    return this.error;
  }
}
