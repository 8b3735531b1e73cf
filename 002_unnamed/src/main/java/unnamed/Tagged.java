/*
 * Declares an item that reports a one-byte type and a LatLng geometry.
 */
package unnamed;

public abstract interface Tagged
{
  public abstract byte getType();

  public abstract LatLng getGeometry();
}
