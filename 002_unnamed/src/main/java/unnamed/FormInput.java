/*
 * Renders and drives one HTML form control as a layout item: text and password fields, textareas,
 * buttons, radios, checkboxes, selects and options, each picked by a numeric type code set in the
 * constructor. layoutAt measures the preferred width and, for a select, picks its initial option;
 * relayout fixes the box size; paintContent draws the control inside its padding. handleInput
 * reacts to key code 7 and, for selects, to codes 3 and 4. Text controls are edited through one
 * text dialog shared by all instances, whose OK result comes back through handleEvent. Submit
 * buttons gather the enclosing form's fields into a query and load it through the page loader.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class FormInput extends LayoutItem implements ActionListener {

    /**
     * Created when the first text control is activated and reused by every FormInput afterwards;
     * each activation resets its constraints, text and listener so the result reaches the field
     * that opened it.
     */
    private static Dialog sharedDialog;
    /**
     * Shared command objects; handleEvent tells OK from Cancel by identity, and Cancel leaves the
     * field unchanged.
     */
    private static final Command2 cancelButton = Command2.create( "Cancel", Command2.SCREEN, 0 );
    private static final Command2 okButton = Command2.create( "Ok", Command2.SCREEN, 0 );

    private Page page;
    /**
     * Control code chosen in the constructor: 0 text, 1 password, 2 submit, 3 reset, 5 select, 6
     * radio, 7 checkbox, 8 option, 9 textarea.
     */
    private int type;
    /**
     * Text the control shows: field contents, button label, option text or the chosen option of a
     * select. The constructor leaves it non-null.
     */
    private String value;
    /**
     * Child index of the chosen option in a select; set by layoutAt and moved by moveSelection.
     */
    private int selectedIndex;

    /**
     * Nearest ancestor tagged form, or null when the control sits outside any form.
     */
    private Element findForm() {
        for ( Element form = element.parent; form != null; form = form.parent ) {
            if ( "form".equals( form.tag ) ) {
                return form;
            }
        }
        return null;
    }

    /**
     * Walks the subtree depth first and puts each named field that counts into data. A later field
     * with the same name overwrites an earlier one, since data is a Hashtable.
     */
    private void collectFormData( Element form, Hashtable data ) {
        String tag = form.tag;
        if ( "input".equals( tag ) ) {
            String type = form.getAttribute( "type" );
            if ( !"submit".equals( type ) && !"reset".equals( type ) ) {
                // Radios and checkboxes count only when they carry checked; every other input type
                // except submit and reset always counts. Inputs without a name are skipped, and a
                // missing value becomes an empty string.
                if ( !"radio".equals( type ) && !"checkbox".equals( type )
                        || form.hasAttribute( "checked" ) ) {
                    String name = form.getAttribute( "name" );
                    String value = form.getAttribute( "value" );
                    if ( name != null ) {
                        if ( value == null ) {
                            value = "";
                        }
                        data.put( name, value );
                    }
                }
            }
        } else if ( "textarea".equals( tag ) ) {
            String name = form.getAttribute( "name" );
            if ( name != null ) {
                data.put( name, form.getText() );
            }
        } else if ( "option".equals( tag ) && form.hasAttribute( "selected" ) ) {
            // An option without a value attribute submits its text, under the name of its parent
            // element.
            String value = form.getAttribute( "value" );
            if ( value == null ) {
                value = form.getText();
            }

            String name = form.parent.getAttribute( "name" );
            if ( name != null ) {
                data.put( name, value );
            }
        }
        // Only children of type 1 are descended into; other child types are left out.
        for ( int i = 0; i < form.childCount(); ++i ) {
            if ( form.childType( i ) == 1 ) {
                collectFormData( form.child( i ), data );
            }
        }
    }

    /**
     * Maps the element tag and type attribute onto the numeric type codes that handleInput,
     * paintContent, relayout and layoutAt switch on. Any input type not listed here falls back
     * to 0.
     */
    public FormInput( Element element ) {
        super( element, true );

        page = element.page;
        final String name = element.tag;
        // A select keeps an empty value here; layoutAt fills it from the options.
        if ( name.equals( "select" ) ) {
            type = 5;
        } else if ( name.equals( "option" ) ) {
            type = 8;
            value = element.getText();
        } else if ( name.equals( "textarea" ) ) {
            type = 9;
            value = element.getText();
        } else {
            String klass = element.getAttribute( "type" );
            // Read for every input type, so a text field starts with its value attribute.
            value = element.getAttribute( "value" );
            if ( "password".equals( klass ) ) {
                type = 1;
            } else if ( "submit".equals( klass ) ) {
                type = 2;
                if ( value == null ) {
                    value = "Submit";
                }
            } else if ( "checkbox".equals( klass ) ) {
                type = 7;
            } else if ( "radio".equals( klass ) ) {
                type = 6;
            } else if ( "reset".equals( klass ) ) {
                type = 3;
                if ( value == null ) {
                    value = "Reset";
                }
            } else {
                type = 0;
            }
        }
        if (value == null)
        {
            value = "";
        }
    }

    /**
     * Returns -2 when the control consumed the key; any key it does not act on goes to the
     * superclass.
     */
    public final int handleInput( CharRange input ) {
        final int code = input.lastCode;
        switch ( type ) {
            case 5: {
                // Codes 7 and 4 step to the next option and code 3 to the previous one, wrapping
                // at both ends.
                switch ( code ) {
                    case 7:
                    case 4: {
                        moveSelection( 1 );
                        return -2;
                    }
                    case 3: {
                        moveSelection( -1 );
                        return -2;
                    }
                }
                break;
            }
            case 1:
            case 0:
            case 9: {
                if ( code == 7 ) {
                    // The dialog is built with this instance as its first argument only once;
                    // later controls rely on setListener below.
                    if ( sharedDialog == null ) {
                        sharedDialog = Platform.getDefault().getScreen()
                                .createTextDialog( this ,"Input", okButton, cancelButton );
                    }
                    // Passwords and textareas get their own constraint flags; a plain text field
                    // gets none.
                    if ( type == 1 ) {
                        sharedDialog.setConstraints( 0x10000 );
                    } else if ( type == 9 ) {
                        sharedDialog.setConstraints( 0x1000000 );
                    } else {
                        sharedDialog.setConstraints( 0 );
                    }
                    sharedDialog.setText( value );
                    sharedDialog.show();
                    // Registered on every show, so OK is delivered to the control activated last,
                    // not to the one that created the dialog.
                    sharedDialog.setListener( this );
                    return -2;
                }
                break;
            }
            case 2 : {
                // Builds the query from every field in the form. A submit button outside any form
                // has nothing to send.
                if ( code == 7 && findForm() != null ) {
                    // Submit form
                    Element form = findForm();
                    Hashtable data = new Hashtable();
                    collectFormData( form, data );

                    // Pairs come out in the Hashtable's enumeration order, which need not match
                    // document order, and a '&' goes only between pairs, never after the last one.
                    StringBuffer query = new StringBuffer();
                    for ( Enumeration keys = data.keys(); keys
                            .hasMoreElements(); ) {
                        String name = (String) keys.nextElement();
                        String value = (String) data.get( name );
                        query.append( Placemark.urlEncode( name ) );
                        query.append( '=' );
                        query.append( Placemark.urlEncode( value ) );
                        if ( keys.hasMoreElements() ) {
                            query.append( '&' );
                        }
                    }
                    // The action is resolved against the page URL.
                    String url = page.resolveUrl( form.getAttribute( "action" ) );
                    String method = form.getAttribute( "method" );
                    // The method is compared in lower case, so POST and post both send the query
                    // as the body; a missing or other method loads by GET with the query appended
                    // after '?'.
                    boolean post = method != null
                            && method.toLowerCase().equals( "post" );
                    page.loader.load( page, post ? 2 : 1,
                            post ? url : url + '?' + query.toString(), 1,
                            post ? query.toString().getBytes() : null );

                    return -2;
                }
                break;
            }
            case 6 : {
                // Clears every radio with the same name in the form (only this one when it sits
                // outside any form), then falls through into the checkbox case to toggle this one.
                // Because checked has just been removed, the toggle always sets it to "true".
                if ( code == 7 ) {
                    Element form = findForm();
                    String name = element.getAttribute( "name" );
                    uncheckGroup( form != null ? form : element, name );
                    // Fall through
                }
            }
            case 7 : {
                if ( code == 7 ) {
                    // The checked state is tested by whether the attribute is present, not by its
                    // text, so unchecking removes it.
                    element.setAttribute( "checked", element.hasAttribute( "checked" ) ?
                            null : "true" );
                    invalidate();
                    return -2;
                }
                break;
            }
            case 8 : {
                if ( code == 7 ) {
                    // Toggles the option's selected attribute, then still lets the superclass
                    // handle the key.
                    element.setAttribute( "selected", element.hasAttribute( "selected" ) ?
                            null : "true" );
                    return super.handleInput( input );
                }
                break;
            }
        }
        return super.handleInput( input );
    }

    /**
     * Clears checked on every element in the subtree whose name matches, including the root
     * itself; a radio without a name clears nothing.
     */
    private void uncheckGroup( Element form, String name ) {
        if ( name == null ) {
            return;
        }
        if ( name.equals( form.getAttribute( "name" ) ) ) {
            form.setAttribute( "checked", null );
        }
        for ( int i = 0; i < form.childCount(); ++i ) {
            if ( form.childType( i ) == 1 ) {
                uncheckGroup( form.child( i ), name );
            }
        }
    }

    /**
     * Only OK writes back. Text inputs store the dialog text in their value attribute, while a
     * textarea has all its children replaced by one text node, matching the constructor reading
     * its text.
     */
    public final void handleEvent( Command2 command, Object source ) {
        if ( command == okButton ) {
            value = sharedDialog.getText();
            if ( type != 9 ) {
                element.setAttribute( "value", value );
            } else {
                while ( element.childCount() > 0 ) {
                    element.removeChild( element.childCount() - 1 );
                }
                element.addText( value );
            }
            invalidate();
        }
    }

    /**
     * Draws a white input box. Unfocused, it gets a sunken bevel, darker on the top and left edges
     * and lighter on the bottom and right; focused, it gets the blue raised frame instead.
     */
    private static void drawFieldFrame( GraphicsContext spriteImage,
            int x, int y, int w, int h, boolean selected ) {
        spriteImage.setPaintColor( 0xffffffff );
        spriteImage.fillRect( x + 3, y + 3, w - 5, h - 5 );
        if ( selected ) {
            drawRaisedFrame( spriteImage, x, y, w, h, true );
        } else {
            final int x1 = x + 1;
            final int y1 = y + 1;
            final int x2 = x + w - 2;
            final int y2 = y + h - 2;

            spriteImage.setPaintColor( 0xffb3b3b3 );
            spriteImage.drawLine( x2, y1, x2, y2 );
            spriteImage.drawLine( x1, y2, x2, y2 );
            spriteImage.setPaintColor( 0xff808080 );
            spriteImage.drawLine( x1, y1, x2, y1 );
            spriteImage.drawLine( x1, y1, x1, y2 );
            spriteImage.setPaintColor( 0xffe7e7e7 );
            spriteImage.drawLine( x1 + 1, y1 + 1, x + w - 3, y1 + 1 );
            spriteImage.drawLine( x1 + 1, y1 + 1, x1 + 1, y + h - 3 );
            spriteImage.setPaintColor( 0xffd9d9d9 );
            spriteImage.drawLine( x1 + 1, y1 + 1, x1 + 1, y1 + 1 );
        }
    }

    /**
     * Button-style border. When selected, it draws the pressed frame if enabled is false and the
     * focused frame otherwise. When not selected, it fills a gradient (only if enabled) and
     * outlines the box with lines that stop short of the corners.
     */
    private static void drawStateBorder( GraphicsContext spriteImage, int x,
            int y, int w, int h, boolean enabled, boolean selected ) {
        if ( selected ) {
            if ( !enabled ) {
                LayoutItem.drawPressedFrame( spriteImage, x, y, w, h );
            } else {
                LayoutItem.drawFocusedFrame( spriteImage, x, y, w, h );
            }
        } else {
            if ( enabled ) {
                LayoutItem.fillGradient( spriteImage, 0xffffff, 0xffc8c8c8, x + 2, y + 2, w - 4, h - 4);
            }
            final int x1 = x + 1;
            final int y1 = y + 1;
            final int x2 = x + w - 2;
            final int y2 = y + h - 2;

            spriteImage.setPaintColor( 0xff808080 );
            spriteImage.drawLine( x2, y1 + 1, x2, y2 - 1 );
            spriteImage.drawLine( x1 + 1, y2, x2 - 1, y2 );
            spriteImage.setPaintColor( 0xffb3b3b3 );
            spriteImage.drawLine( x1 + 1, y1, x2 - 1, y1 );
            spriteImage.drawLine( x1, y1 + 1, x1, y2 - 1 );
        }
    }

    /**
     * All drawing happens inside the padding box: the four paddings from the element metrics
     * shrink contentWidth and contentHeight to iw by ih, and they shift the origin together with
     * the scroll offsets.
     */
    public final void paintContent( GraphicsContext spriteImage, int x,
            int y ) {
        final Metrics md = element.metrics;
        final TextFont font = md.getFont();
        final int fontHeight = font.getHeight();

        final int pt = md.getLength( 38, lastWidth );
        final int pr = md.getLength( 39, lastWidth );
        final int pb = md.getLength( 40, lastWidth );
        final int pl = md.getLength( 41, lastWidth );

        final int iw = contentWidth - pl - pr;
        final int ih = contentHeight - pt - pb;
        x += pl + offsetX;
        y += pt + offsetY;

        switch ( type ) {
            case 0 :
            case 1 : {

                drawFieldFrame( spriteImage, x, y, iw, ih, isFocused() );
                spriteImage.setPaintColor( md.getColor(4) );
                String text = value;
                // Any non-empty password shows exactly five asterisks, so its length is not
                // revealed; an empty one shows nothing.
                if ( type == 1 && text.length() > 0 ) {
                    text = "*****";
                }
                font.drawTextLine( spriteImage, LayoutItem.clipText( text, font, iw - 6,
                        false ), x + 3, y + 3 );
                break;
            }
            case 9 : {
                drawFieldFrame( spriteImage, x, y, iw, ih, isFocused() );

                spriteImage.setPaintColor( 0 );
                // Only whole lines fit; for an ih of 54 and a font height of 16, (54 - 6) / 16
                // gives 3 lines.
                final int numLines = ( ih - 6 ) / fontHeight;
                String[] lines = TextLayout.wrapText( font, value, iw, numLines, null, true );
                for ( int i = 0, n = Math.min( numLines, lines.length ); i < n; ++i ) {
                    font.drawTextLine( spriteImage, lines[ i ], x + 3, y + 3 + ( i
                            * fontHeight ) );
                }
                break;
            }
            case 2 :
            case 3 :
            case 4 : {
                drawStateBorder( spriteImage, x, y, iw, ih, true, isFocused() );
                spriteImage.setPaintColor( md.getColor(4));
                font.drawTextLine( spriteImage, LayoutItem.clipText( value, font, iw - 6,
                        false ), x + 3, y + 3 );
                break;
            }
            // Selects draw with enabled false, so they get no gradient and show the pressed frame
            // when focused. The text is shifted and clipped by one font height to leave room for
            // the two arrow triangles at the left and right ends.
            case 5 : {
                drawStateBorder( spriteImage, x, y, iw, ih, false, isFocused() );
                spriteImage.setPaintColor( 0 );
                font.drawTextLine( spriteImage, LayoutItem.clipText( value, font, iw - 6
                        - fontHeight, false ), x + 3 + fontHeight / 2, y + 3 );
                spriteImage.fillTriangle( x + 4, y + ih / 2, x + 4 + fontHeight / 4, y + ih / 2
                        - fontHeight / 4, x + 4 + fontHeight / 4, y + ih / 2 + fontHeight / 4 );
                spriteImage.fillTriangle( x + iw - 4, y + ih / 2, x + iw - 4 - fontHeight / 4, y + ih / 2
                        - fontHeight / 4, x + iw - 4 - fontHeight / 4, y + ih / 2 + fontHeight / 4 );
                break;
            }
            case 6 : {
                drawStateBorder( spriteImage, x, y, iw, ih, true, isFocused() );
                // A checked radio gets a filled rounded dot inset by three pixels.
                if ( element.hasAttribute( "checked" ) ) {
                    spriteImage.setPaintColor( 0x00000000 );
                    spriteImage.fillRoundRect( x + 3, y + 3, iw - 7, ih - 7, 4, 4 );
                }
                break;
            }
            case 7 : {
                LayoutItem.drawCheckBox( spriteImage, x + 1, y + 1, iw - 3,
                        element.hasAttribute( "checked" ), true );
                if ( isFocused() ) {
                    drawRaisedFrame( spriteImage, x, y, iw, ih, false );
                }
                break;
            }
            // Options draw a small check box of fontHeight - 5 pixels at the left, with their text
            // starting one font height in.
            case 8 : {
                spriteImage.setPaintColor( md.getColor(4));
                font.drawTextLine( spriteImage, LayoutItem.clipText( value, font, iw
                        - fontHeight, false ), x + fontHeight, y );
                LayoutItem.drawCheckBox( spriteImage, x + 2, y + 2,
                        fontHeight - 5, element.hasAttribute( "selected" ), true );
                if ( isFocused() ) {
                    drawRaisedFrame( spriteImage, x + 1, y + 1, fontHeight - 2,
                            fontHeight - 2, false );
                }
                break;
            }
        }
    }

    /**
     * Blue outline with a light outer ring; enabled adds highlight lines along the inner top and
     * left edges.
     */
    private static void drawRaisedFrame( GraphicsContext spriteImage, int x,
            int y, int w, int h, boolean enabled ) {
        final int x1 = x + 1;
        final int y1 = y + 1;

        spriteImage.setPaintColor( 0xff5691f0 );
        spriteImage.drawRect( x1, y1, w - 3, h - 3 );
        spriteImage.setPaintColor( 0xffc3d7f8 );
        spriteImage.drawRect( x, y, w - 1, h - 1 );
        if ( enabled ) {
            spriteImage.setPaintColor( 0xffd5e4fd );
            spriteImage.drawLine( x + 2, y + 2, x + w - 3, y + 2 );
            spriteImage.drawLine( x + 2, y + 2, x + 2, y + h - 3 );
            spriteImage.setPaintColor( 0xffbed5f9 );
            spriteImage.drawLine( x + 2, y + 2, x + 2, y + 2 );
        }
    }

    /**
     * Sizes the box for a given available width. The width comes from metric 52 when that is set,
     * otherwise from the available width, and never exceeds width. The height is one font line
     * plus padding, with extra space depending on the control type.
     */
    public final void relayout( int width, Bounds coord, boolean lift ) {
        // Skips the work when the width is unchanged and the layout is still valid.
        if ( lastWidth == width && valid ) {
            return;
        }
        lastWidth = width;
        final Metrics md = element.metrics;
        final TextFont font = md.getFont();
        final int fontHeight = font.getHeight();

        final int pt = md.getLength( 38, width );
        final int pb = md.getLength( 40, width );

        int st = md.hasValue( 52, true ) ? getSpecifiedWidth( width ) : getAvailableWidth( width );
        st = Math.min( width, st );
        contentWidth = st;

        switch ( type ) {
            case 6 : {
                contentHeight = fontHeight - 2 + pt + pb;
                break;
            }
            case 7 : {
                contentHeight = fontHeight - 2 + pt + pb;
                break;
            }
            case 8 : {
                contentHeight = fontHeight + pt + pb;
                break;
            }
            // Textareas are rows lines tall, three by default; with a font height of 16 and top
            // and bottom padding of 2 each, that is 16 * 3 + 6 + 4 = 58. A non-numeric rows
            // attribute makes parseInt throw NumberFormatException.
            case 9 : {
                String rowsAttr = element.getAttribute( "rows" );
                int rows = rowsAttr == null ? 3 : Integer.parseInt( rowsAttr );
                contentHeight = fontHeight * rows + 6 + pt + pb;
                break;
            }
            default : {
                contentHeight = fontHeight + 6 + pt + pb;
                break;
            }
        }
        setWidth( contentWidth );
        setHeight( contentHeight );
    }

    /**
     * Computes the preferred width without wrapping; a width from metric 52 wins over every
     * per-type estimate.
     */
    public final void layoutAt( int width ) {
        final Metrics md = element.metrics;
        final TextFont font = md.getFont();
        final int fontHeight = font.getHeight();

        final int pr = md.getLength( 39, width );
        final int pl = md.getLength( 41, width );

        int prefWidth = 0;
        if ( md.hasValue( 52, false ) ) {
            prefWidth = pl + md.getLength( 52, width ) + pr;
        } else {
            switch ( type ) {
                case 2 :
                case 3 : {
                    prefWidth = 6 + font.stringWidth( value ) + pl + pr;
                    break;
                }
                case 6 : {
                    prefWidth = fontHeight - 2 + pl + pr;
                    break;
                }
                case 7 : {
                    prefWidth = fontHeight - 2 + pl + pr;
                    break;
                }
                // Option and textarea widths include no left or right padding.
                case 8 : {
                    prefWidth = font.stringWidth( value ) + fontHeight;
                    break;
                }
                case 5 : {
                    int maxWidth = 0;
                    for ( int i = 0; i < element.childCount(); ++i ) {
                        if ( element.childType( i ) == 1 ) {
                            final Element el = element.child( i );
                            final String option = el.getText();
                            // The first option, or the last one marked selected, becomes the
                            // initial value and selectedIndex. value is never null after the
                            // constructor, so an empty value stands for none chosen yet.
                            if ( value.length() == 0 || el.hasAttribute( "selected" ) ) {
                                value = option;
                                selectedIndex = i;
                            }
                            maxWidth = Math.max( maxWidth, font.stringWidth( option ) );
                        }
                    }
                    prefWidth = maxWidth + fontHeight + 6 + pl + pr;
                    break;
                }
                // Defaults to 40 columns at half a font height each; with a font height of 16 that
                // is 320.
                case 9 : {
                    int cols = element.getIntAttribute( "cols", 40 );
                    prefWidth = fontHeight * cols / 2;
                    break;
                }
                // Text-like fields use the size attribute, 20 by default; with a font height of 16
                // and paddings of 2, that is 20 * 16 / 2 + 4 = 164. A non-numeric size makes
                // parseInt throw NumberFormatException.
                default : {
                    String sizeAttr = element.getAttribute( "size" );
                    int size = sizeAttr != null
                            ? Integer.parseInt( sizeAttr ) : 20;
                    prefWidth = size * fontHeight / 2 + pl + pr;
                    break;
                }
            }
        }
        // A control does not wrap, so its narrowest and preferred widths are the same.
        this.minHeight = prefWidth;
        this.minWidth = prefWidth;
    }

    /**
     * Moves the selection by delta, wrapping at both ends and skipping children that are not type
     * 1. A select with no type-1 child has no selection to move.
     */
    private void moveSelection( int delta ) {
        // Nothing changes when the select is empty or the stored index does not point at a type-1
        // child.
        if ( element.childCount() == 0 || element.childType( selectedIndex ) != 1 ) {
            return;
        }
        element.child( selectedIndex ).setAttribute( "selected", null );
        // Ends at the latest when it wraps back to the starting child, which is type 1. With three
        // type-1 children, index 2 and delta 1, the index reaches 3, equals childCount and wraps
        // to 0.
        do {
            selectedIndex += delta;
            if ( selectedIndex == -1 ) {
                selectedIndex = element.childCount() - 1;
            } else if ( selectedIndex == element.childCount() ) {
                selectedIndex = 0;
            }
        } while ( element.childType( selectedIndex ) != 1 );
        // The new option's text becomes the shown value, and only this option carries selected,
        // since the old one was cleared above.
        value = element.child( selectedIndex ).getText();
        element.child( selectedIndex ).setAttribute( "selected", "true" );
        invalidate();
    }

    public final void paint( GraphicsContext spriteImage, int x, int y ) {
        super.paint( spriteImage, x, y );
    }
}
