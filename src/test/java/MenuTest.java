/*
 * Checks the main menu and SmsScreen. Each game entry opens its setup screen with the matching
 * mode, and the star key shows the about text. The buy entry shows the payment text and reports a
 * failed send. SmsScreen's fade gate and text wrapping are also checked. The tests that build an
 * SmsScreen run on the event thread and set its size by hand.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
    private static final GameContext game = Phone.game;

    @BeforeClass
    public static void boot() {
        Phone.boot();
    }

    /**
     * Reads the current screen's private text field. In the expected strings below, '#' separates
     * lines.
     */
    private static String text() {
        return (String) Phone.field(Phone.screen(), "text");
    }

    @Test
    public void gameEntriesOpenTheirSetupByKeyAndTapAndBackReturnsToTheMenu() {
        // Entries 0 to 2 each set mode to the entry's index, and a tap near the bottom-left corner
        // leaves the setup screen.
        for (int entry = 0; entry < 3; entry++) {
            Phone.menu(entry);
            assertTrue(Phone.screen() instanceof SetupScreen);
            assertEquals(entry, game.mode);
            Phone.tap(5, game.screenHeight - 5);        // the mn corner
            assertTrue(Phone.screen() instanceof MenuScreen);
        }
        MenuScreen menu = (MenuScreen) Phone.screen();
        int top = (Integer) Phone.field(menu, "itemTop"), row = (Integer) Phone.field(menu, "itemHeight");
        // The tap falls halfway down the second row, top + row + row / 2, and opens entry 1,
        // FreeCell's mode.
        Phone.tap(game.screenWidth / 2, top + row + row / 2);
        assertTrue(Phone.screen() instanceof SetupScreen);
        assertEquals(1, game.mode);
    }

    @Test
    public void starOpensTheAboutPageAndFireGoesBack() {
        Phone.boot();
        Phone.key(Phone.STAR);
        assertTrue(Phone.screen() instanceof SmsScreen);
        assertTrue(text().startsWith("Sample Games,#(c) 2007#"));
        Phone.key(Phone.FIRE);
        assertTrue(Phone.screen() instanceof MenuScreen);
    }

    @Test
    public void buyGameShowsTheJadValuesAndReportsTheFailedSend() {
        Phone.menu(3);
        SmsScreen sms = (SmsScreen) Phone.screen();
        // The code, number and price come from ZP.jad, which Phone.start gives the emulator.
        assertEquals("Want to play#full version?#Send SMS with code#SOL 42#to number 1234#"
            + "Example price: 1.00 for one SMS.#Press OK to send SMS right now.", text());
        // FIRE is only sent once the fade has run out. The test expects the send to fail in the
        // emulator, leaving both flags false, and the next FIRE returns to the menu.
        Phone.waitFor(() -> sms.fadeFrames == 0);
        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> text().startsWith("Failed to send SMS."));
        assertFalse(game.smsSent);
        assertFalse(game.smsPending);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.screen() instanceof MenuScreen);
    }

    @Test
    public void fireWaitsForTheFade() {
        // Right after showPaymentPrompt, and again with one fade frame left, FIRE leaves
        // pendingAction at 0. Only at 0 frames does it set 6.
        Phone.onEventThread(() -> {
            SmsScreen sms = new SmsScreen();
            sms.showPaymentPrompt();
            sms.onKey(Canvas.FIRE);
            assertEquals(0, Phone.field(sms, "pendingAction"));
            sms.fadeFrames = 1;
            sms.onKey(Canvas.FIRE);
            assertEquals(0, Phone.field(sms, "pendingAction"));
            sms.fadeFrames = 0;
            sms.onKey(Canvas.FIRE);
            assertEquals(6, Phone.field(sms, "pendingAction"));
        });
    }

    @Test
    public void textBreaksAtHashAndWrapsLongLinesAfterASpace() {
        Phone.onEventThread(() -> {
            SmsScreen sms = new SmsScreen();
            sms.width = 176;
            sms.height = 220;
            Image page = Image.createImage(176, 220);
            String words = "one two three four five six seven eight nine ten eleven twelve thirteen";
            sms.setText("A##" + words);
            // The first paint draws the background and the second fills lines, so reading lines
            // needs both calls.
            sms.paintContent(page.getGraphics());           // state 0: background
            sms.paintContent(page.getGraphics());           // state 1: wraps
            String[] lines = (String[]) Phone.field(sms, "lines");
            // "A##" gives "A" and then an empty line, because each '#' ends a line.
            assertEquals("A", lines[0]);
            assertEquals("", lines[1]);
            assertTrue(lines.length > 3);
            Font font = page.getGraphics().getFont();
            StringBuilder joined = new StringBuilder();
            for (int i = 2; i < lines.length; i++) {
                // Each wrapped line fits in 168 pixels, 8 less than the width of 176. Every line
                // except the last keeps the space it broke after, so joining the lines rebuilds
                // the words exactly.
                assertTrue(font.stringWidth(lines[i]) <= 168);
                if (i < lines.length - 1) assertTrue(lines[i].endsWith(" "));
                joined.append(lines[i]);
            }
            assertEquals(words, joined.toString());
        });
    }
}
