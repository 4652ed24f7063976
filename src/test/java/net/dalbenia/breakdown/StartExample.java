package net.dalbenia.breakdown;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, as the README runs it (not one of the tests): Main as the launcher starts it.
 * With -Dplayer=NAME it logs in as NAME against the stand-in server and shows what follows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		Launcher.launch();
		String player = System.getProperty("player");
		if (player != null) {
			Launcher.startServer();
			Launcher.login(player);
		}
		System.out.println("---- The screen ----\n" + Launcher.screen());
	}
}
