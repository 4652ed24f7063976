package net.dalbenia.breakdown;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startWithoutLoginShowsLoginDialog() throws Exception {
		Launcher.launch();
		assertTrue(Launcher.settle());
		String screen = Launcher.screen();
		assertTrue(screen, screen.contains("Login\nWelcome! Thanks for purchasing the App!"));
	}
}
