/*
 * Runs a tile-based maze game on a MIDP Canvas. A background thread loops over key-driven cursor
 * steps, ball steps, view offset and repainting. paint composes the visible maze into an
 * off-screen image, then overlays the cursor or ball, toolbar, clock and tool picker. Key presses
 * switch between an editing cursor that places and removes objects through Level and a rolling
 * ball driven by Level.ballRolling. Menus form a small state machine in menuState: gameMenu draws
 * them into the same off-screen image from the thread, and paint shows them while inMenu is set.
 * Much of the state is static, here and in Level, and init must run before start so the images,
 * the level and its animated cells exist.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Canvas supplies the paint and key callbacks; Runnable supplies the loop that start runs on its
 * own thread.
 */
public class Main extends Canvas implements Runnable {

    /**
     * The single Level instance, created in init; its maze array of cell codes is read by paint
     * and animLoad and changed by insertObject, removeObject and the door animation in paint.
     */
    private static Level level;
    /**
     * Must be set before init runs, since init loads resources through its class and the exit
     * screen calls destroyApp and notifyDestroyed on it.
     */
    public static Midlet midlet;
    private Thread thread;

    //Level data
    public static RecordStore recordStore;
    /**
     * Cleared by stop; run checks it once per pass, so the thread ends after the pass it is in.
     */
    public static boolean running = true;
    /**
     * Stream over the bundled picture archive, read in order by init: an int count, that many int
     * sizes, then each image's bytes.
     */
    public static DataInputStream dataStream = null;
    /**
     * Byte length of each packed image, in the same order as imageNames.
     */
    private int[] imageSizes;
    /**
     * The position of each name fixes the index that images and paint use, e.g. 2 for "objectsL"
     * and 9 for "doorsL", so the archive must hold the images in this order.
     */
    public static String[] imageNames = {"cursorL", "floorwallL", "objectsL", "waterL", "menuL", "ballL", "startendL", "switchesL", "gatesL", "doorsL", "floorwall1L", "floorwall2L"};
    public static Image[] images = new Image[imageNames.length];
    //pairs of cell index and tile id of the animated cells
    public static int[] animCells;
    /**
     * Shared scratch buffer: init reuses it for each packed image, saveGame builds the save record
     * in it, and loadGame leaves the loaded record there for the Load Game branch of keyPressed to
     * copy the maze from.
     */
    public static byte[] recordData;

    private int screenWidth;
    private int screenHeight;

    /**
     * Starts true with keyCode 0, which matches no case in moveCursor, so nothing moves before the
     * first key event.
     */
    private boolean keyDown = true;
    /**
     * Last pressed key; keyPressed may reset it to 0 so one press is not handled a second time by
     * the menu block.
     */
    private int keyCode = 0;

    /**
     * Timestamps from System.currentTimeMillis that throttle cursor steps (more than 50 ms apart),
     * ball steps (more than ballSpeed ms apart) and the clock tick (at least 1000 ms apart).
     */
    public static long lastMoveTime;
    public static long lastRollTime;
    public static long lastClockTime;

    /**
     * Gates the animated-cell pass in paint, which runs when at least 1 ms has passed since the
     * previous pass.
     */
    public static long lastAnimTime;

    /**
     * Graphics of the off-screen image; paint and startMenuFrame each fetch a fresh one from
     * scrOff before drawing.
     */
    public static Graphics gOff;
    /**
     * Screen-sized off-screen buffer; paint copies it to the canvas 25 pixels down, below the
     * toolbar, so its bottom 25 rows fall off the screen.
     */
    public static Image scrOff;
    /**
     * Write index into animCells while animLoad runs; it is back at 0 when animLoad ends.
     */
    private int animCount = 0;

    /**
     * Cursor position in maze cells, kept inside the maze by moveCursor and set to the start cell
     * by animLoad.
     */
    private int cursorX;
    private int cursorY;

    /**
     * Pixel point that calculateOffset centres the view on: the cursor cell times 20 in cursor
     * mode, otherwise the ball's pixel position.
     */
    private int cursorPixX;
    private int cursorPixY;

    /**
     * Pixel offset of the view into the maze; a maze pixel at (x, y) lands at (x - scrOffX, y -
     * scrOffY) in the off-screen image.
     */
    public static int scrOffX;
    public static int scrOffY;

    /**
     * True while the player edits with the cursor; false while the ball rolls, which lets run call
     * ballRolling and makes paint draw the ball in place of the cursor.
     */
    private boolean cursorMode = true;

    /**
     * Current frame of the water strip images[3]; it advances once for every water cell in every
     * animation pass, so all water cells share it.
     */
    public static int waterFrame = 0;
    /**
     * Pixels the sliding piece has moved for gates 30, 32 and 34 respectively; each grows by 5 per
     * animation pass and at 20 or more the cell codes change.
     */
    public static int dropA = 0;
    public static int dropB = 0;
    public static int dropC = 0;

    /**
     * Scratch cell coordinates used by the animation pass in paint.
     */
    public int cellX;
    public int cellY;

    //Menu data 
    public static int smallMenuPos = 2;
    /**
     * True while the tool picker is open; direction keys then cycle toolIndex and cursor movement
     * is blocked.
     */
    private boolean pickerOpen = false;
    /**
     * While set, run calls gameMenu each pass and paint shows the menu image instead of the maze.
     */
    public static boolean inMenu = true;

    /**
     * Menu screen: 0 main, 1 new/load, 2 speed, 3 help, 4 exit, 5 in-game, 6 level choice, 7 level
     * done, as dispatched by gameMenu.
     */
    public static int menuState = 0;
    /**
     * 1-based highlighted entry on the current screen.
     */
    public static int menuItem = 1;
    /**
     * Pending move set by keyPressed (-1 up, 1 down), applied and reset to 0 by the next menu
     * draw, so one press moves the highlight once.
     */
    public static int menuDir = 0;
    /**
     * First level number in the four-line window of the level screen; levelPick is the 1-based
     * highlighted line, so the chosen level is levelStart + levelPick - 1.
     */
    public static int levelStart = 1;
    public static int levelPick = 1;
    /**
     * Tool shown in the toolbar and picker, cycling through 1 to 3.
     */
    public static int toolIndex = 1;
    /**
     * Y of the first menu line; each further line sits one menuFnt height lower.
     */
    public static int menuTop = 30;

    //new game data
    public static byte maxLevel = 38;
    /**
     * Set when a save finishes; drawContinueMenu shows its message for 2000 ms after it.
     */
    public static long savedMsgTime = 0;
    /**
     * Set when a level is finished; drawLevelDone shows the results for 3000 ms after it, then
     * moves on to the next level.
     */
    public static long levelDoneTime = 0;

    /**
     * Minimum milliseconds between ball steps; the speed screen keeps it between 0 and 90 in steps
     * of 10, and lower is faster.
     */
    public static long ballSpeed = 0;

    //current level
    public static long levelStartTime = 0;
    /**
     * Set together with levelStartTime when a level is picked on the level screen; drawLevelMenu
     * leaves the menu once more than 100 ms have passed and clears it.
     */
    public boolean startingLevel = false;

    private Image toolbarImage;
    private Image mainMenuImage;

