/*
 * Mutable integer rectangle given by its top-left corner and size, with the right and bottom edges
 * derived as x + width and y + height.
 */
package unnamed;

public final class Rect
{

    public int x;
    public int y;
    public int width;
    public int height;

    public final int getY()
    {
        return y;
    }

    public final int getHeight()
    {
        return height;
    }

    public final int getWidth()
    {
        return width;
    }

    public final int getX()
    {
        return x;
    }

    public final int getRight()
    {
        return x + width;
    }

    public final int getBottom()
    {
        return y + height;
    }

    /**
     * The sum of the four fields gives equal rects equal hashes, but many unequal rects collide,
     * for example (1,0,0,0) and (0,1,0,0).
     */
    public final int hashCode()
    {
        return x + y + width + height;
    }

    public final String toString()
    {
        return getClass().getName() + "[" + x + "," + y + "," + width + "," + height + "]";
    }

    public final boolean equals(Object o)
    {
        // Only an object of exactly this class can be equal, and all four fields must match.
        if(o != null && o.getClass().equals(getClass()))
        {
            Rect rect = (Rect) o;
            return x == rect.x && y == rect.y && width == rect.width && height == rect.height;
        } else
        {
            return false;
        }
    }

    /**
     * Grows this rect to hold (x,y,width,height) as well. For (0,0,10,10) joined with (5,5,10,10) the
     * result is (0,0,15,15).
     */
    public final void unionWith(int x, int y, int width, int height)
    {
        // The old edges are taken before x and y change, because the new width and height run from
        // the new corner to the farther of the old and added edges.
        int right = this.x + this.width;
        int bottom = this.y + this.height;
        this.x = Math.min(this.x, x);
        this.y = Math.min(this.y, y);
        this.width = Math.max(right, x + width) - this.x;
        this.height = Math.max(bottom, y + height) - this.y;
    }

    public final void setBounds(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Zero-size rectangle at the origin.
     */
    public Rect()
    {
        this(0, 0, 0, 0);
    }

    public final void copyFrom(Rect other)
    {
        x = other.x;
        y = other.y;
        width = other.width;
        height = other.height;
    }

    public Rect(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
