import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// 主畫面
public final class GameScreen extends Screen {
    /**
     * Captured when the screen is built; a later replacement of game.board is not seen here.
     */
    public SolitaireBoard board = game.board;
    public boolean redraw;

    public final void reset() {
        super.reset();
        this.redraw = true;
        this.board.findRunStart();
    }

    public final void paintContent(Graphics g) {
        // While animating, this draws every frame regardless of repaintNeeded; only the first frame
        // after reset gets the full redraw.
        if (game.cleared) {
            game.renderer.drawVictory(g, this.board, this.redraw);
            this.redraw = false;
        } else {
            if (!repaintNeeded) {
                return;
            }
            repaintNeeded = false;
            game.renderer.drawBackground(g);
            if (game.peekMode) {
                // -100 matches no stack id, so no selection is highlighted, and the reserve is
                // drawn over the columns.
                game.renderer.drawTableau(g, this.board, -100, -100);
                game.renderer.drawReserve(g, this.board);
            } else {
                game.renderer.drawReserve(g, this.board);
                game.renderer.drawTableau(g, this.board, this.board.selected.id, game.cardIndex);
            }
        }
        // The overlay is painted on every call, even when board drawing is skipped.
        game.drawHud(g);
    }

    public final void onPointer(int px, int py) { // 觸控: 拿牌, 放牌或發牌
        int hitSlot = 0; // 實際位置
        // Pointer input clears keyMode, unlike onKey, which sets it.
        game.keyMode = false;
        if (game.cleared) {
            // A tap during animation sends the same key 11 that confirm sends, instead of picking
            // or dropping.
            game.dispatch(11);
        } else {
            int hitColumn = game.renderer.columnAt(px, py);
            int top = game.renderer.stackStartY[hitColumn];
            int step = game.renderer.stackSteps[hitColumn];
            if (py < top) {
                hitSlot = this.board.tableau[hitColumn].faceDown;
            } else {
                // Row under the pointer, counted from the card at faceDown; e.g. top 40, step 12,
                // py 70, faceDown 3 gives 30/12 = 2, slot 5.
                hitSlot = ((py - top) / step) + this.board.tableau[hitColumn].faceDown;
                // Taps below the last card pick the last card; in the stock area with cards left
                // and nothing held, they become a deal instead.
                if (hitSlot >= this.board.tableau[hitColumn].count) {
                    hitSlot = this.board.tableau[hitColumn].count - 1;
                    if (px >= game.renderer.stockLeftX && py >= game.renderer.bottomRowY && this.board.deck.size > 0
                            && this.board.holding.count == 0) {
                        hitColumn = 100; // 補牌
                    }
                }
            }

            if (this.board.holding.count > 0) { // A 持牌
                Card hold = this.board.holding.items[0];
                // Tapping the source column moves nothing; confirm puts the held cards back.
                if (this.board.selected.id == hitColumn) { // a 點擊原點放回去
                    confirm();
                } else if (this.board.tableau[hitColumn].count == 0) { // b 壓到空柱
                    game.cardIndex = this.board.tableau[hitColumn].count;
                    this.board.moveCards(this.board.selected, this.board.tableau[hitColumn]);
                    confirm();
                } else if (this.board.tableau[hitColumn].count != this.board.tableau[hitColumn].faceDown) { // c 壓到有牌的柱
                    // The bottom held card must fit the target's top card; otherwise the tap is
                    // ignored and the cards stay held.
                    if (hold.canStackOn(this.board.tableau[hitColumn].items[this.board.tableau[hitColumn].count - 1])) { // c' 合法堆疊
                        // Depth is set to the target's size before the move, so it points at the
                        // first moved card.
                        game.cardIndex = this.board.tableau[hitColumn].count;
                        this.board.moveCards(this.board.selected, this.board.tableau[hitColumn]);
                        confirm();
                    }
                }
            } else if (hitColumn == 100) { // B 補牌
                advance();
            } else if (this.board.tableau[hitColumn].count > 0) { // C 從柱中拿牌
                this.board.selected = this.board.tableau[hitColumn];
                this.board.findRunStart();
                // Depth is at least game.runStart, so a tap on an earlier card still selects from
                // runStart on.
                if (hitSlot < game.runStart) {
                    game.cardIndex = game.runStart;
                } else {
                    game.cardIndex = hitSlot;
                }
                this.board.holdCards(this.board.selected, game.cardIndex);
            }
        }
        repaintNeeded = true;
        System.gc();
    }

