package unnamed;

public final class LinkButton extends Widget
{

    private final TextFont font;
    public final String url;
    public final String label;
    private final int leftPad;
    private final String suffix;
    private Dialog wrappedText;

    public final boolean isInteractive()
    {
        return true;
    }

    public static int getTextHeight(TextFont textfont)
    {
        return textfont.stringWidth("XX");
    }

    private int getAvailableWidth()
    {
        return width - leftPad - 2;
    }

    private boolean isWrapping()
    {
        return isAttached() && wrappedText != null;
    }

    public final void onLayerChanged(int i)
    {

        if(isWrapping())
        {
            invalidateAll();
        }
    }

    public final void onResize(int i, int j)
    {
        if(j != width)
        {
            rewrapText();
        }
    }

    public final int findCell(InputEvent inputevent)
    {
        if(!inputevent.isDown())
        {
            return -1;
        }
        return !isAttached() ? -1 : -3;
    }

    public final int getKeyAction(CharRange keyevent)
    {
        if(isAttached())
        {
            switch(keyevent.lastCode)
            {
            default:
                break;

            case 7:
                return -3;
            }
        }
        return super.getKeyAction(keyevent);
    }

    public LinkButton(int i, int j, int k, TextFont textfont, String s, String s1, int l)
    {
        super(i, j, k, textfont.getHeight() + TextItem3.getDefaultMode() * 2);
        font = textfont;
        label = s;
        leftPad = l;
        if(s1.startsWith("/"))
        {
            s1 = "gmm" + Route.getInstance().getServerAddress().substring(4) + s1;
        }
        url = s1;
        if(!url.startsWith("gmm:"))
        {
            s = " \u0001\uED09";
        }
        else
        {
            s = "";
        }
        suffix = s;
        rewrapText();
    }

    public final void paint(GraphicsContext graphics, int i, int j)
    {
        int k = getAvailableWidth();
        if(!isAttached())
        {
            if(wrappedText != null)
            {
                wrappedText.hide();
            }
        }
        else
        {
            LayoutItem.drawToggle(graphics, i, j, this);
        }
        font.setStyle(-14006936);
        if(!isWrapping())
        {
            String s;
            int l = k - font.stringWidth(suffix);
            if(font.stringWidth(label) > l)
            {
                int i1 = l - font.stringWidth("...");
                s = label + suffix;
                int j1 = 2;
                do
                {
                    if(j1 >= label.length())
                    {
                        break;
                    }
                    if(font.getTruncatedWidth(label, 0, j1) > i1)
                    {
                        s = label.substring(0, j1 - 1) + "..." + suffix;
                        break;
                    }
                    j1++;
                } while(true);
            }
            else
            {
                s = label + suffix;
            }
            font.drawTextLine(graphics, s, i + leftPad, j + TextItem3.getDefaultMode());
        }
        else
        {
            wrappedText.paint(graphics, i + leftPad, j + TextItem3.getDefaultMode());
        }
        font.setStyle(-16777216);
    }

    private void rewrapText()
    {
        if(font.stringWidth(label) > getAvailableWidth() - font.stringWidth(suffix))
        {
            wrappedText = new Dialog(font, label + suffix, getAvailableWidth(), -14006936);
            return;
        }
        else
        {

            wrappedText = null;
            return;
        }
    }
}
