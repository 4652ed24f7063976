/*
 * Logs in as players from the game server that Launcher starts and checks the faction overview the
 * app builds from the server's answer: news, players, money and respect, raid or flag state,
 * members online, the zone map and the support button. overviewOf clears the "app" preferences,
 * launches Main, logs in and returns the screen text. The map assertions read FacView's static
 * spawn and zones, which the latest overview filled. Support is ordered through a confirm dialog,
 * and a refresh then shows the money after its cost.
 */
package net.dalbenia.breakdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.dalbenia.breakdown.util.BlockPos;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The faction overview and the call for NPC support. */
@RunWith(RobolectricTestRunner.class)
public class FactionTest {

	@Before
	public void server() throws Exception {
		Launcher.startServer();
	}

	static String overviewOf(String player) throws Exception {
		// Clearing the stored app preferences first keeps anything from an earlier call in the
		// same test out of this launch.
		RuntimeEnvironment.getApplication().getSharedPreferences("app", 0).edit().clear().commit();
		Launcher.launch();
		assertTrue(Launcher.login(player));
		return Launcher.screen();
	}

	@Test
	public void overviewShowsNewsPlayersMoneyRespectMembersStatusAndMap() throws Exception {
		String screen = overviewOf("Alice");
		assertTrue(screen, screen.contains("News: Defend the north wall tonight\nPlayers online: 4/20\n"));
		assertTrue(screen, screen.contains(" $\n350 R\nBEING RAIDED\nFaction members online:\nAlice\nBob\nCall NPC support\n"));
		assertEquals(4, FacView.zones.size());
	}

	@Test
	public void eachFactionStateIsShown() throws Exception {
		assertTrue(overviewOf("Frank").contains("- No faction -"));
		assertTrue(overviewOf("Eve").contains("- No faction spawn -"));
		assertTrue(overviewOf("Hank").contains("- No faction territory -"));
		String stolen = overviewOf("Dave");
		assertTrue(stolen, stolen.contains("FLAG STOLEN\nFaction members online:\nDave\n"));
		assertFalse(stolen.contains("Call NPC support"));
	}

	@Test
	public void spawnBecomesItsOffsetInsideItsCell() throws Exception {
		// -16 = -1·16 + 0 and 40 = 2·16 + 8, so the spawn lies at 0,8 in cell -1,2; zones are kept
		// relative to that cell, so -1,2 becomes 0,0 and -2,2 becomes -1,0.
		overviewOf("Alice"); // spawn -16,40
		assertEquals(new BlockPos(0, 8), FacView.spawn);
		assertTrue(FacView.zones.contains(new BlockPos(0, 0)));
		assertTrue(FacView.zones.contains(new BlockPos(-1, 0)));
		// 100 = 6·16 + 4 and -30 = -2·16 + 2, so a negative coordinate still gives an offset in
		// 0..15.
		overviewOf("Dave"); // spawn 100,-30
		assertEquals(new BlockPos(4, 2), FacView.spawn);
	}

	@Test
	public void refreshAfterTheRaidClearsTheWarningAndTheSupportButton() throws Exception {
		overviewOf("Alice");
		// Every later request gets this reply, whose news is Calm and which no longer reports the
		// raid.
		Launcher.reply("S#Alice;4/20;9000;350;Calm;Alice;-16,40;0;-1,2");
		shadowOf(Main.M).clickMenuItem(R.id.action_refresh);
		assertTrue(Launcher.waitFor(() -> Launcher.screen().contains("News: Calm")));
		assertFalse(Launcher.screen().contains("BEING RAIDED"));
		assertEquals(View.GONE, Main.M.findViewById(R.id.fac_sbutton).getVisibility());
	}

	@Test
	public void outdatedAppGetsUpdateDialog() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "0.9";
		String screen = overviewOf("Alice");
		assertTrue(screen, screen.contains("Warning\nThis app version is outdated. Please install version 1.0."));
	}

	@Test
	public void supportIsConfirmedOnlyWithEnoughMoneyAndRefreshShowsItsCost() throws Exception {
		overviewOf("Carol");
		Main.M.findViewById(R.id.fac_sbutton).performClick();
		Launcher.waitFor(() -> Launcher.dialog() != null);
		assertTrue(Launcher.screen(), Launcher.screen().contains("Cost: 4000 $\n\nYou don't have enough money."));
		// Without enough money the confirm button is hidden, so support can't be ordered.
		assertEquals(View.GONE, ((AlertDialog) Launcher.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());

		overviewOf("Alice");
		double before = money();
		View button = Main.M.findViewById(R.id.fac_sbutton);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		Launcher.waitFor(() -> Launcher.dialog() instanceof AlertDialog);
		AlertDialog dialog = (AlertDialog) Launcher.dialog();
		assertFalse(Launcher.screen().contains("enough money"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Launcher.waitFor(() -> !Launcher.loading()));
		shadowOf(Main.M).clickMenuItem(R.id.action_refresh);
		// money() is read on each poll, so the wait ends as soon as the refreshed overview shows
		// 4000 less.
		assertTrue(Launcher.waitFor(() -> !Launcher.loading() && money() == before - 4000));
		// The heading and the two members online, once each after the refresh.
		assertEquals(3, ((ViewGroup) Main.M.findViewById(R.id.fac_members)).getChildCount());
	}

	/**
	 * Reads the money text, which ends in " $", as a number; a text that is not numeric makes
	 * parseDouble throw.
	 */
	static double money() {
		String text = ((TextView) Main.M.findViewById(R.id.fac_money)).getText().toString();
		return Double.parseDouble(text.replace(" $", ""));
	}
}
