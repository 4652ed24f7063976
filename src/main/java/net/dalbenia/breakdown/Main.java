/*
 * Hosts the app's single activity, a navigation drawer whose screens are MCBFragment subclasses
 * swapped into content_main. onCreate stores itself in the static M, which the static helpers, the
 * fragments and the push service use to reach it. It then picks the first screen from a
 * chat-notification extra, a missing login token (the login dialog), saved instance state or the
 * lastFragment preference. Drawer selections and openFragment cache the outgoing screen under its
 * Class.toString() and reuse it later. The dialog helpers post their work to the UI thread, and
 * onPause and onResume keep the static isPaused current for the push service.
 */
package net.dalbenia.breakdown;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;

import net.dalbenia.breakdown.network.NetworkManager;

public class Main extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Most recently created Main, set before super.onCreate so that everything running afterwards
     * can reach it; every static helper below dereferences it, so they require onCreate to have
     * run.
     */
    public static Main M;
    /**
     * Screens already shown, keyed by Class.toString(); a screen chosen again is reused rather
     * than recreated, so it keeps its fields.
     */
    public HashMap<String,MCBFragment> fragments = new HashMap<>();
    /**
     * Outgoing screens in the order they were left, with consecutive repeats of the same class
     * skipped.
     */
    public ArrayList<Fragment> fragmentHistory = new ArrayList<>();
    /**
     * Screen currently in content_main; it stays null on the login path of onCreate until a screen
     * is chosen.
     */
    public MCBFragment activeFragment;
    public static String playername;
    /**
     * Static so that FirebaseService can read it without an instance; it is false until the first
     * onPause.
     */
    public static boolean isPaused = false;

    /**
     * Shared progress dialog; each helper checks isShowing before updating or dismissing it.
     */
    public ProgressDialog progDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Main.M = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.getMenu().getItem(0).setChecked(true);
        final SharedPreferences sharedPreferences = getSharedPreferences("app", MODE_PRIVATE);
        String loginToken = sharedPreferences.getString("loginToken", null);
        // Checked first, so a chat-notification tap opens the chat screen even when no login token
        // is stored.
        if(getIntent()!=null && getIntent().getExtras() != null && getIntent().getExtras().getInt("mode", -1) == 1){
            activeFragment = new FacChatFragment();
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().replace(R.id.content_main, activeFragment).commit();
        }else if(loginToken == null){
            // With no token, only the login dialog is shown and no fragment is added, which leaves
            // activeFragment null.
            displayLoginScreen(null);
        }else{
            if(savedInstanceState != null){
                // onSaveInstanceState stored the reference under "activeFragment", and the
                // fragment manager restores it with its own state.
                activeFragment = (MCBFragment) getSupportFragmentManager().getFragment(savedInstanceState, "activeFragment");
                FragmentManager fm = getSupportFragmentManager();
                fm.beginTransaction().replace(R.id.content_main, activeFragment).commit();
            }else {
                if (sharedPreferences.contains("lastFragment")) {
                    try {
                        // lastFragment must hold a fully qualified class name. The default strips
                        // the "class " prefix, turning "class net.dalbenia.breakdown.FacFragment" into
                        // "net.dalbenia.breakdown.FacFragment".
                        Class c = Class.forName(sharedPreferences.getString("lastFragment", FacFragment.class.toString().replace("class ", "")));
                        activeFragment = (MCBFragment) c.newInstance();
                    } catch (Exception e) {
                        activeFragment = new FacFragment();
                    }
                } else {
                    activeFragment = new FacFragment();
                }

                FragmentManager fm = getSupportFragmentManager();
                fm.beginTransaction().replace(R.id.content_main, activeFragment).commit();
            }
        }
    }

    /**
     * Updates the message of a dialog that is already showing instead of stacking a second one;
     * otherwise it opens an indeterminate dialog titled "Loading...".
     */
    public static void openLoadingScreen(final String text){
        M.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(M.progDialog != null && M.progDialog.isShowing()){
                    M.progDialog.setMessage(text);
                }else {
                    M.progDialog = ProgressDialog.show(M, "Loading...", text, true);
                }
            }
        });
    }

    /**
     * Has no effect when no dialog is showing, so extra calls do nothing.
     */
    public static void closeLoadingScreen(){
        M.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(M.progDialog != null && M.progDialog.isShowing()){
                    M.progDialog.dismiss();
                }
            }
        });
    }

    /**
     * Reads the token saved by setLoginToken; null means no login, which onCreate and the
     * fragments check before requesting data.
     */
    public static String getLoginToken(){
        return M.getSharedPreferences("app", MODE_PRIVATE).getString("loginToken", null);
    }

    public static void setLoginToken(String loginToken){
        // apply() makes the new token visible to getLoginToken at once and writes it to disk in
        // the background.
        M.getSharedPreferences("app", MODE_PRIVATE).edit().putString("loginToken", loginToken).apply();
    }

    /**
     * Set true once a login or retry request is sent; displayDisconnectScreen's dismiss listener
     * reopens its dialog only while this is false.
     */
    boolean loginInProcess = false;

    /**
     * Shows a non-cancelable login dialog with s as its message, or the welcome text when s is
     * null; Send passes the typed name to NetworkManager.sendUsername and opens a progress dialog.
     */
    public void displayLoginScreen(String s){
        // Reset before the dialog appears, so a new login attempt starts with no request marked as
        // pending.
        loginInProcess = false;
        M.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(progDialog != null && progDialog.isShowing()){
                    progDialog.dismiss();
                }
                String msg = "Welcome! Thanks for purchasing the App! Please type /app register ingame and then enter your player name here.";
                if(s != null){
                    msg = s;
                }

                final EditText Text = new EditText(M);
                Text.setHint("Player name");
                new AlertDialog.Builder(M).setTitle("Login").setMessage(msg).setView(Text).setPositiveButton("Send", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        if(Text == null){
                            log("Password Dialog: Error opening view");
                        }else{
                            String username = Text.getText().toString();
                            NetworkManager.sendUsername(username);
                            loginInProcess = true;
                            progDialog = ProgressDialog.show(M, "Loading...", "Loading. Please wait...", true);
                        }

                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    // Cancel only closes the dialog, and the activity keeps no screen until a
                    // drawer item is chosen.
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                    }
                }).setCancelable(false).show();
            }
        });
    }


    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Back from any other screen returns to a new FacFragment, not the cached one; from
            // FacFragment it falls through to the default back handling.
            if(!(activeFragment instanceof FacFragment)) {
                activeFragment = new FacFragment();
                FragmentManager fm = getSupportFragmentManager();
                fm.beginTransaction().replace(R.id.content_main, activeFragment).commit();
            }else{
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.faction_overview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Settings opens SettingsActivity, and the item is still passed to super, whose result is
        // returned.
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        FragmentManager fm = getSupportFragmentManager();
        // Fragments are cached under Class.toString(), e.g. "class
        // net.dalbenia.breakdown.ChatFragment". openFragment builds its lookup key the same way.
        // activeFragment is still null if the login dialog was cancelled.
        if(activeFragment != null) {
            // The outgoing screen is cached so that a later selection of the same item reuses it.
            fragments.put(activeFragment.getClass().toString(), activeFragment);
            // Only a change of class adds an entry: with history [Fac] and Fac active, nothing is
            // added; with Chat active, history becomes [Fac, Chat].
            if(fragmentHistory.isEmpty() || !fragmentHistory.get(fragmentHistory.size() - 1).getClass().toString().equals(activeFragment.getClass().toString())) {
                fragmentHistory.add(activeFragment);
            }
        }
        // An id that matches no branch keeps the current screen, which is then replaced with
        // itself below.
        if (id == R.id.faction) {
            MCBFragment fragment = fragments.get(FacFragment.class.toString());
            if(fragment != null){
                activeFragment = fragment;
            }else{
                activeFragment = new FacFragment();
            }
        } else if (id == R.id.fchat) {
            MCBFragment fragment = fragments.get(FacChatFragment.class.toString());
            if(fragment != null){
                activeFragment = fragment;
            }else{
                activeFragment = new FacChatFragment();
            }
        }  else if (id == R.id.server) {
            MCBFragment fragment = fragments.get(ServerFragment.class.toString());
            if(fragment != null){
                activeFragment = fragment;
            }else{
                activeFragment = new ServerFragment();
            }
        } else if(id == R.id.chat){
            MCBFragment fragment = fragments.get(ChatFragment.class.toString());
            if(fragment != null){
                activeFragment = fragment;
            }else{
                activeFragment = new ChatFragment();
            }
        } else if(id == R.id.stats){
            MCBFragment fragment = fragments.get(StatsFragment.class.toString());
            if(fragment != null){
                activeFragment = fragment;
            }else{
                activeFragment = new StatsFragment();
            }
        }

        // Commits without adding to the back stack, since onBackPressed handles back navigation
        // itself.
        fm.beginTransaction().replace(R.id.content_main, activeFragment).commit();
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        // Returning true shows the tapped item as selected in the drawer.
        return true;
    }

    /**
     * Debug log under the same "mcb" tag as FirebaseService.
     */
    public static void log(String s){
        Log.d("mcb", s);
    }

    /**
     * Runs the same caching and history steps as onNavigationItemSelected, posted to the UI
     * thread; fragment must be an MCBFragment class with a public no-argument constructor, because
     * it is looked up by toString() and built with newInstance().
     */
    public void openFragment(final Class fragment){
        M.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentManager fm = getSupportFragmentManager();
                if(activeFragment != null) {
                    fragments.put(activeFragment.getClass().toString(), activeFragment);
                    if (fragmentHistory.isEmpty() || !fragmentHistory.get(fragmentHistory.size() - 1).getClass().toString().equals(activeFragment.getClass().toString())) {
                        fragmentHistory.add(activeFragment);
                    }
                }
                try {
                    MCBFragment f = fragments.get(fragment.toString());
                    if(f != null){
                        activeFragment = f;
                    }else{
                        activeFragment = (MCBFragment) fragment.newInstance();
                    }
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                if(activeFragment != null) {
                    fm.beginTransaction().replace(R.id.content_main, activeFragment).commit();
                }
            }
        });
    }

    /**
     * Shows a non-cancelable error dialog with s, or a generic message when s is null; Try again
     * runs runnableObject.
     */
    public void displayDisconnectScreen(final String s, final Runnable runnableObject){
        M.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(progDialog != null && progDialog.isShowing()){
                    progDialog.dismiss();
                }
                String msg = "Unknown error. Please try again.";
                if(s != null){
                    msg = s;
                }
                new AlertDialog.Builder(M).setTitle("Error").setMessage(msg).setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        runnableObject.run();
                        // The dialog is dismissed after this onClick returns, so the flag is
                        // already true when the dismiss listener checks it and the dialog is not
                        // shown again.
                        loginInProcess = true;
                    }
                }) .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Any other dismissal reopens the dialog with the same message and retry
                        // action.
                        if(!loginInProcess) {
                            displayDisconnectScreen(s, runnableObject);
                        }
                    }
                }).setCancelable(false).show();
            }
        });
    }

    /**
     * Shows a non-cancelable warning with s, or the default outdated-version text; Download update
     * opens the download page in a browser, and Close app finishes the activity.
     */
    public void displayUpdateScreen(final String s){
        M.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(progDialog != null && progDialog.isShowing()){
                    progDialog.dismiss();
                }
                String msg = "Outdated version. Please update";
                if(s != null){
                    msg = s;
                }
                new AlertDialog.Builder(M).setTitle("Warning").setMessage(msg).setPositiveButton("Download update", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.game-server.example/payment/download"));
                        startActivity(browserIntent);
                    }
                }).setNegativeButton("Close app", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                }).setCancelable(false).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    // Every button dismisses the dialog, so this listener also finishes the
                    // activity after the download page is opened.
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        finish();
                    }
                }).show();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is stored while no screen exists, as while the login dialog is up.
        if(activeFragment != null) {
            getSupportFragmentManager().putFragment(outState, "activeFragment", activeFragment);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        // FirebaseService reads this flag: while it is true, chat messages raise a notification
        // even when the chat screen is open.
        isPaused = true;
        // onCreate opens the screen stored under lastFragment again on the next start.
        if(activeFragment != null) getSharedPreferences("app", MODE_PRIVATE).edit().putString("lastFragment", activeFragment.getClass().getName()).apply();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // While this is false and the chat screen is open, FirebaseService adds messages to it
        // without a notification.
        isPaused = false;
        super.onResume();
    }
}
