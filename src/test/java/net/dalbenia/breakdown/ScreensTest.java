/*
 * Logs in as Alice before each test and checks the chat, faction chat, server overview and
 * statistics screens as the game server fills them. row finds a shown row by its exact text or
 * fails with the whole screen text, and send types into a screen's field and clicks its button.
 * The refresh tests first empty a screen's layout or change the server's data, so the rows found
 * afterwards must have been rebuilt by the refresh.
 */
package net.dalbenia.breakdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Chat, faction chat, server overview and statistics, each logged in as Alice. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Before
	public void loggedIn() throws Exception {
		Launcher.startServer();
		Launcher.launch();
		assertTrue(Launcher.login("Alice"));
	}

	static TextView row(int layout, String text) {
		ViewGroup rows = Main.M.findViewById(layout);
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Every child of the layout is cast to TextView; any other child makes this throw.
			if (((TextView) rows.getChildAt(i)).getText().toString().equals(text)) return (TextView) rows.getChildAt(i);
		}
		throw new AssertionError(text + " not in " + Launcher.screen());
	}

	/** Types the text into the screen's field and presses its send button. */
	static void send(int field, int button, String text) {
		((EditText) Main.M.findViewById(field)).setText(text);
		Main.M.findViewById(button).performClick();
	}

	@Test
	public void chatShowsLegendAndColouredMessagesAndSendsText() throws Exception {
		assertTrue(Launcher.open(R.id.chat));
		// The legend row shares its colour with Dave's message to Alice, while Bob's two messages
		// differ.
		assertEquals(0xFF0000FF, row(R.id.chat_layout, "Private messages to you").getCurrentTextColor());
		assertEquals(0xFFFF0000, row(R.id.chat_layout, "Bob: Anyone up for a trade?").getCurrentTextColor());
		assertEquals(0xFF0000FF, row(R.id.chat_layout, "Dave: Your wall has a hole in it").getCurrentTextColor());
		assertEquals(0xFF00FF00, row(R.id.chat_layout, "Bob: Regroup at spawn").getCurrentTextColor());
		// An empty text sends nothing, so no loading dialog comes up.
		send(R.id.chat_et, R.id.chat_send, "");
		assertFalse(Launcher.loading());
		send(R.id.chat_et, R.id.chat_send, "Hold the gate");
		assertTrue(Launcher.settle());
		// Alice's own message gets its own colour, and the field is emptied after sending.
		assertEquals(Color.parseColor("#868A08"), row(R.id.chat_layout, "Alice: Hold the gate").getCurrentTextColor());
		assertEquals("", ((EditText) Main.M.findViewById(R.id.chat_et)).getText().toString());
	}

	@Test
	public void chatRefreshShowsNewMessagesOfOthers() throws Exception {
		assertTrue(Launcher.open(R.id.chat));
		// A second connection acts as Bob: it sends 0#Bob, sends the second #-field of the reply
		// line after 5# with the text, and reads the answer before closing.
		try (Socket socket = new Socket(System.getProperty("breakdown.host"), 21617)) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			out.println("0#Bob");
			out.println("5#" + in.readLine().split("#")[1] + "#Anyone seen Alice?");
			in.readLine();
		}
		shadowOf(Main.M).clickMenuItem(R.id.action_refresh);
		assertTrue(Launcher.settle());
		assertEquals(0xFFFF0000, row(R.id.chat_layout, "Bob: Anyone seen Alice?").getCurrentTextColor());
	}

	@Test
	public void factionChatSendsTextWithRequest8() throws Exception {
		assertTrue(Launcher.open(R.id.fchat));
		send(R.id.fchat_et, R.id.fchat_send, "");
		assertFalse(Launcher.loading());
		send(R.id.fchat_et, R.id.fchat_send, "Meet at the flag");
		assertTrue(Launcher.settle());
		// The server keeps it as a faction message, which the chat then shows.
		assertTrue(Launcher.open(R.id.chat));
		row(R.id.chat_layout, "Alice: Meet at the flag");
	}

	@Test
	public void serverOverviewShowsStatusAndPlayersAndRefreshes() throws Exception {
		assertTrue(Launcher.open(R.id.server));
		String screen = Launcher.screen();
		assertTrue(screen, screen.contains("Server Overview\n"));
		// Only the start of the uptime is checked, since its minutes depend on when the server
		// started.
		assertTrue(screen, screen.contains("Server version: 1.12.2\nPlayers online: 4/20\nUptime: 0h "));
		assertTrue(screen, screen.contains("Totally joined players: 8\n \nAlice\nBob\nDave\nFrank\n"));
		((ViewGroup) Main.M.findViewById(R.id.server_layout)).removeAllViews();
		shadowOf(Main.M).clickMenuItem(R.id.action_refresh);
		assertTrue(Launcher.settle());
		assertTrue(Launcher.screen().contains("Server version: 1.12.2\nPlayers online: 4/20\n"));
	}

	@Test
	public void statisticsShowOneRowPerFieldAndRefresh() throws Exception {
		assertTrue(Launcher.open(R.id.stats));
		assertTrue(Launcher.screen(), Launcher.screen().contains("Statistics\n"));
		ViewGroup rows = Main.M.findViewById(R.id.stats_layout);
		assertEquals(3, rows.getChildCount());
		row(R.id.stats_layout, "Kills: 12");
		row(R.id.stats_layout, "Playtime: 20h");
		// The same layout object is checked after the refresh, so the refresh must fill it again
		// rather than put a new one in its place.
		rows.removeAllViews();
		shadowOf(Main.M).clickMenuItem(R.id.action_refresh);
		assertTrue(Launcher.settle());
		assertEquals(3, rows.getChildCount());
	}
}
