import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit, alone in its JVM: it ends the MIDlet. */
public class ExitTest extends HeadlessGame
{
	@Test
	public void exitAsksThenEndsTheMidletAndStopsItsThread()
	{
		Throwable[] uncaught = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught[0] = e);
		startGame();
		press(RIGHT_SOFT, () -> Main.menuState == 4);
		press(RIGHT_SOFT, () -> Main.menuState == 0 && Main.menuItem == 4);
		press(SELECT, () -> Main.menuState == 4);
		Thread game = (Thread) get("thread");
		press(SELECT, () -> MIDletBridge.getMIDletContext(Main.midlet) == null);
		assertFalse(Main.running);
		// past its last frame: ended, or parked in the host's serviceRepaints once the display is gone
		waitFor(() -> game.getState() == Thread.State.TERMINATED || game.getState() == Thread.State.WAITING);
		assertNull(uncaught[0]);
	}
}
