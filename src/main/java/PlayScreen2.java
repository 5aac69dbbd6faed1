import javax.microedition.lcdui.Graphics;

// 依遊戲階段繪製盤面的畫面
public final class PlayScreen2 extends Screen {
    public final void paintContent(Graphics g) {
        Game game2 = game;
        SolitaireBoard b = game2.board;
        // Paints only once each time visible is set; the flag is cleared before drawing, so repeat
        // paint calls do nothing until visible is set again.
        if (!visible) {
            return;
        }
        visible = false;
        switch(game2.phase) {
            case 0:
                game2.renderer.drawBackground(g);
                game2.renderer.drawStack(g, b, game2.board.selected.maxCount, game2.selectedDepth);
                game2.renderer.drawStockArea(g, b, game2.board.selected.maxCount >= 100, game2.offset);
                game2.renderer.drawBadge(g, b, game2.board.selected.maxCount == 30);
                Renderer renderer = game2.renderer;
                renderer.drawSideFlag(g, b, game2.board.selected.maxCount == 20);
                return;
            case 1:
                game2.renderer.drawBackground(g);
                game2.renderer.drawStack(g, b, game2.board.selected.maxCount, game2.selectedDepth);
                game2.renderer.drawWasteArea(g, b, game2.board.selected.maxCount >= 100, game2.offset);
                Renderer renderer2 = game2.renderer;
                renderer2.drawFreeCell(g, b, b.isFreeCellId(game2.board.selected.maxCount), game2.offset);
                return;
            case 2:
                game2.renderer.drawBackground(g);
                game2.renderer.drawBoard(g, b);
                game2.renderer.drawStack(g, b, game2.board.selected.maxCount, game2.selectedDepth);
                return;
            default:
                return;
        }
    }

    public final void onKey(int k) {
        switch(k) {
            case 8:
                // Manual confirm only works when no timer target is set; a target of 0 or more
                // leaves the action to tick.
                if (game.timerTarget < 0) game.sendKey(game.timerAction);
                return;
            default:
                return;
        }
    }

    public final void tick() {
        super.tick();
        // Exact equality, so the action is sent on the one tick that matches the target, not on
        // later ticks.
        if (tickCount == game.timerTarget) game.sendKey(game.timerAction);
    }
}
