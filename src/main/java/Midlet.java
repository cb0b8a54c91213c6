/*
 * Runs the game as a MIDlet: the first startApp sets Main.midlet, which Level uses to open
 * levels.map, then creates, initialises, starts and shows one Main; later calls only show it
 * again.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet
{
	
	public Main	main;
	
	public void startApp()
	{
		if (main != null)
		{
			Display.getDisplay(this).setCurrent(main);
			return;
		}
		Main.midlet = this;
		main = new Main();
		try
		{
			main.init();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		main.start();
		Display.getDisplay(this).setCurrent(main);
	}
	
	public void pauseApp()
	{
	
	}
	
	public void destroyApp(boolean flag)
	{
		main.stop();
	}
}
