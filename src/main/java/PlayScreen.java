import javax.microedition.lcdui.Graphics;

/**
 * Pile ids used throughout: tableau columns 0..columnCount-1, stock 20, waste 30, and foundations
 * from 100 up, indexed by id % 100.
 */
public final class PlayScreen extends Screen {

    public SolitaireBoard selected;
    public boolean firstPaint;
    
    public PlayScreen() {
        selected = game.board;
    }

    public final void reset() {
        super.reset();
        game.controller.mapDigitKeys = false;
        firstPaint = true;
    }

    /**
     * The cleared view repaints on every call and sees firstPaint true only once. Otherwise the
     * board is drawn only after input has set repaintNeeded, and the HUD is skipped when nothing was
     * drawn.
     */
    public final void paintContent(Graphics g) {
        if (game.cleared) {
            game.renderer.drawVictory(g, selected, firstPaint);
            firstPaint = false;
        } else if (repaintNeeded) {
            repaintNeeded = false;
            game.renderer.drawBackground(g);
            game.renderer.drawTopRow(g, selected, selected.selected.id, game.cardIndex);
            game.renderer.drawFoundations(g, selected, selected.selected.id >= 100, game.slotIndex);
            game.renderer.drawWastePile(g, selected, selected.selected.id == 30);
            game.renderer.drawStockPile(g, selected, selected.selected.id == 20);
        } else {
            return;
        }

        game.drawHud(g);
    }

    /**
     * Runs after each pointer action and on key 8. When the stock is selected, it dispatches 23
     * while the stock has cards and 24 once it is empty.
     */
    private void advanceTurn() {
        if (game.cleared) {
            game.dispatch(3);
        } else if (selected.selected.id == 20) {
            if (selected.stock.count > 0) {
                game.dispatch(23);
            } else {
                game.dispatch(24);
            }
        } else if (selected.selected.id < game.columnCount && selected.holding.count == 0 && selected.selected.count == selected.selected.faceDown
                && selected.selected.count > 0) {
            selected.selected.faceDown--;
        } else if (selected.holding.count > 0) {
            selected.clearHolding();
            selected.resetHoldingState();
        } else {
            selected.holdCards(selected.selected, game.cardIndex);
        }
    }

