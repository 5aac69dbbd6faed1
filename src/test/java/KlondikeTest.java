/*
 * Plays Klondike through the emulator and checks its rules on boards built by hand. The deal
 * helper opens the game from the menu with one or three cards turned per draw. The long test rigs
 * the dealt columns with Phone.put, moves cards by keys and taps, draws and recycles the stock,
 * sends an ace up, and runs into the payment prompt. The other tests take boards from
 * Phone.board(0) and call SolitaireBoard's rule methods on the event thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class KlondikeTest {
    private static final GameContext game = Phone.game;

    @BeforeClass
    public static void boot() {
        Phone.boot();
    }

    /**
     * Returns game.board once PlayScreen shows and settle has let the transition screen finish, so
     * the deal is complete before any assertion.
     */
    private static SolitaireBoard deal(int turnUp) {
        Phone.menu(0);
        if (game.drawCount != turnUp) Phone.key(Phone.RIGHT);  // any arrow toggles 1 and 3
        assertEquals(turnUp, game.drawCount);
        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> Phone.screen() instanceof PlayScreen);
        Phone.settle();
        return game.board;
    }

    @Test
    public void klondikeDealsMovesTurnsDrawsRecyclesAndBuildsFoundations() {
        SolitaireBoard b = deal(1);
        Phone.key(Phone.FIRE);                  // the stock is current after the deal: draw one
        assertEquals(1, b.waste.count);
        assertEquals(23, b.stock.count);

        b = deal(3);
        // Column c holds c + 1 cards with c face down, 28 cards in all, which leaves 24 in the
        // stock.
        for (int c = 0; c < 7; c++) {
            assertEquals(c + 1, b.tableau[c].count);
            assertEquals(c, b.tableau[c].faceDown);
        }
        assertEquals(24, b.stock.count);
        // Column c holds c + 1 cards, so each put at index c replaces that column's face-up top
        // card.
        Phone.onEventThread(() -> {
            Phone.put(game.board.tableau[0], 0, 17);    // 5 of suit 1 (colour 1) ...
            Phone.put(game.board.tableau[1], 1, 5);     // ... goes on 6 of suit 0 (colour 0)
            Phone.put(game.board.tableau[2], 1, 12);
            Phone.put(game.board.tableau[2], 2, 3);     // 4 of suit 0 goes on the 5
            Phone.put(game.board.tableau[3], 2, 8);
            Phone.put(game.board.tableau[3], 3, 13);    // ace of suit 1
            Phone.put(game.board.tableau[4], 4, 11);
            Phone.put(game.board.tableau[5], 5, 10);
            Phone.put(game.board.tableau[6], 6, 9);
        });

        // keys: walk to column 0, pick up, carry right, drop
        Phone.key(Phone.DOWN);
        Phone.key(Phone.LEFT);
        Phone.key(Phone.LEFT);
        Phone.key(Phone.LEFT);
        assertEquals(0, b.selected.id);
        Phone.key(Phone.FIRE);
        assertEquals(1, b.holding.count);
        Phone.key(Phone.RIGHT);
        // Column 0's only card moves, leaving it empty, and the 5 becomes column 1's third card.
        Phone.key(Phone.FIRE);
        assertEquals(0, b.holding.count);
        assertEquals(0, b.tableau[0].count);
        assertEquals(17, b.tableau[1].items[2].value);

        // taps: pick up column 2's top card, drop it on column 1; the card under it turns
        Phone.tap(Phone.columnX(2), 190);
        assertEquals(1, b.holding.count);
        Phone.tap(Phone.columnX(1), 190);
        assertEquals(0, b.holding.count);
        assertEquals(3, b.tableau[1].items[3].value);
        assertEquals(2, b.tableau[2].count);
        assertEquals(1, b.tableau[2].faceDown);

        // the stock draws 3 a time; the empty stock recycles the waste
        Phone.tap(Phone.columnX(0), 5);
        assertEquals(3, b.waste.count);
        while (b.stock.count > 0) Phone.key(Phone.FIRE);
        // The next FIRE on the empty stock turns all 24 waste cards back and lowers the recycles
        // left to 2.
        assertEquals(24, b.waste.count);
        Phone.key(Phone.FIRE);
        assertEquals(24, b.stock.count);
        assertEquals(0, b.waste.count);
        assertEquals(2, game.recyclesLeft);

        // '*' sends the ace up
        Phone.key(Phone.STAR);
        assertEquals(1, b.foundations[1].count);
        assertEquals(13, b.foundations[1].items[0].value);
        assertEquals(3, b.tableau[3].count);

        // with a foundation card the trial allows no recycle: the payment prompt shows
        Phone.key(Phone.LEFT);
        assertEquals(20, b.selected.id);
        while (b.stock.count > 0) Phone.key(Phone.FIRE);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.screen() instanceof SmsScreen);
        assertEquals(0, b.stock.count);
    }

    @Test
    public void heldCardsDropOnAlternateColourOneRankHigherAndOnlyKingsStartEmptyColumns() {
        Phone.onEventThread(() -> {
            SolitaireBoard b = Phone.board(0);
            Phone.pile(b.tableau[1], 5);          // 6, colour 0
            Phone.pile(b.tableau[2], 18);         // 6, colour 1
            Phone.pile(b.tableau[3], 19);         // 7, colour 1
            Phone.pile(b.tableau[4], 30);         // 5, colour 0
            b.holdCards(b.tableau[4], 0);
            assertEquals(2, b.findDropTarget(-1, 1));   // not the empty column, not the same colour
            assertEquals(2, b.findDropTarget(4, -1));   // not two ranks higher
            b.clearHolding();
            Phone.pile(b.tableau[5], 12);         // king
            // The king of suit 0 (12) is taken by the empty column 0, the first column the search
            // reaches.
            b.holdCards(b.tableau[5], 0);
            assertEquals(0, b.findDropTarget(-1, 1));
        });
    }

    @Test
    public void foundationsBuildInSuitFromTheAce() {
        Phone.onEventThread(() -> {
            SolitaireBoard b = Phone.board(0);
            Card two = new Card();
            two.value = 14;
            assertFalse(b.fitsFoundation(two));
            Phone.pile(b.foundations[1], 13);
            assertTrue(b.fitsFoundation(two));
            two.value = 1;
            assertFalse(b.fitsFoundation(two));
            Phone.pile(b.tableau[0], 14);
            b.holdCards(b.tableau[0], 0);
            assertTrue(b.tryAutoMove(b.tableau[0]));
            assertEquals(2, b.foundations[1].count);
            assertEquals(0, b.tableau[0].count);
        });
    }

    @Test
    public void wasteRecyclesOnlyWhileTotalAllows() {
        Phone.onEventThread(() -> {
            SolitaireBoard b = Phone.board(0);
            game.recyclesLeft = 1;
            Phone.pile(b.waste, 1, 2, 3);
            b.recycleWaste();
            assertEquals(0, b.waste.count);
            assertEquals(3, b.stock.count);
            assertEquals(3, b.stock.items[0].value);
            assertEquals(0, game.recyclesLeft);
            b.drawFromStock();
            b.recycleWaste();
            assertEquals(1, b.waste.count);
            assertEquals(2, b.stock.count);
        });
    }

    @Test
    public void ninthFoundationCardShowsThePromptAndTheFiftySecondClearsTheGame() {
        Phone.boot();
        Phone.onEventThread(() -> {
            SolitaireBoard b = Phone.board(0);
            game.cleared = false;
            Phone.pile(b.foundations[0], 0, 1, 2, 3, 4, 5, 6);
            Phone.pile(b.tableau[0], 7);
            b.holdCards(b.tableau[0], 0);
            b.moveCards(b.tableau[0], b.foundations[0]);
            assertFalse(Phone.screen() instanceof SmsScreen);
            b.clearHolding();
            Phone.pile(b.tableau[0], 8);
            b.holdCards(b.tableau[0], 0);
            b.moveCards(b.tableau[0], b.foundations[0]);
            assertTrue(Phone.screen() instanceof SmsScreen);
            assertFalse(game.cleared);

            b.clearHolding();
            // The foundations are filled to 51 cards, so moving the king of suit 0 (12) as the
            // 52nd card sets cleared. The flag is reset afterward so the shared context does not
            // carry it into other tests.
            Phone.pile(b.foundations[0], 9, 10, 11);
            Phone.pile(b.foundations[1], 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25);
            Phone.pile(b.foundations[2], 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38);
            Phone.pile(b.foundations[3], 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51);
            Phone.pile(b.tableau[0], 12);
            b.holdCards(b.tableau[0], 0);
            b.moveCards(b.tableau[0], b.foundations[0]);
            assertTrue(game.cleared);
            game.cleared = false;
        });
    }
}
