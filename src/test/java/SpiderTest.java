/*
 * Plays Spider through the emulator and checks its rules on boards built by hand. The deal helper
 * picks 1, 2 or 4 suits on the setup screen and checks the ten dealt columns. The long test deals
 * a row, rigs a king-to-ace run of suit 1, collects it, and then runs into the limits on dealing.
 * The other tests take boards from Phone.board(2) and check the deck, the movable run, complete
 * runs, and when a row may be dealt.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpiderTest {
    private static final GameContext game = Phone.game;

    @BeforeClass
    public static void boot() {
        Phone.boot();
    }

    /** Spider from the menu with the given key on the suits prompt; checks the deal. */
    private static SolitaireBoard deal(int suitsKey, int suits) {
        // 54 cards are dealt: four columns of 6 and six of 5, each with all but its top card face
        // down. That leaves 50 of the 104 in the deck.
        Phone.menu(2);
        Phone.key(suitsKey);
        assertEquals(suits, game.suitCount);
        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> Phone.screen() instanceof GameScreen);
        Phone.settle();
        SolitaireBoard b = game.board;
        assertEquals(50, b.deck.size);
        for (int c = 0; c < 10; c++) {
            assertEquals(c < 4 ? 6 : 5, b.tableau[c].count);
            assertEquals(c < 4 ? 5 : 4, b.tableau[c].faceDown);
            for (int i = 0; i < b.tableau[c].count; i++) assertTrue(b.tableau[c].items[i].getSuit() < suits);
        }
        return b;
    }

    @Test
    public void spiderDealsMovesCollectsARunAndDealsRows() {
        deal('4', 4);
        deal(Phone.RIGHT, 1);                       // arrows cycle 1, 2, 4
        SolitaireBoard b = deal('2', 2);

        // '#' deals a row to all ten columns; the cursor comes back to column 3
        for (int i = 0; i < 3; i++) Phone.key(Phone.RIGHT);
        // After three RIGHTs, '#' deals a row: the deck drops from 50 to 40 and each column gains
        // one card.
        Phone.key(Phone.POUND);
        assertEquals(40, b.deck.size);
        for (int c = 0; c < 10; c++) assertEquals(c < 4 ? 7 : 6, b.tableau[c].count);
        assertEquals(3, b.selected.id);

        // The values are set directly rather than with Phone.put, so they may repeat other cards.
        // Column 0 becomes eleven face-up cards from king down to 3 of suit 1.
        Phone.onEventThread(() -> {
            ItemStack run = b.tableau[0];
            run.count = 0;
            run.faceDown = 0;
            for (int value = 25; value >= 15; value--) Phone.pile(run, value);   // king to 3 of suit 1
            b.tableau[1].items[b.tableau[1].count - 2].value = 25;                // king of suit 1 under ...
            b.tableau[1].items[b.tableau[1].count - 1].value = 13;                // ... the ace of suit 1
            b.tableau[9].items[b.tableau[9].count - 1].value = 14;                // 2 of suit 1
        });

        // taps: the ace onto the 2, with the tap below column 9 in the reserve's area; the 2 and
        // ace onto the run; the full run goes to the completed row
        Phone.tap(Phone.columnX(1), 190);
        // The tap at y 190 on column 1 picks up its top card, the ace.
        assertEquals(1, b.holding.count);
        // The corner tap drops the ace on column 9 instead of dealing: the deck stays at 40, and
        // the ace becomes that column's seventh card.
        Phone.tap(game.screenWidth - 2, game.screenHeight - 2);
        assertEquals(0, b.holding.count);
        assertEquals(40, b.deck.size);
        assertEquals(13, b.tableau[9].items[6].value);
        // A tap at the column's run start picks up both the 2 and the ace.
        Phone.tap(Phone.columnX(9), game.renderer.stackStartY[9]);
        assertEquals(2, b.holding.count);
        Phone.tap(Phone.columnX(0), 190);
        // Dropping them on the 3 completes king to ace, 13 cards, and the whole column leaves. The
        // wait covers the screen that the removal passes through.
        Phone.waitFor(() -> b.tableau[0].count == 0 && Phone.screen() instanceof GameScreen);
        assertEquals(0, b.completedSlot);
        assertEquals(1, b.completed[0].getSuit());

        // '*' deals no row while a column is empty
        Phone.key(Phone.STAR);
        assertEquals(40, b.deck.size);

        // keys: a card into the empty column; then '*' deals, and the trial stops the second row
        Phone.key(Phone.RIGHT);
        // RIGHT and FIRE pick up column 1's top card, and LEFT and FIRE put it in the empty column
        // 0.
        Phone.key(Phone.FIRE);
        Phone.key(Phone.LEFT);
        Phone.key(Phone.FIRE);
        assertEquals(1, b.tableau[0].count);
        // The row starts: column 0 gets one card and the deck drops from 40 to 39 before the
        // payment prompt appears.
        Phone.key(Phone.STAR);
        assertTrue(Phone.screen() instanceof SmsScreen);
        assertEquals(39, b.deck.size);
        assertEquals(2, b.tableau[0].count);
    }

    @Test
    public void theDeckHoldsEachCardOfTheChosenSuitsEqually() {
        Phone.onEventThread(() -> {
            SolitaireBoard b = Phone.board(2);
            int[] suitsOptions = {1, 2, 4};
            for (int suits : suitsOptions) {
                game.suitCount = suits;
                b.deck.shuffle();
                assertEquals(104, b.deck.size);
                int[] copies = new int[52];
                for (int i = 0; i < 104; i++) copies[b.deck.cards[i].value]++;
                for (int value = 0; value < 52; value++) {
                    assertEquals(value < 13 * suits ? 8 / suits : 0, copies[value]);
                }
            }
        });
    }

    @Test
    public void theMovableRunIsOneSuitDescendingAboveTheFloor() {
        Phone.onEventThread(() -> {
            SolitaireBoard b = Phone.board(2);
            // The 8 of suit 0 at index 1 breaks the suit, so the run starts at index 2. With three
            // cards face down, the first face-up card, index 3, is the start instead.
            Phone.pile(b.tableau[0], 20, 7, 19, 18, 17);    // 8 of suit 1, 8 of suit 0, 7 6 5 of suit 1
            b.selected = b.tableau[0];
            b.findRunStart();
            assertEquals(2, game.runStart);
            b.tableau[0].faceDown = 3;
            b.findRunStart();
            assertEquals(3, game.runStart);
        });
    }

    @Test
    public void aCompleteRunIsThirteenFaceUpCardsOfOneSuitFromKingToAce() {
        Phone.onEventThread(() -> {
            SolitaireBoard b = Phone.board(2);
            ItemStack column = b.tableau[0];
            // The column is one stray card and then king to ace of suit 0, 14 cards in all. The
            // top 13 still count as complete despite the card beneath.
            Phone.pile(column, 5);
            for (int value = 12; value >= 0; value--) Phone.pile(column, value);
            assertTrue(b.isCompleteSequence(column));
            // Two face-down cards cover index 1, the king, so the run no longer counts.
            column.faceDown = 2;
            assertFalse(b.isCompleteSequence(column));
            column.faceDown = 0;
            // Index 7 holds rank 7 of suit 0, value 13 - 7 = 6. Replacing it with 19, the 7 of
            // suit 1, breaks the single suit.
            column.items[7].value = 19;             // the same rank in suit 1 inside the run
            assertFalse(b.isCompleteSequence(column));
            assertFalse(b.findCompletedSequence());
        });
    }

    @Test
    public void strictDealingNeedsEveryColumnAndLenientOnlyRefusesEmptyBesideTall() {
        Phone.onEventThread(() -> {
            // Ten cards, one row, stay in the deck. Columns 1 to 9 get one card each, and column 0
            // is empty.
            SolitaireBoard b = Phone.board(2);
            b.deck.size = 10;
            for (int c = 1; c < 10; c++) Phone.pile(b.tableau[c], c);
            game.autoDeal = false;
            // Strict dealing refuses while column 0 is empty, and lenient dealing accepts.
            assertFalse(b.canDealStock());
            game.autoDeal = true;
            assertTrue(b.canDealStock());
            // With column 1 at two cards next to the empty column 0, lenient dealing also refuses.
            Phone.pile(b.tableau[1], 40);
            assertFalse(b.canDealStock());
            // With every column filled, both modes accept, but holding a card blocks the deal.
            Phone.pile(b.tableau[0], 0);
            assertTrue(b.canDealStock());
            game.autoDeal = false;
            assertTrue(b.canDealStock());
            b.holdCards(b.tableau[0], 0);
            assertFalse(b.canDealStock());
        });
    }
}
