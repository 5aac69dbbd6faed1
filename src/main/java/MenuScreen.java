/*
 * Draws a five-row vertical menu and turns key and pointer input into a choice. paintContent lays
 * out the rows and stores itemTop and itemHeight, which onPointer uses to map a tap to a row.
 * activateSelected sets game.mode for the first three rows and then dispatches the same event for
 * each. The last two rows dispatch without changing the mode. Each input sets repaintNeeded,
 * because paintContent draws nothing while it is clear.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends Screen
{
    private int         selected    = 0;
    private String[]    items       = {"klondike", "free cell", "spider", "buy game", "exit"};
    private int         itemTop;
    private int         itemHeight;

    public MenuScreen()
    {
    }

    public final void reset()
    {
        repaintNeeded = true;
    }

    public final void paintContent( Graphics g )
    {
        if ( repaintNeeded == false ) return;

        repaintNeeded = false;

        Font font = g.getFont();
        // Rows are the font height plus 4, and rectangles are drawn 2 pixels shorter, so a gap
        // shows between rows.
        int itemHeight = font.getHeight() + 4;
        int totalHeight = items.length * itemHeight;
        // When the list overflows, it is shifted so the selected row starts at mid-height: height
        // 80 and itemHeight 20 (100 pixels in all) with selected 3 give y = 40 - 60 = -20.
        int y = height / 2 - selected * itemHeight;

        // A list that fits is centred instead: 100 pixels in a height of 160 gives y = 30.
        if ( totalHeight < height ) y = ( height - totalHeight ) / 2;

        this.itemTop = y;
        this.itemHeight = itemHeight;
        drawBackground( g );

        // The image is shown only when the width is at least 240. It is centred in the space
        // above the first item and kept at least 4 pixels from the top.
        if ( width >= 240 )
        {
            int imageY = ( itemTop - game.overlayImage.getHeight() ) / 2;
            if ( imageY < 4 ) imageY = 4;
            g.drawImage( game.overlayImage, width / 2, imageY, Graphics.TOP | Graphics.HCENTER );
        }

        for ( int index = 0; index < items.length; index++ )
        {
            // The selected row swaps to a green fill, white border and black text; the other rows
            // get a black fill, a green border and white text.
            g.setColor( 0x000000 );

            if ( selected == index ) g.setColor( 0x00FF00 );

            g.fillRect( 10, y, width - 20, itemHeight - 2 );
            g.setColor( 0x00CC00 );

            if ( selected == index ) g.setColor( 0xFFFFFF );

            g.drawRect( 10, y, width - 20, itemHeight - 2 );
            g.setColor( 0xFFFFFF );

            if ( selected == index ) g.setColor( 0x000000 );

            g.drawString( items[index], width / 2, y + 1, Graphics.TOP | Graphics.HCENTER );
            y += itemHeight;
        }
    }

    public final void onPointer( int x, int y )
    {
        // Uses the itemTop and itemHeight saved by the last paint: itemTop 30, itemHeight 20 and a
        // tap at y 75 give row 2. The y >= itemTop test is needed because truncating division also
        // maps taps just above the list to row 0.
        int index = ( y - itemTop ) / itemHeight;

        if ( y >= itemTop && index < items.length )
        {
            selected = index;
            activateSelected();
        }

        repaintNeeded = true;
        System.gc();
    }

    private void activateSelected()
    {
        switch ( selected )
        {
            case 0:
                game.mode = 0;
                game.dispatch( 11 );
                break;

            case 1:
                game.mode = 1;
                game.dispatch( 11 );
                break;

            case 2:
                game.mode = 2;
                game.dispatch( 11 );
                break;

            case 3:
                game.dispatch( 97 );
                break;

            case 4:
                game.dispatch( 0 );
                break;
        }
    }

    public final void onKey( int keyCode )
    {
        switch ( keyCode )
        {
            case Canvas.UP:
                if ( selected > 0 ) selected--;
                break;

            case Canvas.DOWN:
                if ( selected < items.length - 1 ) selected++;
                break;

            case Canvas.FIRE:
                activateSelected();
                break;

            // Both keys open the about page (event 16).
            case Canvas.KEY_STAR:
                game.dispatch( 16 );
                break;

            case Canvas.KEY_POUND:
                game.dispatch( 16 );
                break;
        }

        // Any key causes one repaint, since paintContent draws only while repaintNeeded is set.
        repaintNeeded = true;
        System.gc();
    }

    public final void tick()
    {
        if ( game.randomInt( 0, 1000 ) == 1999 )
        {
            game.dispatch( 10 );
        }
    }
}
