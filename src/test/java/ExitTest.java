/*
 * Presses fire on the menu entry four rows below the starting highlight and waits until ZP is no
 * longer the running MIDlet.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitEntryEndsTheMidlet() {
        Phone.boot();
        for (int i = 0; i < 4; i++) Phone.key(Phone.DOWN);
        Phone.display().keyPressed(Phone.FIRE);
        Phone.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof ZP));
    }
}
