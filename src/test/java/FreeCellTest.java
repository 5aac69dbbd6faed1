/*
 * Plays FreeCell through the emulator and checks its rules on boards built by hand. The first test
 * enters a deal number on the setup screen, deals, rigs the dealt columns with Phone.put, moves
 * cards by keys and by taps, and then redeals. The other tests take fresh boards from
 * Phone.board(1) and call SolitaireBoard's rule methods on the event thread. Card values are suit
 * times 13 plus rank, so 13 is the ace of suit 1 and 38 the king of suit 2.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class FreeCellTest {
    private static final GameContext game = Phone.game;

    @BeforeClass
    public static void boot() {
        Phone.boot();
    }

    /**
     * Copies each of the eight columns' card values from bottom to top, so that two deals can be
     * compared with assertArrayEquals even after the board's cards have moved.
     */
    private static int[][] layout(SolitaireBoard b) {
        int[][] columns = new int[8][];
        for (int c = 0; c < 8; c++) {
            columns[c] = new int[b.tableau[c].count];
            for (int i = 0; i < columns[c].length; i++) columns[c][i] = b.tableau[c].items[i].value;
        }
        return columns;
    }

    @Test
    public void freeCellDealsANumberMovesRunsUsesFreeCellsAndDealsItAgain() {
        Phone.menu(1);
        assertTrue(Phone.screen() instanceof SetupScreen);
        // The number the setup screen starts with lies in 1 to 32000 and is not 11982.
        assertTrue(game.dealNumber >= 1 && game.dealNumber <= 32000 && game.dealNumber != 11982);
        while (game.dealNumber < 10000) Phone.key('9');
        // The nines leave the number at five digits, 10000 or more, so this '6' begins a new
        // number and the 1 and 7 that follow make 617.
        Phone.key('6');                                 // a fifth digit starts over
        Phone.key('1');
        Phone.key('7');
        // The four arrows are pressed between the digits and the check to show that they leave 617
        // unchanged.
        Phone.key(Phone.UP);
        Phone.key(Phone.LEFT);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.RIGHT);
        assertEquals(617, game.dealNumber);
        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> Phone.screen() instanceof ExtendedPlayScreen);
        Phone.settle();
        SolitaireBoard b = game.board;
        int[][] dealt = layout(b);
        // The 52 cards are dealt as 7, 7, 7, 7, 6, 6, 6, 6.
        assertEquals("[7, 7, 7, 7, 6, 6, 6, 6]", Arrays.toString(Arrays.stream(dealt).mapToInt(c -> c.length).toArray()));

        // Each put swaps the value with the card that held it, so the deck still holds each of the
        // 52 values once. The rigging runs on the event thread so that it takes turns with
        // painting and input.
        Phone.onEventThread(() -> {
            Phone.put(b.tableau[0], 5, 13);     // ace of suit 1 under ...
            Phone.put(b.tableau[0], 6, 30);     // ... a 5 of suit 2 that goes on ...
            Phone.put(b.tableau[1], 6, 18);     // ... the 6 of suit 1
            Phone.put(b.tableau[0], 4, 10);
            Phone.put(b.tableau[2], 6, 12);
            Phone.put(b.tableau[3], 6, 25);     // king of suit 1
            Phone.put(b.tableau[4], 5, 38);     // king of suit 2
            Phone.put(b.tableau[5], 5, 51);
            Phone.put(b.tableau[6], 4, 49);
            Phone.put(b.tableau[6], 5, 11);     // queen of suit 0
            Phone.put(b.tableau[7], 3, 50);
            Phone.put(b.tableau[7], 4, 24);     // run: queen of suit 1 ...
            Phone.put(b.tableau[7], 5, 36);     // ... jack of suit 2
        });

        // keys: column 0's top card onto column 1; the ace it uncovers goes up by itself
        for (int i = 0; i < 4; i++) Phone.key(Phone.LEFT);
        assertEquals(0, b.selected.id);
        // FIRE picks up column 0's top card, the 5 of suit 2 (30), and RIGHT then FIRE drops it on
        // column 1's 6 of suit 1 as that column's eighth card. Column 0 falls from 7 to 5 cards
        // because the uncovered ace also leaves.
        Phone.key(Phone.FIRE);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        assertEquals(30, b.tableau[1].items[7].value);
        assertEquals(1, b.foundations[1].count);
        assertEquals(5, b.tableau[0].count);

        // keys: DOWN returns from the foundation to the column the ace came from; a run of two from
        // column 7 onto the king in column 4
        assertEquals(101, b.selected.id);
        // After the ace goes up, the cursor is on id 101, an id of 100 or more, which the painter
        // treats as a foundation.
        Phone.key(Phone.DOWN);
        assertEquals(0, b.selected.id);
        for (int i = 0; i < 7; i++) Phone.key(Phone.RIGHT);
        assertEquals(7, b.selected.id);
        // UP widens the pick on column 7 to two cards, the queen of suit 1 (24) and the jack of
        // suit 2 (36). LEFT and FIRE then drop them on column 4's king of suit 2, taking that
        // column from 6 to 8 cards.
        Phone.key(Phone.UP);
        Phone.key(Phone.FIRE);
        assertEquals(2, b.holding.count);
        Phone.key(Phone.LEFT);
        Phone.key(Phone.FIRE);
        assertEquals(8, b.tableau[4].count);
        assertEquals(36, b.tableau[4].items[7].value);

        // taps: column 6's queen to free cell 0, then from there onto the king in column 3
        Phone.tap(Phone.columnX(6), 190);
        Phone.tap(3, 5);
        assertEquals(11, b.freeCells[0].items[0].value);
        assertEquals(5, b.tableau[6].count);
        Phone.tap(3, 5);
        Phone.tap(Phone.columnX(3), 190);
        assertEquals(0, b.freeCells[0].count);
        assertEquals(11, b.tableau[3].items[7].value);

        // '0' deals the same number again
        Phone.key('0');
        // The redeal matches the layout captured before the rigging, so the deal depends only on
        // the number and not on what was played.
        assertArrayEquals(dealt, layout(b));
        assertEquals(0, b.foundations[1].count);
    }

    /**
     * Puts one card of value 0 on each column from empty to 7, so those columns count as occupied
     * and the columns below empty stay empty.
     */
    private static void fillColumns(SolitaireBoard b, int empty) {
        for (int c = empty; c < 8; c++) Phone.pile(b.tableau[c], 0);
    }

    @Test
    public void theDealForANumberIsFixed() throws Exception {
        // Calls SetupScreen's private deal by reflection on fresh decks. Number 617 must give the
        // same order twice, 618 a different order, and sorting must show each value from 0 to 51
        // exactly once.
        Method deal = SetupScreen.class.getDeclaredMethod("deal", Deck.class, int.class);
        deal.setAccessible(true);
        SetupScreen setup = new SetupScreen();
        int[][] decks = new int[3][52];
        int[] numbers = {617, 617, 618};
        for (int d = 0; d < 3; d++) {
            Deck deck = new Deck();
            deal.invoke(setup, deck, numbers[d]);
            for (int i = 0; i < 52; i++) decks[d][i] = deck.cards[i].value;
        }
        assertArrayEquals(decks[0], decks[1]);
        assertFalse(Arrays.equals(decks[0], decks[2]));
        int[] sorted = decks[0].clone();
        Arrays.sort(sorted);
        for (int i = 0; i < 52; i++) assertEquals(i, sorted[i]);
    }

    @Test
    public void freeSpaceLimitsRunsAndHalvesItIntoAnEmptyColumn() {
        Phone.onEventThread(() -> {
            SolitaireBoard b = Phone.board(1);
            fillColumns(b, 0);
            // Each result traces as free cells plus one, doubled for each empty column. With 4
            // empty cells and no empty column it is 4 + 1 = 5, and with all cells taken it is 0 +
            // 1 = 1. Two emptied columns give 1 * 2 * 2 = 4, and freeing the cells again gives 5 *
            // 2 * 2 = 20.
            assertEquals(5, b.countFreeSpace());
            for (int i = 0; i < 4; i++) Phone.pile(b.freeCells[i], 40 + i);
            assertEquals(1, b.countFreeSpace());
            b.tableau[0].count = 0;
            b.tableau[1].count = 0;
            assertEquals(4, b.countFreeSpace());
            for (int i = 0; i < 4; i++) b.freeCells[i].count = 0;
            assertEquals(20, b.countFreeSpace());
            b.tableau[2].count = 0;
            assertEquals(20, b.countFreeSpace());   // doubling stops at 13 or more

            b = Phone.board(1);
            fillColumns(b, 1);                                  // column 0 empty, aces elsewhere
            Phone.pile(b.tableau[2], 24, 10, 22);               // run: queen, jack, ten
            Phone.pile(b.tableau[4], 38);                       // king of suit 2
            for (int i = 0; i < 3; i++) Phone.pile(b.freeCells[i], 40 + i);
            // One empty cell and one empty column give (1 + 1) * 2 = 4, enough for two cards, so
            // the search returns the empty column 0.
            b.holdCards(b.tableau[2], 2);                       // two held, space 2 * 2 = 4
            assertEquals(0, b.findDropTarget(-1, 1));
            b.clearHolding();
            b.holdCards(b.tableau[2], 1);                       // three: not into the empty column
            // With three cards held, the empty column gets only half the space, 4 / 2 = 2, so it
            // is passed over and column 4's king of suit 2 takes the run.
            assertEquals(4, b.findDropTarget(2, 1));
            Phone.pile(b.freeCells[3], 43);                     // space 2: the three stay
            // With all four cells taken, the space is 1 * 2 = 2, so neither the empty column nor
            // the king can take three cards.
            assertEquals(-1, b.findDropTarget(2, 1));
        });
    }

    @Test
    public void afterADropOnlySafeCardsGoUpWhileStarSendsEveryFit() {
        Phone.onEventThread(() -> {
            SolitaireBoard b = Phone.board(1);
            Phone.pile(b.foundations[0], 0, 1);
            Phone.pile(b.tableau[0], 2);                 // 3 of suit 0, no 2 of colour 1 up
            b.autoMove(true);
            assertEquals(0, b.holding.count);
            b.autoMove(false);
            assertEquals(1, b.holding.count);
            b.clearHolding();
            Phone.pile(b.foundations[1], 13, 14);
            Phone.pile(b.foundations[3], 39, 40);
            b.autoMove(true);
            assertEquals(1, b.holding.count);
            assertEquals(0, b.selected.id);
        });
    }

    @Test
    public void freeCellSearchGoesForwardOrBackAndFallsBackForward() {
        // Free cell 0 is taken by 40. Searching from -1 gives the first empty cell, 1, and
        // searching from 4 goes back to cell 3 and sets slotIndex to match. Searching from 0 finds
        // cell 0 full and moves forward past the now-full cell 1 to cell 2.
        Phone.onEventThread(() -> {
            SolitaireBoard b = Phone.board(1);
            Phone.pile(b.freeCells[0], 40);
            Phone.pile(b.tableau[0], 5, 6, 7);
            b.holdCards(b.tableau[0], 2);
            b.tryMoveToFreeCell(b.tableau[0], -1);
            assertEquals(1, b.freeCells[1].count);
            b.clearHolding();
            b.holdCards(b.tableau[0], 1);
            b.tryMoveToFreeCell(b.tableau[0], 4);
            assertEquals(1, b.freeCells[3].count);
            assertEquals(3, game.slotIndex);
            b.clearHolding();
            b.holdCards(b.tableau[0], 0);
            b.tryMoveToFreeCell(b.tableau[0], 0);              // cell 0 is taken
            assertEquals(1, b.freeCells[2].count);
            b.clearHolding();
            // With all four cells now full and nothing held, findNextFreeCell steps to the next
            // occupied cell: 0 after -1, 2 after 1.
            assertEquals(0, b.findNextFreeCell(-1));            // nothing held: occupied cells
            assertEquals(2, b.findNextFreeCell(1));
        });
    }
}
