/*
 * Lays out a card-solitaire board for the screen size and game mode, draws its piles with MIDP
 * Graphics, and maps screen points back to pile codes and card indexes. loadImages picks image
 * sets by super.game.mode and screen width, then derives card size, gap, margins and row positions
 * that every draw method and hit test reads, so it must run before any of them; until then the
 * sizes are zero and the card images are null. The draw methods paint stock, waste, foundations,
 * free cells, tableau and reserve from the board's stacks and the held selection (board.holding).
 * Some hit-test values (stackSteps, stackStartY, freeCellStartX and the compact foundationStartX)
 * are written only while drawing, so columnAt and cardIndexAt read whatever the last painted frame
 * left there.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SolitaireBoardRenderer extends CardBase {
  private Image cardBack;
  private Image cardFace;
  /**
   * Field initializers run after the CardBase constructor and before the body of the constructor
   * below, and they read the image loader through super.game.
   */
  private Image hintIcon = super.game.imageLoader.get("h");
  private Image hintIconSelected = super.game.imageLoader.get("hs");
  private Image recycleIcon;

  /**
   * Indexed by Card.getSuit(), 0 to 3; the rank and face arrays below are indexed by
   * Card.getRank(), 0 to 12.
   */
  private Image suitImages[] = new Image[4];
  private Image rankImagesRed[] = new Image[13];
  private Image rankImagesBlack[] = new Image[13];
  private Image faceImagesBlack[] = new Image[13];
  private Image faceImagesRed[] = new Image[13];
  private Image logoImage = super.game.imageLoader.get("bgl");

  private int screenWidth;
  private int screenHeight;
  private int cardWidth;
  private int cardHeight;
  private int cardGap;
  private int boardLeftX;
  /**
   * How far a lifted (held) card is shifted right and down; loadImages resets it to cardGap - 1,
   * but never below 3.
   */
  private int selectionOffset = 3;

  /**
   * Per tableau column: the vertical step between face-up cards and the y of the first face-up
   * card, both filled by drawTableau; ten entries bound columnCount to 10.
   */
  public int[] stackSteps = new int[10];
  public int[] stackStartY = new int[10];
  /**
   * Rows above this y are hit-tested as the top row (stock, waste, free cells, foundations) by
   * columnAt; rows at or below it are tableau columns.
   */
  public int tableauTopY;
  public int foundationStartX;
  public int stockEndX;
  public int stockLeftX;
  public int bottomRowY;
  public int freeCellStartX;

  public SolitaireBoardRenderer() {
    screenWidth = super.game.screenWidth;
    screenHeight = super.game.screenHeight;
    recycleIcon = super.game.imageLoader.get("cr");
  }

  public final void loadImages() {
    // In mode 2 on screens under 176 wide, the face pictures come from the same key sets that
    // other modes load as rank images at 73 and 76.
    for (int i = 0; i < 13; i++) {
      if (super.game.mode == 2
          && screenWidth < 176) {
        faceImagesBlack[i] = super.game.imageLoader.get("bb" + i);
        faceImagesRed[i] = super.game.imageLoader.get("br" + i);
      } else {
        faceImagesBlack[i] = super.game.imageLoader.get("pb" + i);
        faceImagesRed[i] = super.game.imageLoader.get("pr" + i);
      }
    }

    if (super.game.mode == 2) {
      for (int i = 0; i < 4; i++) {
        suitImages[i] = super.game.imageLoader.get("ss" + i);
      }

      for (int i = 0; i < 13; i++)
        rankImagesRed[i] = super.game.imageLoader.get("sr" + i);

      for (int i = 0; i < 13; i++)
        rankImagesBlack[i] = super.game.imageLoader.get("sb" + i);

      cardBack = super.game.imageLoader.get("sback");
      cardFace = super.game.imageLoader.get("sface");
    } else {
      for (int i = 0; i < 4; i++) {
        suitImages[i] = super.game.imageLoader.get("bs" + i);
      }

      for (int i = 0; i < 13; i++)
        rankImagesRed[i] = super.game.imageLoader.get("br" + i);

      for (int i = 0; i < 13; i++)
        rankImagesBlack[i] = super.game.imageLoader.get("bb" + i);

      cardBack = super.game.imageLoader.get("bback");
      cardFace = super.game.imageLoader.get("bface");
    }

    // Card size comes from the face image, and every layout value below derives from it.
    cardWidth = cardFace.getWidth();
    cardHeight = cardFace.getHeight();
    // Spreads the leftover width over columnCount + 1 gaps with integer division; 240 wide,
    // 21-pixel cards and 7 columns give (240 - 147) / 8 = 11, which the cap below cuts to 5.
    cardGap = (screenWidth - cardWidth * super.game.columnCount)
        / (super.game.columnCount + 1);

    // Java division truncates toward zero, so a small overflow such as (128 - 130) / 11 gives 0;
    // forcing -1 makes neighbouring cards overlap by one pixel instead.
    if (screenWidth - cardWidth * super.game.columnCount < 0) {
      cardGap = -1;
    }

    if (cardGap > 5)
      cardGap = 5;
    if (super.game.mode == 2
        && screenWidth <= 130) {
      cardGap = -1;
    }

    // A gap of 5 gives an offset of 4; a gap of 1 or less gives the floor of 3.
    selectionOffset = cardGap - 1;
    if (selectionOffset < 3)
      selectionOffset = 3;
    // Centres columnCount cards and columnCount - 1 gaps; with 240, 21, gap 5 and 7 columns, (240
    // - 147 - 30) / 2 = 31.
    boardLeftX = (screenWidth - cardWidth * super.game.columnCount - cardGap
        * (super.game.columnCount - 1))
        / 2;

    if (boardLeftX < 1)
      boardLeftX = 1;
    // Places the tableau boundary one pixel below the top row of cards plus half a gap.
    tableauTopY = cardHeight + 1 + cardGap / 2;

    if (super.game.mode == 0) {
      // The stock sits at boardLeftX, so this boundary is its right edge plus half a gap, halfway
      // toward the waste.
      stockEndX = boardLeftX + cardWidth + cardGap / 2;
      // Right-aligns four slots spaced cardGap - 1 against the last tableau column's right edge;
      // the trailing -(cardGap - 1) / 2 moves the hit boundary half a spacing left of the first
      // foundation slot.
      foundationStartX = boardLeftX + (cardWidth + cardGap)
          * super.game.columnCount - cardGap - (cardWidth + (cardGap - 1)) * 4
          + (cardGap - 1) - 1 - (cardGap - 1) / 2;
    }
    // Any on-screen y is at least 0, so this keeps pixelY < tableauTopY false and columnAt maps
    // every point in mode 2 to a tableau column.
    if (super.game.mode == 2)
      tableauTopY = -100;
    if (super.game.mode == 2) {
      // Matches the startY of the reserve and completed row in drawReserve.
      bottomRowY = screenHeight - cardHeight - screenWidth / 50 - 1;
    }
  }

  /**
   * Uses stackStartY and stackSteps written by drawTableau, so the tableau must be drawn before hit
   * testing. An empty column gives -1.
   */
  public final int cardIndexAt(int column, int pixelY) {
    // The face-up region starts at stackStartY[column]; any point above it picks the first face-up
    // card, index faceDown.
    if (super.game.mode == 0) {
      if (pixelY < stackStartY[column])
        return super.game.board.tableau[column].faceDown;

      // With start 60, step 11 and 3 face-down cards, pixelY 85 gives 25 / 11 + 3 = 5, clamped to
      // the last card.
      int cardIndex = (pixelY - stackStartY[column]) / stackSteps[column]
          + super.game.board.tableau[column].faceDown;

      if (cardIndex >= super.game.board.tableau[column].count)
        cardIndex = super.game.board.tableau[column].count - 1;

      return cardIndex;
    } else {
      // Outside mode 0 the index is not offset by faceDown, and it is then raised to at least
      // super.game.runStart, read right after findMovableRun.
      int cardIndex = (pixelY - stackStartY[column]) / stackSteps[column];

      super.game.board.findMovableRun();
      if (cardIndex < super.game.runStart)
        cardIndex = super.game.runStart;

      if (cardIndex >= super.game.board.tableau[column].count)
        cardIndex = super.game.board.tableau[column].count - 1;

      return cardIndex;
    }
  }

  /**
   * Returns 20 for the stock area, 30 for the waste area, 50 to 53 for free cells, 100 to 103 for
   * foundations, or a tableau column from 0 to columnCount - 1; every point maps to one of these.
   */
  public final int columnAt(int pixelX, int pixelY) {
    int index = 0;

    if (pixelY < tableauTopY) {
      if (super.game.mode == 0) {
        if (pixelX <= stockEndX)
          return 20;

        // Everything between the stock boundary and the foundation boundary counts as the waste.
        if (pixelX < foundationStartX)
          return 30;

        // Slot width plus spacing is cardWidth + cardGap - 1; with 21 and gap 5, x =
        // foundationStartX + 60 gives 60 / 25 = 2, and points past the fourth slot clamp to 3.
        index = (pixelX - foundationStartX) / (cardWidth + cardGap - 1);
        if (index >= 4)
          index = 3;

        return 100 + index;
      } else {
        // Outside mode 0, freeCellStartX and foundationStartX come from drawFreeCells and
        // drawFoundationsCompact, so those must run first.
        int gap = cardGap;
        // Same spacing cap as drawFreeCells and drawFoundationsCompact use for their slots.
        if (gap > 1)
          gap = 1;
        // The left half of the top row holds free cells and the right half foundations; points in
        // the margins clamp to the first or last slot.
        if (pixelX < screenWidth / 2) {
          index = (pixelX - freeCellStartX) / (cardWidth + gap);
          if (index < 0)
            index = 0;
          if (index >= 4)
            index = 3;
          return 50 + index;
        }
        index = (pixelX - foundationStartX) / (cardWidth + gap);
        if (index < 0)
          index = 0;
        if (index >= 4)
          index = 3;
        return 100 + index;
      }
    } else {
      // Adding half a gap moves each column boundary to the middle of the gap; with boardLeftX 31,
      // width 21 and gap 5, x = 56 gives 27 / 26 = 1, although column 1 starts at 57.
      index = (pixelX - boardLeftX + cardGap / 2)
          / (cardWidth + cardGap);

      if (index < 0)
        index = 0;
      else if (index >= super.game.columnCount)
        index = super.game.columnCount - 1;

      return index;
    }
  }

  /**
   * Paints the face, a suit icon near the top-right corner, a rank image at top-left, and a large
   * picture centred below the rank image; x and y are the card's top-left corner.
   */
  private void drawCard(Graphics g, Card c, int x, int y) {
    int rank = c.getRank();
    int suit = c.getSuit();
    int color = c.getColor();

    g.drawImage(cardFace, x, y, Graphics.TOP | Graphics.LEFT);
    Image smallIcon = suitImages[suit];
    // The suit icon's x is right-aligned two pixels in from the card edge, then nudged by screen
    // width and mode.
    int xSmall = cardWidth - 2 - suitImages[suit].getWidth();
    if (screenWidth < 176)
      xSmall += 1;
    if (screenWidth >= 176 && screenWidth < 240
        && super.game.mode == 2)
      xSmall += 1;
    int ySmall = 2;
    if (screenWidth >= 240
        && super.game.mode != 2)
      ySmall = 3;
    g.drawImage(smallIcon, x + xSmall, y + ySmall, Graphics.TOP | Graphics.LEFT);
    Image smallRank;

    // Colour 0 selects the black rank set; any other value selects red.
    if (color == 0)
      smallRank = rankImagesBlack[rank];
    else
      smallRank = rankImagesRed[rank];

    // The rank image's left inset depends on screen width and mode; it shares ySmall with the suit
    // icon.
    xSmall = 2;
    if (screenWidth >= 176 && screenWidth < 240
        && super.game.mode == 2)
      xSmall = 1;
    if (super.game.mode != 2) {
      if (screenWidth < 176) {
        xSmall = 1;

        if (super.game.mode == 2)
          xSmall = 2;
      } else if (screenWidth >= 240) {
        xSmall = 3;

        if (super.game.mode == 2)
          xSmall = 2;
      }
    }

    g.drawImage(smallRank, x + xSmall, y + ySmall, Graphics.TOP | Graphics.LEFT);

    Image pic = faceImagesRed[rank];
    if (color == 0) {
      pic = faceImagesBlack[rank];
    }

    // The picture is centred in the height left after the 2-pixel top margin and the rank image;
    // height 30, rank 7 and picture 15 give (30 - 2 - 7 - 15) / 2 + 2 + 7 = 12.
    int xBig = (cardWidth - pic.getWidth()) / 2;
    int yBig = (cardHeight - 2 - rankImagesBlack[rank].getHeight() - pic
        .getHeight()) / 2 + 2 + rankImagesBlack[rank].getHeight();

    g.drawImage(pic, x + xBig, y + yBig, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Draws a green outline inside the card rectangle; b and r are the last pixel row and column.
   */
  private void drawEmptySlot(Graphics g, int x, int y) {

    int b = y + cardHeight - 1;
    int r = x + cardWidth - 1;

    g.setColor(0, 204, 0);
    if (super.game.mode == 2) {
      // On wide mode-2 screens, corner dots and shortened sides give a rounded outline.
      if (screenWidth >= 240) {
        // top left corner
        g.drawLine(x + 1, y + 1, x + 1, y + 1);
        // bottom left corner
        g.drawLine(x + 1, b - 1, x + 1, b - 1);
        // top right corner
        g.drawLine(r - 1, y + 1, r - 1, y + 1);
        // bottom right corner
        g.drawLine(r - 1, b - 1, r - 1, b - 1);
        // left side
        g.drawLine(x, y + 1 + 1, x, b - 1 - 1);
        // top side
        g.drawLine(x + 1 + 1, y, r - 1 - 1, y);
        // right side
        g.drawLine(r, y + 1 + 1, r, b - 1 - 1);
        // bottom side
        g.drawLine(x + 1 + 1, b, r - 1 - 1, b);
      } else {
        // left side
        g.drawLine(x, y + 1, x, b - 1);
        // top side
        g.drawLine(x + 1, y, r - 1, y);
        // right side
        g.drawLine(r, y + 1, r, b - 1);
        // bottom side
        g.drawLine(x + 1, b, r - 1, b);
      }
      return;
    }

    if (screenWidth >= 176 && screenWidth < 240) {
      // top left corner
      g.drawLine(x + 1, y + 1, x + 1, y + 1);
      // bottom left corner
      g.drawLine(x + 1, b - 1, x + 1, b - 1);
      // top right corner
      g.drawLine(r - 1, y + 1, r - 1, y + 1);
      // bottom right corner
      g.drawLine(r - 1, b - 1, r - 1, b - 1);
      // left side
      g.drawLine(x, y + 1 + 1, x, b - 1 - 1);
      // top side
      g.drawLine(x + 1 + 1, y, r - 1 - 1, y);
      // right side
      g.drawLine(r, y + 1 + 1, r, b - 1 - 1);
      // bottom side
      g.drawLine(x + 1 + 1, b, r - 1 - 1, b);
      return;
    }

    // Widest screens get two-pixel corner strokes and sides shortened by four.
    if (screenWidth >= 240) {
      // top left corner
      g.drawLine(x + 1, y + 2, x + 1, y + 3);
      g.drawLine(x + 2, y + 1, x + 3, y + 1);
      // bottom left corner
      g.drawLine(x + 1, b - 2, x + 1, b - 3);
      g.drawLine(x + 2, b - 1, x + 3, b - 1);
      // top right corner
      g.drawLine(r - 1, y + 2, r - 1, y + 3);
      g.drawLine(r - 3, y + 1, r - 2, y + 1);
      // bottom right corner
      g.drawLine(r - 1, b - 2, r - 1, b - 3);
      g.drawLine(r - 3, b - 1, r - 2, b - 1);

      // left side
      g.drawLine(x, y + 2 + 2, x, b - 2 - 2);
      // top side
      g.drawLine(x + 2 + 2, y, r - 2 - 2, y);
      // right side
      g.drawLine(r, y + 2 + 2, r, b - 2 - 2);
      // bottom side
      g.drawLine(x + 2 + 2, b, r - 2 - 2, b);

      return;
    }

    // Smallest layout: four sides with one pixel left open at each corner.
    g.drawLine(x, y + 1, x, b - 1);
    g.drawLine(x + 1, y, r - 1, y);
    g.drawLine(r, y + 1, r, b - 1);
    g.drawLine(x + 1, b, r - 1, b);
  }

  /**
   * Draws a centred black-framed yellow box with a mode-specific label on the first line and the
   * current setting on a second line.
   */
  public final void drawPrompt(Graphics g) {
    Font font = g.getFont();
    int width, height;

    // An unknown mode leaves both lines empty, since neither switch assigns a value.
    String prompt = "";

    switch (super.game.mode) {
      case 0:
        prompt = "turn up card";
        break;
      case 1:
        prompt = "select game";
        break;
      case 2:
        prompt = "number of siuts";
        break;
    }

    width = font.stringWidth(prompt);
    height = font.getHeight();

    int startX = (screenWidth - width) / 2;
    // The box holds 7/3 line heights: the label, a third of a line spacing, then the value; with
    // height 12 the text block is 28 pixels tall.
    int startY = (screenHeight - 7 * height / 3) / 2;
    g.setColor(0, 0, 0);
    // The black frame pads by half a line height and the yellow box by a third, so a 1/6-line
    // black border shows around the yellow.
    g.fillRect(startX - height / 2,
        startY - height / 2, width + height / 2 * 2,
        7 * height / 3 + height / 2 * 2);
    g.setColor(255, 204, 51);
    g.fillRect(startX - height / 3,
        startY - height / 3, width + height / 3 * 2,
        7 * height / 3 + height / 3 * 2);
    g.setColor(0, 0, 0);
    g.drawString(prompt, startX, startY, Graphics.TOP | Graphics.LEFT);

    switch (super.game.mode) {
      case 0:
        prompt = "" + super.game.drawCount;
        break;
      case 1:
        prompt = "" + super.game.dealNumber;
        break;
      case 2:
        prompt = "" + super.game.suitCount;
        break;
    }

    width = font.stringWidth(prompt);
    // The value line starts height + height / 3 below the label and is centred on its own width.
    g.drawString(prompt, (screenWidth - width) / 2, startY
        + (height + height / 3), Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Tiles the background image, then draws screenWidth / 100 pairs of green frames inset two
   * pixels per pair (two pairs at 240 wide, none under 100), and places the logo at the
   * bottom-left.
   */
  public final void drawBackground(Graphics g) {
    super.game.tileImage(g, super.game.backgroundImage);

    for (int i = 0; i < super.game.screenWidth / 100; i++) {
      g.setColor(102 << 8);
      // The frames start at y = -1, so their top edge falls off-screen.
      g.drawRect(0 + i * 2, -1, super.game.screenWidth - 1
          - 2 * (0 + i * 2), super.game.screenHeight
          - 1 - 2 * (0 + i * 2) + 2 * i + 1);
      g.setColor(153 << 8);
      g.drawRect(1 + i * 2, -1, super.game.screenWidth - 3
          - 2 * (0 + i * 2), super.game.screenHeight
          - 3 - 2 * (0 + i * 2) + 2 * i + 2);
    }

    // Logo margin from the left and bottom is screenWidth / 16, e.g. 15 at 240 wide.
    int x = super.game.screenWidth / 16;
    g.drawImage(logoImage, x, super.game.screenHeight - x
        - logoImage.getHeight(), Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Each call adds one randomly valued card at a random position without clearing unless redraw is
   * set, so repeated calls pile cards up behind the message.
   */
  public final void drawVictory(Graphics g,
      SolitaireBoard board, boolean redraw) {
    Font font = g.getFont();
    Card dummy = new Card();

    if (redraw)
      drawBackground(g);

    dummy.value = super.game.randomInt(0, 51);
    drawCard(g, dummy, super.game.randomInt(0,
        screenWidth - cardWidth), super.game.randomInt(
        0, screenHeight - cardHeight));

    int width = font.stringWidth("VICTORY !!!");
    int height = font.getHeight();
    int startX = (screenWidth - width) / 2;
    int startY = (screenHeight - height) / 2;
    g.setColor(0, 0, 0);
    // The black frame pads the text by 7 pixels and the yellow box by 5, leaving a 2-pixel border.
    g.fillRect(startX - 7, startY - 7, width + 14, height + 14);
    g.setColor(255, 204, 51);
    g.fillRect(startX - 5, startY - 5, width + 10, height + 10);
    g.setColor(0, 0, 0);
    g.drawString("VICTORY !!!", startX, startY, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Places the marker icon step pixels below y, or at mid-card when step is 0 or less, and keeps
   * it within 6 pixels of the screen bottom.
   */
  private void drawMarker(Graphics g, SolitaireBoard board,
      int x, int y, int step) {
    int iconY;

    if (step > 0)
      iconY = y + step;
    else
      iconY = y + cardHeight / 2;

    if (iconY > screenHeight - 6)
      iconY = screenHeight - 6;

    // The selected icon marks held cards; the plain hint shows only when keyMode is set;
    // otherwise nothing is drawn.
    if (board.holding.count > 0) {
      int iconX = x + cardWidth - 4;

      g.drawImage(hintIconSelected, iconX, iconY, Graphics.TOP | Graphics.LEFT);
    } else if (super.game.keyMode) {
      int iconX = x + (cardWidth - hintIcon.getWidth()) / 2 + 3;

      g.drawImage(hintIcon, iconX, iconY, Graphics.TOP | Graphics.LEFT);

    }

  }

  /**
   * Draws one card back per 12 stock cards plus one, each shifted 1 pixel right to show the pile's
   * thickness; 24 cards give three backs and the marker over the top back at startX + 2.
   */
  public final void drawStockPile(Graphics g,
      SolitaireBoard board, boolean stockHighlited) {
    int i, visibleCards = 0;
    int size = board.stock.count;
    int startX = boardLeftX;

    if (size > 0) {
      visibleCards = size / 12;
      for (i = 0; i < visibleCards + 1; i++) {
        g.drawImage(cardBack, startX + i, 1,
            Graphics.TOP | Graphics.LEFT);
      }

      if (stockHighlited)
        drawMarker(g, board, startX + visibleCards, 1,
            0);
    } else {
      // An empty stock draws only its outline.
      drawEmptySlot(g, startX, 1);
      // The recycle icon appears only once recyclesLeft is used up.
      if (super.game.recyclesLeft <= 0) {
        g.drawImage(recycleIcon, startX + (cardWidth - recycleIcon.getWidth())
            / 2, 1 + (cardHeight - recycleIcon.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
      }
      if (stockHighlited)
        drawMarker(g, board, startX, 1, 0);
    }
  }

  /**
   * Shows the cards added by the last draw fanned to the right, over the card beneath them; a held
   * selection hides the last holding.count fanned cards and draws the top card lifted.
   */
  public final void drawWastePile(Graphics g,
      SolitaireBoard board, boolean wasteHighlited) {
    int i;
    int selectedCards = 0;
    int fanCount;

    if (wasteHighlited)
      selectedCards = board.holding.count;

    int startX = (boardLeftX + cardWidth + cardGap);
    int size = board.waste.count;
    int sizeBeforeDraw = board.waste.sizeBeforeDraw;

    if (size > 0) {
      // The card beneath the fan is drawn first at the fan's start, so the fanned cards cover it.
      if (size > 1 && sizeBeforeDraw > 0)
        drawCard(g, board.waste.items[size - 2],
            startX, 1);

      // When the last draw added nothing, only the top card is fanned; with size 10 and
      // sizeBeforeDraw 7, items 7 to 9 are fanned.
      if (size <= sizeBeforeDraw)
        fanCount = 1;
      else
        fanCount = size - sizeBeforeDraw;

      // Each fanned card sits half a card plus cardGap - 1 to the right of the previous one.
      for (i = 0; i < fanCount - selectedCards; i++)
        drawCard(g, board.waste.items[size - fanCount + i],
            startX + (cardWidth / 2 + cardGap - 1)
                * i, 1);

      if (wasteHighlited) {
        int offset = selectionOffset;

        if (selectedCards > 0) {
          // Only the top waste card is redrawn at the lifted position, whatever holding.count is.
          drawCard(g, board.waste.items[size - 1],
              startX + (cardWidth / 2 + cardGap - 1)
                  * (fanCount - 1) + offset, 1 + offset);
        }

        drawMarker(g, board, startX
            + (cardWidth / 2 + cardGap - 1) * (fanCount - 1)
            + offset, 1, 0);
      }
    }
  }

  /**
   * Draws four foundation slots right-aligned to the last tableau column, spaced by cardGap - 1
   * capped at 2, with the top card of each pile.
   */
  public final void drawFoundations(Graphics g,
      SolitaireBoard board, boolean foundationsHighlited, int currentColumn) {
    int i;
    int selectedCards = 0;
    int offset = 0;
    int gap;

    if (foundationsHighlited)
      selectedCards = board.holding.count;

    gap = cardGap - 1;
    if (gap > 2)
      gap = 2;

    int startX = boardLeftX
        + (cardWidth + cardGap) * super.game.columnCount
        - cardGap - (cardWidth + gap) * 4 + gap - 1;

    for (i = 0; i < 4; i++)
      drawEmptySlot(g, startX + (cardWidth + gap) * i, 1);

    // Piles are painted from last to first, so each one covers its right neighbour where a lifted
    // card overlaps it.
    for (i = 3; i >= 0; i--) {
      if (foundationsHighlited && currentColumn == i
          && selectedCards > 0) {
        // While the current pile's top card is lifted, the card below it is drawn in place so the
        // pile does not look empty underneath.
        if (board.foundations[i].count > 1) {
          drawCard(g,
              board.foundations[i].items[board.foundations[i].count - 2],
              startX + (cardWidth + gap) * i,
              1);
        }
      }

      if (foundationsHighlited && currentColumn == i
          && selectedCards > 0)
        offset = selectionOffset;
      else
        offset = 0;

      if (board.foundations[i].count > 0) {
        drawCard(g,
            board.foundations[i].items[board.foundations[i].count - 1],
            startX + (cardWidth + gap) * i + offset,
            1 + offset);

        // The marker is drawn only on the current pile, and only when it has a card.
        if (!foundationsHighlited
            || (foundationsHighlited && currentColumn != i))
          continue;

        drawMarker(g, board, startX + (cardWidth + gap)
            * i + offset, 1, 0);

      }
    }
  }

  /**
   * Same drawing as drawFoundations with tighter spacing and a different anchor, and it stores the
   * anchor in foundationStartX for columnAt.
   */
  public final void drawFoundationsCompact(Graphics g,
      SolitaireBoard board, boolean foundationsHighlited, int currentColumn) {
    int i;
    int selectedCards = 0;
    int offset = 0;
    int gap;

    if (foundationsHighlited)
      selectedCards = board.holding.count;

    gap = cardGap;
    if (gap > 1)
      gap = 1;
    // On screens under 140 wide a zero gap becomes -1, so slots overlap by a pixel.
    if (gap == 0 && screenWidth < 140)
      gap = -1;

    // Right-aligns the four slots with the board's right margin; with 240 wide, boardLeftX 31,
    // card 21 and gap 1, 240 - 31 - 88 + 1 = 122 and the last slot ends at pixel 208.
    int startX = screenWidth - boardLeftX - (cardWidth + gap) * 4 + gap;
    if (cardGap > 0) {
      startX = screenWidth - boardLeftX - (cardWidth + gap) * 4 + gap;
    } else {
      // Without a positive gap the slots align one pixel from the screen edge instead.
      startX = screenWidth - 1 - (cardWidth + gap) * 4 + gap;
    }
    // A zero gap aligns the slots with the last tableau column's right edge, as drawFoundations
    // does.
    if (gap == 0) {
      startX = boardLeftX
          + (cardWidth + cardGap) * super.game.columnCount
          - cardGap - (cardWidth + gap) * 4 + gap - 1;
    }
    foundationStartX = startX;

    for (i = 0; i < 4; i++)
      drawEmptySlot(g, startX + (cardWidth + gap) * i, 1);

    for (i = 3; i >= 0; i--) {
      if (foundationsHighlited && currentColumn == i
          && selectedCards > 0) {
        if (board.foundations[i].count > 1) {
          drawCard(g,
              board.foundations[i].items[board.foundations[i].count - 2],
              startX + (cardWidth + gap) * i,
              1);
        }
      }

      if (foundationsHighlited && currentColumn == i
          && selectedCards > 0)
        offset = selectionOffset;
      else
        offset = 0;

      if (board.foundations[i].count > 0) {
        drawCard(g,
            board.foundations[i].items[board.foundations[i].count - 1],
            startX + (cardWidth + gap) * i + offset,
            1 + offset);

        if (!foundationsHighlited
            || (foundationsHighlited && currentColumn != i))
          continue;

        drawMarker(g, board, startX + (cardWidth + gap)
            * i + offset, 1, 0);

      }
    }
  }

  /**
   * Draws four free cells from the left margin, or from x = 1 when cardGap is not positive, stores
   * that start in freeCellStartX for columnAt, and draws only each cell's top card.
   */
  public final void drawFreeCells(Graphics g,
      SolitaireBoard board, boolean freeCellsHighlited, int currentColumn) {
    int i;
    int selectedCards = 0;
    int offset = 0;
    int gap;

    if (freeCellsHighlited)
      selectedCards = board.holding.count;

    gap = cardGap;
    if (gap > 1)
      gap = 1;

    int startX = boardLeftX;
    if (cardGap > 0) {
      startX = boardLeftX;
    } else {
      startX = 1;
    }

    if (gap == 0 && screenWidth < 140)
      gap = -1;

    freeCellStartX = startX;

    for (i = 0; i < 4; i++)
      drawEmptySlot(g, startX + (cardWidth + gap) * i, 1);

    for (i = 3; i >= 0; i--) {

      if (freeCellsHighlited && currentColumn == i
          && selectedCards > 0)
        offset = selectionOffset;
      else
        offset = 0;

      if (board.freeCells[i].count > 0) {
        drawCard(g,
            board.freeCells[i].items[board.freeCells[i].count - 1],
            startX + (cardWidth + gap) * i + offset,
            1 + offset);

        if (!freeCellsHighlited
            || (freeCellsHighlited && currentColumn != i))
          continue;

        drawMarker(g, board, startX + (cardWidth + gap)
            * i + offset, 1, 0);

      }
    }
  }

  /**
   * Draws each tableau column with face-down backs at a fixed step and face-up cards at a step
   * fitted to the free height, records that step and start for cardIndexAt, and draws the held run
   * lifted plus the marker on the current column.
   */
  public final void drawTableau(Graphics g,
      SolitaireBoard board, int currentColumn, int currentIndex) {
    int i, j;
    int stackStartY, stackStep;

    if (super.game.mode == 1) {
      // Mode 1 also shows the deal number in yellow at the bottom-right.
      String gameType = "N: "
          + super.game.dealNumber;

      int height = g.getFont().getHeight();
      int width = g.getFont().stringWidth(gameType);

      g.setColor(255 << 16 | 255 << 8 | 0 << 0);
      g.drawString(gameType, screenWidth - 7 - width,
          screenHeight - 5 - height, Graphics.TOP | Graphics.LEFT);
    }

    int maxStep;
    int faceDownStep;
    int minStep;

    // Mode 2 starts the columns near the top of the screen; other modes start them below the top
    // row of cards. Wider screens allow larger steps.
    if (super.game.mode == 2) {
      stackStartY = screenWidth / 100 + 1;
      faceDownStep = 2;
      maxStep = 8;
      minStep = 1;
      if (screenWidth >= 176) {
        faceDownStep = 2;
        maxStep = 10;
        minStep = 1;
      }
      if (screenWidth >= 240) {
        faceDownStep = 3;
        maxStep = 11;
        minStep = 1;
      }
    } else {
      stackStartY = cardHeight + 1 + cardGap;
      faceDownStep = 2;
      maxStep = 11;
      minStep = 4;
      if (screenWidth >= 176) {
        faceDownStep = 2;
        maxStep = 11;
        minStep = 6;
      }
      if (screenWidth >= 240) {
        faceDownStep = 3;
        maxStep = 16;
        minStep = 7;
      }
    }

    // Columns are painted from last to first, so with a negative gap each column covers one pixel
    // of its right neighbour.
    for (i = super.game.columnCount - 1; i >= 0; --i) {
      stackStep = maxStep;
      // Only columns with face-up cards get a fitted step; without them the step stays maxStep,
      // and the division by the face-up count is skipped.
      if (board.tableau[i].faceDown < board.tableau[i].count) {
        // Face-down cards use the fixed faceDownStep and face-up cards share the rest of the
        // height. With 208 high, start 40, 3 down of 10, (208 - 40 - 6) / 7 = 23 is capped to 11.
        // With 30 cards the step is 162 / 27 = 6.
        stackStep = (screenHeight - stackStartY -
            (board.tableau[i].faceDown) * faceDownStep)
            / (board.tableau[i].count - (board.tableau[i].faceDown));

        if (stackStep < minStep)
          stackStep = minStep;
        if (stackStep > maxStep)
          stackStep = maxStep;
      }

      int startX = boardLeftX
          + (cardWidth + cardGap) * i, startY = stackStartY;
      ItemStack column = board.tableau[i];

      drawEmptySlot(g, startX, startY);

      int cards = 0;
      if (i == currentColumn)
        cards = board.holding.count;

      for (j = 0; j < column.count - cards; j++) {
        if (j < column.faceDown) {
          g.drawImage(cardBack, startX, startY + faceDownStep
              * j, Graphics.TOP | Graphics.LEFT);
        } else {
          // These hit-test values change only when a face-up card outside the held part is drawn,
          // so other columns keep earlier values.
          stackSteps[i] = stackStep;
          this.stackStartY[i] = stackStartY + faceDownStep * column.faceDown;

          Card c = column.items[j];
          int y = startY + faceDownStep * column.faceDown
              + stackStep
              * (j - column.faceDown);

          // Cards below the selected one move down so the selected card shows its full maxStep.
          if (i == currentColumn && j > currentIndex)
            y += maxStep - stackStep;

          drawCard(g, c, startX, y);
        }
      }

      int offset = 0;

      if (cards > 0)
        offset = selectionOffset;

      // The last holding.count cards of the current column are drawn shifted by selectionOffset, at
      // their unexpanded positions.
      for (j = column.count - cards; j < column.count; j++) {
        Card c = column.items[j];
        int y = startY + faceDownStep * column.faceDown
            + stackStep
            * (j - column.faceDown);

        drawCard(g, c, startX + offset, y + offset);
      }

      if (i == currentColumn) {
        int iconY;

        // A face-up currentIndex puts the marker at that card's top; with 3 face-down cards, step
        // 2, stackStep 11 and index 5, that is 6 + 22 = 28. Otherwise it sits on the last
        // face-down card.
        if (currentIndex + 1 > column.faceDown) {
          iconY = faceDownStep * column.faceDown
              + stackStep
              * (currentIndex - column.faceDown);
        } else {
          iconY = faceDownStep * (column.faceDown - 1);
        }

        // Cards that are not at the bottom get a marker step of two thirds of maxStep (7 when
        // maxStep is 11), keeping the marker on the visible strip; the bottom card uses mid-card.
        int min = 0;
        if (currentIndex != column.count - 1)
          min = maxStep * 2 / 3;
        drawMarker(g, board, startX + offset, startY
            + iconY, min);

      }
    }
  }

  /**
   * Draws the deck at the bottom-right and the completed row at the bottom-left, both inset by
   * screenWidth / 50 + 1 from the screen edges.
   */
  public final void drawReserve(Graphics g,
      SolitaireBoard board) {
    int i;
    int visibleCards = 0;

    int startX, startY;
    int size = board.deck.size;

    startX = screenWidth - cardWidth - screenWidth / 50 - 1;
    startY = screenHeight - cardHeight - screenWidth / 50 - 1;

    g.setColor(204 << 16 | 0 << 8 | 0 << 0);

    if (size > 0) {
      // One back per 10 deck cards; fewer than 10 cards draw none.
      visibleCards = size / 10;

      // Left edge of the leftmost back; 25 cards and 21-pixel cards give startX - 7.
      stockLeftX = startX - (visibleCards - 1)
          * (cardWidth / 3);

      for (i = 0; i < visibleCards; i++) {
        // Compact mode draws thin red bars in place of card backs while not peeking.
        if (super.game.compactStock && !super.game.peekMode) {
          // Each bar is a third of a card wide and screenWidth / 50 tall, on the card area's
          // bottom edge, stepping left by its width plus one from the card's centre.
          g.fillRect(startX
              + cardWidth
              / 2 - i
              * (cardWidth / 3 + 1), startY
              + cardHeight
              - screenWidth / 50,
              cardWidth / 3,
              screenWidth / 50);
        } else {

          g.drawImage(cardBack,
              startX - i * (cardWidth / 3),
              startY, Graphics.TOP | Graphics.LEFT);
        }
      }

      if (super.game.peekMode) {
        drawMarker(g, board,
            startX
                - (visibleCards - 1)
                * (cardWidth / 3), startY,
            cardHeight / 3);
      }
    }

    startX = screenWidth / 50 + 1;
    startY = screenHeight - cardHeight - screenWidth / 50 - 1;
    // In compact mode the completed row shows suit icons, so it rises only by the icon height.
    if (super.game.compactStock) {
      startY = screenHeight
          - suitImages[0].getHeight()
          - screenWidth / 50 - 1;
    }

    // completedSlot is an inclusive last index.
    for (i = 0; i <= board.completedSlot; i++) {
      Card c = board.completed[i];

      if (super.game.compactStock) {
        g.drawImage(
            suitImages[c.getSuit()],
            (startX + i
                * (suitImages[0].getWidth() + 1)),
            startY,
            Graphics.TOP | Graphics.LEFT);
      } else {
        // Full cards in the completed row overlap by half a card width.
        drawCard(g, c, startX + i * cardWidth / 2,
            startY);
      }

    }
  }

}
