/*
 * Shows the server status screen. onCreateView inflates fragment_server, sets the toolbar title
 * and, if a login token exists, calls NetworkManager.reciveInfo(3). handleInfo parses a reply
 * string and rebuilds the summary rows and the player list. The refresh menu item repeats the
 * request.
 */
package net.dalbenia.breakdown;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.dalbenia.breakdown.network.NetworkManager;

public class ServerFragment extends MCBFragment {

    /**
     * Root view set in onCreateView; handleInfo looks up both layouts in it, so handleInfo must
     * not be called before the view is created.
     */
    View view;

    public ServerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Lets the activity's options menu dispatch items, including refresh, to this fragment's
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_server, container, false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Server Overview");

        if(Main.getLoginToken() != null){
            NetworkManager.reciveInfo(3);
        }

        return view;
    }

    @Override
    public void handleInfo(final String info){
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.server_layout);
        layout.removeAllViews();
        Main.log(info);
        // Expects at least five semicolon-separated fields: version, online/max, comma-separated
        // names, uptime and total. For example, "1.9;3/20;ann,bob,cy;2h;150" gives version 1.9, 3
        // of 20 online, three name rows, uptime 2h and 150 total.
        String[] args = info.split(";");
        String serverversion = args[0];
        int playercount = Integer.parseInt(args[1].split("/")[0]);
        int maxplayers = Integer.parseInt(args[1].split("/")[1]);
        String players = args[2];
        String uptime = args[3];
        int totalplayers = Integer.parseInt(args[4]);
        TextView vers = new TextView(Main.M);
        vers.setText("Server version: " + serverversion);
        vers.setTextSize(20);
        layout.addView(vers);
        TextView playersOnline = new TextView(Main.M);
        playersOnline.setText("Players online: " + playercount + "/" + maxplayers);
        playersOnline.setTextSize(20);
        layout.addView(playersOnline);
        TextView upt = new TextView(Main.M);
        upt.setText("Uptime: " + uptime);
        upt.setTextSize(20);
        layout.addView(upt);
        TextView totalp = new TextView(Main.M);
        totalp.setText("Totally joined players: " + totalplayers);
        totalp.setTextSize(20);
        layout.addView(totalp);
        TextView non = new TextView(Main.M);
        non.setText(" ");
        non.setTextSize(20);
        layout.addView(non);
        LinearLayout playersLayout = (LinearLayout) view.findViewById(R.id.server_players);
        playersLayout.removeAllViews();
        // An empty name field still gives one blank row, because splitting an empty string returns
        // a single empty element.
        for(String s : players.split(",")){
            TextView playerView = new TextView(Main.M);
            playerView.setText(s);
            playerView.setTextSize(20);
            playersLayout.addView(playerView);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            // Refresh repeats the request made in onCreateView; old rows are removed when
            // handleInfo runs again.
            case R.id.action_refresh:
                NetworkManager.reciveInfo(3);
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }



    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
