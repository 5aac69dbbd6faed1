/*
 * Draws the board in one of three layouts picked by game.mode. It moves the game on by dispatching
 * game.nextStep, either from tick when its count equals game.waitTicks or from FIRE when waitTicks
 * is negative.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// 依遊戲階段繪製盤面的畫面
public final class TransitionScreen extends Screen {
    public final void paintContent(Graphics g) {
        SolitaireBoard b = game.board;
        // Paints only once each time repaintNeeded is set; the flag is cleared before drawing, so
        // repeat paint calls do nothing until repaintNeeded is set again.
        if (!repaintNeeded) {
            return;
        }
        repaintNeeded = false;
        // Highlight flags come from the selected stack id: 100 or more for the foundations, 30 for
        // the waste, 20 for the stock. Mode 2 draws the reserve first so the tableau lands on top.
        switch(game.mode) {
            case 0:
                game.renderer.drawBackground(g);
                game.renderer.drawTableau(g, b, game.board.selected.id, game.cardIndex);
                game.renderer.drawFoundations(g, b, game.board.selected.id >= 100, game.slotIndex);
                game.renderer.drawWastePile(g, b, game.board.selected.id == 30);
                game.renderer.drawStockPile(g, b, game.board.selected.id == 20);
                return;
            case 1:
                game.renderer.drawBackground(g);
                game.renderer.drawTableau(g, b, game.board.selected.id, game.cardIndex);
                game.renderer.drawFoundationsCompact(g, b, game.board.selected.id >= 100, game.slotIndex);
                game.renderer.drawFreeCells(g, b, b.isFreeCellId(game.board.selected.id), game.slotIndex);
                return;
            case 2:
                game.renderer.drawBackground(g);
                game.renderer.drawReserve(g, b);
                game.renderer.drawTableau(g, b, game.board.selected.id, game.cardIndex);
                return;
            default:
                return;
        }
    }

    public final void onKey(int k) {
        switch(k) {
            case Canvas.FIRE:
                // FIRE only moves on while waitTicks is negative; otherwise the timed dispatch in
                // tick is left to do it.
                if (game.waitTicks < 0) game.dispatch(game.nextStep);
                return;
            default:
                return;
        }
    }

    public final void tick() {
        super.tick();
        // This is an equality check, so the dispatch comes on the single tick where the count
        // matches.
        if (tickCount == game.waitTicks) game.dispatch(game.nextStep);
    }
}
