import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the game in MicroEmulator's Headless, once a JVM, and presses its keys as a player does. */
abstract class HeadlessGame
{
	static final int	UP	= -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	static void startGame()
	{
		Headless.main(new String[] { "--usesystemclassloader", "Midlet" });
		waitFor(() -> Main.gOff != null);
	}

	static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess(Main.midlet).getDisplayAccess();
	}

	static void press(int key, BooleanSupplier until)
	{
		DisplayAccess display = display();
		display.keyPressed(key);
		display.keyReleased(key);
		waitFor(until);
	}

	static void hold(int key, BooleanSupplier until)
	{
		display().keyPressed(key);
		waitFor(until);
		display().keyReleased(key);
	}

	static void waitFor(BooleanSupplier done)
	{
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.yield();
		}
	}

	static Object get(String name)
	{
		try
		{
			Field f = Main.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(Main.midlet.main);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	static int cursorX()
	{
		return (Integer) get("cursorX");
	}

	static int cursorY()
	{
		return (Integer) get("cursorY");
	}

	static Level level()
	{
		return (Level) get("level");
	}

	static int cell(int col, int row)
	{
		return level().maze[row * level().mazeWidth + col];
	}

	/** Play Game, then New Game, from the main menu. */
	static void newGame()
	{
		press(SELECT, () -> Main.menuState == 1);
		press(SELECT, () -> !Main.inMenu);
	}

	/** Moves the cursor one step at a time, holding the arrow until it moves. */
	static void moveCursorTo(int col, int row)
	{
		for (int c; (c = cursorX()) != col;)
		{
			int from = c;
			hold(c < col ? RIGHT : LEFT, () -> cursorX() != from);
		}
		for (int r; (r = cursorY()) != row;)
		{
			int from = r;
			hold(r < row ? DOWN : UP, () -> cursorY() != from);
		}
	}

	/** From the game: right soft key, Choose Level, scroll down to level n and pick it. */
	static void chooseLevel(int n)
	{
		press(RIGHT_SOFT, () -> Main.inMenu && Main.menuItem == 1);
		press(UP, () -> Main.menuItem == 4);
		press(UP, () -> Main.menuItem == 3);
		press(SELECT, () -> Main.menuState == 6);
		while (Main.levelStart + Main.levelPick - 1 != n)
		{
			int at = Main.levelStart + Main.levelPick;
			press(DOWN, () -> Main.levelStart + Main.levelPick != at);
		}
		press(SELECT, () -> !Main.inMenu && Level.levelIndex == n);
	}
}
