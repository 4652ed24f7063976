/*
 * Runs a line-based request and reply exchange over the one shared SocketClient: each request is a
 * numeric code, '#', and fields such as the login token, and each reply is a status letter, '#',
 * and a payload. Login starts in sendUsername on a worker thread, which stores the returned login
 * token and then calls sendFCMToken on that same thread; only after both succeed is FacFragment
 * shown. reciveInfo sends later data requests on its own worker thread and hands the payload to
 * the active fragment's handleInfo on the UI thread. Failures send the user to the login, update
 * or disconnect screens.
 */
package net.dalbenia.breakdown.network;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import net.dalbenia.breakdown.FacFragment;
import net.dalbenia.breakdown.MCBFragment;
import net.dalbenia.breakdown.Main;
import net.dalbenia.breakdown.R;

public class NetworkManager {

    public static void sendUsername(final String username) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Code 0 carries only the username, for example "0#alice".
                String response = SocketClient.inst().send("0#" + username);
                // A null reply means the socket could not connect or the stream ended, while a
                // reply without '#' cannot be split into status and payload.
                if (response == null || !response.contains("#")) {
                    Main.M.displayDisconnectScreen("Connection error 001. Please try again.", new Runnable() {
                        @Override
                        public void run() {
                            Main.M.displayLoginScreen("Connection error 001. Please try again.");
                        }
                    });
                } else {
                    // The limit of -1 keeps trailing empty fields, so "F#" still gives split[1] as
                    // "" and not an index error; "S#abc" gives ["S", "abc"].
                    String[] split = response.split("#", -1);
                    if (split[0].equals("F")) {
                        Main.M.displayLoginScreen(split[1]);
                    } else if (split[0].equals("S")) {
                        String loginToken = split[1];
                        Main.log("Recived login token");
                        Main.setLoginToken(loginToken);
                        // The token must be stored first because sendFCMToken reads it back
                        // through Main.getLoginToken(); this call stays on the worker thread, so
                        // its blocking send does not run on the UI thread.
                        sendFCMToken(FirebaseInstanceId.getInstance().getToken());
                    } else
                        Main.M.displayLoginScreen("Unknown error 002. Please try again.");
                }
            }
        }).start();
    }

    /**
     * Blocks on the socket and needs a login token already stored; in this file it is only called
     * from the worker thread in sendUsername.
     */
    public static void sendFCMToken(final String gcmToken) {
        if (gcmToken == null) {
            Main.log("FCM TOKEN IS NULL!");
            return;
        }
        Log.d("mcb", "Sending GCM Token");
        // Code 1 request, for example "1#t#f" for login token t and FCM token f.
        String response = SocketClient.inst().send("1#" + Main.getLoginToken() + "#" + gcmToken);
        Main.log("response: " + response);
        if (response == null || !response.contains("#")) {
            Main.M.displayLoginScreen("Connection error 003. Please try again.");
        } else {
            String[] split = response.split("#", -1);
            if (split[0].equals("L"))
                Main.M.displayLoginScreen(split[1]);
            else if (split[0].equals("S")) {
                Main.log("Server accepted gcm token");
                Main.closeLoadingScreen();
                // Set before the transaction so that later reciveInfo replies reach this fragment.
                Main.M.activeFragment = new FacFragment();
                Main.M.getSupportFragmentManager().beginTransaction().replace(R.id.content_main, Main.M.activeFragment).commit();
            } else
                Main.M.displayLoginScreen("Unknown error 002. Please try again.");
        }
    }

    public static void reciveInfo(int code) {
        // Only code 2 carries the app's version name; if it can't be read the parameter is null
        // and nothing extra is sent.
        reciveInfo(code, code == 2 ? getCurrentVersionName() : null);
    }

    public static void reciveInfo(final int code, final String parameter) {
        // -1 is a no-op code: no loading screen and no request.
        if (code == -1) return;
        Main.log("Reciving info with code " + code);
        Main.openLoadingScreen("Loading...");

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Code 3 with token t and no parameter sends "3#t"; with parameter p it sends
                // "3#t#p".
                String response = SocketClient.inst().send(code + "#" + Main.getLoginToken() + (parameter == null ? "" : "#" + parameter));
                Main.log("Response: " + response);
                if (response == null || !response.contains("#")) {
                    Main.M.displayDisconnectScreen("Connection error. Please check your internet connection and make sure the Minecraft Breakdown server is running!", new Runnable() {
                        @Override
                        public void run() {
                            // The retry goes through the one-argument overload, so the parameter
                            // is derived again from the code rather than reused.
                            reciveInfo(code);
                        }
                    });
                } else {
                    // Unlike the split above, this one drops trailing empty fields, so "L#" gives
                    // just ["L"]; the length checks below cover that case.
                    final String[] split = response.split("#");
                    if (split[0].equals("L")) { //Login error
                        if (split.length == 1)
                            Main.M.displayLoginScreen("Couldn't log in. Try again.");
                        else
                            Main.M.displayLoginScreen(split[1]);
                    } else if (split[0].equals("U")) { //Out of date
                        if (split.length == 1)
                            Main.M.displayUpdateScreen("Outdated app version. Please install the latest version!");
                        else
                            Main.M.displayUpdateScreen(split[1]);
                    } else if (split.length > 1 && !split[1].equals(" ")) {
                        Main.closeLoadingScreen();
                        // Captured on this thread so the payload goes to the fragment active when
                        // the reply arrived, even if activeFragment changes before the UI runnable
                        // runs.
                        final MCBFragment fragment = Main.M.activeFragment;
                        Main.M.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fragment.handleInfo(split[1]);
                            }
                        });
                    } else {
                        Main.closeLoadingScreen();
                    }
                }
            }
        }).start();
    }

    // Returns the app's version name, or null if it can't be read
    private static String getCurrentVersionName() {
        PackageInfo pInfo = null;
        try {
            pInfo = Main.M.getPackageManager().getPackageInfo(Main.M.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pInfo == null ? null : pInfo.versionName;
    }

}
