/**
 * Board for three modes. Mode 0 has 7 columns, mode 1 has 8 columns and four free cells, and mode
 * 2 has 10 columns with 104 cards. The second reset argument is the pile id, read back as
 * id: tableau 0-9, holding 10, stock 20, waste 30, free cells 50-53, foundations 100-103.
 */
public final class SolitaireBoard extends CardBase
{
    public Deck         deck           = new Deck();
    public ItemStack    stock          = new ItemStack();
    public ItemStack    waste          = new ItemStack();
    public ItemStack[]  foundations    = new ItemStack[4];
    public ItemStack[]  freeCells      = new ItemStack[4];
    public ItemStack[]  tableau        = new ItemStack[10];
    public ItemStack    holding        = new ItemStack();
    /**
     * One slot for each 13-card run of the 104-card mode 2 deck. dealGame sets completedSlot to
     * -1, so it must be raised into 0-7 before sendToCompleted writes.
     */
    public Card[]       completed      = new Card[8];
    public int          completedSlot;

    /**
     * selected is the pile the board acts on; it is set to holding at deal and moved by most
     * actions. origin is the pile last passed to holdCards.
     */
    public ItemStack    selected;
    public ItemStack    origin;

    public SolitaireBoard()
    {
        for ( int slot = 0; slot < tableau.length; slot++ )
        {
            tableau[slot] = new ItemStack();
        }

        for ( int slot = 0; slot < foundations.length; slot++ )
        {
            foundations[slot] = new ItemStack();
            freeCells[slot] = new ItemStack();
        }

        for ( int slot = 0; slot < completed.length; slot++ )
        {
            completed[slot] = new Card();
        }
    }

    public final boolean hasFoundationCards()
    {
        if ( game.mode == 2 ) return false;

        for ( int slot = 0; slot < 4; slot++ )
        {
            if ( foundations[slot].count > 0 ) return true;
        }

        return false;
    }

    /**
     * Only resets counts and ids. No cards are drawn from the deck here; dealToTableau draws them
     * one at a time.
     */
    public final void dealGame()
    {
        game.deckSize = 52;

        switch ( game.mode )
        {
            case 0:
                game.columnCount = 7;
                break;

            case 1:
                game.columnCount = 8;
                break;

            case 2:
                completedSlot = -1;
                game.deckSize = 104;
                game.columnCount = 10;
                break;
        }

        // This is the first reset argument for each column. Mode 0 passes the column index (0 to
        // 6) and mode 1 passes 0. Mode 2 passes 5 for columns 0-3 and 4 for columns 4-9, because
        // dealt changes once at column 4 and then stays.
        int dealt = 0;
        if ( game.mode == 2 ) dealt = 5;

        for ( int column = 0; column < game.columnCount; column++ )
        {
            if ( game.mode == 0 ) dealt = column;
            else if ( game.mode == 2 && column == 4 ) dealt = 4;

            tableau[column].reset( dealt, 0 + column );
        }

        stock.reset( 0, 20 );
        waste.reset( 0, 30 );
        for ( int slot = 0; slot < 4; slot++ )
        {
            foundations[slot].reset( 0, 100 + slot );
            freeCells[slot].reset( 0, 50 + slot );
        }
        holding.reset( 0, 10 );
        selected = holding;
    }

    public final void dealToTableau( int column )
    {
        Card dealt = deck.draw();
        // In mode 0, stock.count follows deck.size, so it counts the cards left to deal.
        if ( game.mode == 0 ) stock.count = deck.size;
        tableau[column].push( dealt );
    }

    public final void sendToCompleted()
    {
        Card completedCard = selected.pop();
        completed[completedSlot].copyFrom( completedCard );
    }

    public final void drawFromStock()
    {
        Card drawn = stock.pop();
        waste.push( drawn );
    }

    /**
     * Fills stock slot by slot from deck slots 0 to size - 1, so the stock top at size - 1 is the
     * deck's next card to draw.
     */
    public final void restockFromDeck()
    {
        for ( int slot = 0; slot < deck.size; slot++ )
        {
            Card card = deck.cards[slot];
            stock.items[slot].copyFrom( card );
        }

        stock.count = deck.size;
    }

