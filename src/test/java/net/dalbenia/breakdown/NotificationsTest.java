/*
 * Checks the settings screen and the notifications FirebaseService posts for pushed messages, each
 * built by push with an id, title and body. The id picks the kind: 0 a raid alert, 1 a faction
 * chat message, 2 a notice, and an unknown id such as 3 posts nothing. The default shared
 * preferences switch each kind off or set its vibration, and faction chat messages are stored in
 * the "fchat" preferences whether or not a notification is posted. The last test starts the
 * Firebase token service and checks that it reaches the server only after a login.
 */
package net.dalbenia.breakdown;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Settings, push notifications and the token refresh. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

	/** Starts the service as Firebase does and waits until it has stopped itself. */
	static void start(Class<? extends Service> type, Intent intent) throws InterruptedException {
		// Start id 1 with no flags; the wait needs the service to stop itself, so a service that
		// keeps running fails the test.
		Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
		assertTrue(Launcher.waitFor(() -> shadowOf(service).isStoppedBySelf()));
	}

	/** Pushes a message and gives the notification that it posted, or null. */
	static Notification push(String id, String body) throws InterruptedException {
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancelling first keeps an earlier push's notification from being read below as this
		// one's.
		notifications.cancelAll();
		start(FirebaseService.class, new Intent().putExtra("from", "server").putExtra("id", id).putExtra("title", "Title " + id).putExtra("body", body));
		// Raid alerts, chat messages and notices are all found under notification id 0, which the
		// assertions rely on.
		return shadowOf(notifications).getNotification(0);
	}

	static SharedPreferences settings() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** The faction chat's stored messages. */
	static SharedPreferences fchat() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("fchat", Context.MODE_PRIVATE);
	}

	static String lastRow() {
		ViewGroup rows = Main.M.findViewById(R.id.fchat_layout);
		return ((TextView) rows.getChildAt(rows.getChildCount() - 1)).getText().toString();
	}

	@Test
	public void settingsMenuOpensTheSettingsThatNotificationsRead() throws Exception {
		Launcher.launch();
		shadowOf(Main.M).clickMenuItem(R.id.action_settings);
		Intent intent = shadowOf(Main.M).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		// These keys must exist on the screen even though this test does not change them.
		for (String key : new String[]{"notifications_new_message_ringtone", "notifications_msg_new_message_vibrate", "notifications_msg_new_message_ringtone"}) {
			assertNotNull(key, settings.findPreference(key));
		}
		((ListPreference) settings.findPreference("raid_vibrate_list")).setValue("2");
		// Setting the value through the preference writes the default preferences, so the next
		// push already vibrates with the pattern for value 2.
		assertArrayEquals(new long[]{1000, 1000, 1000, 1000, 1000, 1000}, push("0", "Raid!").vibrate);
		((CheckBoxPreference) settings.findPreference("notifications_msg_new_message")).setChecked(false);
		// Turning off the message setting silences notices; the raid setting below turns off raid
		// alerts.
		assertNull(push("2", "Notice"));
		((CheckBoxPreference) settings.findPreference("notifications_new_message")).setChecked(false);
		assertNull(push("0", "Raid again"));
	}

	@Test
	public void raidAlertVibratesAsSetAndIsOffWithItsSetting() throws Exception {
		Launcher.launch();
		Notification raid = push("0", "Your base is being raided");
		assertEquals("Title 0", raid.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your base is being raided", raid.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.ic_action_warn, raid.getSmallIcon().getResId());
		// With nothing stored, raid alerts use this shortest pattern; value 1 gives three 500 ms
		// steps and value 2 six 1000 ms steps.
		assertArrayEquals(new long[]{100, 100, 100, 100}, raid.vibrate);
		settings().edit().putString("raid_vibrate_list", "1").commit();
		assertArrayEquals(new long[]{500, 500, 500}, push("0", "Again").vibrate);
		settings().edit().putBoolean("notifications_new_message", false).commit();
		assertNull(push("0", "Silent"));
	}

	@Test
	public void factionChatMessageIsStoredAndNotifiedAndItsTapOpensFactionChat() throws Exception {
		Launcher.launch();
		Notification message = push("1", "Bob: Regroup");
		assertEquals(R.drawable.ic_action_fchat, message.getSmallIcon().getResId());
		assertArrayEquals(new long[]{100, 100, 100, 100}, message.vibrate);
		// "size" holds the index of the newest message, not a count: after the first message it is
		// 0 and the text is under m_0.
		assertEquals(0, fchat().getInt("size", -1));
		assertEquals("Bob: Regroup", fchat().getString("m_0", null));

		// The notification's tap opens Main straight on the faction chat with the stored message,
		// though no one is logged in.
		Robolectric.buildActivity(Main.class, shadowOf(message.contentIntent).getSavedIntent()).setup();
		assertTrue(Main.M.activeFragment instanceof FacChatFragment);
		assertEquals("Bob: Regroup", lastRow());
		assertNull(Main.getLoginToken());
	}

	@Test
	public void factionChatMessageIsKeptInAProcessStartedOnlyForMessaging() throws Exception {
		// With no activity, as when a push starts the process, the message is still stored and
		// notified.
		Main.M = null;
		assertNotNull(push("1", "Bob: Wake up"));
		assertEquals("Bob: Wake up", fchat().getString("m_0", null));
	}

	@Test
	public void factionChatShowsOnlyTheNewest51Messages() throws Exception {
		// Size 59 is the last index, so m_0 to m_59 are sixty messages; the screen keeps the
		// newest 51, Bob: 9 to Bob: 59.
		SharedPreferences.Editor stored = fchat().edit().putInt("size", 59);
		for (int i = 0; i <= 59; i++) stored.putString("m_" + i, "Bob: " + i);
		stored.commit();
		Robolectric.buildActivity(Main.class, new Intent(RuntimeEnvironment.getApplication(), Main.class).putExtra("mode", 1)).setup();
		ViewGroup rows = Main.M.findViewById(R.id.fchat_layout);
		assertEquals(51, rows.getChildCount());
		assertEquals("Bob: 9", ((TextView) rows.getChildAt(0)).getText().toString());
	}

	@Test
	public void factionChatMessageShowsAtOnceInTheOpenChatAndIsNotifiedOnlyWhilePaused() throws Exception {
		Intent chat = new Intent(RuntimeEnvironment.getApplication(), Main.class).putExtra("mode", 1);
		ActivityController<Main> main = Robolectric.buildActivity(Main.class, chat).setup();
		// While the chat is resumed the message only appears as a new row; once paused it is
		// notified too.
		assertNull(push("1", "Bob: First"));
		assertEquals("Bob: First", lastRow());
		main.pause();
		assertNotNull(push("1", "Bob: Second"));
		assertEquals("Bob: Second", lastRow());
	}

	@Test
	public void messageSettingsSilenceChatAndNoticesAndUnknownIdShowsNothing() throws Exception {
		Launcher.launch();
		assertNull(push("3", "Unknown"));
		// This setting removes vibration from notices and chat messages alike.
		settings().edit().putBoolean("notifications_msg_new_message_vibrate", false).commit();
		Notification notice = push("2", "Server restarts soon");
		assertEquals(R.drawable.ic_notifications_black_24dp, notice.getSmallIcon().getResId());
		assertNull(notice.vibrate);
		assertNull(push("1", "Bob: quiet").vibrate);
		settings().edit().putBoolean("notifications_msg_new_message", false).commit();
		assertNull(push("2", "Hidden"));
		assertNull(push("1", "Bob: hidden"));
		// Bob: quiet became m_0, so the silenced message is still stored, as m_1.
		assertEquals("Bob: hidden", fchat().getString("m_1", null));
	}

	@Test
	public void tokenRefreshIsSentOnlyWhileLoggedIn() throws Exception {
		Launcher.startServer();
		Launcher.launch();
		// Counted before the token service runs, to see that it opens no further dialog.
		int dialogs = ShadowDialog.getShownDialogs().size();
		start(Firebase.class, new Intent());
		assertTrue(Launcher.settle());
		// Sent without a login, the server's L# reply would bring up another login dialog.
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		// Nor did it open any screen.
		assertNull(Main.M.activeFragment);
		assertTrue(Launcher.login("Alice"));
		MCBFragment overview = Main.M.activeFragment;
		start(Firebase.class, new Intent());
		// The server's answer to request 1 opens a new faction overview.
		assertTrue(Launcher.waitFor(() -> Main.M.activeFragment != overview && Main.M.activeFragment.isResumed() && !Launcher.loading()));
		assertTrue(Main.M.activeFragment instanceof FacFragment);
	}
}
