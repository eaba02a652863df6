/*
 * Failure handed to callbacks: normalized exception plus HTTP status, 0 when unknown.
 */
package ctrip.android.httpv2;

public class CTHTTPError<T extends  CTHTTPRequest> {

  public CTHTTPException exception;
  public int statusCode = 0;
}
