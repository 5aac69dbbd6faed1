import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// 依遊戲階段繪製盤面的畫面
public final class TransitionScreen extends Screen {
    public final void paintContent(Graphics g) {
        GameContext game2 = game;
        SolitaireBoard b = game2.board;
        // Paints only once each time repaintNeeded is set; the flag is cleared before drawing, so repeat
        // paint calls do nothing until repaintNeeded is set again.
        if (!repaintNeeded) {
            return;
        }
        repaintNeeded = false;
        switch(game2.mode) {
            case 0:
                game2.renderer.drawBackground(g);
                game2.renderer.drawTopRow(g, b, game2.board.selected.id, game2.cardIndex);
                game2.renderer.drawFoundations(g, b, game2.board.selected.id >= 100, game2.slotIndex);
                game2.renderer.drawWastePile(g, b, game2.board.selected.id == 30);
                SolitaireBoardRenderer renderer = game2.renderer;
                renderer.drawStockPile(g, b, game2.board.selected.id == 20);
                return;
            case 1:
                game2.renderer.drawBackground(g);
                game2.renderer.drawTopRow(g, b, game2.board.selected.id, game2.cardIndex);
                game2.renderer.drawFoundationsCompact(g, b, game2.board.selected.id >= 100, game2.slotIndex);
                SolitaireBoardRenderer renderer2 = game2.renderer;
                renderer2.drawFreeCells(g, b, b.isFreeCellId(game2.board.selected.id), game2.slotIndex);
                return;
            case 2:
                game2.renderer.drawBackground(g);
                game2.renderer.drawTableau(g, b);
                game2.renderer.drawTopRow(g, b, game2.board.selected.id, game2.cardIndex);
                return;
            default:
                return;
        }
    }

    public final void onKey(int k) {
        switch(k) {
            case Canvas.FIRE:
                // Manual confirm only works when no timer target is set; a target of 0 or more
                // leaves the action to tick.
                if (game.waitTicks < 0) game.dispatch(game.nextStep);
                return;
            default:
                return;
        }
    }

    public final void tick() {
        super.tick();
        // Exact equality, so the action is sent on the one tick that matches the target, not on
        // later ticks.
        if (tickCount == game.waitTicks) game.dispatch(game.nextStep);
    }
}
