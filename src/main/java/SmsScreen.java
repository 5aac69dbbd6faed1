/*
 * Shows multi-line text with scrolling and runs a pay-by-SMS flow. After setText, paintContent
 * spends frames on an optional fade, then a background-only frame, then a wrap step, and after
 * that draws lines on demand. showPaymentPrompt builds its text from application properties and
 * arms sending. FIRE then starts the pendingAction countdown in tick, which hands the send off
 * through game.smsPending and reads the outcome from game.smsSent.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SmsScreen extends Screen
{
    /**
     * Paint stage: 0 draws only the background, 1 wraps the text and computes maxScroll, and 2
     * draws lines when repaintNeeded is set. setText puts it back to 0.
     */
    private int         state       = 0;
    private int         scroll      = 0;
    private String      text        = "-";
    private String[]    lines;
    /**
     * Set only by showPaymentPrompt and cleared by setText. While it is set, FIRE starts the send
     * countdown instead of dispatching event 3.
     */
    private boolean     sendPending = false;
    private int         pendingAction = 0;
    public int          fadeFrames = 0;
    public int          maxScroll  = 0;

    public SmsScreen()
    {
    }
    
    public final void setText( String text )
    {
        this.text = text;
        this.state = 0;
        this.scroll = 0;
        this.sendPending = false;
        repaintNeeded = true;
        fadeFrames = 0;
    }

    private String readProperty( String key )
    {
        String value = game.midlet.getAppProperty( key );
        // A missing property becomes an empty string, so the prompt never contains the text null.
        if ( value == null ) return "";
        return value.trim();
    }

    public final void showPaymentPrompt()
    {
        game.smsAddress = readProperty( "Short-Number" );
        game.smsText = readProperty( "Code" );
        game.paymentText = readProperty( "Payment-Text" );

        String prompt = "Want to play#full version?#Send SMS with code#"
            + game.smsText + "#"
            + "to number " + game.smsAddress + "#"
            + game.paymentText + "#"
            + "Press OK to send SMS right now.";

        setText( prompt );
        sendPending = true;
        // Set after setText, which zeroes it, so the prompt opens with a 20-frame fade and FIRE is
        // ignored until the fade ends.
        fadeFrames = 20;
    }

    // '#' forces a line break; lines that are too wide wrap at the last space
    private void wrapText( Graphics g )
    {
        Vector lineList = new Vector();
        Font font = g.getFont();
        String remaining = text;

        while ( remaining.length() > 0 )
        {
            int length;

            // Grows the line one character at a time until the prefix would pass width - 8, which
            // leaves 4 pixels on each side, or until it reaches a '#'.
            for ( length = 0; length < remaining.length(); length++ )
            {
                if ( font.stringWidth( remaining.substring( 0, length + 1 ) ) > width - 8 )
                {
                    int breakPoint;

                    // Backs up to just after the last space, which keeps the space on this line.
                    // For "ab cd" overflowing at 'c' (index 3), the line is "ab " and "cd"
                    // remains. With no space beyond index 1, the cut stays at the overflow point.
                    for ( breakPoint = length; breakPoint > 1 && remaining.charAt( breakPoint - 1 ) != ' '; breakPoint-- ) {}

                    if ( breakPoint > 1 )
                    {
                        length = breakPoint;
                    }

                    break;
                }

                if ( remaining.charAt( length ) == '#' )
                {
                    break;
                }
            }

            String line = remaining.substring( 0, length );
            remaining = remaining.substring( length );

            // Consumes the '#' that ended the line, so it is neither drawn nor taken as a break
            // again.
            if ( remaining.length() > 0 && remaining.charAt( 0 ) == '#' )
            {
                remaining = remaining.substring( 1 );
            }

            lineList.addElement( line );
        }

        lines = new String[ lineList.size() ];
        lineList.copyInto( lines );
    }

    public final void paintContent( Graphics g )
    {
        if ( game.smsPending ) repaintNeeded = true;

        if ( fadeFrames > 0 )
        {
            g.setColor( 0 );
            // Black bars grow from the top and bottom: with height 200, fadeFrames 20 covers 0
            // pixels on each side and fadeFrames 10 covers 100.
            int amount = height * ( 20 - fadeFrames ) / 20;
            g.fillRect( 0, 0, width, amount );
            g.fillRect( 0, height - amount, width, amount );
            fadeFrames--;
            return;
        }

        if ( state == 0 )
        {
            drawBackground( g );
            state = 1;
            return;
        }

        if ( state == 1 )
        {
            Font font = g.getFont();
            wrapText( g );
            // Counts the lines beyond one screen: 12 lines with height 100 and font height 14 fit
            // 96 / 16 = 6, so maxScroll is 6. It goes negative when all lines fit, which keeps
            // DOWN from scrolling.
            maxScroll = lines.length - ( height - 4 ) / ( font.getHeight() + 2 );
            state = 2;
        }

        // Only repaints after a key, setText or a pending SMS sets repaintNeeded.
        if ( repaintNeeded == false ) return;

        repaintNeeded = false;

        Font font = g.getFont();
        drawBackground( g );
        g.setColor( 0xFFFFFF );

        int y = 2;
        String line = "";
        int lineIndex = scroll;

        // Rows past the last line are drawn as empty strings until y reaches the bottom.
        do
        {
            if ( lineIndex < lines.length ) line = lines[lineIndex];
            else line = "";

            g.drawString( line, 4, y, Graphics.TOP | Graphics.LEFT );
            y += font.getHeight() + 2;
            lineIndex++;
        } while ( y < height );

        game.drawHud( g );
    }

    public final void onKey( int key )
    {
        switch ( key )
        {
            case Canvas.UP:
                if ( scroll > 0 ) scroll--;
                break;

            case Canvas.DOWN:
                if ( scroll < maxScroll ) scroll++;
                break;

            case Canvas.FIRE:
                if ( game.smsPending == false )
                {
                    if ( sendPending )
                    {
                        if ( fadeFrames == 0 ) pendingAction = 6;
                    }
                    else
                    {
                        game.dispatch( 3 );
                    }
                }
                break;
        }

        repaintNeeded = true;
        System.gc();
    }

    // pendingAction counts down from 6; at 1 it waits until sending has finished
    public final void tick()
    {
        super.tick();

        if ( pendingAction > 0 )
        {
            // Each tick lowers pendingAction by one. 6 shows the wait text, 2 sets smsPending so
            // the run loop sends, and 1 shows the result.
            if ( pendingAction == 6 )
            {
                // setText clears sendPending, so from here on FIRE dispatches event 3 whenever
                // smsPending is false.
                setText( "Sending SMS message.#Please wait..." );
            }

            if ( pendingAction == 2 )
            {
                game.smsPending = true;
            }

            if ( pendingAction == 1 )
            {
                // At 1 the result text is shown only when smsPending is false, and the counter then
                // drops to 0. While smsPending stays true, the counter stays at 1 on every tick.
                if ( game.smsPending == false )
                {
                    if ( game.smsSent )
                    {
                        setText( "SMS have been sent.#You will receive full game in few minutes." );
                    }
                    else
                    {
                        setText( "Failed to send SMS.#Please send SMS manually..." );
                    }

                    pendingAction--;
                    return;
                }
            }
            else
            {
                pendingAction--;
            }
        }
    }
}
