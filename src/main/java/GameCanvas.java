/*
 * Full-screen canvas that runs the game. start stores the MIDlet in the shared GameContext, calls
 * the init hook, then starts a thread that repaints about every 50 ms and sends a queued SMS. Each
 * paint draws the current Screen into an off-screen image, copies that image to the display, then
 * advances the screen's tick. Keys become directions and fire for the screen's onKey, the two raw
 * codes -6 and -7 go to onBack, and taps go to onPointer.
 */
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class GameCanvas extends Canvas implements Runnable {
    public int width, height;
    private Image buffer = null;
    public Screen screen = null;
    public boolean mapDigitKeys = true;

    public GameContext game = GameContext.getInstance();

    public GameCanvas() {
        setFullScreenMode(true);
    }


    /**
     * Fills in the context's MIDlet and the image loader's context before init runs, so init can
     * rely on both; the loop thread starts only after init returns.
     */
    public final void start(MIDlet midlet) {
        game.midlet = midlet;
        Display.getDisplay(game.midlet);
        game.imageLoader.game = game;
        init();
        new Thread(this).start();
    }

    /**
     * Hook for subclasses, called on the starting thread; GameController uses it to register
     * itself and set the first screen.
     */
    public void init() {
    }


    /**
     * Reached from raw key codes -6 and -7; by default it ends the MIDlet, and subclasses may
     * override it.
     */
    public void onBack() {
        game.midlet.notifyDestroyed();
    }

    public final void run() {
        for (; ; ) {
            repaint();
            
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
            
            // The send runs on this loop thread, so repainting waits until it returns; smsSent
            // holds the outcome, and clearing smsPending afterwards stops a second send.
            if (game.smsPending) {
            	game.smsSent = sendSms();
            	game.smsPending = false;
            }
        }
    }


    public final boolean sendSms() {
        try {
            MessageConnection conn = (MessageConnection) Connector.open("sms://" + game.smsAddress);

            TextMessage msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            msg.setPayloadText(game.smsText);

            conn.send(msg);
            conn.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    public final void paint(Graphics g) {
        // Size is read only at the first paint, so the buffer and the context's screenWidth and
        // screenHeight keep those values afterwards.
        if (buffer == null) {
        	width = getWidth();
        	height = getHeight();
        	
        	game.screenWidth = width;
        	game.screenHeight = height;

			buffer = Image.createImage(width, height);
        }

        Graphics off = g;
        if (buffer != null) {
            off = buffer.getGraphics();
        }

        if (screen != null) {
            screen.width = width;
            screen.height = height;
            // The screen draws only into the off-screen image, so the display receives a whole
            // frame in one drawImage.
            screen.paintContent(off);
        }

        if (buffer != null) {
            g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        if (screen != null) {
            // tick follows every paint, so tickCount counts painted frames.
            screen.tick();
        }
    }

    /**
     * Because this method is private, keyPressed always calls this one, and a subclass method with
     * the same signature does not replace it.
     */
    private void forwardKey(int code) {
        if (screen != null) screen.onKey(code);
    }


    public final void keyPressed(int k) {
        // These two codes skip action mapping entirely.
        if (k == -6 || k == -7) {
            onBack();
            return;
        }

        int action = getGameAction(k);

        switch (action) {
            case Canvas.UP:
                forwardKey(Canvas.UP);
                break;
            case Canvas.DOWN:
                forwardKey(Canvas.DOWN);
                break;
            case Canvas.FIRE:
                forwardKey(Canvas.FIRE);
                break;
            case Canvas.LEFT:
                forwardKey(Canvas.LEFT);
                break;
            case Canvas.RIGHT:
                forwardKey(Canvas.RIGHT);
                break;
            default:
                // Digits 2, 8, 4, 6 and 5 act as directions and fire. The keys '*', '0' and '#'
                // pass through unchanged, and all other keys are dropped. When mapDigitKeys is
                // false, every raw code is forwarded.
                if (mapDigitKeys) {
                    // number keys map to directions, other keys pass through
                    switch (k) {
                        case Canvas.KEY_NUM2:
                            forwardKey(Canvas.UP);
                            break;
                        case Canvas.KEY_NUM8:
                            forwardKey(Canvas.DOWN);
                            break;
                        case Canvas.KEY_NUM6:
                            forwardKey(Canvas.RIGHT);
                            break;
                        case Canvas.KEY_NUM4:
                            forwardKey(Canvas.LEFT);
                            break;
                        case Canvas.KEY_NUM5:
                            forwardKey(Canvas.FIRE);
                            break;
                        case Canvas.KEY_STAR:
                            forwardKey(Canvas.KEY_STAR);
                            break;
                        case Canvas.KEY_NUM0:
                            forwardKey(Canvas.KEY_NUM0);
                            break;
                        case Canvas.KEY_POUND:
                            forwardKey(Canvas.KEY_POUND);
                            break;
                    }
                } else {
                    forwardKey(k);
                }
                break;
        }
    }


    public final void pointerPressed(int x, int y) {
        if (screen != null) {
            screen.onPointer(x, y);
        }

        // tap in the bottom-left corner
        if (x < 39 && y > game.screenHeight - 19) {
            // The screen has already seen this tap, and code 3 then reaches the controller; the 39
            // by 19 pixel zone is measured from the height recorded at first paint.
            game.dispatch(3);
        }
    }
}
