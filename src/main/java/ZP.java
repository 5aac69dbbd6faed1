/*
 * Connects the game canvas to the MIDlet lifecycle. startApp builds and starts a GameController
 * once and shows it on every start, while pauseApp and destroyApp clear the display and request
 * garbage collection.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class ZP extends MIDlet
implements CommandListener
{
    /**
     * Null until the first startApp, so a resume reuses the same controller.
     */
    private GameController canvas = null;

    public final void startApp() {
        if (canvas == null) {
            canvas = new GameController();
            canvas.start(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    public final void pauseApp() {
        Display.getDisplay(this).setCurrent(null);
        System.gc();
    }

    public final void destroyApp(boolean unconditional) {
        Display.getDisplay(this).setCurrent(null);
        System.gc();
    }

    public final void commandAction(Command c, Displayable d) {
        // Nothing to do
    }
}
