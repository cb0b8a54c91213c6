/*
 * Keeps one maze level as a row-major byte grid and moves a ball through it cell by cell.
 * loadLevel reads the grid from levels.map; nextLevel and chooseLevel clear per-level state before
 * calling it, and reset puts the ball back at its start and undoes cells the ball changed. Each
 * ballRolling call either picks the next cell step from the value of the cell ahead via moveTable,
 * or moves the pixel position toward that cell. insertObject and removeObject trade placed cells
 * against the static stock counters itemsA, itemsB and covers.
 */
import java.io.DataInputStream;
import java.io.IOException;

public class Level
{

	/**
	 * Rows are move codes: 0 to 7 are deflector cell values, 8 turns the ball back in place and 9
	 * rolls straight on. Each row has one group per heading (0 up, 1 down, 2 left, 3 right) of
	 * {new heading, pixels to travel, column change, row change}; for example row 0 with heading 2
	 * gives {1, 20, -1, 0}: one cell left over 20 pixels, then head down.
	 */
	public static final int[][]	moveTable					= {
			{ 3, 20, 0, -1, 0, 0, 0, 0, 1, 20, -1, 0, 2, 0, 0, 0 },
			{ 2, 20, 0, -1, 0, 0, 0, 0, 3, 0, 0, 0, 1, 20, 1, 0 },
			{ 1, 0, 0, 0, 2, 20, 0, 1, 3, 0, 0, 0, 0, 20, 1, 0 },
			{ 1, 0, 0, 0, 3, 20, 0, 1, 0, 20, -1, 0, 2, 0, 0, 0 },
			{ 3, 20, 0, -1, 0, 0, 0, 0, 1, 20, -1, 0, 2, 0, 0, 0 },
			{ 2, 20, 0, -1, 0, 0, 0, 0, 3, 0, 0, 0, 1, 20, 1, 0 },
			{ 1, 0, 0, 0, 2, 20, 0, 1, 3, 0, 0, 0, 0, 20, 1, 0 },
			{ 1, 0, 0, 0, 3, 20, 0, 1, 0, 20, -1, 0, 2, 0, 0, 0 },
			{ 1, 0, 0, 0, 0, 0, 0, 0, 3, 0, 0, 0, 2, 0, 0, 0 },
			{ 0, 20, 0, -1, 1, 20, 0, 1, 2, 20, -1, 0, 3, 20, 1, 0 } };

	/**
	 * Reopened by every loadLevel call and closed at its end.
	 */
	public static DataInputStream	levelStream					= null;

	private int						levelOffset;
	public int						mazeWidth;
	public int						mazeHeight;
	/**
	 * facing is the direction of the step being animated; heading picks the next step and may
	 * already differ after moveTable turns the ball.
	 */
	private int						facing;
	private int						heading;
	private int						startHeading;
	public byte[]					maze;
	public static int				startCol;
	public static int				startRow;
	public static int				ballCol;
	public static int				ballRow;
	/**
	 * 1-based index into the offset table of levels.map.
	 */
	public static byte				levelIndex					= 1;
	public int						ballPixX;
	public int						ballPixY;
	public int						teleportA;
	public int						teleportB;
	public static int				itemsA						= 0;
	public static int				itemsB						= 0;
	public static int				covers						= 3;
	public static int				remaining;
	public static int				initialRemaining;
	/**
	 * Pixels still to travel toward the cell already stored in ballCol and ballRow; 0 makes the
	 * next ballRolling call choose a new step.
	 */
	private int						moveLeft;
	public static boolean			doorAOpen					= true;
	public static boolean			doorBOpen					= true;
	public static boolean			doorCOpen					= true;
	public static boolean			noPenalty					= false;
	public static boolean			exitOpen					= false;
	/**
	 * Bounces off a 56 cell left before the next one reveals hidden cells.
	 */
	private int						hiddenCharges				= 2;
	public static int				speed						= 8;
	public static int				spin						= 0;
	public static int				spinPhase					= 0;

