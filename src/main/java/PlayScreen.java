import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Pile ids used throughout: tableau columns 0..columnCount-1, stock 20, waste 30, and foundations
 * from 100 up, indexed by id % 100.
 */
public final class PlayScreen extends Screen {

    public SolitaireBoard board;
    public boolean firstPaint;
    
    public PlayScreen() {
        board = game.board;
    }

    public final void reset() {
        super.reset();
        game.controller.mapDigitKeys = false;
        firstPaint = true;
    }

    /**
     * The cleared view repaints on every call and sees firstPaint true only once. Otherwise the
     * board is drawn only after input has set repaintNeeded, and the HUD is skipped when nothing
     * was drawn.
     */
    public final void paintContent(Graphics g) {
        if (game.cleared) {
            game.renderer.drawVictory(g, board, firstPaint);
            firstPaint = false;
        } else if (repaintNeeded) {
            repaintNeeded = false;
            game.renderer.drawBackground(g);
            game.renderer.drawTableau(g, board, board.selected.id, game.cardIndex);
            game.renderer.drawFoundations(g, board, board.selected.id >= 100, game.slotIndex);
            game.renderer.drawWastePile(g, board, board.selected.id == 30);
            game.renderer.drawStockPile(g, board, board.selected.id == 20);
        } else {
            return;
        }

        game.drawHud(g);
    }

    /**
     * Runs after each pointer action and on FIRE. When the stock is selected, it dispatches 23
     * while the stock has cards and 24 once it is empty.
     */
    private void advanceTurn() {
        if (game.cleared) {
            game.dispatch(3);
        } else if (board.selected.id == 20) {
            if (board.stock.count > 0) {
                game.dispatch(23);
            } else {
                game.dispatch(24);
            }
        } else if (board.selected.id < game.columnCount && board.holding.count == 0 && board.selected.count == board.selected.faceDown
                && board.selected.count > 0) {
            board.selected.faceDown--;
        } else if (board.holding.count > 0) {
            board.clearHolding();
            board.resetHoldingState();
        } else {
            board.holdCards(board.selected, game.cardIndex);
        }
    }

    public final void onPointer(int x, int y) {
        int target = 0;
        game.keyMode = false;

        if (game.cleared) {
            game.dispatch(3);
        } else {
            target = game.renderer.columnAt(x, y);
            if (board.holding.count == 0) {
                if (target == 20) {
                    board.selectStock(board.selected);
                    advanceTurn();
                } else if (target == 30) {
                    board.tryMoveFromWaste(board.selected);
                    advanceTurn();
                } else if (target >= 100) {
                    if (board.foundations[target % 100].count > 0) {
                        game.slotIndex = target % 100;
                        board.moveCards(board.selected, board.foundations[game.slotIndex]);
                        advanceTurn();
                    }
                } else if (target < game.columnCount) {
                    if (board.tableau[target].count > 0) {
                        // If a tapped column shows no face-up card, its top card is only turned.
                        // Otherwise holdCountAt maps the tap height to the first card to pick up.
                        if (board.tableau[target].count == board.tableau[target].faceDown) {
                            board.tableau[target].faceDown--;
                        } else {
                            board.selected = board.tableau[target];
                            game.cardIndex = game.renderer.cardIndexAt(target, y);
                            board.holdCards(board.selected, game.cardIndex);
                        }
                    }
                }
            } else {
                // The first held card is the one that must fit the target.
                Card heldCard = board.holding.items[0];
                // Tapping the pile the cards came from hands control back to advanceTurn.
                if (board.selected.id == target) {
                    advanceTurn();
                } else if (target >= 100) {
                    if (board.holding.count == 1 && board.fitsFoundation(heldCard)) {
                        board.tryAutoMove(board.selected);
                        advanceTurn();
                    }
                } else if (target < game.columnCount) {
                    // An empty column takes only a run starting with a rank-12 card. A built
                    // column needs a face-up top card that the held card can stack on.
                    if (board.tableau[target].count == 0 && heldCard.getRank() == 12) {
                        // cardIndex becomes the index where the moved run starts in the target; a
                        // target holding 5 cards gives 5.
                        game.cardIndex = board.tableau[target].count;
                        board.moveCards(board.selected, board.tableau[target]);
                        advanceTurn();
                    } else if (board.tableau[target].count != board.tableau[target].faceDown
                            && board.tableau[target].count != 0
                            && heldCard.canStackOn(board.tableau[target].items[board.tableau[target].count - 1])) {
                        game.cardIndex = board.tableau[target].count;
                        board.moveCards(board.selected, board.tableau[target]);
                        advanceTurn();
                    }
                }
            }
        }

        // Any input requests one full repaint, and paintContent clears the flag again.
        repaintNeeded = true;
        System.gc();
    }

