/*
 * Checks the app from launch to its first screen: the login dialog, a login that yields a token
 * and the faction overview, the server's messages for a refused name, an empty reply, a cancelled
 * login and a server that can't be reached.
 */
package net.dalbenia.breakdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start and the login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startWithoutLoginShowsLoginDialog() throws Exception {
		Launcher.launch();
		assertTrue(Launcher.settle());
		String screen = Launcher.screen();
		assertTrue(screen, screen.contains("Login\nWelcome! Thanks for purchasing the App!"));
	}

	@Test
	public void registeredNameGetsTokenAndOpensFactionOverview() throws Exception {
		Launcher.startServer();
		Launcher.launch();
		assertTrue(Launcher.login("Alice"));
		assertTrue(Main.getLoginToken() != null);
		assertTrue(Main.M.activeFragment instanceof FacFragment);
		assertTrue(Launcher.screen(), Launcher.screen().contains("Faction Overview\n"));
	}

	@Test
	public void unknownOrEmptyNameBringsLoginBackWithServerMessage() throws Exception {
		Launcher.startServer();
		Launcher.launch();
		// A refused name brings the login dialog back with the server's message, and leaves no
		// token and no screen.
		assertTrue(Launcher.login("Zed"));
		assertTrue(Launcher.screen(), Launcher.screen().contains("Login\nZed is not registered."));
		assertTrue(Launcher.login(""));
		assertTrue(Launcher.screen(), Launcher.screen().contains("Login\nPlease enter your player name."));
		assertNull(Main.getLoginToken());
		assertNull(Main.M.activeFragment);
	}

	@Test
	public void replyWithAnEmptyPayloadNeitherCrashesNorLeavesTheLoadingScreen() throws Exception {
		Launcher.launch();
		// The reply replaces the connection, so no server is needed; "S#" with nothing after it
		// must still end on the overview.
		Launcher.reply("S#");
		assertTrue(Launcher.login("Alice"));
		assertTrue(Main.M.activeFragment instanceof FacFragment);
	}

	@Test
	public void cancelledLoginLeavesTheDrawerWorking() throws Exception {
		Launcher.launch();
		((AlertDialog) Launcher.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(Launcher.open(R.id.chat));
		assertTrue(Main.M.activeFragment instanceof ChatFragment);
	}

	@Test
	public void noServerShowsErrorDialogWhoseTryAgainReturnsToLogin() throws Exception {
		String host = System.getProperty("breakdown.host");
		// The test expects nothing to answer at this address, so the login ends in the error
		// dialog; the finally block restores the host for later tests.
		System.setProperty("breakdown.host", "127.0.0.2");
		try {
			Launcher.launch();
			assertTrue(Launcher.login("Alice"));
			AlertDialog error = (AlertDialog) Launcher.dialog();
			assertTrue(Launcher.screen(), Launcher.screen().contains("Error\nConnection error 001."));
			// Try again closes the error and brings the login back with the error named in it.
			error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertTrue(Launcher.settle());
			assertTrue(Launcher.screen(), Launcher.screen().contains("Login\nConnection error 001. Please try again."));
			assertEquals(false, error.isShowing());
		} finally {
			System.setProperty("breakdown.host", host);
		}
	}
}