    public final void onPointer(int x, int y) {
        int target = 0;
        game.keyMode = false;

        if (game.cleared) {
            game.dispatch(3);
        } else {
            target = game.renderer.columnAt(x, y);
            if (selected.holding.count == 0) {
                if (target == 20) {
                    selected.selectStock(selected.selected);
                    advanceTurn();
                } else if (target == 30) {
                    selected.tryMoveFromWaste(selected.selected);
                    advanceTurn();
                } else if (target >= 100) {
                    if (selected.foundations[target % 100].count > 0) {
                        game.slotIndex = target % 100;
                        selected.moveCards(selected.selected, selected.foundations[game.slotIndex]);
                        advanceTurn();
                    }
                } else if (target < game.columnCount) {
                    if (selected.tableau[target].count > 0) {
                        // If a tapped column shows no face-up card, its top card is only turned.
                        // Otherwise holdCountAt maps the tap height to the first card to pick up.
                        if (selected.tableau[target].count == selected.tableau[target].faceDown) {
                            selected.tableau[target].faceDown--;
                        } else {
                            selected.selected = selected.tableau[target];
                            game.cardIndex = game.renderer.cardIndexAt(target, y);
                            selected.holdCards(selected.selected, game.cardIndex);
                        }
                    }
                }
            } else {
                // The first held card is the one that must fit the target.
                Card heldCard = selected.holding.items[0];
                // Tapping the pile the cards came from hands control back to advanceTurn.
                if (selected.selected.id == target) {
                    advanceTurn();
                } else if (target >= 100) {
                    if (selected.holding.count == 1 && selected.fitsFoundation(heldCard)) {
                        selected.tryAutoMove(selected.selected);
                        advanceTurn();
                    }
                } else if (target < game.columnCount) {
                    // An empty column takes only a run starting with a rank-12 card. A built
                    // column needs a face-up top card that the held card can stack on.
                    if (selected.tableau[target].count == 0 && heldCard.getRank() == 12) {
                        // cardIndex becomes the index where the moved run starts in the target; a
                        // target holding 5 cards gives 5.
                        game.cardIndex = selected.tableau[target].count;
                        selected.moveCards(selected.selected, selected.tableau[target]);
                        advanceTurn();
                    } else if (selected.tableau[target].count != selected.tableau[target].faceDown
                            && selected.tableau[target].count != 0
                            && heldCard.canStackOn(selected.tableau[target].items[selected.tableau[target].count - 1])) {
                        game.cardIndex = selected.tableau[target].count;
                        selected.moveCards(selected.selected, selected.tableau[target]);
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
            case 1:
                if (selected.selected.id < game.columnCount) {
                    // With nothing held, key 1 walks cardIndex down the column but never below index
                    // faceDown, the first face-up card. Once there, it acts on the waste or jumps
                    // to the stock.
                    if (selected.holding.count == 0 && game.cardIndex > selected.tableau[selected.selected.id].faceDown) {
                        game.cardIndex--;
                    } else if (selected.holding.count == 0 && selected.waste.count > 0) {
                        selected.tryMoveFromWaste(selected.selected);
                    } else if (selected.holding.count == 0) {
                        // Re-entering with key 49 saves this column in lastColumn before selecting the
                        // stock, so key 6 can return to it.
                        onKey(49);
                    } else if (selected.origin.id == 30) {
                        selected.tryMoveFromWaste(selected.selected);
                    } else if (selected.holding.count == 1) {
                        selected.tryAutoMove(selected.selected);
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
                } else if (selected.selected.id == 20) {
                    if (selected.waste.count > 0) {
                        selected.tryMoveFromWaste(selected.selected);
                    } else {
                        selected.tryAutoMove(selected.selected);
                    }
                } else if (selected.selected.id == 30) {
                    selected.tryAutoMove(selected.selected);
                } else if (selected.selected.id < game.columnCount) {
                    // findDropTarget starts from this column and moves in the given direction.
                    // Keys 55 and 57 start one step outside either end of 0..columnCount-1.
                    int target = selected.findDropTarget(selected.selected.id, 1);
                    if (target >= 0) {
                        selected.moveCards(selected.selected, selected.tableau[target]);
                    }
                }
                break;
            case 2:
                if (selected.holding.count == 0 && selected.selected.id >= 100) {
                    int next = selected.findPrevFilledFoundation(game.slotIndex);
                    if (next >= 0) {
                        selected.moveCards(selected.selected, selected.foundations[next]);
                        game.slotIndex = next;
                    } else if (selected.waste.count > 0) {
                        selected.tryMoveFromWaste(selected.selected);
                    } else {
                        selected.selectStock(selected.selected);
                    }
                } else if (selected.holding.count > 0 && selected.selected.id >= 100) {
                    selected.tryMoveFromWaste(selected.selected);
                } else if (selected.selected.id == 30) {
                    selected.selectStock(selected.selected);
                } else if (selected.selected.id < game.columnCount) {
                    int target = selected.findDropTarget(selected.selected.id, -1);
                    if (target >= 0) {
                        selected.moveCards(selected.selected, selected.tableau[target]);
                    }
                }
                break;
            case 6:
                if (selected.selected.id == 20 || selected.selected.id == 30 || selected.selected.id >= 100) {
                    // From the stock, waste or a foundation, key 6 returns to the column saved in
                    // lastColumn with cardIndex on its top card. If that column is empty or cards are
                    // held, it takes the first drop target from the left instead.
                    if (selected.holding.count == 0 && selected.tableau[game.lastColumn].count > 0) {
                        game.cardIndex = selected.tableau[game.lastColumn].count - 1;
                        selected.selected = selected.tableau[game.lastColumn];
                    } else {
                        onKey(55);
                    }
                } else if (selected.selected.id < game.columnCount && selected.holding.count == 0
                        && game.cardIndex + 1 < selected.tableau[selected.selected.id].count) {
                    // cardIndex stays below the column size, so it ends at the top card.
                    game.cardIndex++;
                }
                break;
            case 8:
                advanceTurn();
                break;
            case 48:
                if (game.recyclesLeft == 0) {
                    game.recyclesLeft++;
                }
                break;
            case 49:
                if (selected.holding.count == 0) {
                    if (selected.selected.id < game.columnCount) {
                        game.lastColumn = selected.selected.id;
                    }
                    selected.selected = selected.stock;
                } else if (selected.origin.id == 30) {
                    selected.moveCards(selected.selected, selected.waste);
                }
                break;
            case 42:
                game.dispatch(25);
                break;
            case 55: {
                int target = selected.findDropTarget(-1, 1);
                if (target >= 0) {
                    selected.moveCards(selected.selected, selected.tableau[target]);
                }
            }
                break;
            case 57: {
                int target = selected.findDropTarget(game.columnCount, -1);
                if (target >= 0) {
                    selected.moveCards(selected.selected, selected.tableau[target]);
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
