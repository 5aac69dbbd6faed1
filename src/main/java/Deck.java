/**
 * Keeps one pool of 104 reusable Card objects for dealing. shuffle numbers the first game.deckSize
 * cards, sets size to that count and mixes them with random swaps. draw then takes cards off the
 * top end, slot size - 1, by lowering size, so shuffle has to run before each new deal.
 */
public final class Deck extends CardBase
{
    public int      size;
    public Card[]   cards = new Card[104];

    public Deck()
    {
        for ( int slot = 0; slot < cards.length; slot++ )
        {
            cards[slot] = new Card();
        }
    }

    public final void shuffle()
    {
        for ( int slot = 0; slot < game.deckSize; slot++ )
        {
            if ( game.mode == 2 )
            {
                // Mode 2 fills 104 slots with each value repeated 8/suitCount times. suitCount 2
                // gives slot/4, so the values run 0-25 with four copies each.
                cards[slot].value = slot / ( 8 / game.suitCount );
            }
            else
            {
                cards[slot].value = slot;
            }
        }

        size = game.deckSize;
        swapRandomly();
    }

    private void swapRandomly()
    {
        for ( int slot = 0; slot < size; slot++ )
        {
            int swapSlot = game.randomInt( 0, size - 1 );
            cards[slot].swap( cards[swapSlot] );
        }
    }

    public final Card draw()
    {
        Card drawnCard = cards[size - 1];
        size--;
        return drawnCard;
    }
}
