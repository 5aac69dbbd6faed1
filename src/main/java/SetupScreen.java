/*
 * Sets up a new game before play starts. The keys adjust one option picked by game.mode: the draw
 * count in mode 0, a deal number in mode 1, and the suit count in mode 2. Digits go through
 * setOption and the arrow keys step the value. KEY_STAR, FIRE or any tap starts the game. Starting
 * shuffles the deck or, in mode 1, orders it by deal number through deal and nextRandom, which
 * share the seed field; it then dispatches a step for the mode and loads images.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class SetupScreen extends Screen {

    /**
     * Only deal and nextRandom use seed, and deal overwrites it before any draw, so the initial 1
     * is never used.
     */
    private long seed = 1;
    /**
     * deal indexes this with (spot + 1) % 4 and multiplies the result by 13 to place each spot in
     * its suit.
     */
    private static final int[] suitOrder = new int[]{0, 2, 3, 1};

    public SetupScreen() {
    }

    public final void reset() {
        super.reset();
        game.controller.mapDigitKeys = false;
        // Picks the starting deal number with randomInt, drawing again whenever it lands on 11982.
        do {
            game.dealNumber = game.randomInt(1, 32000);
        } while (game.dealNumber == 11982);
    }

    private void setOption(int option) {
        switch (game.mode) {
            case 0:
                // In modes 0 and 2, digits outside the allowed values are ignored.
                if (option == 1 || option == 3) {
                    game.drawCount = option;
                }
                break;
            case 1:
                // Digits append to the deal number: 123 then 4 gives 1234. Once the number has
                // five digits, the next digit starts over, so 12345 then 6 gives 6. 3200 then 9
                // gives 32009, which is clamped to 32000.
                if (game.dealNumber >= 10000) {
                    game.dealNumber = 0;
                }
                game.dealNumber = game.dealNumber * 10 + option;
                if (game.dealNumber > 32000) {
                    game.dealNumber = 32000;
                }
                break;
            case 2:
                if (option == 1 || option == 2 || option == 4) {
                    game.suitCount = option;
                }
                break;
        }
    }

    public final void paintContent(Graphics g) {
        // Draws only after a key or tap has set repaintNeeded, and clears it so later calls return
        // at once.
        if (!repaintNeeded) {
            return;
        }
        repaintNeeded = false;
        game.renderer.drawBackground(g);
        game.renderer.drawPrompt(g);
    }

    public final void onKey(int key) {
        switch (key) {
            case Canvas.UP:
                switch (game.mode) {
                    case 0:
                        // In mode 0, drawCount toggles between 1 and 3 whichever way is pressed.
                        game.drawCount += 2;
                        if (game.drawCount > 3) {
                            game.drawCount = 1;
                        }
                        break;
                    case 1:
                        // UP and DOWN step the deal number by 10 and RIGHT and LEFT by 1, always
                        // held within 0..32000.
                        game.dealNumber += 10;
                        if (game.dealNumber > 32000) {
                            game.dealNumber = 32000;
                        }
                        break;
                    case 2:
                        // suitCount cycles 1, 2, 4, 1 upward and 4, 2, 1, 4 downward; 1 / 2 gives
                        // 0, which wraps to 4.
                        game.suitCount *= 2;
                        if (game.suitCount > 4) {
                            game.suitCount = 1;
                        }
                        break;
                }
                break;
            case Canvas.RIGHT:
                switch (game.mode) {
                    case 0:
                        game.drawCount += 2;
                        if (game.drawCount > 3) {
                            game.drawCount = 1;
                        }
                        break;
                    case 1:
                        game.dealNumber++;
                        if (game.dealNumber > 32000) {
                            game.dealNumber = 32000;
                        }
                        break;
                    case 2:
                        game.suitCount *= 2;
                        if (game.suitCount > 4) {
                            game.suitCount = 1;
                        }
                        break;
                }
                break;
            case Canvas.LEFT:
                switch (game.mode) {
                    case 0:
                        game.drawCount += 2;
                        if (game.drawCount > 3) {
                            game.drawCount = 1;
                        }
                        break;
                    case 1:
                        game.dealNumber--;
                        if (game.dealNumber < 0) {
                            game.dealNumber = 0;
                        }
                        break;
                    case 2:
                        game.suitCount /= 2;
                        if (game.suitCount < 1) {
                            game.suitCount = 4;
                        }
                        break;
                }
                break;
            case Canvas.DOWN:
                switch (game.mode) {
                    case 0:
                        game.drawCount += 2;
                        if (game.drawCount > 3) {
                            game.drawCount = 1;
                        }
                        break;
                    case 1:
                        game.dealNumber -= 10;
                        if (game.dealNumber < 0) {
                            game.dealNumber = 0;
                        }
                        break;
                    case 2:
                        game.suitCount /= 2;
                        if (game.suitCount < 1) {
                            game.suitCount = 4;
                        }
                        break;
                }
                break;
            // FIRE starts the game through the KEY_STAR branch.
            case Canvas.FIRE:
                onKey(Canvas.KEY_STAR);
                break;
            case Canvas.KEY_NUM0:
                setOption(0);
                break;
            case Canvas.KEY_NUM1:
                setOption(1);
                break;
            case Canvas.KEY_NUM2:
                setOption(2);
                break;
            case Canvas.KEY_NUM3:
                setOption(3);
                break;
            case Canvas.KEY_NUM4:
                setOption(4);
                break;
            case Canvas.KEY_NUM5:
                setOption(5);
                break;
            case Canvas.KEY_NUM6:
                setOption(6);
                break;
            case Canvas.KEY_NUM7:
                setOption(7);
                break;
            case Canvas.KEY_NUM8:
                setOption(8);
                break;
            case Canvas.KEY_NUM9:
                setOption(9);
                break;
            case Canvas.KEY_STAR:
                switch (game.mode) {
                    case 0:
                        // Mode 0 copies drawCount into recyclesLeft before dispatching 20.
                        game.board.deck.shuffle();
                        game.recyclesLeft = game.drawCount;
                        game.dispatch(20);
                        break;
                    case 1:
                        // deal rewrites the value of each of the 52 cards; size is then set to 52.
                        deal(game.board.deck, game.dealNumber);
                        game.board.deck.size = 52;
                        game.dispatch(40);
                        break;
                    case 2:
                        game.board.deck.shuffle();
                        game.dispatch(60);
                        break;
                }
                // Runs after the mode switch, so images load whichever mode started the game,
                // including a mode with no case.
                game.renderer.loadImages();
                break;
        }

        repaintNeeded = true;
        System.gc();
    }

    public final void onPointer(int x, int y) {
        // Any tap starts the game, whatever its position.
        onKey(Canvas.KEY_STAR);
    }

    // Arranges the deck for the numbered deal, driven by a seeded linear congruential generator.
    private void deal(Deck deck, int newSeed) {
        // remaining counts the spots not yet picked; order[0..remaining-1] holds them.
        int remaining = 52;
        int[] order = new int[52];
        int[][] grid = new int[8][8];

        for (int i = 0; i < 52; i++) {
            order[i] = i;
        }

        seed = newSeed;
        for (int i = 0; i < 52; i++) {
            // Each step picks one remaining spot and moves the last unpicked spot into its place,
            // so each of the 52 lands in grid exactly once. With newSeed 1 the first draw is 41,
            // so grid[0][0] gets 41 and order[41] becomes 51.
            int next = nextRandom() % remaining;
            // Fills eight columns row by row: i from 0 to 7 form row 0, and the last row holds i
            // from 48 to 51.
            grid[i % 8][i / 8] = order[next];
            remaining--;
            order[next] = order[remaining];
        }

        for (int i = 0; i < 52; i++) {
            // Cards are filled from the end: grid position i goes to cards[51 - i].
            Card card = deck.cards[51 - i];
            int spot = grid[i % 8][i / 8];
            // spot / 4 gives 0..12 within the suit and (spot + 1) % 4 picks the suit. Spot 5 gives
            // suitOrder[2] * 13 + 1 = 40. Since suitOrder lists 0 to 3 once each, every value
            // 0..51 occurs once.
            card.value = suitOrder[(spot + 1) % 4] * 13 + spot / 4;
        }
    }

    private int nextRandom() {
        // The shift and mask keep bits 16 to 30, giving 0..32767. Overflow of the long product
        // leaves those low bits as 32-bit arithmetic would. From seed 1 the product is 2745024,
        // and 2745024 >> 16 is 41.
        seed = seed * 214013L + 2531011L;
        return (int)(seed >> 16) & 0x7FFF;
    }

}
