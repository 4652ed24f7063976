/*
 * Shows the faction chat from messages stored locally in the "fchat" SharedPreferences rather than
 * from the network reply, and sends new ones through NetworkManager with code 8. handleInfo
 * ignores its argument and rebuilds the list from the stored keys, so onCreateView can call it
 * with null. addMessage appends a single row to the existing list without rereading storage, so it
 * needs onCreateView to have set view first.
 */
package net.dalbenia.breakdown;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import net.dalbenia.breakdown.network.NetworkManager;

public class FacChatFragment extends MCBFragment {
	private OnFragmentInteractionListener mListener;
	private View view;

	public FacChatFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.fragment_fchat, container, false);
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Faction Chat");
		handleInfo(null);
		return view;
	}

	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
	}
	@Override
	public void handleInfo(String s) {
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.fchat_layout);
		layout.removeAllViews();
		SharedPreferences prefs = Main.M.getSharedPreferences("fchat", Context.MODE_PRIVATE);
		// Holds -1 when nothing is stored; messages sit under keys m_0 to m_size.
		int size = prefs.getInt("size", -1);
		// Keeps at most the last 51 messages: with size 120 the array holds 51 entries read from
		// m_70 to m_120 into slots 0 to 50; with size -1 it is empty and nothing is shown.
		String[] messages = new String[Math.min(size+1, 51)];
		int min = (size-50 < 0) ? 0 : size-50;
		for (int i = min; i <= size; i++) messages[i-min] = prefs.getString("m_"+i, "");
		for (String m : messages) {
			final TextView t = new TextView(Main.M);
			t.setText(m);
			t.setTextSize(20);
			layout.addView(t);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) t.getLayoutParams();
			lp.setMargins(0, 0, 0, 10);
			t.setLayoutParams(lp);
		}
		final ScrollView scrollview = (ScrollView) view.findViewById(R.id.fchat_scroll);
		scrollview.post(new Runnable() {
			@Override
			public void run() {
				scrollview.fullScroll(View.FOCUS_DOWN);
			}
		});
		final EditText et = (EditText) view.findViewById(R.id.fchat_et);
		Button b = (Button) view.findViewById(R.id.fchat_send);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String send = et.getText().toString();
				// Blank input is skipped, and the field is cleared only after a send.
				if (!send.equals("")) {
					sendChat(send);
					et.setText("");
				}
			}
		});
	}

	private void sendChat(String send) {
		NetworkManager.reciveInfo(8, send);
	}
	/**
	 * Uses the same text size and bottom margin as the rows from handleInfo, so appended messages
	 * match the loaded ones.
	 */
	public void addMessage(String m) {
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.fchat_layout);
		final TextView t = new TextView(Main.M);
		t.setText(m);
		t.setTextSize(20);
		layout.addView(t);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) t.getLayoutParams();
		lp.setMargins(0, 0, 0, 10);
		t.setLayoutParams(lp);
		// Posted so the scroll runs after the new row is laid out.
		final ScrollView scrollview = (ScrollView) Main.M.findViewById(R.id.fchat_scroll);
		scrollview.post(new Runnable() {
			@Override
			public void run() {
				scrollview.fullScroll(View.FOCUS_DOWN);
			}
		});
	}
}
