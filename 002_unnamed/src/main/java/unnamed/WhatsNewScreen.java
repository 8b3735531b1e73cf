/*
 * Shows a one-page notice: a header image drawn once into an offscreen canvas, holding a centred
 * title, a tag beside it, a subtitle and a picture, followed by two single-line notes. update
 * builds the page into layout and currentScreen. The key with lastCode 8 returns 1, and other keys
 * are passed to the scrolling content. Hiding the page writes the byte 1 to the whatsnew record
 * and closes storage.
 */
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

    /**
     * Every key except lastCode 8 is passed to the content, whose result is ignored, and the
     * method reports 4.
     */
    public final int handleEvent(CharRange keyEvent)
    {
        if(keyEvent.lastCode == 8)
        {
            return 1;
        }
        currentScreen.getKeyAction(keyEvent);
        return 4;
    }

    public static boolean hasUnseenNews()
    {
        // Disabled: the stored flag is never consulted
        if(false)
        {
            byte record[] = Platform.instance().storage().readRecord("whatsnew");
            byte seen;
            if(record != null && record.length != 0)
            {
                seen = record[0];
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
        return Settings.DONE;
    }

    public final Command2 getLeftCommand()
    {
        return null;
    }

    /**
     * The base hide runs first, then the marker is stored; storage is closed right after the
     * write.
     */
    public final void onHide()
    {
        super.onHide();
        StorageAccess db = Platform.instance().storage();
        byte record[] = {
            1
        };
        db.writeFile("whatsnew", record);
        db.close();
    }

    /**
     * Each note is a plain text row limited to one line.
     */
    private void addNoteLine(String s)
    {
        TextFont textfont = theme.createTextStyle(1, false, false, -16777216, true);
        ScreenBase.createColoredTextRow(currentScreen, s, textfont).setMaxLines(1);
    }

    public final void update()
    {
        layout = Formatter.createBox(false, false);
        currentScreen = (ScrollableContainer)layout.getContent();
        theme.createTextStyle(1, true, false, -16777216, true);
        int width = ScreenBase.calcPrefContentWidth(currentScreen);
        TextFont titleFont = theme.createTextStyle(2, true, false, -16777216, true);
        TextFont tagFont = theme.createTextStyle(1, false, false, -65536, true);
        TextFont subtitleFont = theme.createTextStyle(1, false, false, -8355712, true);
        String heading = Platform.getString(425);
        String tag = Platform.getString(432);
        String subtitle = Platform.getString(429);
        String imagePath = TextItem2.resourcePath("pegman");
        BitmapImage image;
        try
        {
            // If loading fails, a 1x1 image is used instead, so the layout below still has an
            // image size to work with.
            image = Platform.instance().imageFactory().loadImage(imagePath);
        }
        catch(IOException e)
        {
            Log.error("WhatsNewScreen", e);
            image = Platform.instance().imageFactory().createImage(1, 1);
        }
        // Only up to 14 pixels of the image's top sit in the header band; belowBand is the height
        // that reaches below it. For an image 30 high, insideBand = 14 and belowBand = 16.
        int insideBand = Math.min(image.getHeight() + 1, 14);
        int belowBand = image.getHeight() - insideBand;
        int headingWidth = titleFont.stringWidth(heading);
        // Header band height: 4 top margin, title line, 1 gap, subtitle line, 5 before the image.
        // The canvas below is this plus belowBand.
        int bandHeight = 4 + titleFont.getHeight() + 1 + subtitleFont.getHeight() + 5;
        int canvasHeight = bandHeight + belowBand;
        int spaceWidth = tagFont.stringWidth(" ");
        BitmapImage canvasImage = Platform.instance().imageFactory().createImage(width, canvasHeight);
        GraphicsContext graphics = canvasImage.getCanvas();
        graphics.setStyle(titleFont);
        graphics.drawText(heading, (width - headingWidth) / 2, 4);
        graphics.setStyle(tagFont);
        // (width + headingWidth) / 2 is the right edge of the centred heading, and the tag starts
        // one space past it. For a width of 200 and a heading of 80, the heading spans 60 to 140
        // and the tag starts at 140 plus a space, 2 pixels higher than the heading.
        graphics.drawText(tag, (width + headingWidth) / 2 + spaceWidth, 2);
        graphics.setStyle(subtitleFont);
        // The subtitle is centred on its own width, one pixel below the title line.
        graphics.drawText(subtitle, (width - subtitleFont.stringWidth(subtitle)) / 2, 4 + titleFont.getHeight() + 1);
        // The image is centred with a 13-pixel shift to the right; its top insideBand pixels sit in
        // the header band, so its bottom meets the canvas's.
        graphics.drawImageAt(image, (width - image.getWidth()) / 2 + 13, 4 + titleFont.getHeight() + 1 + subtitleFont.getHeight() + 5 - insideBand);
        ImageCanvas imagecanvas = new ImageCanvas(canvasImage);
        // The widget takes the canvas's full size, whose width is the preferred content width from
        // calcPrefContentWidth.
        imagecanvas.setSize(canvasImage.getWidth(), canvasImage.getHeight());
        ScreenBase.addWidget(currentScreen, imagecanvas);
        addNoteLine(Platform.getString(472));
        addNoteLine(Platform.getString(431));
    }
}