	/**
	 * Reads a skipped leading int, a table of one int offset per level, then at this level's
	 * offset the width, height, start heading and count bytes and width * height cell bytes.
	 */
	public void loadLevel() throws IOException
	{
		moveLeft = 0;
		levelStream = new DataInputStream(Main.midlet.getClass().getResourceAsStream("/levels.map"));
		levelStream.readInt();
		levelStream.skip(levelIndex * 4 - 4);
		levelOffset = levelStream.readInt();
		// Reads so far total 4 + levelIndex * 4 bytes, so this skip lands on the absolute offset;
		// with levelIndex 2 and offset 100 the positions go 4, 8, 12, then skip 88 to reach 100.
		levelStream.skip(levelOffset - levelIndex * 4 - 4);
		// read width
		mazeWidth = levelStream.read();
		// read height
		mazeHeight = levelStream.read();
		// read direction
		facing = levelStream.read();
		heading = facing;
		startHeading = heading;
		// read balls
		remaining = levelStream.read();
		initialRemaining = remaining;
		maze = new byte[mazeWidth * mazeHeight];
		levelStream.read(maze);
		levelStream.close();
	}

	/**
	 * Same clearing as chooseLevel after advancing levelIndex; an IOException from loading is only
	 * printed.
	 */
	public void nextLevel()
	{
		levelIndex++;
		exitOpen = false;
		Main.levelSeconds = 0;
		moveLeft = 0;
		spin = 0;
		spinPhase = 0;
		doorAOpen = true;
		doorBOpen = true;
		doorCOpen = true;
		teleportA = 0;
		teleportB = 0;
		hiddenCharges = 2;
		maze = null;
		try
		{
			loadLevel();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reloads the current levelIndex, so a caller sets it first.
	 */
	public void chooseLevel()
	{
		exitOpen = false;
		Main.levelSeconds = 0;
		moveLeft = 0;
		spin = 0;
		spinPhase = 0;
		doorAOpen = true;
		doorBOpen = true;
		doorCOpen = true;
		teleportA = 0;
		teleportB = 0;
		hiddenCharges = 2;
		maze = null;
		try
		{
			loadLevel();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Needs a loaded maze. Cells 8 to 11 and 64 go back by 4; 25, 27, 29, 31, 33, 35, 53 and 54
	 * return to 24, 26, 28, 30, 32, 34, 51 and 52.
	 */
	public void reset()
	{
		spin = 0;
		spinPhase = 0;
		Main.dropA = 0;
		Main.dropB = 0;
		Main.dropC = 0;

		doorAOpen = true;
		doorBOpen = true;
		doorCOpen = true;
		ballCol = startCol;
		ballRow = startRow;
		ballPixX = ballCol * 20;
		ballPixY = ballRow * 20;
		heading = startHeading;
		moveLeft = 0;
		remaining = Level.initialRemaining;

		System.gc();
		for (int i = 0; i < maze.length; i++)
		{
			switch (maze[i])
			{
				case 8:
					maze[i] -= 4;
					break;
				case 9:
					maze[i] -= 4;
					break;
				case 10:
					maze[i] -= 4;
					break;
				case 11:
					maze[i] -= 4;
					break;
				case 25:
					maze[i] = 24;
					break;
				case 27:
					maze[i] = 26;
					break;
				case 29:
					maze[i] = 28;
					break;
				case 31:
					maze[i] = 30;
					break;
				case 33:
					maze[i] = 32;
					break;
				case 35:
					maze[i] = 34;
					break;
				case 53:
					maze[i] = 51;
					break;
				case 54:
					maze[i] = 52;
					break;
				case 64:
					maze[i] -= 4;
					break;
			}
		}
	}

	/**
	 * Clears the hit 56 cell to 20, refills the bounce count, and turns every 80, 81 and 82 in the
	 * maze into 21, 20 and 61.
	 */
	public void revealHidden(int i)
	{
		hiddenCharges = 2;
		maze[i] = 20;
		for (int j = 0; j < maze.length; j++)
		{
			switch (maze[j])
			{
				case 80:
					maze[j] = 21;
					break;
				case 81:
					maze[j] = 20;
					break;
				case 82:
					maze[j] = 61;
					break;
			}
		}
	}

	/**
	 * With moveLeft 0 the call applies the effect of the cell underfoot, maps the neighbour in the
	 * heading direction to a moveTable row, sets the target and moves the first pixels; otherwise
	 * it only continues the pixel step.
	 */
	public void ballRolling()
	{
		byte move = 0;
		if (moveLeft == 0)
		{
			switch (maze[ballRow * mazeWidth + ballCol])
			{
				// Collecting a 60 lowers remaining and falls through to become 64; 4 to 7 become 8
				// to 11, which roll straight, so those deflectors turn the ball only once.
				case 60:
					remaining--;
				case 4:
				case 5:
				case 6:
				case 7:
					maze[ballRow * mazeWidth + ballCol] += 4;
					break;
				case 23:
					if (remaining == 0)
						exitOpen = true;
					break;
				// Rolling over a switch marks it used (+1) and closes its door flag; reset reopens
				// both.
				case 24:
					maze[ballRow * mazeWidth + ballCol] += 1;
					doorAOpen = false;
					break;
				case 26:
					maze[ballRow * mazeWidth + ballCol] += 1;
					doorBOpen = false;
					break;
				case 28:
					maze[ballRow * mazeWidth + ballCol] += 1;
					doorCOpen = false;
					break;
				case 57:
					// An index splits as row = index / mazeWidth, col = index % mazeWidth; with
					// width 10, index 23 gives row 2, col 3.
					if (ballRow * mazeWidth + ballCol == teleportA)
					{
						ballRow = teleportB / mazeWidth;
						ballCol = teleportB % mazeWidth;
						ballPixX = ballCol * 20;
						ballPixY = ballRow * 20;

					}
					else if (ballRow * mazeWidth + ballCol == teleportB)
					{
						ballRow = teleportA / mazeWidth;
						ballCol = teleportA % mazeWidth;
						ballPixX = ballCol * 20;
						ballPixY = ballRow * 20;
					}
					break;
				// Clears the cell and takes 300 from Main.totalSeconds unless noPenalty, never
				// below 0.
				case 61:
					maze[ballRow * mazeWidth + ballCol] = 20;
					if (!noPenalty)
					{
						if (Main.totalSeconds > 300) Main.totalSeconds -= 300;
						else
							Main.totalSeconds = 0;
					}
					break;
			}

			switch (heading)
			{
				case 0:
					// The first value group rolls straight (row 9), the second turns the ball back
					// (row 8); any other value is used directly as a moveTable row.
					switch (maze[(ballRow - 1) * mazeWidth + ballCol])
					{
						case 8:
						case 9:
						case 10:
						case 11:
						case 18:
						case 20:
						case 22:
						case 23:
						case 24:
						case 25:
						case 26:
						case 27:
						case 28:
						case 29:
						case 53:
						case 54:
						case 55:
						case 57:
						case 60:
						case 61:
						case 64:
							move = 9;
							break;
						case 21:
						case 30:
						case 31:
						case 32:
						case 33:
						case 34:
						case 35:
						case 50:
						case 51:
						case 52:
							move = 8;
							break;
						case 56:
							// The first two hits only bounce; the third reveals and still bounces.
							if (hiddenCharges > 0)
							{
								hiddenCharges--;
								move = 8;
								break;
							}
							revealHidden((ballRow - 1) * mazeWidth + ballCol);
							move = 8;
							break;
						default:
							move = maze[(ballRow - 1) * mazeWidth + ballCol];
							// Among 4 to 7, only 6 and 7 reverse an upward ball, so bouncing off
							// them makes them passable 10 and 11; each other direction does the
							// same for its two reversing values.
							switch (move)
							{
								case 6:
								case 7:
									maze[(ballRow - 1) * mazeWidth + ballCol] += 4;
									break;
							}
							break;
					}
					facing = 0;
					break;
				case 1:
					switch (maze[(ballRow + 1) * mazeWidth + ballCol])
					{
						case 8:
						case 9:
						case 10:
						case 11:
						case 18:
						case 20:
						case 22:
						case 23:
						case 24:
						case 25:
						case 26:
						case 27:
						case 28:
						case 29:
						case 53:
						case 54:
						case 55:
						case 57:
						case 60:
						case 61:
						case 64:
							move = 9;
							break;
						case 21:
						case 30:
						case 31:
						case 32:
						case 33:
						case 34:
						case 35:
						case 50:
						case 51:
						case 52:
							move = 8;
							break;
						case 56:
							if (hiddenCharges > 0)
							{
								hiddenCharges--;
								move = 8;
								break;
							}
							revealHidden((ballRow + 1) * mazeWidth + ballCol);
							move = 8;
							break;
						default:
							move = maze[(ballRow + 1) * mazeWidth + ballCol];
							switch (move)
							{
								case 4:
								case 5:
									maze[(ballRow + 1) * mazeWidth + ballCol] += 4;
									break;
							}
							break;
					}
					facing = 1;
					break;
				case 2:
					switch (maze[(ballRow) * mazeWidth + ballCol - 1])
					{
						case 8:
						case 9:
						case 10:
						case 11:
						case 18:
						case 20:
						case 22:
						case 23:
						case 24:
						case 25:
						case 26:
						case 27:
						case 28:
						case 29:
						case 53:
						case 54:
						case 55:
						case 57:
						case 60:
						case 61:
						case 64:
							move = 9;
							break;
						case 21:
						case 30:
						case 31:
						case 32:
						case 33:
						case 34:
						case 35:
						case 50:
						case 51:
						case 52:
							move = 8;
							break;
						case 56:
							if (hiddenCharges > 0)
							{
								hiddenCharges--;
								move = 8;
								break;
							}
							revealHidden(ballRow * mazeWidth + ballCol - 1);
							move = 8;
							break;
						default:
							move = maze[(ballRow) * mazeWidth + ballCol - 1];
							switch (move)
							{
								case 5:
								case 6:
									maze[(ballRow) * mazeWidth + ballCol - 1] += 4;
									break;
							}
							break;
					}
					facing = 2;
					break;
				case 3:
					switch (maze[(ballRow) * mazeWidth + ballCol + 1])
					{
						case 8:
						case 9:
						case 10:
						case 11:
						case 18:
						case 20:
						case 22:
						case 23:
						case 24:
						case 25:
						case 26:
						case 27:
						case 28:
						case 29:
						case 53:
						case 54:
						case 55:
						case 57:
						case 60:
						case 61:
						case 64:
							move = 9;
							break;
						case 21:
						case 30:
						case 31:
						case 32:
						case 33:
						case 34:
						case 35:
						case 50:
						case 51:
						case 52:
							move = 8;
							break;
						case 56:
							if (hiddenCharges > 0)
							{
								hiddenCharges--;
								move = 8;
								break;
							}
							revealHidden(ballRow * mazeWidth + ballCol + 1);
							move = 8;
							break;
						default:
							move = maze[(ballRow) * mazeWidth + ballCol + 1];
							switch (move)
							{
								case 4:
								case 7:
									maze[(ballRow) * mazeWidth + ballCol + 1] += 4;
									break;
							}
							break;
					}
					facing = 3;
					break;
			}

			// ballCol and ballRow jump to the target at once; the pixel position catches up over
			// later calls.
			moveLeft = moveTable[move][heading * 4 + 1];
			ballCol += moveTable[move][heading * 4 + 2];
			ballRow += moveTable[move][heading * 4 + 3];
			heading = moveTable[move][heading * 4];
			// 0 means the ball reversed without moving; standing on a 0 to 7 deflector, that
			// cell's entry turns the new heading again.
			if (moveLeft == 0)
			{
				switch (maze[ballRow * mazeWidth + ballCol])
				{
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
						facing = heading = moveTable[(maze[ballRow * mazeWidth + ballCol])][heading * 4];
						break;
				}
			}
			else
			{
				// The last step moves only the remainder so the ball ends on the 20-pixel grid; at
				// speed 8 a step goes 8, 8, 4.
				if (moveLeft - speed >= 0)
				{
					switch (facing)
					{
						case 0:
							ballPixY -= speed;
							break;
						case 1:
							ballPixY += speed;
							break;
						case 2:
							ballPixX -= speed;
							break;
						case 3:
							ballPixX += speed;
							break;
					}
					moveLeft -= speed;
				}
				else if (moveLeft - speed < 0)
				{
					switch (facing)
					{
						case 0:
							ballPixY -= moveLeft;
							break;
						case 1:
							ballPixY += moveLeft;
							break;
						case 2:
							ballPixX -= moveLeft;
							break;
						case 3:
							ballPixX += moveLeft;
							break;
					}
					moveLeft = 0;
				}

				// spin moves by 20 within 0 to 180 and wraps: up and right count down (0 goes to
				// 180), down and left count up (180 goes to 0); spinPhase is 0 vertical, 20
				// horizontal.
				switch (facing)
				{
					case 0:
						spinPhase = 0;
						spin = spin > 0 ? spin - 20 : 180;
						break;
					case 1:
						spinPhase = 0;
						spin = spin < 180 ? spin + 20 : 0;
						break;
					case 2:
						spinPhase = 20;
						spin = spin < 180 ? spin + 20 : 0;
						break;
					case 3:
						spinPhase = 20;
						spin = spin > 0 ? spin - 20 : 180;
						break;
				}
			}
			return;
		}
		else
		{
			if (moveLeft - speed >= 0)
			{
				switch (facing)
				{
					case 0:
						ballPixY -= speed;
						break;
					case 1:
						ballPixY += speed;
						break;
					case 2:
						ballPixX -= speed;
						break;
					case 3:
						ballPixX += speed;
						break;
				}
				moveLeft -= speed;
			}
			else if (moveLeft - speed < 0)
			{
				switch (facing)
				{
					case 0:
						ballPixY -= moveLeft;
						break;
					case 1:
						ballPixY += moveLeft;
						break;
					case 2:
						ballPixX -= moveLeft;
						break;
					case 3:
						ballPixX += moveLeft;
						break;
				}
				moveLeft = 0;
			}
			switch (facing)
			{
				case 0:
					spinPhase = 0;
					spin = spin > 0 ? spin - 20 : 180;
					break;
				case 1:
					spinPhase = 0;
					spin = spin < 180 ? spin + 20 : 0;
					break;
				case 2:
					spinPhase = 20;
					spin = spin < 180 ? spin + 20 : 0;
					break;
				case 3:
					spinPhase = 20;
					spin = spin > 0 ? spin - 20 : 180;
					break;
			}
		}
	}

	/**
	 * Accepts only 20, 50 or 0 to 7 cells. Type 18 on a 50 places a cover while covers remain and
	 * returns; elsewhere it changes nothing. Types 0 to 3 first return an existing deflector to
	 * stock, then toolIndex 1 places the value using itemsA and returns before itemsB, toolIndex 2
	 * places value + 4 using itemsB, and any other tool places nothing.
	 */
	public void insertObject(int col, int row, int type)
	{
		/* rollable: */
		if (maze[(row) * mazeWidth + col] == 20 || maze[(row) * mazeWidth + col] == 50
				|| maze[(row) * mazeWidth + col] >= 0 && maze[(row) * mazeWidth + col] <= 7)
		{
			if (type == 18 && maze[(row) * mazeWidth + col] == 50 && covers > 0)
			{
				maze[(row) * mazeWidth + col] = 18;
				covers--;
			}
			switch (maze[(row) * mazeWidth + col])
			{
				case 20:
					/* removeObject is not performed if field empty */
					break;
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					if (type != 18)
						removeObject(col, row);
					break;
				default:
					return;
			}

			switch (type)
			{
				case 0:
					if (Main.toolIndex == 1)
					{
						maze[(row) * mazeWidth + col] = 0;
						itemsA--;
					}
					if (Main.toolIndex == 2) maze[(row) * mazeWidth + col] = 4;
					else
						return;
					break;
				case 1:
					if (Main.toolIndex == 1)
					{
						maze[(row) * mazeWidth + col] = 1;
						itemsA--;
					}
					if (Main.toolIndex == 2) maze[(row) * mazeWidth + col] = 5;
					else
						return;
					break;
				case 2:
					if (Main.toolIndex == 1)
					{
						maze[(row) * mazeWidth + col] = 2;
						itemsA--;
					}
					if (Main.toolIndex == 2) maze[(row) * mazeWidth + col] = 6;
					else
						return;
					break;
				case 3:
					if (Main.toolIndex == 1)
					{
						maze[(row) * mazeWidth + col] = 3;
						itemsA--;
					}
					if (Main.toolIndex == 2) maze[(row) * mazeWidth + col] = 7;
					else
						return;
					break;

				default:
					return;
			}
			itemsB--;
		}
	}

	/**
	 * Refunds 0 to 3 to itemsA, 4 to 7 to itemsB and a cover to covers; used 8 to 11 and other
	 * values stay.
	 */
	public void removeObject(int col, int row)
	{
		switch (maze[(row) * mazeWidth + col])
		{
			case 0:
			case 1:
			case 2:
			case 3:
				itemsA++;
				maze[(row) * mazeWidth + col] = 20;
				break;
			case 4:
			case 5:
			case 6:
			case 7:
				itemsB++;
				maze[(row) * mazeWidth + col] = 20;
				break;
			case 18:
				maze[(row) * mazeWidth + col] = 50;
				covers++;
				break;
			default:
				break;
		}
	}
}
