package net.dalbenia.breakdown;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.dalbenia.breakdown.network.SocketClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android's launcher does, and the stand-in game server, and reads what the
 * screen shows. Used by the tests and the README's start.
 */
public class Launcher {

	/** Starts stubs/server/GameServer.java unless a server already listens where the app connects. */
	public static void startServer() throws Exception {
		if (listening()) return;
		final Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/GameServer.java")
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		for (int i = 0; i < 300 && !listening(); i++) Thread.sleep(100);
	}

	static boolean listening() {
		try (Socket socket = new Socket(System.getProperty("breakdown.host"), 21617)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Starts a new app process's Main from the launcher intent that the manifest declares. */
	public static ActivityController<Main> launch() {
		SocketClient.socketClient = null;
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (!Main.class.getName().equals(intent.getComponent().getClassName())) throw new AssertionError("launcher starts " + intent);
		return Robolectric.buildActivity(Main.class, intent).setup();
	}

	/** Makes the app's connection answer every request with this reply, as a server might. */
	public static void reply(final String answer) {
		SocketClient.socketClient = new SocketClient() {
			@Override
			public String send(String send) {
				return answer;
			}
		};
	}

	/** Runs the main looper, its clock too, until the condition holds, for ten seconds at the most. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) return true;
			Thread.sleep(20);
		}
		return false;
	}

	public static boolean loading() {
		return Main.M.progDialog != null && Main.M.progDialog.isShowing();
	}

	/** The dialog on top while it shows, else null. */
	public static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** Types the name into the login dialog, presses Send and waits until the app has settled. */
	public static boolean login(String name) throws InterruptedException {
		AlertDialog dialog = (AlertDialog) dialog();
		find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return settle();
	}

	/** Picks the item from the navigation drawer and waits until its screen has settled. */
	public static boolean open(int item) throws InterruptedException {
		((NavigationView) Main.M.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
		return settle();
	}

	/** Waits until nothing is loading and a screen or a dialog shows. */
	public static boolean settle() throws InterruptedException {
		return waitFor(() -> !loading() && (Main.M.activeFragment != null && Main.M.activeFragment.isResumed() || dialog() != null));
	}

	/** What the app shows: the activity's texts, then those of a dialog on top, one a line. */
	public static String screen() {
		StringBuilder out = new StringBuilder();
		texts(Main.M.getWindow().getDecorView(), out);
		if (dialog() != null) texts(dialog().getWindow().getDecorView(), out);
		return out.toString();
	}

	static void texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
		}
	}

	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}
}
