/**
 * A stack of up to 76 preallocated cards. Push fills the next slot from source through copyFrom.
 * Pop hands back the top slot's own object, which a later push into that slot overwrites.
 */
public final class ItemStack extends CardBase { // 堆疊物件實體類別
    public int count;
    public Card[] items;
    public int id;
    public int faceDown;
    public int sizeBeforeDraw;

    public ItemStack() {
        this.items = new Card[76];
        for (int i = 0; i < 76; i++) {
            this.items[i] = new Card();
        }
    }

    public final void reset(int faceDown, int id) {
        this.count = 0;
        this.faceDown = faceDown;
        this.id = id;
    }

    public final void push(Card source) {
        this.items[this.count].copyFrom(source); // 合法插入不判斷
        this.count++;
    }

    public final Card pop() { // 不檢查是否為空
        Card taken = this.items[this.count - 1];
        this.count--;
        // Keeps faceDown no larger than count.
        if (this.count < this.faceDown) this.faceDown = this.count;
        return taken;
    }
}
