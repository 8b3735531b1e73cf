/*
 * Contract for an indexed collection of Tagged entries that tracks a current index and a byte
 * flag.
 */
package unnamed;

public interface ItemSource
{
    void setFlag( final byte flag );

    byte getFlag();

    void setCount( final int count );

    Tagged getEntry( final int idx );

    int getSize();

    Tagged getCurrent();

    int indexOf( final int value );

    int getIndex();
}