    public final void recycleWaste()
    {
        if ( game.recyclesLeft > 0 )
        {
            // Popping the waste onto the stock reverses the order: the last card drawn to the
            // waste goes to the bottom of the stock, and the first one ends on top.
            while ( waste.count > 0 )
            {
                Card card = waste.pop();
                stock.push( card );
            }

            waste.faceDown = 0;
            game.recyclesLeft--;
        }
    }

    /**
     * Lowers source.count by the number of held cards instead of popping, then pushes the held
     * cards onto target, bottom card first. This depends on holding having been filled by
     * holdCards from the top of this same source. Holding itself is not cleared here.
     */
    public final void moveCards( ItemStack source, ItemStack target )
    {
        // Only tableau ids are below game.columnCount, so lastColumn remembers the last tableau
        // column touched.
        if ( source.id < game.columnCount ) game.lastColumn = source.id;

        source.count -= holding.count;

        for ( int slot = 0; slot < holding.count; slot++ )
        {
            target.push( holding.items[slot] );
        }

        selected = target;
        if ( game.mode != 2 ) checkWin();
    }

    /**
     * Appends to holding without clearing it. A tableau source gives every card from startIndex to
     * the top; any other pile gives only its top card, whatever startIndex is. The source stays
     * unchanged until moveCards lowers its count.
     */
    public final void holdCards( ItemStack source, int startIndex )
    {
        int index = startIndex;

        if ( source.id < game.columnCount ) index = startIndex;
        else index = source.count - 1;

        for ( int slot = index; slot < source.count; slot++ )
        {
            Card card = source.items[slot];
            holding.push( card );
        }

        origin = source;
    }

    public final void clearHolding()
    {
        holding.count = 0;
    }

    /**
     * Scans upward from startIndex + 1 and returns -1 when no later foundation has cards;
     * startIndex -1 scans all four.
     */
    public final int findNextFilledFoundation( int startIndex )
    {
        for ( int slot = startIndex + 1; slot < 4; slot++ )
        {
            if ( foundations[slot].count > 0 ) return slot;
        }

        return -1;
    }

    /**
     * Scans downward the same way; startIndex 4 covers all four foundations.
     */
    public final int findPrevFilledFoundation( int startIndex )
    {
        for ( int slot = startIndex - 1; slot >= 0; slot-- )
        {
            if ( foundations[slot].count > 0 ) return slot;
        }

        return -1;
    }

    /**
     * With an empty hand, it selects the first non-empty foundation and returns true; if all
     * foundations are empty it returns false. If selected is already a foundation (id 100 or
     * more), it returns true without moving. Otherwise only a single held card that fits is moved,
     * onto the foundation indexed by its suit.
     */
    public final boolean tryAutoMove( ItemStack source )
    {
        int foundationIndex = -1;
        Card card = deck.cards[0];

        if ( source.id < game.columnCount ) game.lastColumn = source.id;

        // card is used only after the holding.count != 1 test passes, so when it is read it is
        // always the single held card.
        if ( holding.count == 1 ) card = holding.items[0];

        foundationIndex = findNextFilledFoundation( -1 );

        if ( holding.count == 0 && foundationIndex >= 0 )
        {
            selected = foundations[foundationIndex];
            game.slotIndex = foundationIndex;
        }
        else
        {
            if ( selected.id >= 100 ) return true;

            if ( holding.count != 1 ) return false;
            if ( fitsFoundation( card ) == false ) return false;

            moveCards( source, foundations[card.getSuit()] );
            game.slotIndex = card.getSuit();
        }

        return true;
    }

