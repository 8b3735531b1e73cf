/*
 * Page that shows a Directions item's origin and destination as rows and records the user's choice
 * in the public state field. enter or resume stores the item through setItem before activating the
 * page, and onShow then builds the widget tree from that item, so setItem must have run before any
 * layout. handleEvent turns a confirm key into state 1, 2 or 3 according to the focused row, or
 * handles code 8 by rolling the item back to the snapshot taken in enter and setting state 4.
 * onHide drops the widgets, so onShow must run again before paint, handleInput or canHandle touch
 * menu.
 */
package unnamed;

public final class MenuScreen extends AbstractPage
{
    private static final String TITLE_KEY = Platform.getText( 316 );
    private static final String SEPARATOR_KEY = Platform.getText( 483 );
    private static final String FIRST_LABEL_KEY = Platform.getText( 402 );
    private static final String SECOND_LABEL_KEY = Platform.getText( 92 );

    private OutlinedBox menu;
    private ScrollableContainer canvas;

    /**
     * Set from item.fromOptions being non-null; it picks how the origin row is built, which shifts
     * the focus indices that handleEvent compares against.
     */
    private boolean hasFirstValue;
    private boolean hasSecondValue;

    /**
     * Starts at 0 on enter; handleEvent sets 1 for the origin row, 2 for the destination row, 3
     * for any other row and 4 after a code-8 event.
     */
    public int state = 0;

    public Directions item;

    public MenuScreen( final NavigationController navigationController, final MenuListener listener )
    {
        super( navigationController, listener );
    }

    public final void onHide()
    {
        this.menu = null;
        this.canvas = null;
    }

    public final Command2 getRightCommand()
    {
        return Settings.BACK;
    }

    public final Command2 getLeftCommand()
    {
        return Settings.SELECT;
    }

    public final void onShow()
    {
        this.buildLayout();
    }

    public final void paint( final GraphicsContext gc )
    {
        this.menu.paint( gc, 0, 0 );
    }

    /**
     * Resets state and snapshots the item with saveState so that the code-8 path in handleEvent
     * can restore it; resume skips both and keeps the earlier state and snapshot.
     */
    public final void enter( final Directions item )
    {
        this.state = 0;

        item.saveState();
        this.setItem( item );
        super.activate();
    }

    public final void resume( final Directions item )
    {
        this.setItem( item );
        super.activate();
    }

    private static void logError( final String err )
    {
        Log.write( ( short ) 56, "ir", err );
    }

    private TextItem createLabel( final String key, final TextFont font )
    {
        return ScreenBase.createItemWithFont( this.canvas, key, false, font, TextItem2.DEFAULT_STYLE );
    }

    public final void refresh()
    {
        // The focused child's position is read before buildLayout replaces canvas and then
        // reapplied by position, which relies on the rebuild producing rows in the same order; an
        // idx of -1 means no canvas or no selection, so focus is left as built.
        if ( this.active )
        {
            int idx = -1;

            if ( this.canvas != null )
                idx = this.canvas.indexOf( this.canvas.getSelected() );

            this.buildLayout();

            if ( idx != -1 )
                this.canvas.scrollToAndFocus( this.canvas.getChild( idx ) );
        }
    }

    public final int handleInput( final InputEvent evt )
    {
        // As signed ints these are -2 and -3, the values hitTestEvent is compared against.
        final int BACK_BUTTON = 0xFFFFFFFE;
        final int DONE_BUTTON = 0xFFFFFFFD;

        switch ( this.menu.hitTestEvent( evt ) )
        {
            case DONE_BUTTON:
                // The done button is routed through handleEvent with a synthesized event, and its
                // result is returned unchanged.
                return this.handleEvent( CharRange.forIndex( 7 ) );

            case BACK_BUTTON:
                return 3;

            default:
                // Pass through
        }

        // Any hit other than the two buttons returns 4.
        return 4;
    }

    public final boolean canHandle( final boolean hasActiveMedia )
    {
        return this.recordElapsed( this.menu );
    }

    private void setItem( final Directions item )
    {
        this.item = item;

        this.hasFirstValue = item.fromOptions != null;
        this.hasSecondValue = item.toOptions != null;
    }

    private void buildLayout()
    {
        // Each call creates a fresh box and canvas, discarding the previous widgets entirely.
        this.menu = Formatter.createBox( false, true );
        this.canvas = ( ScrollableContainer ) this.menu.getContent();

        final TextFont titleFont = StyleFactory.createHeaderStyle();
        final TextFont plainFont = StyleFactory.createPlainStyle( true );
        StyleFactory.createPlainStyle( true );

        final TextItem2 title =
            new TextItem2
            (
                0, 0,
                this.canvas.getContentWidth(),
                Integer.MAX_VALUE,
                titleFont,
                TITLE_KEY
            );
        title.enabled = true;
        title.color = 0xFF000000;
        this.canvas.addChild( title );

        ScreenBase.addSpacer( this.canvas, 4 );

        String tmp = Strings.format( FIRST_LABEL_KEY, DirectionsWizard.formatLocation( this.item.origin ) );

        // With a value present the row is built by createLabel, otherwise as a plain text row.
        if ( this.hasFirstValue )
            this.createLabel( tmp, plainFont );
        else
            ScreenBase.createTextRow( this.canvas, tmp, 0xFF000000, plainFont, true );

        tmp = Strings.format( SECOND_LABEL_KEY, DirectionsWizard.formatLocation( this.item.destination ) );

        if ( this.hasSecondValue )
            this.createLabel( tmp, plainFont );
        else
            ScreenBase.createTextRow( this.canvas, tmp, 0xFF000000, plainFont, true );

        ScreenBase.addSpacer( this.canvas, 4 );

        ScreenBase.createTextItem( this.canvas, SEPARATOR_KEY, false, TextItem2.DEFAULT_STYLE );

        this.canvas.scrollToBottom();
        // Scrolls to the end and then focuses the first item.
        this.canvas.focusFirstItem();
    }

    public final int handleEvent( final CharRange evt )
    {
        if ( evt.lastCode == 8 )
        {
            // Rolls the item back to what saveState captured in enter, then closes it.
            logError( "b" );
            this.item.restoreState();
            this.item.close();
            this.state = 4;

            return 1;
        }

        // Worked cases: with both values, idx 0 gives state 1 and idx 1 gives state 2; with only
        // the second value, idx 0 gives state 2; with neither, every idx gives state 3.
        if ( this.menu.getKeyAction( evt ) == -3 )
        {
            final Widget focused = this.canvas.getIfAttached();
            final int idx = Formatter.indexOf( this.canvas, focused );

            // A focused index matches a row only when that row was built as a selectable label; -2
            // can never match (no focused row gives -1), so an absent value falls through to the
            // next check.
            if ( idx == ( this.hasFirstValue ? 0 : -2 ) )
            {
                logError( "s" );
                this.state = 1;
            }
            else if ( idx == ( this.hasSecondValue ? ( this.hasFirstValue ? 1 : 0 ) : -2 ) )
            {
                logError( "s" );
                this.state = 2;
            }
            else
            {
                logError( "c" );
                this.state = 3;
            }

            return 1;
        }

        // Events that are neither code 8 nor the confirm key action return 3, the same as the back
        // button.
        return 3;
    }
}
