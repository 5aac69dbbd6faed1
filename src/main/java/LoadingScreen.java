/*
 * Shows loading progress while images load one per tick. The constructor tries to load the logo
 * and background images and skips any that fail. The first paint registers all images with the
 * loader. Each tick then loads the image at index step, advances step, sends 2 once every image is
 * loaded, and updates the percent that drawProgressBar fills.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen extends Screen {
    private int step;
    private int progress;

    public LoadingScreen() {
        this.step = 0;
        this.progress = 0;
        try {
            game.overlayImage = Image.createImage("/logo.png");
        } catch (IOException e) {}
        try {
            game.backgroundImage = Image.createImage("/bg.png");
        } catch (IOException e) {}
    }

    public final void paintContent(Graphics g) { // 首幀時登記所有圖片
        // Step stays 0 until the first tick, so registration comes before any image is loaded by
        // index.
        if (this.step == 0) {
            game.imageLoader.registerAll();
        }
        drawBackground(g);
        drawProgressBar(g);
    }

    private void drawProgressBar(Graphics g) {
        // Sizes scale with width; e.g. width 240 gives inset 12, a track of 216 by 17, an inner
        // area of 214 by 15 and a bar of 212 by 13.
        int frameInset = this.width / 20;
        int trackW = this.width - (frameInset * 2);
        int trackX = frameInset;
        int trackY = this.height - frameInset - (this.width / 14);
        int trackH = this.width / 14;
        g.setColor(10066227);
        g.fillRect(trackX, trackY, trackW, trackH);
        g.setColor(16777113);
        g.fillRect(trackX + 1, trackY + 1, trackW - 1, trackH - 1);
        int innerX = trackX + 1;
        int innerY = trackY + 1;
        int innerW = trackW - 2;
        int innerH = trackH - 2;
        g.setColor(0);
        g.fillRect(innerX, innerY, innerW, innerH);
        int barX = innerX + 1;
        int barY = innerY + 1;
        int barW = innerW - 2;
        int barH = innerH - 2;
        g.setColor(16777113);
        g.fillRect(barX, barY, barW, barH / 2);
        g.setColor(16764006);
        g.fillRect(barX, barY + (barH / 2), barW, barH - (barH / 2));
        g.setColor(13421670);
        g.fillRect(barX, (barY + barH) - 1, barW, 1);
        g.setColor(0);
        int seg = this.width / 35;
        // Thin black stripes every width/35 pixels; width 240 puts them at 5, 11, 17 and so on.
        for (int sx = seg - 1; sx < barW; sx += seg) {
            g.fillRect(barX + sx, barY, 1, barH);
        }
        // Percent of the inner width; e.g. barW 212 at 50 gives 106. The rest is blacked out over
        // the stripes, so only the left part shows as filled.
        int fillW = (barW * this.progress) / 100;
        int fillX = barX + fillW;
        int fillRemain = barW - fillW;
        g.setColor(0);
        g.fillRect(fillX, barY, fillRemain, barH);
    }

    public final void tick() {
        int total = game.imageLoader.count;
        game.imageLoader.load(this.step);
        this.step++;
        // Step counts images already loaded, so this fires on the tick that loads the last one,
        // index total-1.
        if (this.step == total) {
            game.dispatch(2);
        }
        // E.g. 3 of 8 loaded gives 300/8 = 37 percent.
        this.progress = (this.step * 100) / total;
    }
}