    /**
     * With an empty hand, it selects the waste if the waste has cards. With cards held, they
     * return to the waste only when they came from it (origin id 30); otherwise nothing happens.
     */
    public final void tryMoveFromWaste( ItemStack source )
    {
        if ( source.id < game.columnCount ) game.lastColumn = source.id;

        if ( holding.count == 0 )
        {
            if ( waste.count > 0 ) selected = waste;
            return;
        }

        if ( holding.count > 0 && origin.id == 30 )
        {
            moveCards( source, waste );
        }
    }

    public final void selectStock( ItemStack source )
    {
        if ( source.id < game.columnCount ) game.lastColumn = source.id;

        if ( holding.count == 0 ) selected = stock;
    }

    /**
     * An empty hand looks for an occupied cell to take from, and one held card looks for an empty
     * cell to drop into. With two or more cards held, it returns -1.
     */
    public final int findNextFreeCell( int startIndex )
    {
        for ( int slot = startIndex + 1; slot < 4; slot++ )
        {
            if ( holding.count == 0 && freeCells[slot].count > 0 ) return slot;
            if ( holding.count == 1 && freeCells[slot].count == 0 ) return slot;
        }

        return -1;
    }

    private int findPrevFreeCell( int startIndex )
    {
        for ( int slot = startIndex - 1; slot >= 0; slot-- )
        {
            if ( holding.count == 0 && freeCells[slot].count > 0 ) return slot;
            if ( holding.count == 1 && freeCells[slot].count == 0 ) return slot;
        }

        return -1;
    }

    /**
     * cellIndex is clamped to -1..4, and a cell in 0-3 is used when it suits the hand. If one card
     * is held and that cell is taken, the search restarts from -1: cells 0-2 full and cell 3 empty
     * give 3. With nothing held, moveCards moves no cards and only makes the chosen cell selected.
     */
    public final void tryMoveToFreeCell( ItemStack source, int cellIndex )
    {
        int targetIndex = -1;
        int adjustedIndex = cellIndex;

        if ( source.id < game.columnCount ) game.lastColumn = source.id;

        if ( adjustedIndex < -1 ) adjustedIndex = -1;
        else if ( adjustedIndex > 4 ) adjustedIndex = 4;

        if ( adjustedIndex > -1 && adjustedIndex < 4 )
        {
            if ( holding.count == 0 && freeCells[adjustedIndex].count > 0 ) targetIndex = adjustedIndex;
            else if ( holding.count == 1 && freeCells[adjustedIndex].count == 0 ) targetIndex = adjustedIndex;
            else if ( holding.count == 1 ) adjustedIndex = -1;
        }

        if ( adjustedIndex == -1 ) targetIndex = findNextFreeCell( adjustedIndex );
        else if ( adjustedIndex == 4 ) targetIndex = findPrevFreeCell( adjustedIndex );

        if ( targetIndex >= 0 && holding.count <= 1 )
        {
            moveCards( source, freeCells[targetIndex] );
            game.slotIndex = targetIndex;
        }
    }

