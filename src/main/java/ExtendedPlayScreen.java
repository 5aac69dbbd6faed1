import javax.microedition.lcdui.Graphics;

/**
 * Pile ids: columns are below columnCount, free cells (where isFreeCellId holds) are indexed by id %
 * 50, and foundations from 100 up by id % 100.
 */
public final class ExtendedPlayScreen extends Screen {

    public SolitaireBoard selected;
    public boolean firstPaint;
    
    public ExtendedPlayScreen() {
        selected = game.board;
    }

    public final void reset() {
        super.reset();
        game.controller.mapDigitKeys = false;
        firstPaint = true;
    }

    public final void paintContent(Graphics g) {
        if (game.cleared) {
            game.renderer.drawVictory(g, selected, firstPaint);
            firstPaint = false;
        } else if (repaintNeeded) {
            repaintNeeded = false;
            game.renderer.drawBackground(g);
            game.renderer.drawTopRow(g, selected, selected.selected.id, game.cardIndex);
            game.renderer.drawFoundationsCompact(g, selected, selected.selected.id >= 100, game.slotIndex);
            game.renderer.drawFreeCells(g, selected, selected.isFreeCellId(selected.selected.id), game.slotIndex);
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
        } else if (selected.holding.count == 0) {
            // With nothing held, tapping a filled free cell or foundation selects it and keeps its
            // index in slotIndex. Tapping a column holds cards from the one under the tap.
            if (selected.isFreeCellId(target)) {
                if (selected.freeCells[target % 50].count > 0) {
                    game.slotIndex = target % 50;
                    selected.moveCards(selected.selected, selected.freeCells[game.slotIndex]);
                    advanceTurn();
                }
            } else if (target >= 100) {
                if (selected.foundations[target % 100].count > 0) {
                    game.slotIndex = target % 100;
                    selected.moveCards(selected.selected, selected.foundations[game.slotIndex]);
                    advanceTurn();
                }
            } else if (target < game.columnCount) {
                if (selected.tableau[target].count > 0) {
                    selected.selected = selected.tableau[target];
                    game.cardIndex = game.renderer.cardIndexAt(target, y);
                    selected.holdCards(selected.selected, game.cardIndex);
                }
            }
        } else {
            Card heldCard = selected.holding.items[0];
            if (selected.selected.id == target) {
                advanceTurn();
            } else if (target >= 100) {
                if (selected.holding.count == 1 && selected.fitsFoundation(heldCard)) {
                    selected.tryAutoMove(selected.selected);
                    advanceTurn();
                }
            } else if (selected.isFreeCellId(target) && selected.holding.count == 1) {
                selected.tryMoveToFreeCell(selected.selected, target % 50);
                advanceTurn();
            } else if (target < game.columnCount) {
                // A single card is never limited by free space. A longer run may be at most
                // countFreeSpace cards, and only half that into an empty column; for example, 8
                // allows 8 cards onto a built column but 4 into an empty one.
                count = 1000;
                if (selected.holding.count > 1) {
                    count = selected.countFreeSpace();
                }
                // Any card may start an empty column here.
                if (selected.tableau[target].count == 0 && selected.holding.count <= count / 2) {
                    game.cardIndex = selected.tableau[target].count;
                    selected.moveCards(selected.selected, selected.tableau[target]);
                    // Every move into the tableau is followed by findMovableRun, in onKey as well.
                    selected.findMovableRun();
                    advanceTurn();
                } else if (selected.tableau[target].count != 0
                        && heldCard.canStackOn(selected.tableau[target].items[selected.tableau[target].count - 1])
                        && selected.holding.count <= count) {
                    game.cardIndex = selected.tableau[target].count;
                    selected.moveCards(selected.selected, selected.tableau[target]);
                    selected.findMovableRun();
                    advanceTurn();
                }
            }
        }

        repaintNeeded = true;
        System.gc();
    }

    /**
     * With cards held, it drops them and dispatches 45 with safeAutoMove true. Key 42 reaches the
     * same dispatch with safeAutoMove false.
     */
    private void advanceTurn() {
        if (game.cleared) {
            game.nextStep = 28;
            game.dispatch(11);
            return;
        }

        if (selected.holding.count > 0) {
            selected.clearHolding();
            game.safeAutoMove = true;
            selected.findMovableRun();
            game.dispatch(45);
            return;
        }

        // A column whose cardIndex is below runStart is left without holding anything.
        if (selected.selected.id < game.columnCount && game.cardIndex < game.runStart) {
            return;
        }

        selected.holdCards(selected.selected, game.cardIndex);
    }

