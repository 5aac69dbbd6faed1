import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Pile ids: columns are below columnCount, free cells (where isFreeCellId holds) are indexed by
 * id % 50, and foundations from 100 up by id % 100.
 */
public final class ExtendedPlayScreen extends Screen {

    public SolitaireBoard board;
    public boolean firstPaint;
    
    public ExtendedPlayScreen() {
        board = game.board;
    }

    public final void reset() {
        super.reset();
        game.controller.mapDigitKeys = false;
        firstPaint = true;
    }

    public final void paintContent(Graphics g) {
        if (game.cleared) {
            game.renderer.drawVictory(g, board, firstPaint);
            firstPaint = false;
        } else if (repaintNeeded) {
            repaintNeeded = false;
            game.renderer.drawBackground(g);
            game.renderer.drawTableau(g, board, board.selected.id, game.cardIndex);
            game.renderer.drawFoundationsCompact(g, board, board.selected.id >= 100, game.slotIndex);
            game.renderer.drawFreeCells(g, board, board.isFreeCellId(board.selected.id), game.slotIndex);
        } else {
            return;
        }

        game.drawHud(g);
    }

    /**
     * A tap on the cleared view leaves through nextStep 28 and dispatch 11, the same way
     * advanceTurn does.
     */
    public final void onPointer(int x, int y) {
        int target = 0;
        int count = 0;
        game.keyMode = false;
        target = game.renderer.columnAt(x, y);
        if (game.cleared) {
            game.nextStep = 28;
            game.dispatch(11);
        } else if (board.holding.count == 0) {
            // With nothing held, tapping a filled free cell or foundation selects it and keeps its
            // index in slotIndex. Tapping a column holds cards from the one under the tap.
            if (board.isFreeCellId(target)) {
                if (board.freeCells[target % 50].count > 0) {
                    game.slotIndex = target % 50;
                    board.moveCards(board.selected, board.freeCells[game.slotIndex]);
                    advanceTurn();
                }
            } else if (target >= 100) {
                if (board.foundations[target % 100].count > 0) {
                    game.slotIndex = target % 100;
                    board.moveCards(board.selected, board.foundations[game.slotIndex]);
                    advanceTurn();
                }
            } else if (target < game.columnCount) {
                if (board.tableau[target].count > 0) {
                    board.selected = board.tableau[target];
                    game.cardIndex = game.renderer.cardIndexAt(target, y);
                    board.holdCards(board.selected, game.cardIndex);
                }
            }
        } else {
            Card heldCard = board.holding.items[0];
            if (board.selected.id == target) {
                advanceTurn();
            } else if (target >= 100) {
                if (board.holding.count == 1 && board.fitsFoundation(heldCard)) {
                    board.tryAutoMove(board.selected);
                    advanceTurn();
                }
            } else if (board.isFreeCellId(target) && board.holding.count == 1) {
                board.tryMoveToFreeCell(board.selected, target % 50);
                advanceTurn();
            } else if (target < game.columnCount) {
                // A single card is never limited by free space. A longer run may be at most
                // countFreeSpace cards, and only half that into an empty column; for example, 8
                // allows 8 cards onto a built column but 4 into an empty one.
                count = 1000;
                if (board.holding.count > 1) {
                    count = board.countFreeSpace();
                }
                // Any card may start an empty column here.
                if (board.tableau[target].count == 0 && board.holding.count <= count / 2) {
                    game.cardIndex = board.tableau[target].count;
                    board.moveCards(board.selected, board.tableau[target]);
                    // Every move into the tableau is followed by findMovableRun, in onKey as well.
                    board.findMovableRun();
                    advanceTurn();
                } else if (board.tableau[target].count != 0
                        && heldCard.canStackOn(board.tableau[target].items[board.tableau[target].count - 1])
                        && board.holding.count <= count) {
                    game.cardIndex = board.tableau[target].count;
                    board.moveCards(board.selected, board.tableau[target]);
                    board.findMovableRun();
                    advanceTurn();
                }
            }
        }

        repaintNeeded = true;
        System.gc();
    }

    /**
     * With cards held, it drops them and dispatches 45 with safeAutoMove true. KEY_STAR reaches the
     * same dispatch with safeAutoMove false.
     */
    private void advanceTurn() {
        if (game.cleared) {
            game.nextStep = 28;
            game.dispatch(11);
            return;
        }

        if (board.holding.count > 0) {
            board.clearHolding();
            game.safeAutoMove = true;
            board.findMovableRun();
            game.dispatch(45);
            return;
        }

        // A column whose cardIndex is below runStart is left without holding anything.
        if (board.selected.id < game.columnCount && game.cardIndex < game.runStart) {
            return;
        }

        board.holdCards(board.selected, game.cardIndex);
    }

