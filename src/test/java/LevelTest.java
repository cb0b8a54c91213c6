/*
 * Builds small mazes by hand and steps Level.ballRolling directly, without the emulator, to check
 * collecting, triangles, water and covers, switches and doors, teleports, hidden walls, bonuses,
 * placing pieces and reset. maze sets the Level fields that a loaded level would have, several of
 * them static, so each test builds its own board first. rollUntil calls ballRolling until a
 * condition holds and fails after 1000 steps.
 */
import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import org.junit.Test;

/** The rules of Level that rolling, placing and restarting rest on, on small mazes; the ball starts heading up. */
public class LevelTest
{
	/**
	 * Parallel tables in which a symbol's index picks its tile, so 'S' gives 22, '.' gives 20 and
	 * 'o' gives 60.
	 */
	private static final String	SYMBOLS	= "#.SEo~aAdThwfx$p*";
	private static final byte[]	TILES	= { 21, 20, 22, 23, 60, 50, 24, 30, 51, 57, 56, 80, 81, 82, 61, 55, 18 };

	private Level				level;

	/** '0'-'7' are triangles; the other tiles as in SYMBOLS. */
	private void maze(String... rows)
	{
		level = new Level();
		level.mazeWidth = rows[0].length();
		level.mazeHeight = rows.length;
		level.maze = new byte[level.mazeWidth * level.mazeHeight];
		Level.remaining = 0;
		for (int p = 0; p < level.maze.length; p++)
		{
			char c = rows[p / level.mazeWidth].charAt(p % level.mazeWidth);
			// Digits stand for their own value; any other character must be in SYMBOLS, or indexOf
			// returns -1 and the lookup throws.
			level.maze[p] = (byte) (Character.isDigit(c) ? c - '0' : TILES[SYMBOLS.indexOf(c)]);
			if (c == 'S')
			{
				// Start and ball share one position, as after a reset.
				Level.startCol = Level.ballCol = p % level.mazeWidth;
				Level.startRow = Level.ballRow = p / level.mazeWidth;
			}
			// The first 'T' sets teleportA and any later one sets teleportB.
			if (c == 'T' && level.teleportA == 0) level.teleportA = p;
			else if (c == 'T') level.teleportB = p;
			if (c == 'o') Level.remaining++;
		}
		// initialRemaining keeps the count of 'o' tiles for reset, and exitOpen is static, so it
		// is cleared from earlier tests.
		Level.initialRemaining = Level.remaining;
		Level.exitOpen = false;
	}

	private int cell(int col, int row)
	{
		return level.maze[row * level.mazeWidth + col];
	}

	private void rollUntil(BooleanSupplier done)
	{
		for (int step = 0; !done.getAsBoolean(); step++)
		{
			assertTrue("the ball never got there", step < 1000);
			level.ballRolling();
		}
	}

	@Test
	public void trianglesTurnWallsSendBackAndTheExitOpensOnceEveryBallIsCollected()
	{
		maze("######",
			 "#0Epo#",
			 "#S####",
			 "######");
		// Going up from S, triangle 0 turns the ball right, past the shut exit, to column 3.
		rollUntil(() -> Level.ballCol == 3);
		assertEquals(1, Level.ballRow);
		assertFalse(Level.exitOpen);
		rollUntil(() -> Level.remaining == 0);
		// The collected ball's cell becomes 64; the exit then opens, and triangle 0 is still in
		// place.
		assertEquals(64, cell(4, 1));
		rollUntil(() -> Level.exitOpen);
		assertEquals(0, cell(1, 1));
	}

	@Test
	public void aSetBTriangleBreaksAfterOneUseAndResetPutsTheLevelBack()
	{
		maze("#####",
			 "#4.o#",
			 "#S###",
			 "#####");
		rollUntil(() -> Level.remaining == 0);
		// Triangle 4 becomes 8 after one use, and from then on the ball stays on row 1.
		assertEquals(8, cell(1, 1));
		for (int step = 0; step < 100; step++)
		{
			level.ballRolling();
			assertEquals(1, Level.ballRow);
		}
		level.reset();
		assertEquals(4, cell(1, 1));
		assertEquals(60, cell(3, 1));
		assertEquals(1, Level.remaining);
		assertEquals(Level.startCol, Level.ballCol);
		assertEquals(Level.startRow, Level.ballRow);
	}

