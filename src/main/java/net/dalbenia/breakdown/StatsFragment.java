/*
 * Shows the statistics screen. When a login token exists, onCreateView requests
 * NetworkManager.reciveInfo(6), and handleInfo lists every semicolon-separated field of a reply as
 * its own row. The refresh menu item sends the request again.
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

public class StatsFragment extends MCBFragment {

    /**
     * Set in onCreateView; handleInfo looks up its layout here, so handleInfo must run after the
     * view exists.
     */
    View view;

    public StatsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_stats, container, false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Statistics");
        if(Main.getLoginToken() != null){
            NetworkManager.reciveInfo(6);
        }

        return view;
    }

    @Override
    public void handleInfo(final String info){
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.stats_layout);
        layout.removeAllViews();
        Main.log(info);
        // Each field becomes one row, so "Kills 5;Deaths 2" gives two rows; split drops trailing
        // empty fields, so "a;b;" also gives two.
        String[] args = info.split(";");

        for(String s : args){
            TextView p = new TextView(Main.M);
            p.setText(s);
            p.setTextSize(20);
            layout.addView(p);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            // Same request as in onCreateView; the previous rows are cleared when handleInfo runs
            // with the reply.
            case R.id.action_refresh:
                NetworkManager.reciveInfo(6);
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
