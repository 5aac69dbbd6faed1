/*
 * Keeps a table of image names and resource paths, chosen by registerAll from the screen width,
 * and the images loaded for them. registerAll must run before load or get, since both read that
 * table. get returns what load stored for a registered name, which is null until that index is
 * loaded.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageCache {

    /**
     * Parallel arrays: entry i holds a lookup name, a path without the leading slash or .png
     * suffix, and its loaded image.
     */
    private String[] resourceNames = new String[100];
    private String[] resourcePaths = new String[100];
    private Image[] images = new Image[100];
    /**
     * Number of entries and next free slot; registerAll resets it, so a second call overwrites
     * from slot 0.
     */
    public int count = 0;
    public GameContext game;

    public final void registerAll() {
        String smallSuitPath = "m";
        String scaleSuitPath = "m";
        String smallPipPath = "ma";
        String scalePipPath = "m";
        count = 0;

        for (int i = 0; i < 13; i++) {
            addPath("pr" + i, "pr/" + i);
            addPath("pb" + i, "pb/" + i);
        }

        // Widths of 240 or more and widths below 176 change some folders; widths 176 to 239 keep
        // the defaults set above.
        if (game.screenWidth >= 240) {
            smallSuitPath = "m";
            scaleSuitPath = "b";
            smallPipPath = "m";
            scalePipPath = "b";
        } else if (game.screenWidth < 176) {
            smallSuitPath = "s";
            scaleSuitPath = "m";
            smallPipPath = "s";
            scalePipPath = "ma";
        }

        for (int i = 0; i < 4; i++) {
            addPath("ss" + i, smallSuitPath + "/s" + i);
            addPath("bs" + i, scaleSuitPath + "/s" + i);
        }

        for (int i = 0; i < 13; i++) {
            String suitPath = smallSuitPath;
            String coloredSuitPath = scaleSuitPath;
            if (i == 9 || i == 11) {
                suitPath = smallPipPath;
                coloredSuitPath = scalePipPath;
            }
            addPath("sr" + i, suitPath + "/r" + i);
            addPath("sb" + i, suitPath + "/b" + i);
            addPath("br" + i, coloredSuitPath + "/r" + i);
            addPath("bb" + i, coloredSuitPath + "/b" + i);
        }

        addPath("sback", smallPipPath + "/back");
        addPath("sface", smallPipPath + "/face");
        addPath("bback", scalePipPath + "/back");
        addPath("bface", scalePipPath + "/face");
        addName("cr");
        addName("h");
        addName("hs");
        addName("bgl");
        addName("mn");
    }

    private void addName(String name) {
        resourceNames[count] = name;
        resourcePaths[count] = name;
        // Stopping at 99 keeps the index inside the arrays; registerAll adds 95 entries.
        if (count < 99) {
            count++;
        }
    }

    private void addPath(String name, String path) {
        resourceNames[count] = name;
        resourcePaths[count] = path;
        if (count < 99) {
            count++;
        }
    }

    public final void load(int index) {
        Image image = null;
        try {
            // An IOException leaves null in the slot.
            image = Image.createImage("/" + resourcePaths[index] + ".png");
        } catch (IOException readError) {
        }
        images[index] = image;
    }

    private static Image loadImage(String path) {
        Image image = null;
        try {
            image = Image.createImage("/" + path + ".png");
        } catch (IOException readError) {
        }
        return image;
    }

    public final Image get(String name) {
        for (int i = 0; i < count; i++) {
            if (name.equals(resourceNames[i])) {
                return images[i];
            }
        }
        // An unregistered name is read from "/" + name + ".png" on each call and is not kept.
        return loadImage(name);
    }
}
