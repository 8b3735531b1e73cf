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
     * Equal rects always share a hash, but rects with the same sum of fields also collide, for
     * example (1,0,0,0) and (0,1,0,0).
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
     * Grows this rect to hold (i,j,k,l) as well. For (0,0,10,10) joined with (5,5,10,10) the
     * result is (0,0,15,15).
     */
    public final void unionWith(int i, int j, int k, int l)
    {
        int i1 = x + width;
        int j1 = y + height;
        x = Math.min(x, i);
        y = Math.min(y, j);
        width = Math.max(i1, i + k) - x;
        height = Math.max(j1, j + l) - y;
    }

    public final void setBounds(int i, int j, int k, int l)
    {
        x = i;
        y = j;
        width = k;
        height = l;
    }

    public Rect()
    {
        this(0, 0, 0, 0);
    }

    public final void copyFrom(Rect r2)
    {
        x = r2.x;
        y = r2.y;
        width = r2.width;
        height = r2.height;
    }

    public Rect(int i, int j, int k, int l)
    {
        x = i;
        y = j;
        width = k;
        height = l;
    }
}