    /**
     * Scans columns from fromColumn + direction, stepping by direction, and returns the first
     * column the hand can drop on. With an empty hand it returns the first non-empty column
     * instead. game.cardIndex is set to the landing slot (the column count) or to the top card,
     * and -1 is returned when no column qualifies.
     */
    public final int findDropTarget( int fromColumn, int direction )
    {
        int limit = 13;
        Card topCard = deck.cards[0];

        if ( fromColumn < -1 || fromColumn > game.columnCount ) return -1;

        // Mode 1 caps a multi-card run at countFreeSpace; otherwise the limit of 13 allows any
        // run.
        if ( holding.count > 1 && game.mode == 1 ) limit = countFreeSpace();

        boolean holdingCards;

        if ( holding.count > 0 )
        {
            topCard = holding.items[0];
            holdingCards = true;
        }
        else
        {
            holdingCards = false;
        }

        for ( int column = fromColumn + direction; column >= 0 && column < game.columnCount; column += direction )
        {
            if ( holdingCards )
            {
                // the column the held cards came from
                if ( tableau[column].id == origin.id )
                {
                    // The origin column is tested first, so the hand can always go back to it.
                    game.cardIndex = tableau[column].count;
                    return column;
                }

                // free cell: an empty column takes at most half of the movable run
                if ( game.mode == 1 && tableau[column].count == 0 && holding.count <= limit / 2 )
                {
                    game.cardIndex = tableau[column].count;
                    return column;
                }

                // In mode 1, a column whose count equals its faceDown is passed over; the other
                // modes try every column through the tests below.
                if ( game.mode != 1 || tableau[column].count != tableau[column].faceDown )
                {
                    if ( game.mode == 1 && topCard.canStackOn( tableau[column].items[tableau[column].count - 1] ) && holding.count <= limit )
                    {
                        game.cardIndex = tableau[column].count;
                        return column;
                    }

                    // In mode 0, an empty column takes only a run whose bottom card has rank 12.
                    if ( game.mode == 0 && tableau[column].count == 0 && topCard.getRank() == 12 )
                    {
                        game.cardIndex = tableau[column].count;
                        return column;
                    }

                    // In mode 2, an empty column takes any run.
                    if ( game.mode == 2 && tableau[column].count == 0 )
                    {
                        game.cardIndex = tableau[column].count;
                        return column;
                    }

                    // Other modes need a column above its faceDown floor whose top card accepts
                    // the held bottom card.
                    if ( tableau[column].count != tableau[column].faceDown && tableau[column].count != 0 && game.mode != 1
                        && topCard.canStackOn( tableau[column].items[tableau[column].count - 1] ) )
                    {
                        game.cardIndex = tableau[column].count;
                        return column;
                    }
                }
            }
            else if ( tableau[column].count > 0 )
            {
                // With an empty hand, the first non-empty column wins and cardIndex points at its
                // top card.
                game.cardIndex = tableau[column].count - 1;
                return column;
            }
        }

        return -1;
    }

    /**
     * Starts at the number of empty free cells plus 1 and doubles once per empty column, stopping
     * once the value reaches 13. For example, 2 free cells and 2 empty columns give 3, 6, 12, and
     * a third empty column gives 24.
     */
    public final int countFreeSpace()
    {
        int freeColumns = 0;
        int freeCellsCount = 0;

        for ( int slot = 0; slot < game.columnCount; slot++ )
        {
            if ( tableau[slot].count == 0 ) freeColumns++;
        }

        for ( int slot = 0; slot < 4; slot++ )
        {
            if ( freeCells[slot].count == 0 ) freeCellsCount++;
        }

        int capacity = freeCellsCount + 1;

        for ( int multiplier = 0; multiplier < freeColumns; multiplier++ )
        {
            capacity *= 2;
            if ( capacity >= 13 ) break;
        }

        return capacity;
    }

    public final boolean isFreeCellId( int id )
    {
        if ( id >= 50 && id < 55 ) return true;
        return false;
    }

    /**
     * Sums all foundation cards. Once the total passes 8, every call dispatches event 97, the
     * event the menu's buy game row sends. cleared is set when the total equals deckSize.
     */
    public final void checkWin()
    {
        if ( game.mode == 2 ) return;

        int foundationCount = 0;

        for ( int slot = 0; slot < 4; slot++ )
        {
            foundationCount += foundations[slot].count;
        }

        if ( foundationCount > 8 ) game.dispatch( 97 );

        if ( foundationCount == game.deckSize ) game.cleared = true;
    }

    /**
     * Prefers the waste top, then the first column whose top card fits a foundation. The card is
     * only picked into holding and its pile made selected; nothing moves, and with no fitting card
     * nothing changes.
     */
    public final void autoMoveAny()
    {
        if ( waste.count > 0 && fitsFoundation( waste.items[waste.count - 1] ) )
        {
            holdCards( waste, waste.count - 1 );
            selected = waste;
            return;
        }

        for ( int column = 0; column < game.columnCount; column++ )
        {
            if ( tableau[column].count <= 0 ) continue;
            if ( fitsFoundation( tableau[column].items[tableau[column].count - 1] ) == false ) continue;

            holdCards( tableau[column], tableau[column].count - 1 );
            selected = tableau[column];
            game.cardIndex = selected.count - 1;
            return;
        }
    }