    public final void onKey(int key) {
        game.keyMode = true;

        switch (key) {
            case Canvas.UP:
                if (board.selected.id < game.columnCount) {
                    // UP walks cardIndex down to the first face-up card. Past that, the card goes
                    // to a free cell; with one card held, it goes to a foundation when tryAutoMove
                    // succeeds and to a free cell otherwise.
                    if (board.holding.count == 0 && game.cardIndex > board.tableau[board.selected.id].faceDown) {
                        game.cardIndex--;
                    } else if (board.holding.count == 0) {
                        board.tryMoveToFreeCell(board.selected, -1);
                    } else if (board.holding.count == 1 && !board.tryAutoMove(board.selected)) {
                        board.tryMoveToFreeCell(board.selected, -1);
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
                } else if (board.isFreeCellId(board.selected.id)) {
                    // On a free cell, RIGHT moves to the cell from findNextFreeCell, or tries a
                    // foundation move when that returns a negative value.
                    int next = board.findNextFreeCell(game.slotIndex);
                    if (next >= 0) {
                        board.moveCards(board.selected, board.freeCells[next]);
                        game.slotIndex = next;
                    } else {
                        board.tryAutoMove(board.selected);
                    }
                } else if (board.selected.id < game.columnCount) {
                    int target = board.findDropTarget(board.selected.id, 1);
                    if (target >= 0) {
                        board.moveCards(board.selected, board.tableau[target]);
                        board.findMovableRun();
                    }
                }
                break;
            case Canvas.LEFT:
                if (board.holding.count == 0 && board.selected.id >= 100) {
                    int next = board.findPrevFilledFoundation(game.slotIndex);
                    if (next >= 0) {
                        board.moveCards(board.selected, board.foundations[next]);
                        game.slotIndex = next;
                    } else {
                        board.tryMoveToFreeCell(board.selected, 4);
                    }
                } else if (board.holding.count == 1 && board.selected.id >= 100) {
                    board.tryMoveToFreeCell(board.selected, 4);
                } else if (board.isFreeCellId(board.selected.id)) {
                    board.tryMoveToFreeCell(board.selected, game.slotIndex - 1);
                } else if (board.selected.id < game.columnCount) {
                    int target = board.findDropTarget(board.selected.id, -1);
                    if (target >= 0) {
                        board.moveCards(board.selected, board.tableau[target]);
                        board.findMovableRun();
                    }
                }
                break;
            case Canvas.DOWN:
                if (board.isFreeCellId(board.selected.id) || board.selected.id >= 100) {
                    // From a free cell or foundation, DOWN returns to the column saved in
                    // lastColumn with cardIndex on its top card. Otherwise it takes the first drop
                    // target from the left.
                    if (board.holding.count == 0 && board.tableau[game.lastColumn].count > 0) {
                        game.cardIndex = board.tableau[game.lastColumn].count - 1;
                        board.selected = board.tableau[game.lastColumn];
                        board.findMovableRun();
                    } else {
                        onKey(Canvas.KEY_NUM7);
                    }
                } else if (board.selected.id < game.columnCount && board.holding.count == 0
                        && game.cardIndex + 1 < board.tableau[board.selected.id].count) {
                    // cardIndex stays at most at the index of the column's top card.
                    game.cardIndex++;
                }
                break;
            case Canvas.FIRE:
                advanceTurn();
                break;
            case Canvas.KEY_NUM0:
                game.dispatch(41);
                break;
            case Canvas.KEY_NUM1:
                board.tryMoveToFreeCell(board.selected, -1);
                break;
            case Canvas.KEY_STAR:
                game.safeAutoMove = false;
                game.dispatch(45);
                break;
            case Canvas.KEY_NUM7: {
                int target = board.findDropTarget(-1, 1);
                if (target >= 0) {
                    board.moveCards(board.selected, board.tableau[target]);
                    board.findMovableRun();
                }
            }
                break;
            case Canvas.KEY_NUM9: {
                int target = board.findDropTarget(game.columnCount, -1);
                if (target >= 0) {
                    board.moveCards(board.selected, board.tableau[target]);
                    board.findMovableRun();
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
