/*
 * Wraps one successful API result so a Handler can post it and deliver it to the callback's
 * onSuccess.
 */
package com.callebex.sdk.api;

final class ApiCallbackRunnable implements Runnable {
  private KeycoreApi keycoreApi;
  private ApiCallback callback;
  private Object value;

  ApiCallbackRunnable(KeycoreApi keycoreApi, ApiCallback callback, Object value) {
    this.keycoreApi = keycoreApi;
    this.callback = callback;
    this.value = value;
  }

  @Override
  public void run() {
    // Runs on the thread of the Handler it is posted to; value is null for Void results such as
    // log.
    callback.onSuccess(value);
  }
}