    /**
     * Checks free cells first, then columns, and picks up the first card that qualifies.
     * useSafeRule swaps fitsFoundation for isSafeFoundationMove, which also requires the other
     * foundations to be close enough in rank.
     */
    public final void autoMove( boolean useSafeRule )
    {
        int slot = 0;

        for ( slot = 0; slot < 4; slot++ )
        {
            if ( freeCells[slot].count <= 0 ) continue;

            Card card = freeCells[slot].items[0];
            boolean canFoundation = useSafeRule ? isSafeFoundationMove( card ) : fitsFoundation( card );

            if ( canFoundation == false ) continue;

            holdCards( freeCells[slot], 0 );
            game.slotIndex = slot;
            selected = freeCells[slot];
            return;
        }

        for ( slot = 0; slot < game.columnCount; slot++ )
        {
            if ( tableau[slot].count <= 0 ) continue;

            Card card = tableau[slot].items[tableau[slot].count - 1];
            boolean canFoundation = useSafeRule ? isSafeFoundationMove( card ) : fitsFoundation( card );

            if ( canFoundation == false ) continue;

            holdCards( tableau[slot], tableau[slot].count - 1 );
            selected = tableau[slot];
            game.cardIndex = selected.count - 1;
            return;
        }
    }

    private boolean isSafeFoundationMove( Card card )
    {
        int sameColourTop = -2;
        int otherColourTop = -2;
        int suit = card.getSuit();
        int rank = card.getRank();
        int color = card.getColor();

        // Only the next rank for its suit can qualify. sameColourTop is the top rank on the paired
        // suit's foundation (0 with 2, 1 with 3). otherColourTop is the lower top rank of the two
        // foundations of the other colour. An empty foundation counts as -1. For rank 3 with
        // otherColourTop = 1 and sameColourTop = 0, 3-1 = 2 and 3-0 = 3, so the move is safe.
        if ( foundations[suit].count == rank )
        {
            switch ( suit )
            {
                case 0:
                    sameColourTop = foundations[2].count - 1;
                    break;

                case 1:
                    sameColourTop = foundations[3].count - 1;
                    break;

                case 2:
                    sameColourTop = foundations[0].count - 1;
                    break;

                case 3:
                    sameColourTop = foundations[1].count - 1;
                    break;
            }

            switch ( color )
            {
                case 0:
                    if ( foundations[3].count < foundations[1].count ) otherColourTop = foundations[3].count - 1;
                    else otherColourTop = foundations[1].count - 1;
                    break;

                case 1:
                    if ( foundations[0].count < foundations[2].count ) otherColourTop = foundations[0].count - 1;
                    else otherColourTop = foundations[2].count - 1;
                    break;
            }

            // Both bounds must hold. Rank 1 with every other foundation empty gives 1 - (-1) = 2
            // on both sides and passes. Rank 2 passes only when both other-colour foundations hold
            // a card.
            if ( rank - otherColourTop <= 2 && rank - sameColourTop <= 3 ) return true;
            return false;
        }

        return false;
    }

    /**
     * An empty foundation takes rank 0 and a foundation of r cards takes rank r, so each suit
     * fills in rank order.
     */
    public final boolean fitsFoundation( Card card )
    {
        int suit = card.getSuit();
        int rank = card.getRank();

        if ( foundations[suit].count == rank ) return true;
        return false;
    }

    /**
     * Clears the hand, then lowers faceDown by one on each non-empty column whose count equals its
     * faceDown. For example, count 3 with faceDown 3 becomes faceDown 2, which leaves the top card
     * above the floor.
     */
    public final void resetHoldingState()
    {
        clearHolding();

        for ( int column = 0; column < game.columnCount; column++ )
        {
            if ( tableau[column].count == tableau[column].faceDown && tableau[column].count > 0 )
            {
                tableau[column].faceDown--;
            }
        }
    }

