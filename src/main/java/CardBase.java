/**
 * Base of the card-table classes: holds the shared context the way Screen does.
 */
public class CardBase {
    public GameContext game = GameContext.getInstance();
}
