/*
 * Shows a chat list built from one server reply and lets the user send messages. onCreateView asks
 * NetworkManager with code 4 once a login token exists, and the refresh menu item asks with the
 * same code. handleInfo clears the list, writes a fixed coloured legend, then one coloured row per
 * message, scrolls to the bottom and binds the send button. Sending goes through NetworkManager
 * with code 5 plus the typed text.
 */
package net.dalbenia.breakdown;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import net.dalbenia.breakdown.network.NetworkManager;

public class ChatFragment extends MCBFragment {
	private OnFragmentInteractionListener mListener;
	private View view;
	public ChatFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		// Needed so that onOptionsItemSelected receives the refresh item.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.fragment_chat, container, false);
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Chat");
		if (Main.getLoginToken() != null) {
			NetworkManager.reciveInfo(4);
		}
		return view;
	}

	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
	}
	@Override
	public void handleInfo(String s) {
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.chat_layout);
		layout.removeAllViews();
		Main.log(s);
		// Messages are separated by "<!>"; an empty reply still yields one empty row.
		String[] messages = s.split("<!>");
		// Legend rows use the same ">digit" prefix as messages so both loops colour them alike;
		// the last entry is a blank spacer row.
		final String[] desc = {">1Private messages to you", ">2Faction chat messages", ">0Messages from other app users", ">3Your sent messages", " "};
		for (String m : desc) {
			final TextView t = new TextView(Main.M);
			if (m.startsWith(">")) {
				// The character after ">" must be a digit, otherwise parseInt throws and the rest
				// of the handler does not run; codes outside 0 to 3 keep the green default.
				int code = Integer.parseInt(""+m.charAt(1));
				int color = Color.GREEN;
				switch (code) {
					case 0:
						color = Color.RED;
						break;
					case 1:
						color = Color.BLUE;
						break;
					case 2:
						color = Color.GREEN;
						break;
					case 3:
						color = Color.parseColor("#868A08");
						break;

				}
				// Drops the two-character prefix, so ">1hi" shows "hi" in blue.
				m = m.substring(2);
				t.setTextColor(color);
			}
			t.setText(m);
			t.setTextSize(20);
			layout.addView(t);
			// Layout params exist only after addView, and they are LinearLayout params because the
			// parent is a LinearLayout.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) t.getLayoutParams();
			lp.setMargins(0, 5, 0, 10);
			t.setLayoutParams(lp);
		}
		for (String m : messages) {
			final TextView t = new TextView(Main.M);
			if (m.startsWith(">")) {
				int code = Integer.parseInt(""+m.charAt(1));
				int color = Color.GREEN;
				switch (code) {
					case 0:
						color = Color.RED;
						break;
					case 1:
						color = Color.BLUE;
						break;
					case 2:
						color = Color.GREEN;
						break;
					case 3:
						color = Color.parseColor("#868A08");
						break;

				}
				m = m.substring(2);
				t.setTextColor(color);
			}
			t.setText(m);
			t.setTextSize(20);
			layout.addView(t);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) t.getLayoutParams();
			lp.setMargins(0, 5, 0, 10);
			t.setLayoutParams(lp);


		}
		ScrollView scrollview = (ScrollView) Main.M.findViewById(R.id.chat_scroll);
		// Posting defers the scroll until the new rows are laid out, so the bottom includes them.
		scrollview.post(new Runnable() {
			@Override
			public void run() {
				scrollview.fullScroll(View.FOCUS_DOWN);
			}
		});
		final EditText et = (EditText) Main.M.findViewById(R.id.chat_et);
		Button b = (Button) Main.M.findViewById(R.id.chat_send);
		// Each reply rebinds the button, and setOnClickListener replaces the previous listener
		// rather than adding a second one.
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String send = et.getText().toString();
				// Empty input is ignored, and the field is cleared only after a send.
				if (!send.equals("")) {
					sendChat(send);
					et.setText("");
				}
			}
		});
	}
	private void sendChat(String send) {
		NetworkManager.reciveInfo(5, send);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_refresh) {
			NetworkManager.reciveInfo(4);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
