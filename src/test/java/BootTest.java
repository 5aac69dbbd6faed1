/*
 * Boots ZP from cold in the emulator and walks through its loading phase: a soft key press during
 * loading is ignored, then the image cache must hold every counted image and the menu must appear.
 * Both the overlay and background images must be loaded by then.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class BootTest {

    @Test
    public void phoneStartsZpLoadsEveryImageAndShowsTheMenu() {
        Phone.start();
        Phone.waitFor(() -> Phone.screen() instanceof LoadingScreen);
        Phone.key(Phone.SOFT);                  // back is ignored while loading
        assertTrue(Phone.screen() instanceof LoadingScreen);
        Phone.waitFor(() -> Phone.screen() instanceof MenuScreen);

        ImageCache cache = Phone.game.imageLoader;
        // 95 images are expected. The loop passes each resource name as the failure message, so a
        // missing image reports its file.
        assertEquals(95, cache.count);
        Image[] images = (Image[]) Phone.field(cache, "images");
        String[] names = (String[]) Phone.field(cache, "resourceNames");
        for (int i = 0; i < cache.count; i++) {
            assertNotNull(names[i], images[i]);
        }
        assertNotNull(Phone.game.overlayImage);
        assertNotNull(Phone.game.backgroundImage);
        assertTrue(Phone.screen() instanceof MenuScreen);
    }
}
