/*
 * Holds either a success payload with its cache entry or a request error, never both, because each
 * private constructor nulls the other side; the handled flag is mutable and starts false.
 */
package com.tappx.ads;

public class AdResult {

  public final Object data;
  public final AdCache.Entry callback;
  public final RequestError error;
  public boolean handled = false;

  private AdResult(Object data, AdCache.Entry callback) {
    this.data = data;
    this.callback = callback;
    this.error = null;
  }

  private AdResult(RequestError error) {
    this.data = null;
    this.callback = null;
    this.error = error;
  }

  public static AdResult of(Object data, AdCache.Entry callback) {
    return new AdResult(data, callback);
  }

  /**
   * Success depends only on error being null, so a result built by of() succeeds even when its
   * data is null.
   */
  public boolean isSuccess() {
    return error == null;
  }

  public static AdResult ofError(RequestError error) {
    return new AdResult(error);
  }

  public interface ResultCallback {

    void onResult(RequestError error);
  }
}
