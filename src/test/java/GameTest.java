/*
 * Drives the whole game through key presses on one Headless instance shared by every test, and
 * checks the results through Main's static fields, Main's private fields read by reflection, and
 * the maze cells of the current Level. Each test starts from the main menu that mainMenu sets.
 * Game state such as the level index, ball speed, maxLevel and the record store carries over from
 * test to test. Every step is a press or hold followed by a condition that is polled for up to ten
 * seconds, so the checks wait for the game thread instead of sleeping.
 */
import static javax.microedition.lcdui.Canvas.*;
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test a job of ../shared/GAME.md, played through the keys in MicroEmulator's Headless. */
public class GameTest extends HeadlessGame
{
	/**
	 * Starts the emulator once for the whole class, so every test shares the same MIDlet, display
	 * and static state.
	 */
	@BeforeClass
	public static void start()
	{
		startGame();
	}

	/** Back to the main menu, as Quit Game leaves it. */
	@Before
	public void mainMenu()
	{
		// Sets the menu fields directly instead of navigating, so a test that ends inside a game
		// or sub-menu does not leave the next test there; item 1 is Play Game, as newGame relies
		// on.
		Main.menuState = 0;
		Main.menuItem = 1;
		Main.inMenu = true;
	}

	/**
	 * Copies one pixel of the off-screen image and masks off the top byte, so alpha plays no part
	 * in the comparison.
	 */
	private static int pixel(int x, int y)
	{
		int[] rgb = new int[1];
		Main.scrOff.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	private static boolean highlighted(int item)
	{
		// Samples x 11 one pixel into the row of the given item; rows are one menu-font height
		// apart from menuTop, so item 3 is sampled at menuTop + 2 * height + 1.
		return pixel(11, Main.menuTop + (item - 1) * Main.midlet.main.menuFnt.getHeight() + 1) == 0x121212;
	}

	@Test
	public void startShowsTheMainMenuWithAWrappingHighlight()
	{
		assertSame(Main.midlet.main, display().getCurrent());
		// The game thread draws the highlight, so the test waits for it instead of asserting it at
		// once.
		waitFor(() -> highlighted(1));
		// Up from item 1 wraps to item 4, and the old row must lose its highlight.
		press(UP, () -> Main.menuItem == 4 && highlighted(4) && !highlighted(1));
		press(DOWN, () -> Main.menuItem == 1 && highlighted(1));
		press(DOWN, () -> Main.menuItem == 2 && highlighted(2));
	}

	@Test
	public void newGameStartsLevelOneWithTheClockAtZero()
	{
		// Values other than the starting ones, so the asserts below show that New Game resets
		// them.
		Level.levelIndex = 5;
		Main.totalSeconds = 500;
		newGame();
		assertEquals(1, Level.levelIndex);
		assertEquals(14, level().mazeWidth);
		// At most 1 rather than 0, because the clock may tick once before this check.
		assertTrue(Main.totalSeconds <= 1);
		// The cell under the cursor holds 22, the tile LevelTest's table gives to 'S'.
		assertEquals(22, cell(cursorX(), cursorY()));
		assertEquals(1, Level.remaining);
	}

	@Test
	public void cursorMovesWhileHeldInsideTheMazeAndTheViewFollows()
	{
		newGame();
		hold(RIGHT, () -> Main.scrOffX > 0);
		// KEY_NUM6 also moves right; at column 13, the last of 14, the view offset is 14 * 20 -
		// 176 = 104.
		hold(KEY_NUM6, () -> cursorX() == 13 && Main.scrOffX == 14 * 20 - 176);
		// Holding right at the edge lets the move timer run more than 100 ms further while the
		// cursor stays at column 13.
		long tick = Main.lastMoveTime;
		hold(RIGHT, () -> Main.lastMoveTime > tick + 100);
		assertEquals(13, cursorX());
		// KEY_NUM8 raises the row and KEY_NUM2 lowers it.
		hold(KEY_NUM8, () -> cursorY() == 2);
		hold(UP, () -> cursorY() == 1);
		hold(KEY_NUM4, () -> cursorX() == 12);
		hold(KEY_NUM2, () -> cursorY() == 0);
	}

	@Test
	public void pickerChoosesTheSetThatIsPlaced()
	{
		newGame();
		// The left soft key opens the picker; RIGHT steps toolIndex 1, 2, 3 and wraps back to 1,
		// and LEFT wraps the other way.
		press(LEFT_SOFT, () -> (Boolean) get("pickerOpen"));
		press(RIGHT, () -> Main.toolIndex == 2);
		press(RIGHT, () -> Main.toolIndex == 3);
		press(RIGHT, () -> Main.toolIndex == 1);
		press(LEFT, () -> Main.toolIndex == 3);
		press(LEFT, () -> Main.toolIndex == 2);
		press(SELECT, () -> !(Boolean) get("pickerOpen"));
		moveCursorTo(3, 2);
		// With set 2 the placed value is 4 higher than with set 1, so key 1 gives 4.
		press(KEY_NUM1, () -> cell(3, 2) == 4);
		press(LEFT_SOFT, () -> (Boolean) get("pickerOpen"));
		press(LEFT, () -> Main.toolIndex == 1);
		// Key 5 also closes the picker; key 9 then places 2 over the 4 already on the cell.
		press(KEY_NUM5, () -> !(Boolean) get("pickerOpen"));
		press(KEY_NUM9, () -> cell(3, 2) == 2);
		press(LEFT_SOFT, () -> (Boolean) get("pickerOpen"));
		press(LEFT_SOFT, () -> !(Boolean) get("pickerOpen"));
	}

	@Test
	public void trianglesAndCoversArePlacedAndTakenAway()
	{
		newGame();
		moveCursorTo(3, 2);
		// Keys 1, 3 and 7 each replace the piece before them, and key 0 clears the cell back to
		// floor, 20.
		press(KEY_NUM1, () -> cell(3, 2) == 0);
		press(KEY_NUM3, () -> cell(3, 2) == 1);
		press(KEY_NUM7, () -> cell(3, 2) == 3);
		press(KEY_NUM0, () -> cell(3, 2) == 20);
		chooseLevel(2);
		int covers = Level.covers;
		moveCursorTo(4, 1);
		// Key 5 lays a cover, 18, on the water at (4, 1) and uses one of Level.covers; key 0 lifts
		// it and returns it.
		press(KEY_NUM5, () -> cell(4, 1) == 18 && Level.covers == covers - 1);
		press(KEY_NUM0, () -> cell(4, 1) == 50 && Level.covers == covers);
	}

	@Test
	public void starRollsTheBallAndStarAgainPutsTheLevelBack()
	{
		newGame();
		moveCursorTo(5, 3);
		press(KEY_NUM1, () -> cell(5, 3) == 0);
		// Star starts the ball; level 1 has one ball to collect, so remaining reaches 0 and (7, 1)
		// turns from 60 to 64.
		press(KEY_STAR, () -> Level.remaining == 0 && cell(7, 1) == 64);
		waitFor(() -> Main.scrOffX == 14 * 20 - 176);
		// Star during the roll resets the level: the ball tile, the count, the start position and
		// cursor mode come back, and the placed triangle stays.
		press(KEY_STAR, () -> cell(7, 1) == 60);
		assertTrue((Boolean) get("cursorMode"));
		assertEquals(1, Level.remaining);
		assertEquals(Level.startCol, Level.ballCol);
		assertEquals(0, cell(5, 3));
	}

	@Test
	public void reachingTheExitShowsTheFinishedScreenThenTheNextLevel()
	{
		newGame();
		moveCursorTo(12, 1);
		press(KEY_NUM3, () -> cell(12, 1) == 1);
		// Reaching the exit opens menu state 7 while levelIndex still reads 1 and the clock has
		// been copied into levelSeconds.
		press(KEY_STAR, () -> Main.menuState == 7);
		assertTrue(Main.inMenu);
		assertEquals(1, Level.levelIndex);
		assertEquals(Main.totalSeconds, Main.levelSeconds);
		// Level 2 loads by itself, at least 3000 ms after levelDoneTime, with the cursor on the
		// start tile.
		waitFor(() -> !Main.inMenu && Level.levelIndex == 2 && level().maze != null && cell(cursorX(), cursorY()) == 22);
		assertTrue(System.currentTimeMillis() - Main.levelDoneTime >= 3000);
		assertTrue((Boolean) get("cursorMode"));
	}

	@Test
	public void aSwitchSlidesItsDoorIntoItsGateAndOpensTheWay()
	{
		newGame();
		chooseLevel(3);
		// Level 3 needs no pieces; star alone changes (7, 1) and (7, 2) and the level finishes.
		press(KEY_STAR, () -> cell(7, 1) == 53 && cell(7, 2) == 31);
		waitFor(() -> Main.menuState == 7);
	}

	@Test
	public void inGameMenuContinuesSavesChoosesAndQuits()
	{
		newGame();
		// In a game the right soft key opens menu state 5 and shuts it again, and SELECT on item 1
		// also continues.
		press(RIGHT_SOFT, () -> Main.inMenu && Main.menuState == 5);
		press(RIGHT_SOFT, () -> !Main.inMenu);
		press(RIGHT_SOFT, () -> Main.inMenu);
		press(SELECT, () -> !Main.inMenu);
		press(RIGHT_SOFT, () -> Main.inMenu);
		// Saving leaves the menu open, so it shows only as savedMsgTime moving forward.
		long saved = Main.savedMsgTime;
		press(DOWN, () -> Main.menuItem == 2);
		press(SELECT, () -> Main.savedMsgTime > saved);
		press(DOWN, () -> Main.menuItem == 3);
		press(SELECT, () -> Main.menuState == 6);
		press(RIGHT_SOFT, () -> Main.menuState == 5 && Main.menuItem == 3);
		press(DOWN, () -> Main.menuItem == 4);
		press(SELECT, () -> Main.menuState == 0 && Main.inMenu);
	}

	@Test
	public void loadGameBringsBackTheSavedLevelClockAndPieces() throws Exception
	{
		// Creating the store first means the delete always finds it, so Load Game below finds no
		// save.
		RecordStore.openRecordStore("level", true).closeRecordStore();
		RecordStore.deleteRecordStore("level");
		Level.levelIndex = 5;
		press(SELECT, () -> Main.menuState == 1);
		press(DOWN, () -> Main.menuItem == 2);
		press(SELECT, () -> true);
		// With no save the menu stays open, and DOWN still moving the item shows that it responds.
		press(DOWN, () -> Main.menuItem == 1);
		assertTrue(Main.inMenu);
		assertEquals(5, Level.levelIndex);
		mainMenu();
		newGame();
		chooseLevel(2);
		moveCursorTo(5, 1);
		press(KEY_NUM1, () -> cell(5, 1) == 0);
		// A placed piece and at least 3 seconds on the clock set the save apart from a fresh
		// start.
		waitFor(() -> Main.totalSeconds >= 3);
		press(RIGHT_SOFT, () -> Main.inMenu);
		int clock = Main.totalSeconds;
		long saved = Main.savedMsgTime;
		press(DOWN, () -> Main.menuItem == 2);
		press(SELECT, () -> Main.savedMsgTime > saved);
		mainMenu();
		newGame();
		// Level 1 has floor at (5, 1), so the 0 read after loading comes from the save.
		assertEquals(20, cell(5, 1));
		mainMenu();
		press(SELECT, () -> Main.menuState == 1);
		press(DOWN, () -> Main.menuItem == 2);
		press(SELECT, () -> !Main.inMenu);
		assertEquals(2, Level.levelIndex);
		assertEquals(0, cell(5, 1));
		assertTrue(Main.totalSeconds >= clock);
	}

	@Test
	public void pauseAndResumeKeepTheSameGame() throws Exception
	{
		newGame();
		Main main = Main.midlet.main;
		moveCursorTo(3, 2);
		press(KEY_NUM1, () -> cell(3, 2) == 0);
		// Pause and resume through the emulator must keep the same Main, the placed piece and
		// working keys.
		MIDletBridge.getMIDletAccess(Main.midlet).pauseApp();
		MIDletBridge.getMIDletAccess(Main.midlet).startApp();
		assertSame(main, Main.midlet.main);
		assertEquals(0, cell(3, 2));
		hold(RIGHT, () -> cursorX() == 4);
	}

	@Test
	public void chooseLevelScrollsWrapsAndKeepsLockedLevelsShut()
	{
		newGame();
		// Levels above 3 are locked for this test; the field is static, so it is put back to 38 at
		// the end.
		Main.maxLevel = 3;
		press(RIGHT_SOFT, () -> Main.inMenu);
		press(UP, () -> Main.menuItem == 4);
		press(UP, () -> Main.menuItem == 3);
		// Four rows show from levelStart, and the chosen level is levelStart + levelPick - 1; up
		// from level 1 wraps to 35 + 4 - 1 = 38.
		press(SELECT, () -> Main.menuState == 6 && Main.levelStart == 1 && Main.levelPick == 1);
		press(UP, () -> Main.levelStart == 35 && Main.levelPick == 4);
		press(DOWN, () -> Main.levelStart == 1 && Main.levelPick == 1);
		for (int pick = 2; pick <= 4; pick++)
		{
			int p = pick;
			press(DOWN, () -> Main.levelPick == p);
		}
		// DOWN on the fourth row scrolls the list, so levelStart 2 with pick 4 is level 5.
		press(DOWN, () -> Main.levelStart == 2 && Main.levelPick == 4);
		// Level 5 is above maxLevel, so SELECT leaves the menu open and level 1 in play.
		press(SELECT, () -> true);
		press(UP, () -> Main.levelPick == 3);
		assertEquals(1, Level.levelIndex);
		assertTrue(Main.inMenu);
		press(UP, () -> Main.levelPick == 2);
		// 2 + 2 - 1 = 3 is allowed; a chosen level sets noPenalty.
		press(SELECT, () -> !Main.inMenu);
		assertTrue(System.currentTimeMillis() - Main.levelStartTime >= 100);
		assertEquals(3, Level.levelIndex);
		assertTrue(Level.noPenalty);
		Main.maxLevel = 38;
	}

	@Test
	public void ballSpeedOneRollsTheSamePathSlowerThanTen()
	{
		press(DOWN, () -> Main.menuItem == 2);
		press(SELECT, () -> Main.menuState == 2);
		// Each LEFT adds 10 to ballSpeed up to 90, which the message calls speed 1; 0 is speed 10.
		while (Main.ballSpeed < 90)
		{
			long speed = Main.ballSpeed;
			press(LEFT, () -> Main.ballSpeed == speed + 10);
		}
		press(RIGHT_SOFT, () -> Main.menuState == 0);
		press(UP, () -> Main.menuItem == 1);
		long slow = timeToCollectTheBall();
		mainMenu();
		press(DOWN, () -> Main.menuItem == 2);
		press(SELECT, () -> Main.menuState == 2);
		while (Main.ballSpeed > 0)
		{
			long speed = Main.ballSpeed;
			press(KEY_NUM6, () -> Main.ballSpeed == speed - 10);
		}
		mainMenu();
		long fast = timeToCollectTheBall();
		// Both runs roll the same level 1 path without pieces, so only the speed can make the slow
		// one over three times longer.
		assertTrue(slow + " ms at speed 1, " + fast + " ms at 10", slow > 3 * fast);
	}

	/**
	 * Times from star until level 1's only ball is collected.
	 */
	private static long timeToCollectTheBall()
	{
		newGame();
		long start = System.currentTimeMillis();
		press(KEY_STAR, () -> Level.remaining == 0);
		return System.currentTimeMillis() - start;
	}

	@Test
	public void helpOpensAndGoesBack()
	{
		press(UP, () -> Main.menuItem == 4);
		press(UP, () -> Main.menuItem == 3);
		// Help is item 3, reached by wrapping up through item 4; going back keeps item 3 selected.
		press(SELECT, () -> Main.menuState == 3);
		press(RIGHT_SOFT, () -> Main.menuState == 0 && Main.menuItem == 3);
	}

	@Test
	public void clockCountsTheSecondsOfPlay()
	{
		newGame();
		// Sampled after the game has started, so two more seconds show that the clock runs.
		int seconds = Main.totalSeconds;
		waitFor(() -> Main.totalSeconds >= seconds + 2);
	}
}
