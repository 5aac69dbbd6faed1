public final class Card extends CardBase {
    public int value;

    public final void swap(Card other) {
        int tmp = other.value;
        other.value = value;
        value = tmp;
    }

    public final void copyFrom(Card other) {
        value = other.value;
    }

    public final int getSuit() {
        // Suit is value / 13 and rank is value % 13. For example, 27 gives suit 2 and rank 1.
        return value / 13;
    }

    public final int getRank() {
        return value % 13;
    }

    public final int getColor() {
        int suit = getSuit();
        // Suits 0 and 2 count as colour 0.
        boolean black = (suit == 0 || suit == 2);
        return black ? 0 : 1;
    }

    public final boolean canStackOn(Card target) {
        // Mode 2 ignores colour and only needs the target to rank exactly one higher.
        if (super.game.mode == 2) {
            return target.getRank() - getRank() == 1;
        }
        return getColor() != target.getColor() && target.getRank() - getRank() == 1;
    }
}