    public final void onKey(int key) {
        game.keyMode = true;

        switch (key) {
            case Canvas.UP:
                if (board.selected.id < game.columnCount) {
                    // With nothing held, UP walks cardIndex down the column but never below index
                    // faceDown, the first face-up card. Once there, it acts on the waste or jumps
                    // to the stock.
                    if (board.holding.count == 0 && game.cardIndex > board.tableau[board.selected.id].faceDown) {
                        game.cardIndex--;
                    } else if (board.holding.count == 0 && board.waste.count > 0) {
                        board.tryMoveFromWaste(board.selected);
                    } else if (board.holding.count == 0) {
                        // Re-entering with KEY_NUM1 saves this column in lastColumn before
                        // selecting the stock, so DOWN can return to it.
                        onKey(Canvas.KEY_NUM1);
                    } else if (board.origin.id == 30) {
                        board.tryMoveFromWaste(board.selected);
                    } else if (board.holding.count == 1) {
                        board.tryAutoMove(board.selected);
                    }
                }
                break;
            case Canvas.RIGHT:
                if (board.holding.count == 0 && board.selected.id >= 100) {
                    int prev = board.findNextFilledFoundation(game.slotIndex);
                    if (prev >= 0) {
                        board.moveCards(board.selected, board.foundations[prev]);
                        game.slotIndex = prev;
                    }
                } else if (board.selected.id == 20) {
                    if (board.waste.count > 0) {
                        board.tryMoveFromWaste(board.selected);
                    } else {
                        board.tryAutoMove(board.selected);
                    }
                } else if (board.selected.id == 30) {
                    board.tryAutoMove(board.selected);
                } else if (board.selected.id < game.columnCount) {
                    // findDropTarget starts from this column and moves in the given direction.
                    // KEY_NUM7 and KEY_NUM9 start one step outside either end of 0..columnCount-1.
                    int target = board.findDropTarget(board.selected.id, 1);
                    if (target >= 0) {
                        board.moveCards(board.selected, board.tableau[target]);
                    }
                }
                break;
            case Canvas.LEFT:
                if (board.holding.count == 0 && board.selected.id >= 100) {
                    int next = board.findPrevFilledFoundation(game.slotIndex);
                    if (next >= 0) {
                        board.moveCards(board.selected, board.foundations[next]);
                        game.slotIndex = next;
                    } else if (board.waste.count > 0) {
                        board.tryMoveFromWaste(board.selected);
                    } else {
                        board.selectStock(board.selected);
                    }
                } else if (board.holding.count > 0 && board.selected.id >= 100) {
                    board.tryMoveFromWaste(board.selected);
                } else if (board.selected.id == 30) {
                    board.selectStock(board.selected);
                } else if (board.selected.id < game.columnCount) {
                    int target = board.findDropTarget(board.selected.id, -1);
                    if (target >= 0) {
                        board.moveCards(board.selected, board.tableau[target]);
                    }
                }
                break;
            case Canvas.DOWN:
                if (board.selected.id == 20 || board.selected.id == 30 || board.selected.id >= 100) {
                    // From the stock, waste or a foundation, DOWN returns to the column saved in
                    // lastColumn with cardIndex on its top card. If that column is empty or cards
                    // are held, it takes the first drop target from the left instead.
                    if (board.holding.count == 0 && board.tableau[game.lastColumn].count > 0) {
                        game.cardIndex = board.tableau[game.lastColumn].count - 1;
                        board.selected = board.tableau[game.lastColumn];
                    } else {
                        onKey(Canvas.KEY_NUM7);
                    }
                } else if (board.selected.id < game.columnCount && board.holding.count == 0
                        && game.cardIndex + 1 < board.tableau[board.selected.id].count) {
                    // cardIndex stays below the column size, so it ends at the top card.
                    game.cardIndex++;
                }
                break;
            case Canvas.FIRE:
                advanceTurn();
                break;
            case Canvas.KEY_NUM0:
                if (game.recyclesLeft == 0) {
                    game.recyclesLeft++;
                }
                break;
            case Canvas.KEY_NUM1:
                if (board.holding.count == 0) {
                    if (board.selected.id < game.columnCount) {
                        game.lastColumn = board.selected.id;
                    }
                    board.selected = board.stock;
                } else if (board.origin.id == 30) {
                    board.moveCards(board.selected, board.waste);
                }
                break;
            case Canvas.KEY_STAR:
                game.dispatch(25);
                break;
            case Canvas.KEY_NUM7: {
                int target = board.findDropTarget(-1, 1);
                if (target >= 0) {
                    board.moveCards(board.selected, board.tableau[target]);
                }
            }
                break;
            case Canvas.KEY_NUM9: {
                int target = board.findDropTarget(game.columnCount, -1);
                if (target >= 0) {
                    board.moveCards(board.selected, board.tableau[target]);
                }
            }
                break;
            case Canvas.KEY_NUM5:
                onKey(Canvas.FIRE);
                break;
            case Canvas.KEY_NUM3:
                board.tryAutoMove(board.selected);
                break;
            // Keys 2, 4, 5, 6 and 8 reuse the UP, LEFT, FIRE, RIGHT and DOWN cases.
            case Canvas.KEY_NUM2:
                onKey(Canvas.UP);
                break;
            case Canvas.KEY_NUM4:
                onKey(Canvas.LEFT);
                break;
            case Canvas.KEY_NUM6:
                onKey(Canvas.RIGHT);
                break;
            case Canvas.KEY_NUM8:
                onKey(Canvas.DOWN);
                break;
        }

        repaintNeeded = true;
        System.gc();
    }
}