    //number of visible tiles
    private int visibleCols;
    /**
     * Both are set in init as screen size / 20 + 2, so tiles cut by either edge are still drawn: a
     * 240 pixel width gives 12 full columns plus 2, i.e. 14, since scrOffX need not be a multiple
     * of 20.
     */
    private int visibleRows;

    /**
     * Whole-game play time in seconds, advanced by the clock in paint, saved by saveGame and
     * restored by loadGame.
     */
    public static int totalSeconds;
    /**
     * Holds totalSeconds when a level starts as a baseline; when the level ends it holds the
     * seconds spent on it, for drawLevelDone.
     */
    public static int levelSeconds = 0;

    /**
     * Counts tiles drawn during one paint pass; reset to 0 when paint reaches the picker step.
     */
    private int drawCount = 0;

    /**
     * Only builds the tile lookup; screen-dependent setup waits for init, which needs the canvas
     * size and the midlet.
     */
    public Main() {

        // One entry per level index 0 to 38; each value indexes images to choose the floor and
        // wall sheet that level draws its tiles from, e.g. level 2 uses images[10].
        tileIds = new byte[]{0, 11, 10, 1, 1, 1, 1, 1, 1, 10, 1, 11, 11, 1, 10, 11, 10, 1, 10, 10, 11, 1, 1, 1, 1, 1, 1, 10, 1, 1, 11, 10, 1, 1, 10, 1, 1, 1, 11};
    }

    private byte[] tileIds;    
    
    /**
     * Font for toolbar text; of the menu fonts below, menuFnt's height also sets the spacing of
     * menu lines.
     */
    public Font fnt = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public Font menuFnt = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    public Font boldMenuFnt = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
    public Font menuSmlFnt = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Must run once before start: it fixes the screen size, unpacks every image, loads the level
     * and indexes its animated cells. Throws IOException if a resource cannot be read.
     */
    public void init() throws IOException {

        setFullScreenMode(true);
        //screen dimension
        screenWidth = getWidth();
        screenHeight = getHeight();
        
        //calculate number of visible tiles
        visibleCols = screenWidth / 20 + 2;
        visibleRows = screenHeight / 20 + 2;
        
        // data stream for pictures
        dataStream = new DataInputStream(midlet.getClass().getResourceAsStream("/pictures.pic"));
        // Archive header: an int count followed by that many int sizes.
        imageSizes = new int[dataStream.readInt()];
        for (int f = 0; f < imageSizes.length; f++) {
            imageSizes[f] = dataStream.readInt();
        }
        // Loops over imageNames rather than imageSizes, so the archive must list at least as many
        // images as there are names.
        for (int f = 0; f < imageNames.length; f++) {
            // Sized to this image's entry so createImage decodes one image from the buffer.
            recordData = new byte[imageSizes[f]];
            dataStream.read(recordData);
            images[f] = Image.createImage(recordData, 0, recordData.length);
        }

        toolbarImage = Image.createImage("/toolbar.png");
        mainMenuImage = Image.createImage("/mainMenu.png");
        // Off-screen buffer matching the screen; paint draws the maze into it before anything
        // reaches the canvas.
        scrOff = Image.createImage(screenWidth, screenHeight);

        //start Level 
        level = new Level();
        // animLoad below scans the maze that loadLevel has just filled.
        level.loadLevel();

        //initialize animated cells
        animLoad();
    }

    /**
     * Scans every maze cell once after a level is loaded: codes 50 to 52 are stored as (cell
     * index, code) pairs for the animation pass in paint, code 22 sets the cursor, ball and start
     * cell and the ball's pixel position, and code 57 fills the teleport fields. Cell p lies at
     * column p % mazeWidth and row p / mazeWidth; with width 30, p = 65 is column 5, row 2.
     */
    public void animLoad() {
        // A fresh array each call drops the pairs of the previous level.
        animCells = new int[80];
        for (int p = 0; p < level.maze.length; p++) {
            switch (level.maze[p]) {
                case 50:
                case 51:
                case 52:
                    animCells[animCount++] = p;
                    animCells[animCount++] = level.maze[p];
                    break;
                case 22:
                    cursorX = Level.ballCol = Level.startCol = p % level.mazeWidth;
                    cursorY = Level.ballRow = Level.startRow = p / level.mazeWidth;
                    level.ballPixX = Level.ballCol * 20;
                    level.ballPixY = Level.ballRow * 20;
                    break;
                case 57:
                    // A code-57 cell goes to teleportA only while teleportA is 0; each later one
                    // overwrites teleportB.
                    if (level.teleportA == 0) {
                        level.teleportA = p;
                    } else {
                        level.teleportB = p;
                    }
                    break;
            }
        }
        animCount = 0;
    }