    /**
     * Works only on a tableau selection with an empty hand, and an empty column gives 0. runStart
     * moves down pair by pair while the current run start canStackOn the next lower card, so it
     * ends on the lowest card of the top run.
     */
    public final void findMovableRun()
    {
        ItemStack source = selected;

        if ( holding.count > 0 || source.id >= game.columnCount ) return;

        if ( source.count == 0 )
        {
            game.runStart = 0;
            return;
        }

        game.runStart = source.count - 1;

        for ( int index = source.count - 2; index >= 0 && source.items[game.runStart].canStackOn( source.items[index] ); index-- )
        {
            game.runStart = index;
        }
    }

    /**
     * In this variant, the run grows downward while each lower card is the same suit and one rank
     * above the card resting on it, and stays at or above faceDown. Ranks 8, 7, 6 of one suit at
     * indices 4-6 give runStart 4. It then clears the hand and adjusts faceDown the same way
     * resetHoldingState does.
     */
    public final void findRunStart()
    {
        ItemStack source = selected;

        // Returning here with cards held also skips the clearing below.
        if ( holding.count > 0 ) return;

        if ( source.count == 0 ) game.runStart = 0;
        else if ( source.count == source.faceDown ) game.runStart = source.count - 1;
        else
        {
            game.runStart = source.count - 1;

            for ( int index = source.count - 2; index >= 0 && index >= source.faceDown
                && source.items[game.runStart].getSuit() == source.items[index].getSuit()
                && source.items[game.runStart].getRank() - source.items[index].getRank() == -1; index-- )
            {
                game.runStart = index;
            }
        }

        clearHolding();

        for ( int column = 0; column < game.columnCount; column++ )
        {
            if ( tableau[column].count == tableau[column].faceDown && tableau[column].count > 0 )
            {
                tableau[column].faceDown--;
            }
        }
    }

    /**
     * Returns true for the first column, in order, that holds a complete run and makes that column
     * selected; selected is unchanged when none is found.
     */
    public final boolean findCompletedSequence()
    {
        for ( int column = 0; column < game.columnCount; column++ )
        {
            if ( isCompleteSequence( tableau[column] ) )
            {
                selected = tableau[column];
                return true;
            }
        }

        return false;
    }

    /**
     * The top card must be rank 0, at least 13 cards must sit above faceDown, and reading down
     * from the top the ranks must run 0 to 12 in one suit. Count 20 with faceDown 7 leaves exactly
     * 13 to check.
     */
    public final boolean isCompleteSequence( ItemStack source )
    {
        if ( source.count == 0 ) return false;

        if ( source.items[source.count - 1].getRank() != 0 || source.count - source.faceDown < 13 ) return false;

        int suit = source.items[source.count - 1].getSuit();

        for ( int index = 0; index < 13; index++ )
        {
            if ( source.items[source.count - 1 - index].getRank() == index
                && source.items[source.count - 1 - index].getSuit() == suit )
            {
                continue;
            }

            return false;
        }

        return true;
    }

    /**
     * Needs cards left in the deck and an empty hand; otherwise it returns false.
     */
    public final boolean canDealStock()
    {
        boolean emptyPresent = false;
        boolean multiCardPresent = false;

        if ( deck.size > 0 && holding.count == 0 )
        {
            // With autoDeal, dealing is refused only when an empty column and a column of more
            // than one card both exist. Otherwise every column must be non-empty.
            if ( game.autoDeal )
            {
                for ( int column = 0; column < game.columnCount; column++ )
                {
                    if ( tableau[column].count == 0 ) emptyPresent = true;
                    else if ( tableau[column].count > 1 ) multiCardPresent = true;
                }

                if ( emptyPresent && multiCardPresent ) return false;
                return true;
            }

            // Without autoDeal, a single empty column is enough to refuse.
            for ( int column = 0; column < game.columnCount; column++ )
            {
                if ( tableau[column].count == 0 ) return false;
            }

            return true;
        }

        return false;
    }
}
