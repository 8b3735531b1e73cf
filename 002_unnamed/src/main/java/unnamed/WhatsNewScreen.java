package unnamed;

import java.io.IOException;

public final class WhatsNewScreen extends BaseScreen
{

    private final ThemeStyle theme;

    public WhatsNewScreen(NavigationController cancelCallback)
    {
        super(cancelCallback);
        theme = Platform.instance().theme();
    }

    public final int handleEvent(CharRange keyEvent)
    {
        // Key code 8 closes this screen with result 1; every other key goes to the scroll
        // container and the screen keeps focus with result 4.
        if(keyEvent.lastCode == 8)
        {
            return 1;
        }
        currentScreen.getKeyAction(keyEvent);
        return 4;
    }

    /**
     * Always returns false, so the stored "whatsnew" byte is never read. Inside the branch, a
     * missing or empty record counts as 0, which is below 1 and would mean unseen.
     */
    public static boolean hasUnseenNews()
    {
        // Disabled: the stored flag is never consulted
        if(false)
        {
            byte abyte0[] = Platform.instance().storage().readRecord("whatsnew");
            byte seen;
            if(abyte0 != null && abyte0.length != 0)
            {
                seen = abyte0[0];
            }
            else
            {
                seen = 0;
            }
            if(1 > seen)
            {
                return true;
            }
        }
        return false;
    }

    public final Command2 getRightCommand()
    {
        return Settings.LARGE_TEXT;
    }

    public final Command2 getLeftCommand()
    {
        return null;
    }

    /**
     * Writes a one-byte record holding 1 on every hide, which is the value the unseen check treats
     * as seen.
     */
    public final void onHide()
    {
        super.onHide();
        StorageAccess db = Platform.instance().storage();
        byte abyte0[] = {
            1
        };
        db.writeFile("whatsnew", abyte0);
        db.close();
    }

    private void addNoteLine(String s)
    {
        // Every note line is a single line of regular text in the same colour as the title.
        TextFont textfont = theme.createTextStyle(1, false, false, -16777216, true);
        ScreenBase.createColoredTextRow(currentScreen, s, textfont).setMaxLines(1);
    }

    public final void update()
    {
        layout = Formatter.createBox(false, false);
        currentScreen = (ScrollableContainer)layout.getContent();
        // The returned style is discarded and never used.
        theme.createTextStyle(1, true, false, -16777216, true);
        int i = ScreenBase.calcPrefContentWidth(currentScreen);
        TextFont textfont1 = theme.createTextStyle(2, true, false, -16777216, true);
        TextFont textfont2 = theme.createTextStyle(1, false, false, -65536, true);
        TextFont textfont3 = theme.createTextStyle(1, false, false, -8355712, true);
        String s = Platform.getString(425);
        String s1 = Platform.getString(432);
        String s2 = Platform.getString(429);
        String s3 = TextItem2.resourcePath("pegman");
        BitmapImage bitmapimage;
        try
        {
            bitmapimage = Platform.instance().imageFactory().loadImage(s3);
        }
        catch(IOException e)
        {
            Log.error("WhatsNewScreen", e);
            // A failed load falls back to a 1x1 image so the layout maths below still works.
            bitmapimage = Platform.instance().imageFactory().createImage(1, 1);
        }
        // Only up to 14 pixels of the image's top sit in the header band; k is the height that
        // reaches below it. For an image 30 high, j = 14 and k = 16.
        int j = Math.min(bitmapimage.getHeight() + 1, 14);
        int k = bitmapimage.getHeight() - j;
        int l = textfont1.stringWidth(s);
        // Header band height: 4 top margin, title line, 1 gap, subtitle line, 5 before the image.
        // The canvas below is this plus k.
        int i1 = 4 + textfont1.getHeight2() + 1 + textfont3.getHeight2() + 5;
        int j1 = i1 + k;
        int k1 = textfont2.stringWidth(" ");
        BitmapImage bitmapimage1 = Platform.instance().imageFactory().createImage(i, j1);
        GraphicsContext graphics = bitmapimage1.getCanvas();
        graphics.setStyle(textfont1);
        graphics.drawText(s, (i - l) / 2, 4);
        graphics.setStyle(textfont2);
        // The red tag starts one space right of the centred title's right edge, 2 pixels higher
        // than the title.
        graphics.drawText(s1, (i + l) / 2 + k1, 2);
        graphics.setStyle(textfont3);
        graphics.drawText(s2, (i - textfont3.stringWidth(s2)) / 2, 4 + textfont1.getHeight2() + 1);
        // The image is centred with a 13-pixel shift to the right; its top j pixels sit in the
        // header band, so its bottom meets the canvas's.
        graphics.drawImageAt(bitmapimage, (i - bitmapimage.getWidth()) / 2 + 13, 4 + textfont1.getHeight2() + 1 + textfont3.getHeight2() + 5 - j);
        ImageCanvas imagecanvas = new ImageCanvas(bitmapimage1);
        imagecanvas.setSize(bitmapimage1.getWidth(), bitmapimage1.getHeight());
        ScreenBase.addWidget(currentScreen, imagecanvas);
        addNoteLine(Platform.getString(472));
        addNoteLine(Platform.getString(431));
    }
}
