/*
 * Base screen that the canvas drives. Before each paintContent the canvas sets width and height,
 * and it calls tick after each paint; input hooks are empty here. reset, called whenever the
 * controller shows a screen, restarts tickCount and sets repaintNeeded.
 */
import javax.microedition.lcdui.Graphics;

public class Screen {
    public int width;
    public int height;
    public int tickCount;
    public GameContext game;
    public boolean repaintNeeded;

    public Screen() {
        tickCount = 0;
        game = GameContext.getInstance();
        repaintNeeded = true;
    }

    public void reset() {
        repaintNeeded = true;
        tickCount = 0;
    }

    public void onKey(int action) {
    }

    public void onPointer(int x, int y) {
    }

    public void paintContent(Graphics g) {
    }

    public void tick() {
        tickCount++;
    }

    /**
     * Tiles the background over the whole screen, then centres the overlay using this screen's
     * width and height, which must already be set.
     */
    public final void drawBackground(Graphics g) {
        if (game.backgroundImage != null) {
            game.tileImage(g, game.backgroundImage);
        }
        if (game.overlayImage != null) {
            int x = (width - game.overlayImage.getWidth()) / 2;
            int y = (height - game.overlayImage.getHeight()) / 2;
            g.drawImage(game.overlayImage, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
