/*
 * Holds the single shared game state that getInstance returns: the MIDlet, the controller, the
 * board and renderer, screen size, play options, and the counters that the controller's steps read
 * and write, plus the SMS fields the canvas thread polls. initGame builds a fresh board and
 * renderer and loads the image keyed "mn", and dispatch needs controller to be set first.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameContext {

    private static GameContext instance = new GameContext();


    public MIDlet midlet;
    public GameController controller;
    public boolean smsPending = false;
    public boolean smsSent = false;

    public String smsAddress;
    public String smsText;
    public String paymentText;

    /**
     * Remain 128 until the canvas stores the real size at its first paint.
     */
    public int screenWidth = 128;
    public int screenHeight = 128;

    private Random random = new Random();

    public ImageCache imageLoader = new ImageCache();

    private Image menuImage = null;
    public Image overlayImage = null;
    public Image backgroundImage = null;

    public SolitaireBoard board = null;
    public SolitaireBoardRenderer renderer = null;
    public int deckSize = 0;

    public int columnCount = 7;
    public int mode = 0;
    public int slotIndex;
    public int cardIndex;
    public int lastColumn = 0;
    public int runStart = 0;

    public boolean paused = false;
    public boolean keyMode = true;
    public int drawCount = 3;
    public int dealNumber = 1;
    public int suitCount = 1;
    public int recyclesLeft;

    public boolean cleared;
    public boolean safeAutoMove = true;
    public boolean gameOver = false;
    public boolean won = false;
    public boolean peekMode = false;
    public boolean compactStock = false;
    public boolean autoDeal = false;

    public int index;
    public int waitTicks = 0;
    public int nextStep = 0;

    private GameContext() {
    }

    public static GameContext getInstance() {
        return instance;
    }

    public final void initGame() {
        board = new SolitaireBoard();
        renderer = new SolitaireBoardRenderer();
        menuImage = imageLoader.get("mn");
    }


    public final void drawHud(Graphics g) {
        // Integer division makes this 2 per full 100 pixels of width, for example 240 gives 4 and
        // 128 gives 2.
        int margin = 2 * (screenWidth / 100);
        if (menuImage != null) {
            g.drawImage(menuImage, margin, screenHeight - menuImage.getHeight() - margin, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final int randomInt(int min, int max) {
        // The remainder lies between -(n-1) and n-1 for n = max - min + 1, and abs folds it into
        // 0..n-1, so min 1 and max 6 give 1 to 6.
        return min + Math.abs(random.nextInt() % (max - min + 1));
    }

    public final void dispatch(int code) {
        controller.forwardKey(code);
    }

    public final void tileImage(Graphics g, Image img) {
        int w = img.getWidth();
        int h = img.getHeight();
        // Tiles start at the origin, and the last row and column may extend past the screen edge.
        for (int x = 0; x < screenWidth; x += w) {
            for (int y = 0; y < screenHeight; y += h) {
                g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