    public final void onKey(int key) {
        game.keyMode = true;

        switch (key) {
            case 1:
                if (selected.selected.id < game.columnCount) {
                    // Key 1 walks cardIndex down to the first face-up card. Past that, the card goes
                    // to a free cell; with one card held, it goes to a foundation when tryAutoMove
                    // succeeds and to a free cell otherwise.
                    if (selected.holding.count == 0 && game.cardIndex > selected.tableau[selected.selected.id].faceDown) {
                        game.cardIndex--;
                    } else if (selected.holding.count == 0) {
                        selected.tryMoveToFreeCell(selected.selected, -1);
                    } else if (selected.holding.count == 1 && !selected.tryAutoMove(selected.selected)) {
                        selected.tryMoveToFreeCell(selected.selected, -1);
                    }
                }
                break;
            case 5:
                if (selected.holding.count == 0 && selected.selected.id >= 100) {
                    int prev = selected.findNextFilledFoundation(game.slotIndex);
                    if (prev >= 0) {
                        selected.moveCards(selected.selected, selected.foundations[prev]);
                        game.slotIndex = prev;
                    }
                } else if (selected.isFreeCellId(selected.selected.id)) {
                    // On a free cell, key 5 moves to the cell from findNextFreeCell, or tries a
                    // foundation move when that returns a negative value.
                    int next = selected.findNextFreeCell(game.slotIndex);
                    if (next >= 0) {
                        selected.moveCards(selected.selected, selected.freeCells[next]);
                        game.slotIndex = next;
                    } else {
                        selected.tryAutoMove(selected.selected);
                    }
                } else if (selected.selected.id < game.columnCount) {
                    int target = selected.findDropTarget(selected.selected.id, 1);
                    if (target >= 0) {
                        selected.moveCards(selected.selected, selected.tableau[target]);
                        selected.findMovableRun();
                    }
                }
                break;
            case 2:
                if (selected.holding.count == 0 && selected.selected.id >= 100) {
                    int next = selected.findPrevFilledFoundation(game.slotIndex);
                    if (next >= 0) {
                        selected.moveCards(selected.selected, selected.foundations[next]);
                        game.slotIndex = next;
                    } else {
                        selected.tryMoveToFreeCell(selected.selected, 4);
                    }
                } else if (selected.holding.count == 1 && selected.selected.id >= 100) {
                    selected.tryMoveToFreeCell(selected.selected, 4);
                } else if (selected.isFreeCellId(selected.selected.id)) {
                    selected.tryMoveToFreeCell(selected.selected, game.slotIndex - 1);
                } else if (selected.selected.id < game.columnCount) {
                    int target = selected.findDropTarget(selected.selected.id, -1);
                    if (target >= 0) {
                        selected.moveCards(selected.selected, selected.tableau[target]);
                        selected.findMovableRun();
                    }
                }
                break;
            case 6:
                if (selected.isFreeCellId(selected.selected.id) || selected.selected.id >= 100) {
                    // From a free cell or foundation, key 6 returns to the column saved in lastColumn
                    // with cardIndex on its top card. Otherwise it takes the first drop target from
                    // the left.
                    if (selected.holding.count == 0 && selected.tableau[game.lastColumn].count > 0) {
                        game.cardIndex = selected.tableau[game.lastColumn].count - 1;
                        selected.selected = selected.tableau[game.lastColumn];
                        selected.findMovableRun();
                    } else {
                        onKey(55);
                    }
                } else if (selected.selected.id < game.columnCount && selected.holding.count == 0
                        && game.cardIndex + 1 < selected.tableau[selected.selected.id].count) {
                    // cardIndex stays at most at the index of the column's top card.
                    game.cardIndex++;
                }
                break;
            case 8:
                advanceTurn();
                break;
            case 48:
                game.dispatch(41);
                break;
            case 49:
                selected.tryMoveToFreeCell(selected.selected, -1);
                break;
            case 42:
                game.safeAutoMove = false;
                game.dispatch(45);
                break;
            case 55: {
                int target = selected.findDropTarget(-1, 1);
                if (target >= 0) {
                    selected.moveCards(selected.selected, selected.tableau[target]);
                    selected.findMovableRun();
                }
            }
                break;
            case 57: {
                int target = selected.findDropTarget(game.columnCount, -1);
                if (target >= 0) {
                    selected.moveCards(selected.selected, selected.tableau[target]);
                    selected.findMovableRun();
                }
            }
                break;
            case 53:
                onKey(8);
                break;
            case 51:
                selected.tryAutoMove(selected.selected);
                break;
            // Keypad codes 50, 52, 53, 54 and 56 reuse cases 1, 2, 8, 5 and 6.
            case 50:
                onKey(1);
                break;
            case 52:
                onKey(2);
                break;
            case 54:
                onKey(5);
                break;
            case 56:
                onKey(6);
                break;
        }

        repaintNeeded = true;
        System.gc();
    }

}