    /**
     * Draws one frame on two layers. Outside the menu, the visible tiles and the animated cells go
     * into the off-screen image, which is copied 25 pixels down; the cursor or ball, toolbar,
     * clock, tool and picker are then drawn straight onto the canvas above it. In the menu, the
     * off-screen image already holds what gameMenu drew, so it is only copied under the main menu
     * image.
     */
    public void paint(Graphics g) {

        // getGraphics returns a new Graphics each frame, so clip and colour from the previous
        // frame do not carry over.
        gOff = scrOff.getGraphics();

        if (!inMenu) {

            // The grey fill shows wherever no tile image is drawn, such as past the maze edge.
            gOff.setColor(155, 155, 155);
            gOff.fillRect(0, 0, getWidth(), getHeight());

            gOff.setClip(0, 0, 20, 20);
            
            //calculates edges of the visible area
            //visible tiles start
            int startCol = scrOffX / 20;
            // First tile touching the view; e.g. scrOffX 190 gives column 9, drawn from x = -10.
            int startRow = scrOffY / 20;
            //visible tiles end
            int endRow = startRow + visibleRows < level.mazeHeight ? startRow + visibleRows : level.mazeHeight;
            int endCol = startCol + visibleCols < level.mazeWidth ? startCol + visibleCols : level.mazeWidth;

            //returns visible tiles rows
            for (int row = startRow; row < endRow; row++) {

                //returns every visible tile in every row
                for (int col = startCol; col < endCol; col++) {

                    drawCount++;

                    int pixX = col * 20 - scrOffX;
                    int pixY = row * 20 - scrOffY;
                    // Row-major index into level.maze.
                    int cell = row * level.mazeWidth + col;
                    
                    // Every sheet below is drawn at a negative offset inside this 20 by 20 clip,
                    // so only one 20 pixel frame shows: an x offset of -20k picks frame column k
                    // and a y offset of -20 picks the second row. E.g. code 2 draws images[2] at
                    // pixX - 40, showing its third frame.
                    gOff.setClip(pixX, pixY, 20, 20);

                    //draws the tile of the maze cell
                    switch (level.maze[cell]) {
                        // Many codes first lay the level's floor tile chosen by tileIds and then
                        // an object frame over it. Code 50 has no case here, so the animation pass
                        // below is what draws it.
                        case 0:
                            // Anchor 20 is Graphics.TOP | Graphics.LEFT, used for every image in
                            // this method.
                            gOff.drawImage(images[tileIds[Level.levelIndex]], pixX, pixY, 20);
                            gOff.drawImage(images[2], pixX, pixY, 20);
                            break;
                        case 1:
                            gOff.drawImage(images[tileIds[Level.levelIndex]], pixX, pixY, 20);
                            gOff.drawImage(images[2], pixX - 20, pixY, 20);
                            break;
                        case 2:
                            gOff.drawImage(images[tileIds[Level.levelIndex]], pixX, pixY, 20);
                            gOff.drawImage(images[2], pixX - 40, pixY, 20);
                            break;
                        case 3:
                            gOff.drawImage(images[tileIds[Level.levelIndex]], pixX, pixY, 20);
                            gOff.drawImage(images[2], pixX - 60, pixY, 20);
                            break;
                        case 4:
                            gOff.drawImage(images[tileIds[Level.levelIndex]], pixX, pixY, 20);
                            gOff.drawImage(images[2], pixX, pixY - 20, 20);
                            break;
                        case 5:
                            gOff.drawImage(images[tileIds[Level.levelIndex]], pixX, pixY, 20);
                            gOff.drawImage(images[2], pixX - 20, pixY - 20, 20);
                            break;
                        case 6:
                            gOff.drawImage(images[tileIds[Level.levelIndex]], pixX, pixY, 20);
                            gOff.drawImage(images[2], pixX - 40, pixY - 20, 20);
                            break;
                        case 7:
                            gOff.drawImage(images[tileIds[Level.levelIndex]], pixX, pixY, 20);
                            gOff.drawImage(images[2], pixX - 60, pixY - 20, 20);
                            break;
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                            gOff.drawImage(images[tileIds[Level.levelIndex]], pixX, pixY, 20);
                            break;
                        // Code 18 draws its frame with no floor tile under it.
                        case 18:
                            gOff.drawImage(images[2], pixX - 80, pixY, 20);
                            break;
                        case 20:
                            gOff.drawImage(images[tileIds[Level.levelIndex]], pixX, pixY, 20);
                            break;
                        case 21:
                            gOff.drawImage(images[tileIds[Level.levelIndex]], pixX - 20, pixY, 20);
                            break;
                        // Start cell; in cursor mode the ball sprite is also drawn resting on it.
                        case 22:
                            gOff.drawImage(images[6], pixX, pixY, 20);
                            if (cursorMode) {
                                gOff.setClip(pixX, pixY, 20, 20);
                                gOff.drawImage(images[5], pixX, pixY, 20);
                            }
                            break;
                        case 23:
                            gOff.drawImage(images[6], pixX - 20, pixY, 20);
                            break;
                        case 24:
                            gOff.drawImage(images[7], pixX, pixY, 20);
                            break;
                        case 25:
                            gOff.drawImage(images[7], pixX, pixY - 20, 20);
                            break;
                        case 26:
                            gOff.drawImage(images[7], pixX - 20, pixY, 20);
                            break;
                        case 27:
                            gOff.drawImage(images[7], pixX - 20, pixY - 20, 20);
                            break;
                        case 28:
                            gOff.drawImage(images[7], pixX - 40, pixY, 20);
                            break;
                        case 29:
                            gOff.drawImage(images[7], pixX - 40, pixY - 20, 20);
                            break;
                        // Paired codes share one frame of the gates sheet; the animation pass
                        // turns 30, 32 and 34 into 31, 33 and 35 once their piece has slid.
                        case 30:
                        case 31:
                            gOff.drawImage(images[8], pixX, pixY, 20);
                            break;
                        case 32:
                        case 33:
                            gOff.drawImage(images[8], pixX - 20, pixY, 20);
                            break;
                        case 34:
                        case 35:
                            gOff.drawImage(images[8], pixX - 40, pixY, 20);
                            break;
                        // Codes 51 and 52 draw the doors sheet at rest; while their gate animates,
                        // the animation pass draws over this cell again.
                        case 51:
                            gOff.drawImage(images[tileIds[Level.levelIndex]], pixX, pixY, 20);
                            gOff.drawImage(images[9], pixX - 20, pixY, 20);
                            break;
                        case 52:
                            gOff.drawImage(images[tileIds[Level.levelIndex]], pixX, pixY, 20);
                            gOff.drawImage(images[9], pixX, pixY, 20);
                            break;
                        // 53 and 54 are what 51 and 52 become after sliding, drawn as floor only.
                        case 53:
                        case 54:
                            gOff.drawImage(images[tileIds[Level.levelIndex]], pixX, pixY, 20);
                            break;
                        case 55:
                        case 56:
                            gOff.drawImage(images[tileIds[Level.levelIndex]], pixX - 20, pixY, 20);
                            break;
                        case 57:
                            gOff.drawImage(images[6], pixX - 40, pixY, 20);
                            break;
                        case 60:
                            gOff.drawImage(images[tileIds[Level.levelIndex]], pixX, pixY, 20);
                            gOff.drawImage(images[2], pixX - 80, pixY - 20, 20);
                            break;
                        case 61:
                            gOff.drawImage(images[tileIds[Level.levelIndex]], pixX, pixY, 20);
                            gOff.drawImage(images[2], pixX - 100, pixY, 20);
                            break;
                        case 64:
                            gOff.drawImage(images[tileIds[Level.levelIndex]], pixX, pixY, 20);
                            break;
                    }
                }
            }
            // Second pass, over the recorded animated cells only, drawn after the tiles so it
            // paints over them; cells outside the view get a clip that lies off the image.
            if (System.currentTimeMillis() - lastAnimTime > 0) {
                lastAnimTime = System.currentTimeMillis();
                // Each iteration handles one pair: p indexes the cell, and the p++ inside the
                // switch skips the stored code. The switch reads the cell's current maze code, so
                // a cell that became 53 or 54 matches no case and stops animating.
                for (int p = 0; p < animCells.length; p++) {
                    cellX = animCells[p] % level.mazeWidth;
                    cellY = animCells[p] / level.mazeWidth;
                    switch (level.maze[animCells[p++]]) {
                        case 50:
                            // Steps through the 20 pixel frames of the water strip, wrapping to 0
                            // after the last; a 100 pixel wide strip has frames 0 to 4.
                            waterFrame = waterFrame < images[3].getWidth() / 20 - 1 ? ++waterFrame : 0;
                            gOff.setClip(cellX * 20 - scrOffX, cellY * 20 - scrOffY, 20, 20);
                            gOff.drawImage(images[3], cellX * 20 - waterFrame * 20 - scrOffX, cellY * 20 - scrOffY, 20);
                            break;
                        case 51:

                            // Code 51 slides down into the gate cell directly below it; only gate
                            // codes 30, 32 and 34, tied to doorAOpen, doorBOpen and doorCOpen,
                            // make it move.
                            switch (level.maze[(cellY + 1) * level.mazeWidth + cellX]) {
                                case 30:
                                    //draw the sliding piece over a fresh floor tile
                                    if (!Level.doorAOpen) {
                                        // Redraws the floor, then the piece shifted down by the
                                        // drop counter after it has grown by 5, all inside this
                                        // cell's clip.
                                        gOff.setClip(cellX * 20 - scrOffX, cellY * 20 - scrOffY, 20, 20);
                                        gOff.drawImage(images[tileIds[Level.levelIndex]], cellX * 20 - scrOffX, cellY * 20 - scrOffY, 20);
                                        gOff.drawImage(images[9], cellX * 20 - 20 - scrOffX, cellY * 20 + (dropA += 5) - scrOffY, 20);//dropA steps down a fraction of a tile till reaching or exceeding 20
                                    }
                                    // After four passes the counter reaches 20: the gate below
                                    // becomes its paired code and this cell becomes 53, so later
                                    // passes skip it.
                                    if (dropA >= 20) {
                                        level.maze[(cellY + 1) * level.mazeWidth + cellX] = 31;
                                        level.maze[cellY * level.mazeWidth + cellX] = 53;
                                    }
                                    break;
                                case 32:
                                    if (!Level.doorBOpen) {
                                        gOff.setClip(cellX * 20 - scrOffX, cellY * 20 - scrOffY, 20, 20);
                                        gOff.drawImage(images[tileIds[Level.levelIndex]], cellX * 20 - scrOffX, cellY * 20 - scrOffY, 20);
                                        gOff.drawImage(images[9], cellX * 20 - 20 - scrOffX, cellY * 20 + (dropB += 5) - scrOffY, 20);
                                    }
                                    if (dropB >= 20) {
                                        level.maze[(cellY + 1) * level.mazeWidth + cellX] = 33;
                                        level.maze[cellY * level.mazeWidth + cellX] = 53;
                                    }
                                    break;
                                case 34:
                                    if (!Level.doorCOpen) {
                                        gOff.setClip(cellX * 20 - scrOffX, cellY * 20 - scrOffY, 20, 20);
                                        gOff.drawImage(images[tileIds[Level.levelIndex]], cellX * 20 - scrOffX, cellY * 20 - scrOffY, 20);
                                        gOff.drawImage(images[9], cellX * 20 - 20 - scrOffX, cellY * 20 + (dropC += 5) - scrOffY, 20);
                                    }
                                    if (dropC >= 20) {
                                        level.maze[(cellY + 1) * level.mazeWidth + cellX] = 35;
                                        level.maze[cellY * level.mazeWidth + cellX] = 53;

                                    }
                                    break;
                            }

                            break;
                        case 52:

                            // Code 52 does the same sideways, reading the cell to its right,
                            // sliding right and ending as 54.
                            switch (level.maze[cellY * level.mazeWidth + cellX + 1]) {
                                case 30:
                                    if (!Level.doorAOpen) {
                                        gOff.setClip(cellX * 20 - scrOffX, cellY * 20 - scrOffY, 20, 20);
                                        gOff.drawImage(images[tileIds[Level.levelIndex]], cellX * 20 - scrOffX, cellY * 20 - scrOffY, 20);
                                        gOff.drawImage(images[9], cellX * 20 + (dropA += 5) - scrOffX, cellY * 20 - scrOffY, 20);//dropA steps aside a fraction of a tile till reaching or exceeding 20
                                    }
                                    if (dropA >= 20) {
                                        level.maze[cellY * level.mazeWidth + cellX + 1] = 31;
                                        level.maze[cellY * level.mazeWidth + cellX] = 54;

                                    }
                                    break;
                                case 32:
                                    if (!Level.doorBOpen) {
                                        gOff.setClip(cellX * 20 - scrOffX, cellY * 20 - scrOffY, 20, 20);
                                        gOff.drawImage(images[tileIds[Level.levelIndex]], cellX * 20 - scrOffX, cellY * 20 - scrOffY, 20);
                                        gOff.drawImage(images[9], cellX * 20 + (dropB += 5) - scrOffX, cellY * 20 - scrOffY, 20);
                                    }
                                    if (dropB >= 20) {
                                        level.maze[cellY * level.mazeWidth + cellX + 1] = 33;
                                        level.maze[cellY * level.mazeWidth + cellX] = 54;

                                    }
                                    break;
                                case 34:
                                    if (!Level.doorCOpen) {
                                        gOff.setClip(cellX * 20 - scrOffX, cellY * 20 - scrOffY, 20, 20);
                                        gOff.drawImage(images[tileIds[Level.levelIndex]], cellX * 20 - scrOffX, cellY * 20 - scrOffY, 20);
                                        gOff.drawImage(images[9], cellX * 20 + (dropC += 5) - scrOffX, cellY * 20 - scrOffY, 20);
                                    }
                                    if (dropC >= 20) {
                                        level.maze[cellY * level.mazeWidth + cellX + 1] = 35;

                                        level.maze[cellY * level.mazeWidth + cellX] = 54;
                                    }
                                    break;
                            }
                            break;
                    }
                }
            }

            // Copies the finished maze below the 25 pixel toolbar strip.
            g.drawImage(scrOff, 0, 25, 20);

            // Drawn on the canvas after the copy so it sits above the maze: the cursor image in
            // cursor mode, otherwise the ball clipped to one cell and shifted by Level.spin and
            // Level.spinPhase to pick a frame of the ball sheet.
            if (cursorMode) {
                g.drawImage(images[0], cursorPixX - scrOffX, cursorPixY - scrOffY + 25, 20);
            } else {
                g.setClip(level.ballPixX - scrOffX, level.ballPixY - scrOffY + 25, 20, 20);
                g.drawImage(images[5], level.ballPixX - scrOffX - Level.spin, level.ballPixY - scrOffY - Level.spinPhase + 25, 20);
            }

            // Resets the clip that the ball draw narrowed before drawing the toolbar.
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawImage(toolbarImage, 0, 0, 20);
            //draw counter
            g.setColor(0, 0, 0);
            g.setFont(fnt);
            // Shows one frame of the objects sheet (column 4, second row) as the icon before the
            // Level.remaining count.
            g.setClip(screenWidth - 50, 0, 20, 20);
            g.drawImage(images[2], screenWidth - 50 - 80, -20, 20);
            g.setClip(screenWidth - 30, 0, 40, 20);
            g.drawString(" " + Level.remaining, screenWidth - 30, 2, 20);

            //draw clock, one second added per second passed
            if (System.currentTimeMillis() - lastClockTime >= 1000) {
                lastClockTime = System.currentTimeMillis();
                g.setClip(10, 0, 80, 20);
                // totalSeconds is incremented inside this expression: the hours and their padding
                // use the old value, the minutes and seconds the new one. With no tick the same
                // format is drawn, e.g. 3725 seconds shows 01:02:05.
                g.drawString((totalSeconds / 3600 < 10 ? "0" : "") + totalSeconds / 3600 + ":" + (totalSeconds / 60 - totalSeconds / 3600 * 60 < 10 ? "0" : "") + (++totalSeconds / 60 - totalSeconds / 3600 * 60) + ":" + ((totalSeconds) % 60 < 10 ? "0" : "") + (totalSeconds) % 60, 10, 2, 20);
            } else {
                g.setClip(10, 0, 80, 20);
                g.drawString((totalSeconds / 3600 < 10 ? "0" : "") + totalSeconds / 3600 + ":" + (totalSeconds / 60 - totalSeconds / 3600 * 60 < 10 ? "0" : "") + (totalSeconds / 60 - totalSeconds / 3600 * 60) + ":" + ((totalSeconds) % 60 < 10 ? "0" : "") + (totalSeconds) % 60, 10, 2, 20);
            }

            //draw toolbar items
            g.setClip(screenWidth / 2 - 20, 2, 20, 20);
            // The clip is one icon wide left of the screen centre; each tool shows a different
            // frame of the objects sheet, and tool 3 also prints Level.covers to its right.
            switch (toolIndex) {
                case 1:
                    g.drawImage(images[2], screenWidth / 2 - 20, 2 + 1, 20);
                    break;
                case 2:
                    g.drawImage(images[2], screenWidth / 2 - 20, -20 + 3, 20);
                    break;
                case 3:
                    g.setClip(screenWidth / 2 - 20, 0, 20, 20);
                    g.drawImage(images[2], screenWidth / 2 - 20 - 80, 2, 20);
                    //draw STRING
                    g.setColor(0, 0, 0);
                    g.setFont(fnt);
                    g.setClip(screenWidth / 2, 0, 20, 20);
                    g.drawString(" " + Level.covers, screenWidth / 2, 2, 20);
                    break;
            }

            //draw Menu
            drawCount = 0;
            // The picker is centred at the bottom of the screen; the selection image sits on slot
            // 1, 2 or 3 at x offsets 6, 30 and 54, 24 pixels apart.
            int menuX = (screenWidth / 2) - images[4].getWidth() / 2;
            int menuY = screenHeight - images[4].getHeight();
            if (pickerOpen) {
                g.setClip(0, 0, screenWidth, screenHeight);
                g.drawImage(images[4], menuX, menuY, 20);
                switch (toolIndex) {
                    case 1:
                        g.drawImage(images[0], menuX + 6, menuY + 5, 20);
                        break;
                    case 2:
                        g.drawImage(images[0], menuX + 10 + 20, menuY + 5, 20);
                        break;
                    case 3:
                        g.drawImage(images[0], menuX + 14 + 40, menuY + 5, 20);
                        break;
                }
            }
        }

        // Shows whatever gameMenu last drew into scrOff, 25 pixels down, with mainMenuImage drawn
        // over it from the top left; paint draws no menu items itself.
        if (inMenu) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(scrOff, 0, 25, 20);
            g.drawImage(mainMenuImage, 0, 0, 20);
        }
    }

    /**
     * Starts the loop once; later calls do nothing while the thread field is set.
     */
    public void start() {
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * Only clears the flag; run stops after its current pass, and start will not make a new thread
     * since the field stays set.
     */
    public void stop() {
        running = false;
    }

    /**
     * Stops moveCursor from repeating; the last keyCode is kept.
     */
    public void keyReleased(int keyCode) {
        keyDown = false;
    }

    /**
     * Handles one press in two blocks: the game block when not in a menu, then the menu block if
     * inMenu is set by then. The stored code also lets moveCursor repeat cursor steps while the
     * key is held.
     */
    public void keyPressed(int keyCode) {
        keyDown = true;
        this.keyCode = keyCode;
        if (!inMenu) {
            switch (this.keyCode) {
                //next toolbar item
                case -4:
                case -1:
                case KEY_NUM2:
                case KEY_NUM6:
                    // Cycles 1, 2, 3, 1 only while the picker is open; with it closed these keys
                    // just move the cursor through moveCursor.
                    if (pickerOpen) {
                        switch (toolIndex) {
                            case 1:
                                toolIndex++;
                                break;
                            case 2:
                                toolIndex++;
                                break;
                            case 3:
                                toolIndex = 1;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                //previous toolbar item
                case -3:
                case -2:
                case KEY_NUM4:
                case KEY_NUM8:
                    if (pickerOpen) {
                        switch (toolIndex) {
                            case 1:
                                toolIndex = 3;
                                break;
                            case 2:
                                toolIndex--;
                                break;
                            case 3:
                                toolIndex--;
                                break;
                            default:
                                break;
                        }
                    }
                    break;

                //toolbar functions 
                case -5:
                case KEY_NUM5:
                    // With the picker open this key closes it and keeps the chosen tool; otherwise
                    // it places object code 18 at the cursor, the code that the Load Game branch
                    // counts against Level.covers.
                    if (pickerOpen) {
                        pickerOpen = false;
                    } else {
                        level.insertObject(cursorX, cursorY, 18);
                    }
                    break;
                case -6:
                    pickerOpen = !pickerOpen;
                    break;
                // Opens the in-game menu. Setting keyCode to 0 stops the menu block below from
                // handling this same press, where -7 in state 5 would close the menu again at
                // once.
                case -7:
                    menuState = 5;
                    menuItem = 1;
                    inMenu = true;
                    this.keyCode = 0;
                    break;
                case KEY_NUM0:
                    if (!pickerOpen) {
                        level.removeObject(cursorX, cursorY);
                    }
                    break;
                // Keys 1, 3, 9 and 7 place object codes 0, 1, 2 and 3 at the cursor.
                case KEY_NUM1:
                    level.insertObject(cursorX, cursorY, 0);
                    break;
                case KEY_NUM3:
                    level.insertObject(cursorX, cursorY, 1);
                    break;
                case KEY_NUM7:
                    level.insertObject(cursorX, cursorY, 3);
                    break;
                case KEY_NUM9:
                    level.insertObject(cursorX, cursorY, 2);
                    break;
                // Toggles between editing and rolling; leaving rolling calls level.reset before
                // the cursor returns.
                case KEY_STAR:
                    if (!cursorMode) {
                        cursorMode = true;
                        level.reset();
                    } else {
                        cursorMode = false;
                    }
                    break;
            }
        }

        if (inMenu) {

            switch (this.keyCode) {
                case -4:
                case KEY_NUM6:
                    // Only on the speed screen: right lowers the delay by 10 down to 0, left
                    // raises it by 10 up to 90; e.g. from 80 one left press gives 90, shown as
                    // speed 1, and a further press is ignored.
                    if (menuState == 2 && menuItem == 1) {
                        if (ballSpeed >= 10) {
                            ballSpeed -= 10;
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                    break;
                case -3:
                case KEY_NUM4:
                    if (menuState == 2 && menuItem == 1) {
                        if (ballSpeed <= 80) {
                            ballSpeed += 10;
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                    break;
                case -1:
                case KEY_NUM2:
                    menuDir = -1;
                    break;
                case -2:
                case KEY_NUM8:
                    menuDir = 1;
                    break;
                case -6:
                case -5:
                case KEY_NUM5:
                    // On the main screen select opens the screen numbered by the highlighted
                    // entry, so entry 2 opens the speed screen, state 2.
                    switch (menuState) {
                        case 0:
                            menuState = menuItem;
                            menuItem = 1;
                            break;
                        case 1:
                            switch (menuItem) {// new menu 
                                case 1:
                                    // New game resets the clock, the level window and the level
                                    // index to 1, then reloads the maze and its animated cells.
                                    totalSeconds = 0;
                                    Level.levelIndex = 1;
                                    Level.noPenalty = false;
                                    levelSeconds = 0;
                                    levelPick = 1;
                                    levelStart = 1;
                                    try {
                                        level.loadLevel();
                                    } catch (IOException ex) {
                                        ex.printStackTrace();
                                    }
                                    animLoad();
                                    break;
                                // Load game stays in the menu if no save was read. Otherwise
                                // loadGame has set the level index and clock, chooseLevel loads
                                // that level, animLoad indexes the fresh maze, and the saved maze
                                // from recordData offset 5 replaces it; each saved 18 lowers
                                // Level.covers by one.
                                case 2:
                                    //load menu
                                    if (!loadGame()) {
                                        return;
                                    }
                                    level.chooseLevel();
                                    animLoad();
                                    for (int p = 5; p < level.maze.length + 5; p++) {
                                        level.maze[p - 5] = recordData[p];
                                        if (recordData[p] == 18) {
                                            Level.covers--;
                                        }
                                    }
                                    Level.noPenalty = false;
                                    level.reset();
                                    // Time played before this point becomes the level's baseline.
                                    levelSeconds = totalSeconds;
                                    break;
                                default:
                                    // Any other entry leaves the menu open.
                                    return;
                            }
                            cursorMode = true;
                            inMenu = false;
                            break;
                        case 2:
                            break;
                        case 3:
                            break;
                        // Exit confirmed: the midlet is destroyed and then reports itself
                        // destroyed.
                        case 4:
                            midlet.destroyApp(false);
                            midlet.notifyDestroyed();
                            break;
                        case 5:
                            switch (menuItem) {
                                case 1:
                                    inMenu = false;
                                    break;
                                // Saving keeps the menu open; the saved message shows on following
                                // frames for 2 seconds.
                                case 2:
                                    saveGame();
                                    savedMsgTime = System.currentTimeMillis();
                                    break;
                                case 3:
                                    menuState = 6;
                                    menuItem = 1;
                                    break;
                                case 4:
                                    menuState = 0;
                                    menuItem = 1;
                                    break;
                            }
                            break;
                        case 6:
                            // Only unlocked levels start, so a locked line does nothing. The
                            // chosen level loads now, with Level.noPenalty set, and drawLevelMenu
                            // closes the menu a little over 100 ms later.
                            if (levelStart + levelPick - 1 <= maxLevel) {
                                Level.levelIndex = (byte) (levelStart + levelPick - 1);
                                Level.noPenalty = true;
                                level.chooseLevel();
                                animLoad();
                                cursorMode = true;
                                levelSeconds = totalSeconds;
                                startingLevel = true;
                                levelStartTime = System.currentTimeMillis();
                            }
                            break;
                        case 7:
                            break;
                    }
                    break;
                // Back: each sub-screen returns to the main screen with the entry that opened it
                // highlighted; the main screen opens the exit prompt, the in-game menu resumes
                // play, and the level screen returns to the in-game menu on Choose Level.
                case -7:
                    switch (menuState) {
                        case 0:
                            menuState = 4;
                            break;
                        case 1:
                            menuItem = 1;
                            menuState = 0;
                            break;
                        case 2:
                            menuItem = 2;
                            menuState = 0;
                            break;
                        case 3:
                            menuItem = 3;
                            menuState = 0;
                            break;
                        case 4:
                            menuItem = 4;
                            menuState = 0;
                            break;
                        case 5:
                            inMenu = false;
                            break;
                        case 6:
                            menuItem = 3;
                            menuState = 5;
                            break;
                    }
                    break;
            }
        }
    }

    //moves cursor while a key is held
    private void moveCursor() {
        // run calls this at most once per 50 ms, so a held key moves the cursor about 20 cells per
        // second; each step stays inside the maze and is blocked while the picker is open.
        if (keyDown) {
            switch (keyCode) {
                case -1:
                case KEY_NUM2:
                    if (cursorY > 0 && !pickerOpen) {
                        cursorY--;
                    }
                    break;
                case -2:
                case KEY_NUM8:
                    if (cursorY < level.mazeHeight - 1 && !pickerOpen) {
                        cursorY++;
                    }
                    break;
                case -3:
                case KEY_NUM4:
                    if (cursorX > 0 && !pickerOpen) {
                        cursorX--;
                    }
                    break;
                case -4:
                case KEY_NUM6:
                    if (cursorX < level.mazeWidth - 1 && !pickerOpen) {
                        cursorX++;
                    }
                    break;
            }
        }
    }

    /**
     * Keeps the view centred on the cursor or ball where it can and clamps it to the maze, using
     * three assignments per axis: centre when both sides fit, pin to the far edge when the maze is
     * larger than the view, and pin to 0 near the start. The height excludes the 25 pixel toolbar.
     * E.g. width 240 and a 600 pixel maze: x 300 gives offset 180, x 560 gives 360, x 100 gives 0.
     */
    public void calculateOffset() {
        //calculates map draw start point
        cursorPixX = cursorMode ? cursorX * 20 : level.ballPixX;
        cursorPixY = cursorMode ? cursorY * 20 : level.ballPixY;

        scrOffX = cursorPixX + screenWidth / 2 < level.mazeWidth * 20 && cursorPixX - screenWidth / 2 > 0 ? cursorPixX - screenWidth / 2 : scrOffX;
        scrOffX = cursorPixX + screenWidth / 2 > level.mazeWidth * 20 && level.mazeWidth * 20 > screenWidth ? level.mazeWidth * 20 - screenWidth : scrOffX;
        scrOffX = cursorPixX - screenWidth / 2 < 0 ? 0 : scrOffX;
        scrOffY = cursorPixY + (screenHeight - 25) / 2 < level.mazeHeight * 20 && cursorPixY - (screenHeight - 25) / 2 > 0 ? cursorPixY - (screenHeight - 25) / 2 : scrOffY;
        scrOffY = cursorPixY + (screenHeight - 25) / 2 > level.mazeHeight * 20 && level.mazeHeight * 20 > screenHeight - 25 ? level.mazeHeight * 20 - (screenHeight - 25) : scrOffY;
        scrOffY = cursorPixY - (screenHeight - 25) / 2 < 0 ? 0 : scrOffY;
    }

    /**
     * Loop of roughly 10 ms per pass: in play it steps the cursor and, in rolling mode, the ball,
     * then checks for a finished level; in a menu it draws the current screen into scrOff. Each
     * pass then recomputes the view offset, repaints and waits in serviceRepaints until paint has
     * run before sleeping.
     */
    public void run() {
        while (running) {
            if (!inMenu) {
                if ((System.currentTimeMillis() - lastMoveTime) > 50) {
                    lastMoveTime = System.currentTimeMillis();
                    moveCursor();
                }
                if (!cursorMode && (System.currentTimeMillis() - lastRollTime) > ballSpeed) {
                    lastRollTime = System.currentTimeMillis();
                    level.ballRolling();
                }
                // A finished level turns levelSeconds from the start baseline into time spent,
                // e.g. baseline 600 and total 745 give 145 seconds, and opens the level-done
                // screen.
                if (Level.exitOpen) {
                    Level.exitOpen = false;
                    cursorMode = true;
                    levelSeconds = totalSeconds - levelSeconds;
                    levelDoneTime = System.currentTimeMillis();
                    menuState = 7;
                    inMenu = true;
                }
            }
            if (inMenu) {
                gameMenu();
            }
            //calculate offscreen draw start point
            calculateOffset();
            this.repaint();
            this.serviceRepaints();
            try {
                Thread.sleep(10);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Writes one record: byte 0 the level index, 1 maxLevel, 2 to 4 the hours, minutes and seconds
     * of totalSeconds, then one byte per maze cell. E.g. 3725 seconds is stored as 1, 2, 5.
     * level.reset runs before the maze is copied.
     */
    private static void saveGame() {
        //add level, time and objects map
        level.reset();
        recordData = new byte[level.maze.length + 5];
        //write immutables
        recordData[0] = Level.levelIndex; //current level
        recordData[1] = maxLevel;
        recordData[2] = (byte) (totalSeconds / 3600);
        recordData[3] = (byte) (totalSeconds / 60 - totalSeconds / 3600 * 60);
        recordData[4] = (byte) (totalSeconds % 60);
        for (int p = 5; p < level.maze.length + 5; p++) {
            recordData[p] = level.maze[p - 5];
        }

        //save data
        RecordEnumeration re = null;
        // Opens the store, creating it if absent, deletes every existing record and adds the new
        // one, so the store holds a single save. A RecordStoreException is printed and no record
        // is added after it.
        try {
            recordStore = RecordStore.openRecordStore("level", true);
            re = recordStore.enumerateRecords(null, null, false);
            if (recordStore.getNumRecords() < 1) {
                recordStore.addRecord(recordData, 0, recordData.length);
            } else {
                while (re.hasNextElement()) {
                    recordStore.deleteRecord(re.nextRecordId());
                }
                recordStore.addRecord(recordData, 0, recordData.length);
            }
            recordStore.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads every record, keeping the bytes of the last one the enumeration returns, and returns
     * false if none was read. On success it restores totalSeconds, levelIndex and maxLevel, e.g.
     * bytes 1, 2, 5 give 3725 seconds; the maze bytes stay in recordData for the caller.
     */
    private static boolean loadGame() {
        RecordEnumeration re = null;
        // Cleared first so an empty or unreadable store gives false rather than reusing an older
        // buffer.
        recordData = null;
        //try load last game session
        try {
            recordStore = RecordStore.openRecordStore("level", true);
            re = recordStore.enumerateRecords(null, null, false);
            if (recordStore.getNumRecords() >= 1) {
                while (re.hasNextElement()) {
                    int id = re.nextRecordId();
                    recordData = recordStore.getRecord(id);
                }
            }
            recordStore.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        if (recordData == null) {
            return false;
        }
        totalSeconds = recordData[2] * 3600 + recordData[3] * 60 + recordData[4];
        Level.levelIndex = recordData[0];
        maxLevel = recordData[1];
        return true;
    }

    /**
     * Called from run on every pass while inMenu: clears scrOff and draws the shared soft-key
     * labels, then the screen for menuState; paint shows the result afterwards.
     */
    public void gameMenu() {

        startMenuFrame();

        switch (menuState) {
            case 0:
                drawMainMenu();
                break;
            case 1:
                drawNewLoadMenu();
                break;
            case 2:
                drawSpeedMenu();
                break;
            case 3:
                drawHelp();
                break;
            case 4:
                drawExitMenu();
                break;
            case 5:
                drawContinueMenu();
                break;
            case 6:
                drawLevelMenu();
                break;
            case 7:
                drawLevelDone();
                break;
        }
    }

    /**
     * Anchor 36 is BOTTOM | LEFT and 40 is BOTTOM | RIGHT, putting the labels in the bottom
     * corners 24 pixels above the edge; the level-done screen shows none.
     */
    private void startMenuFrame() {
        gOff = scrOff.getGraphics();
        gOff.setColor(0, 0, 0);
        gOff.fillRect(0, 0, screenWidth, screenHeight);
        gOff.setFont(menuSmlFnt);
        gOff.setColor(200, 200, 200);
        if (menuState != 7) {
            gOff.drawString("Yes", 0, screenHeight - 24, 36);
            if (menuState != 0) {
                gOff.drawString("Back", screenWidth, screenHeight - 24, 40);
            }
            if (menuState == 0) {
                gOff.drawString("Exit", screenWidth, screenHeight - 24, 40);
            }
        }

        // Menu lines default to the larger font; setItemColor may switch it to bold line by line.
        gOff.setFont(menuFnt);
    }

    /**
     * Highlights one line as a dark bar with a rule above and below; line n (1-based) starts at
     * menuTop + (n - 1) * font height, using levelPick on the level screen and menuItem elsewhere.
     */
    private void drawSelection() {
        if (menuState != 6) {
            gOff.setColor(18, 18, 18);
            gOff.fillRect(10, menuTop - 1 + (menuItem - 1) * menuFnt.getHeight() + 1, screenWidth - 20, menuFnt.getHeight() + 1);
            gOff.setColor(78, 78, 78);
            gOff.drawLine(9, menuTop - 1 + (menuItem - 1) * menuFnt.getHeight() + 1, screenWidth - 10, menuTop - 1 + (menuItem - 1) * menuFnt.getHeight() + 1);
            gOff.drawLine(9, menuTop - 1 + (menuItem - 1) * menuFnt.getHeight() + menuFnt.getHeight() + 1, screenWidth - 10, menuTop - 1 + (menuItem - 1) * menuFnt.getHeight() + menuFnt.getHeight() + 1);

        }
        if (menuState == 6) {
            gOff.setColor(18, 18, 18);
            gOff.fillRect(10, menuTop - 1 + (levelPick - 1) * menuFnt.getHeight() + 1, screenWidth - 20, menuFnt.getHeight() + 1);
            gOff.setColor(78, 78, 78);
            gOff.drawLine(9, menuTop - 1 + (levelPick - 1) * menuFnt.getHeight() + 1, screenWidth - 10, menuTop - 1 + (levelPick - 1) * menuFnt.getHeight() + 1);
            gOff.drawLine(9, menuTop - 1 + (levelPick - 1) * menuFnt.getHeight() + menuFnt.getHeight() + 1, screenWidth - 10, menuTop - 1 + (levelPick - 1) * menuFnt.getHeight() + menuFnt.getHeight() + 1);
        }
    }

    /**
     * Sets font and colour before a line is drawn. On the level screen, line item stands for level
     * levelStart + item - 1, unlocked when it is at most maxLevel: a highlighted unlocked line is
     * bold white, another unlocked line grey, a highlighted locked line bold dark grey, and
     * another locked line almost black.
     */
    private void setItemColor(int item) {
        if (menuState != 6) {
            if (menuItem == item) {
                gOff.setFont(boldMenuFnt);
                gOff.setColor(255, 255, 255);
            } else {
                gOff.setFont(menuFnt);
                gOff.setColor(178, 178, 178);
            }
        }
        if (menuState == 6) {

            //selected unlocked level
            if (levelPick == item && maxLevel >= levelStart + item - 1) {
                gOff.setFont(boldMenuFnt);
                gOff.setColor(255, 255, 255);
            } //unlocked level
            else if (maxLevel >= levelStart + item - 1) {
                gOff.setFont(menuFnt);
                gOff.setColor(178, 178, 178);
            } //locked level at menuItem position
            else if (levelPick == item && maxLevel < levelStart + item - 1) {
                gOff.setFont(boldMenuFnt);
                gOff.setColor(90, 90, 90);
            } //locked level
            else if (maxLevel < levelStart + item - 1) {
                gOff.setFont(menuFnt);
                gOff.setColor(28, 28, 28);
            }
        }
    }

    /**
     * Each menu screen first applies the pending menuDir, wrapping at both ends (here down from 4
     * goes to 1 and up from 1 goes to 4), then clears it so one press moves once.
     */
    private void drawMainMenu() {

        if (menuDir == 1) {
            menuItem = menuItem < 4 ? ++menuItem : 1;
        }
        if (menuDir == -1) {
            menuItem = menuItem > 1 ? --menuItem : 4;
        }
        menuDir = 0;

        drawSelection();

        setItemColor(1);
        // Anchor 17 is TOP | HCENTER, centring each line on screenWidth / 2.
        gOff.drawString("Play Game", screenWidth / 2, menuTop, 17);

        setItemColor(2);
        gOff.drawString("Options", screenWidth / 2, menuTop + menuFnt.getHeight(), 17);

        setItemColor(3);
        gOff.drawString("Help", screenWidth / 2, menuTop + menuFnt.getHeight() * 2, 17);

        setItemColor(4);
        gOff.drawString("Exit", screenWidth / 2, menuTop + menuFnt.getHeight() * 3, 17);

    }

    /**
     * Two entries, wrapping the same way.
     */
    private void drawNewLoadMenu() {

        if (menuDir == 1) {
            menuItem = menuItem < 2 ? ++menuItem : 1;
        }
        if (menuDir == -1) {
            menuItem = menuItem > 1 ? --menuItem : 2;
        }
        menuDir = 0;

        drawSelection();

        setItemColor(1);
        gOff.drawString("New Game", screenWidth / 2, menuTop, 17);

        setItemColor(2);
        gOff.drawString("Load Game", screenWidth / 2, menuTop + menuFnt.getHeight(), 17);

    }

    /**
     * Four entries; the saved message stays up while less than 2000 ms have passed since
     * savedMsgTime.
     */
    private void drawContinueMenu() {

        if (menuDir == 1) {
            menuItem = menuItem < 4 ? ++menuItem : 1;
        }
        if (menuDir == -1) {
            menuItem = menuItem > 1 ? --menuItem : 4;
        }
        menuDir = 0;

        drawSelection();

        setItemColor(1);
        gOff.drawString("Continue Game ", screenWidth / 2, menuTop, 17);

        setItemColor(2);
        gOff.drawString("Save Game", screenWidth / 2, menuTop + menuFnt.getHeight(), 17);

        setItemColor(3);
        gOff.drawString("Choose Level", screenWidth / 2, menuTop + menuFnt.getHeight() * 2, 17);

        setItemColor(4);
        gOff.drawString("Quit Game", screenWidth / 2, menuTop + menuFnt.getHeight() * 3, 17);

        //game saved message
        if (savedMsgTime != 0 && System.currentTimeMillis() - savedMsgTime < 2000) {
            gOff.setColor(255, 255, 255);
            gOff.drawString("...game saved...", screenWidth / 2, screenHeight - menuFnt.getHeight() * 2, 33);
        }
    }

    private void drawLevelMenu() {

        if (menuDir == 1) {
            if (levelPick < 4) {
                levelPick++;
            } else if (levelStart + 3 < 38) {
                levelStart++;
            } //continue scrolling references
            else if (levelStart + 3 == 38) {
                levelPick = 1;
                levelStart = 1;
            } //close loop
        }
        if (menuDir == -1) {
            if (levelPick > 1) {
                levelPick--;
            } else if (levelStart > 1) {
                levelStart--;
            } //continue scrolling references
            else if (levelStart == 1) {
                levelPick = 4;
                levelStart = 35;
            } //close loop
        }
        menuDir = 0;
        drawSelection();

        setItemColor(1);
        gOff.drawString("Level Number " + levelStart, screenWidth / 2, menuTop, 17);

        setItemColor(2);
        gOff.drawString("Level Number " + (levelStart + 1), screenWidth / 2, menuTop + menuFnt.getHeight(), 17);

        setItemColor(3);
        gOff.drawString("Level Number " + (levelStart + 2), screenWidth / 2, menuTop + menuFnt.getHeight() * 2, 17);

        setItemColor(4);
        gOff.drawString("Level Number " + (levelStart + 3), screenWidth / 2, menuTop + menuFnt.getHeight() * 3, 17);

        //game starts after 0.1 seconds of choosing a level
        if (System.currentTimeMillis() - levelStartTime > 100 && startingLevel) {
            // Leaves the menu once, since startingLevel is cleared here.
            inMenu = false;
            startingLevel = false;
        }
    }

    /**
     * Shows the delay as a speed from 10 down to 1, (100 - ballSpeed) / 10; e.g. 30 ms shows 7.
     */
    private void drawSpeedMenu() {

        setItemColor(1);
        gOff.drawString("Ball speed: " + (100 - ballSpeed) / 10, screenWidth / 2, menuTop, 17);
    }

    /**
     * Help lines use the small font but keep the larger font's line spacing.
     */
    private void drawHelp() {
        //info about toolbar objects
        gOff.setColor(255, 255, 255);
        gOff.setFont(menuSmlFnt);
        gOff.drawString("Left soft button - Menu", screenWidth / 2, menuTop, 17);
        gOff.drawString("1,3,7,9 - place a triangle", screenWidth / 2, menuTop + menuFnt.getHeight(), 17);
        gOff.drawString("5 - place a cover", screenWidth / 2, menuTop + menuFnt.getHeight() * 2, 17);
        gOff.drawString("0 - remove object", screenWidth / 2, menuTop + menuFnt.getHeight() * 3, 17);
        gOff.drawString("* - start/stop the ball", screenWidth / 2, menuTop + menuFnt.getHeight() * 4, 17);
    }

    /**
     * Select on this screen is handled by keyPressed, which destroys the midlet.
     */
    private void drawExitMenu() {
        gOff.setColor(255, 255, 255);
        gOff.drawString("Do you want EXIT ?", screenWidth / 2, menuTop, 17);
    }

    /**
     * Shows the results while less than 3 seconds have passed since levelDoneTime, returning early
     * on each of those frames; on the first frame after that it leaves the menu, loads the next
     * level, indexes its animated cells and takes a new time baseline.
     */
    private void drawLevelDone() {
        //level finished message
        if (levelDoneTime != 0 && System.currentTimeMillis() - levelDoneTime < 3000) {
            gOff.setColor(200, 200, 200);
            gOff.drawString("Level " + Level.levelIndex + " finished...", screenWidth / 2, menuTop + menuFnt.getHeight(), 17);
            // levelSeconds now holds the time spent on the level, formatted as hh:mm:ss like the
            // clock.
            gOff.drawString("Level time: " + (levelSeconds / 3600 < 10 ? "0" : "") + levelSeconds / 3600 + ":" + (levelSeconds / 60 - levelSeconds / 3600 * 60 < 10 ? "0" : "") + (levelSeconds / 60 - levelSeconds / 3600 * 60) + ":" + (levelSeconds % 60 < 10 ? "0" : "") + levelSeconds % 60, screenWidth / 2, menuTop + menuFnt.getHeight() * 2, 17);
            gOff.drawString("Total time: " + (totalSeconds / 3600 < 10 ? "0" : "") + totalSeconds / 3600 + ":" + (totalSeconds / 60 - totalSeconds / 3600 * 60 < 10 ? "0" : "") + (totalSeconds / 60 - totalSeconds / 3600 * 60) + ":" + (totalSeconds % 60 < 10 ? "0" : "") + totalSeconds % 60, screenWidth / 2, menuTop + menuFnt.getHeight() * 3, 17);
            return;
        }
        cursorMode = true;
        inMenu = false;
        level.nextLevel();
        animLoad();
        levelSeconds = totalSeconds;
        // Reaching a level past maxLevel unlocks it on the level screen and clears
        // Level.noPenalty.
        if (Level.levelIndex > maxLevel) {
            maxLevel = Level.levelIndex;
            Level.noPenalty = false;
        }
    }
}
