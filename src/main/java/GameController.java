/**
 * Sends numeric codes to screens and game steps, and init registers it as the context's controller
 * and shows the loading screen. Screen codes create their screen on first use and show it through
 * setScreen, which resets it and turns digit-key mapping back on. Step codes change the board, set
 * waitTicks and nextStep, then dispatch 100 to show the transition screen. Codes 20–28 deal a
 * triangle and draw from a stock, 40–47 deal the whole deck, and 60–65 collect 13-card runs, with
 * seven collected marking the game cleared. Back and code 3 open the menu only after code 2 has
 * started a game.
 */
public final class GameController extends GameCanvas {
	private LoadingScreen loadingScreen = null;
	private MenuScreen    menuScreen    = null;
	private boolean       started       = false;

	private SetupScreen        setupScreen      = null;
	private PlayScreen         klondikeScreen   = null;
	private ExtendedPlayScreen freeCellScreen   = null;
	private TransitionScreen   transitionScreen = null;
	private GameScreen         spiderScreen     = null;
	private SmsScreen          purchaseScreen   = null;

	public final void init() {
		super.game.controller = this;
		loadingScreen = new LoadingScreen();
		super.screen = loadingScreen;
	}

	public final void onBack() {
		forwardKey(3);
	}

	private void setScreen(Screen screen) {
		super.mapDigitKeys = true;
		screen.reset();
		super.screen = screen;
	}

