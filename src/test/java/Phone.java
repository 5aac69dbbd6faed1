import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: boots ZP in MicroEmulator with no display, the way the phone starts it, and plays
 * it through the emulator's own key and pointer input and event thread.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT = -6, STAR = 42, POUND = 35;
    static final GameContext game = GameContext.getInstance();

    /** Boots once per JVM (each test class has its own) and leaves the menu showing. */
    static void boot() {
        if (game.controller == null) start();
        else key(SOFT);
        waitFor(() -> screen() instanceof MenuScreen);
    }

    /** Starts ZP in the emulator, as the phone does, and returns while it loads. */
    static void start() {
        Headless.main(new String[] {"--appclassloader", "system", "ZP", "--propertiesjad", "src/main/resources/ZP.jad"});
        waitFor(() -> game.controller != null);
    }

    /** Opens a menu entry with the keys: the highlight goes to the top, then down to the entry. */
    static void menu(int entry) {
        boot();
        for (int i = 0; i < 4; i++) key(UP);
        for (int i = 0; i < entry; i++) key(DOWN);
        key(FIRE);
    }

    static Screen screen() {
        return game.controller == null ? null : game.controller.screen;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key (a device key code), then lets the game come to rest. */
    static void key(int keyCode) {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        settle();
    }

    static void tap(int x, int y) {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        settle();
    }

    /** Waits until the queued events are handled and the transition screen has stepped through. */
    static void settle() {
        int calm = 0;
        long end = System.currentTimeMillis() + 30000;
        while (calm < 3) {
            onEventThread(() -> { });
            sleep(60);
            calm = screen() instanceof TransitionScreen ? 0 : calm + 1;
            if (System.currentTimeMillis() > end) throw new AssertionError("the game did not come to rest");
        }
    }

    /** Runs code on the emulator's event thread, in turn with paints and input, and waits for it. */
    static void onEventThread(Runnable code) {
        CountDownLatch done = new CountDownLatch(1);
        Throwable[] failure = new Throwable[1];
        Display.getDisplay(game.midlet).callSerially(() -> {
            try {
                code.run();
            } catch (Throwable t) {
                failure[0] = t;
            } finally {
                done.countDown();
            }
        });
        try {
            if (!done.await(10, TimeUnit.SECONDS)) throw new AssertionError("event thread stuck");
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (failure[0] instanceof Error) throw (Error) failure[0];
        if (failure[0] != null) throw new AssertionError(failure[0]);
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out, screen " + screen());
            sleep(50);
        }
    }

    /** A board of its own for rule tests, laid out for the mode with every column empty and face up. */
    static SolitaireBoard board(int mode) {
        game.mode = mode;
        SolitaireBoard b = new SolitaireBoard();
        b.dealGame();
        for (ItemStack column : b.tableau) column.faceDown = 0;
        return b;
    }

    static void pile(ItemStack pile, int... values) {
        for (int value : values) {
            Card card = new Card();
            card.value = value;
            pile.push(card);
        }
    }

    /** Gives the card at index of pile the value, swapping it with the card that held the value. */
    static void put(ItemStack pile, int index, int value) {
        SolitaireBoard b = game.board;
        Card card = pile.items[index];
        for (ItemStack other : b.tableau) swapIfHolds(other, value, card);
        swapIfHolds(b.stock, value, card);
        card.value = value;
    }

    private static void swapIfHolds(ItemStack pile, int value, Card card) {
        for (int i = 0; i < pile.count; i++) {
            if (pile.items[i].value == value) pile.items[i].value = card.value;
        }
    }

    /** The centre x of a tableau column as the renderer lays it out. */
    static int columnX(int column) {
        SolitaireBoardRenderer r = game.renderer;
        int left = (Integer) field(r, "boardLeftX"), width = (Integer) field(r, "cardWidth"), gap = (Integer) field(r, "cardGap");
        return left + (width + gap) * column + width / 2;
    }

    /** Reads a private field, so that tests and lambdas need not handle reflection's exceptions. */
    static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