	@Test
	public void waterSendsTheBallBackUntilACoverLetsItCross()
	{
		maze("###",
			 "#E#",
			 "#~#",
			 "#S#",
			 "###");
		// Without a cover, the water at (1, 2) keeps sending the ball back to row 3.
		for (int step = 0; step < 100; step++)
		{
			level.ballRolling();
			assertEquals(3, Level.ballRow);
		}
		Level.covers = 1;
		level.insertObject(1, 2, 18);
		assertEquals(0, Level.covers);
		rollUntil(() -> Level.exitOpen);
	}

	@Test
	public void aSwitchSlidesItsDoorAndResetClosesItAgain()
	{
		maze("#dA#",
			 "#.##",
			 "#a##",
			 "#S##",
			 "####");
		Level.doorAOpen = true;
		// Reaching switch 'a' turns its cell from 24 to 25 and shuts door A.
		rollUntil(() -> !Level.doorAOpen);
		assertEquals(25, cell(1, 2));
		// Row 0, dropA and the door flag are set by hand to a moved state, so reset has something
		// to undo.
		level.maze[1] = 53;
		level.maze[2] = 31;
		Main.dropA = 20;
		level.reset();
		assertTrue(Level.doorAOpen);
		assertEquals(0, Main.dropA);
		assertEquals(24, cell(1, 2));
		assertEquals(51, cell(1, 0));
		assertEquals(30, cell(2, 0));
	}

	@Test
	public void aTeleportSendsTheBallOnFromItsPair()
	{
		maze("#####",
			 "#T#E#",
			 "#S#T#",
			 "#####");
		rollUntil(() -> Level.exitOpen);
		// The ball enters the T at (1, 1), leaves from the T at (3, 2) and goes up to the exit.
		assertEquals(3, Level.ballCol);
	}

	@Test
	public void aHiddenWallGivesWayOnTheThirdHitAndShowsWhatIsBehindIt()
	{
		maze("#####",
			 "#fwx#",
			 "#h###",
			 "#S###",
			 "#####");
		// Two calls make one hit; the first two hits leave the hidden wall, 56, in place.
		for (int hit = 1; hit <= 2; hit++)
		{
			level.ballRolling();
			level.ballRolling();
			assertEquals(56, cell(1, 2));
		}
		level.ballRolling();
		// On the third hit the wall becomes floor, and 'f', 'w' and 'x' show 20, 21 and 61.
		assertEquals(20, cell(1, 2));
		assertEquals(20, cell(1, 1));
		assertEquals(21, cell(2, 1));
		assertEquals(61, cell(3, 1));
	}

	@Test
	public void aBonusTakesFiveMinutesOffTheClockUnlessTheLevelWasChosen()
	{
		// Clock before and after: 400 - 300 = 100, and 200 stops at 0 instead of going below zero.
		int[][] clock = { { 400, 100 }, { 200, 0 } };
		for (int[] seconds : clock)
		{
			maze("###",
				 "#$#",
				 "#S#",
				 "###");
			Level.noPenalty = false;
			Main.totalSeconds = seconds[0];
			rollUntil(() -> cell(1, 1) == 20);
			assertEquals(seconds[1], Main.totalSeconds);
		}
		maze("###",
			 "#$#",
			 "#S#",
			 "###");
		// With noPenalty the bonus is still collected, but the clock stays at 400.
		Level.noPenalty = true;
		Main.totalSeconds = 400;
		rollUntil(() -> cell(1, 1) == 20);
		assertEquals(400, Main.totalSeconds);
	}

	@Test
	public void piecesGoOnFloorWaterOrTrianglesAndComeOffAgain()
	{
		maze("..~#*");
		Main.toolIndex = 1;
		level.insertObject(0, 0, 0);
		// A piece placed on a triangle replaces it.
		level.insertObject(0, 0, 2);
		assertEquals(2, cell(0, 0));
		Main.toolIndex = 2;
		level.insertObject(1, 0, 1);
		// Set 2 adds 4, so key 1 gives 5.
		assertEquals(5, cell(1, 0));
		level.insertObject(2, 0, 1);
		level.insertObject(3, 0, 1);
		level.insertObject(4, 0, 1);
		// Water, wall and an already covered cell take no triangle.
		assertEquals(50, cell(2, 0));
		assertEquals(21, cell(3, 0));
		assertEquals(18, cell(4, 0));
		// With no covers left, a cover cannot go on water.
		Level.covers = 0;
		level.insertObject(2, 0, 18);
		assertEquals(50, cell(2, 0));
		level.removeObject(0, 0);
		level.removeObject(1, 0);
		level.removeObject(4, 0);
		assertEquals(20, cell(0, 0));
		assertEquals(20, cell(1, 0));
		// Removing a cover turns the cell back into water and returns the cover to Level.covers.
		assertEquals(50, cell(4, 0));
		assertEquals(1, Level.covers);
	}
}