	public final void forwardKey(int code) {
		switch (code) {

		// A step that does not show a screen sets waitTicks and stores the next code of this switch
		// in nextStep, then shows the transition screen (100).
		case 0: // EXIT_GAME
			super.game.midlet.notifyDestroyed();
			return;
		case 1: // START_SCREEN
			if (loadingScreen == null) loadingScreen = new LoadingScreen();
			setScreen(loadingScreen);
			return;
		case 2: // NEW_GAME
			super.game.initGame();
			started = true;
			forwardKey(3);
			return;
		case 3: // MENU
			if (started) {
				if (menuScreen == null) menuScreen = new MenuScreen();
				setScreen(menuScreen);
				return;
			}
			break;
		case 11: // SHUFFLE_RESET
			super.game.board.dealGame();
			super.game.cleared = false;
			super.game.index = 0;
			super.game.board.selected = super.game.board.holding;
			if (super.game.mode != 2) super.game.board.checkWin();
			// With columnCount 7 this gives column 3.
			super.game.lastColumn = super.game.columnCount / 2;
			forwardKey(28);
			return;
		case 16: // ABOUT
			if (purchaseScreen == null) purchaseScreen = new SmsScreen();
			purchaseScreen.setText("Sample Games," + "#" + "(c) 2007" + "#" + "Play more games at " + "wap.games.example" + "#" + "#");
			setScreen(purchaseScreen);
			return;
		case 20: // DEAL_CARD
			// Column i is dealt to only while it holds fewer than i+1 cards, which builds the
			// triangle 1, 2, …, columnCount.
			if (super.game.board.tableau[super.game.index].count < super.game.index + 1) {
				super.game.board.dealToTableau(super.game.index);
				super.game.waitTicks = 1;
				super.game.nextStep = 20;
			}
			super.game.index++;
			if (super.game.board.tableau[super.game.columnCount - 1].count == super.game.columnCount) {
				super.game.waitTicks = 1;
				super.game.board.selected = super.game.board.stock;
				super.game.board.restockFromDeck();
				super.game.nextStep = 22;
				super.game.board.waste.sizeBeforeDraw = super.game.board.waste.count;
			} else if (super.game.index >= super.game.columnCount) {
				super.game.index = super.game.board.tableau[super.game.columnCount - 1].count;
			}
			super.game.dispatch(100);
			return;
		case 21: // DRAW_STOCK
			// index counts the draws still due. Case 23 sets it to drawCount, which is 3 by
			// default, so at most that many cards are drawn.
			if (super.game.index == 0 || super.game.board.stock.count == 0) {
				super.game.waitTicks = 1;
				super.game.nextStep = 22;
				super.game.dispatch(100);
				return;
			}
			super.game.board.drawFromStock();
			super.game.index--;
			super.game.waitTicks = 1;
			super.game.nextStep = 21;
			super.game.dispatch(100);
			return;
		case 22: // BOARD_VIEW
			if (klondikeScreen == null) klondikeScreen = new PlayScreen();
			setScreen(klondikeScreen);
			return;
		case 23: // DRAW_CARDS
			super.game.index = super.game.drawCount;
			super.game.board.waste.sizeBeforeDraw = super.game.board.waste.count;
			super.game.dispatch(21);
			return;
		case 24: // RECYCLE_STOCK
			if (super.game.board.hasFoundationCards()) {
				forwardKey(97);
				return;
			}
			super.game.board.recycleWaste();
			super.game.dispatch(22);
			return;
		case 25: // AUTO_MOVE_RESET
			super.game.board.resetHoldingState();
			super.game.waitTicks = 3;
			super.game.nextStep = 26;
			super.game.dispatch(100);
			return;
		// Cases 25 → 26 → 27 → 25 repeat until holding is empty after an auto-move, then return to
		// the board. waitTicks 5 marks a cleared game.
		case 26: // AUTO_MOVE
			super.game.board.autoMoveAny();
			if (super.game.board.holding.count <= 0) {
				super.game.waitTicks = 1;
				if (super.game.cleared) super.game.waitTicks = 5;
				super.game.nextStep = 22;
			} else {
				super.game.waitTicks = 3;
				super.game.nextStep = 27;
			}
			super.game.dispatch(100);
			return;
		case 27: // AUTO_MOVE_NEXT
			super.game.board.tryAutoMove(super.game.board.selected);
			super.game.waitTicks = 3;
			super.game.nextStep = 25;
			super.game.dispatch(100);
			return;
		case 28: // GAME_SETUP
			if (setupScreen == null) setupScreen = new SetupScreen();
			setScreen(setupScreen);
			return;

		case 40: // DEAL_ALL
			if (super.game.board.deck.size > 0) {
				super.game.board.dealToTableau(super.game.index);
				super.game.index++;
				if (super.game.index == super.game.columnCount) super.game.index = 0;
				super.game.dispatch(40);
				return;
			}
			super.game.waitTicks = 1;
			super.game.board.selected = super.game.board.tableau[super.game.lastColumn];
			super.game.cardIndex = super.game.board.tableau[super.game.lastColumn].count - 1;
			super.game.board.findMovableRun();
			super.game.nextStep = 42;
			super.game.dispatch(100);
			return;
		case 41: // SHUFFLE_DEAL
			super.game.board.dealGame();
			super.game.board.deck.size = super.game.deckSize;
			super.game.cleared = false;
			super.game.index = 0;
			super.game.board.selected = super.game.board.holding;
			super.game.board.checkWin();
			super.game.lastColumn = super.game.columnCount / 2;
			super.game.dispatch(40);
			return;
		case 42: // PLAY_SCREEN
			if (freeCellScreen == null) freeCellScreen = new ExtendedPlayScreen();
			setScreen(freeCellScreen);
			return;
		case 45: // AUTO_MOVE_RESET
			super.game.board.clearHolding();
			super.game.waitTicks = 3;
			super.game.nextStep = 46;
			super.game.dispatch(100);
			return;
		case 46: // AUTO_MOVE
			super.game.board.autoMove(super.game.safeAutoMove);
			if (super.game.board.holding.count <= 0) {
				super.game.waitTicks = 1;
				if (super.game.cleared) super.game.waitTicks = 5;
				super.game.nextStep = 42;
			} else {
				super.game.waitTicks = 3;
				super.game.nextStep = 47;
			}
			super.game.dispatch(100);
			return;
		case 47: // AUTO_MOVE_NEXT
			super.game.board.tryAutoMove(super.game.board.selected);
			super.game.waitTicks = 3;
			super.game.nextStep = 45;
			super.game.dispatch(100);
			return;

		case 60: // INITIAL_DEAL
			if (super.game.board.deck.size > 50) {
				super.game.board.dealToTableau(super.game.index);
				super.game.waitTicks = 1;
				super.game.nextStep = 60;
				super.game.index++;
				if (super.game.index == super.game.columnCount) super.game.index = 0;
			} else {
				super.game.waitTicks = 1;
				super.game.nextStep = 62;
				super.game.cardIndex = super.game.board.tableau[0].count - 1;
				super.game.board.selected = super.game.board.tableau[0];
			}
			super.game.dispatch(100);
			return;
		case 62: // GAME_SCREEN
			if (spiderScreen == null) spiderScreen = new GameScreen();
			setScreen(spiderScreen);
			return;
		case 63: // DEAL_ROW
			if (super.game.index < super.game.columnCount) {
				super.game.board.dealToTableau(super.game.index);
				super.game.waitTicks = 1;
				super.game.nextStep = 63;
				super.game.index++;
				super.game.dispatch(100);
				super.game.dispatch(100);
				return;
			}
			super.game.waitTicks = 1;
			super.game.nextStep = 62;
			super.game.board.selected = super.game.board.tableau[super.game.lastColumn];
			super.game.cardIndex = super.game.board.selected.count - 1;
			if (super.game.cardIndex < 0) super.game.cardIndex = 0;
			if (super.game.board.findCompletedSequence()) {
				super.game.index = 0;
				super.game.board.completedSlot++;
				super.game.dispatch(64);
			} else {
				super.game.dispatch(100);
			}
			super.game.dispatch(100);
			return;
		case 64: // COLLECT_RUN
			if (super.game.index >= 13) {
				super.game.nextStep = 65;
			} else {
				super.game.board.sendToCompleted();
				super.game.index++;
				super.game.nextStep = 64;
			}
			super.game.waitTicks = 1;
			super.game.dispatch(100);
			return;
		case 65: // CHECK_RUNS
			if (super.game.board.findCompletedSequence()) {
				super.game.index = 0;
				super.game.board.completedSlot++;
				super.game.dispatch(64);
				return;
			}
			if (super.game.board.completedSlot == 7) {
				super.game.cleared = true;
			}
			super.game.board.findRunStart();
			super.game.cardIndex = super.game.board.selected.count - 1;
			if (super.game.cardIndex < 0) super.game.cardIndex = 0;
			super.game.waitTicks = 1;
			super.game.nextStep = 62;
			super.game.dispatch(100);
			return;

		// --- Misc ---
		case 97: // PAYMENT_PROMPT
			if (purchaseScreen == null) purchaseScreen = new SmsScreen();
			purchaseScreen.showPaymentPrompt();
			setScreen(purchaseScreen);
			return;
		case 100: // TRANSITION
			if (transitionScreen == null) transitionScreen = new TransitionScreen();
			setScreen(transitionScreen);
			return;
		default:
			break;
		}
	}
}