    /**
     * Checks run in this order: animation, then peek (deal one), then drop, put back or re-pick.
     */
    private void confirm() { // 確認當下狀態
        if (game.cleared) {
            game.dispatch(11);
        } else if (game.peekMode) {
            game.autoDeal = false;
            advance();
        } else if (this.board.holding.count != 0 || this.board.selected.count != 0) {
            if (this.board.holding.count == 0 && this.board.selected.count == this.board.selected.faceDown) {
                // With nothing held and the selection at its faceDown, this lowers faceDown by one
                // instead of picking up.
                this.board.selected.faceDown--;
            } else if (this.board.holding.count > 0) {
                // After a drop, the run start is recomputed; a finished sequence resets index,
                // counts a completed slot and sends 64.
                this.board.clearHolding();
                this.board.findRunStart();
                this.board.resetHoldingState();
                if (this.board.isCompleteSequence(this.board.selected)) {
                    game.index = 0;
                    game.board.completedSlot++;
                    game.dispatch(64); // 發送完成
                }
            } else if (game.cardIndex >= game.runStart) { // 重新拿牌
                this.board.holdCards(this.board.selected, game.cardIndex);
            }
        }
    }

    private void advance() {
        if (this.board.canDealStock()) { // 發牌
            game.index = 0;
            // Saved before selected is repointed at the holding stack, which would lose the column
            // id.
            game.lastColumn = this.board.selected.id;
            this.board.selected = this.board.holding;
            game.dispatch(63); // 發牌
        }
        // Peek ends whether or not a deal happened.
        game.peekMode = false;
        // Sent on every call while the deck has fewer than 40 cards, dealt or not.
        if (this.board.deck.size < 40) {
            game.dispatch(97);
        }
    }

    public final void onKey(int k) {
        game.keyMode = true;
        switch(k) {
            case Canvas.UP: // 移動選擇 or 拿牌拿到極限
                if (game.peekMode) {
                    game.peekMode = false;
                } else if (this.board.holding.count == 0) {
                    // Depth past the run start snaps back to it; otherwise it steps back one,
                    // never below the column's faceDown.
                    if (game.cardIndex > game.runStart) { // out of range
                        game.cardIndex = game.runStart; // set new range
                    } else if (game.cardIndex > this.board.tableau[this.board.selected.id].faceDown) {
                        game.cardIndex--;
                    }
                }
                break;
            case Canvas.LEFT: // 方向 -1
                if (game.peekMode) {
                    break;
                }
                // Moves only between tableau columns; a negative target means there is no drop
                // target in that direction.
                if (this.board.selected.id < game.columnCount) {
                    int target = this.board.findDropTarget(this.board.selected.id, -1);
                    if (target >= 0) {
                        this.board.moveCards(this.board.selected, this.board.tableau[target]);
                        this.board.findRunStart();
                        break;
                    }
                }
                break;
            case Canvas.RIGHT: // 方向 +1
                if (game.peekMode) {
                    break;
                }
                if (this.board.selected.id < game.columnCount) {
                    int target = this.board.findDropTarget(this.board.selected.id, 1);
                    if (target >= 0) {
                        this.board.moveCards(this.board.selected, this.board.tableau[target]);
                        this.board.findRunStart();
                        break;
                    }
                    break;
                }
                break;
            case Canvas.DOWN: // 可拿到 最後一張(if <)
                if (game.peekMode) {
                    break;
                } else if (this.board.holding.count == 0 && game.cardIndex + 1 < this.board.tableau[this.board.selected.id].count) {
                    game.cardIndex++;
                    break;
                } else if (this.board.holding.count == 0 && game.cardIndex + 1 == this.board.tableau[this.board.selected.id].count && this.board.deck.size > 0) {
                    game.peekMode = true;
                    break;
                } else {
                    break;
                }
            case Canvas.FIRE:
                confirm();
                break;
            case Canvas.KEY_POUND: // 一路發
                game.autoDeal = true;
                advance();
                break;
            case Canvas.KEY_STAR:
                game.autoDeal = false;
                advance(); // 單拿
                break;
            case Canvas.KEY_NUM0: // 切換提示
                game.compactStock = !game.compactStock;
                break;
            default:
                break;
        }
        repaintNeeded = true;
        System.gc();
    }
}
