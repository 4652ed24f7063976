/*
 * Shows the faction overview for the logged-in player from one semicolon-separated reply and hands
 * its territory to FacView for drawing. onCreateView and the refresh menu item ask NetworkManager
 * with code 2. handleInfo fills the news marquee, online count, money and respect. It then either
 * centres a notice in the layout, or lists online members, shows base status and turns spawn and
 * zones into cell-relative positions in FacView's static fields before invalidating it. A raid
 * status reveals a button that opens the NPC support dialog, whose confirm sends code 7.
 */
package net.dalbenia.breakdown;

import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import net.dalbenia.breakdown.network.NetworkManager;
import net.dalbenia.breakdown.util.BlockPos;

public class FacFragment extends MCBFragment {

	View view;
	public FacFragment() {
		// Required empty public constructor
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Lets the refresh item reach onOptionsItemSelected.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		view = inflater.inflate(R.layout.fragment_fac, container, false);
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Faction Overview");
		if (Main.getLoginToken() != null) {
			NetworkManager.reciveInfo(2);
		}
		return view;
	}

	public void onButtonPressed(Uri uri) {

	}
	@Override
	public void onDetach() {
		super.onDetach();
	}
	@Override
	public void handleInfo(String s) {
		Main.log(s);
		try {
			// Expected order: name, online/max, money, respect, news, members, spawn, base status,
			// then one "x,y" zone per remaining field. A failure in the first five goes to the
			// outer catch, which only shows a toast.
			String[] fields = s.split(";");
			Main.playername = fields[0];
			int playerc = Integer.parseInt(fields[1].split("/")[0]);
			int maxplayers = Integer.parseInt(fields[1].split("/")[1]);
			double money = Double.parseDouble(fields[2]);
			int respect = Integer.parseInt(fields[3]);
			String news = fields[4];
			TextView nt = (TextView) Main.M.findViewById(R.id.fac_news);
			nt.setText("News: "+news);
			nt.setTextSize(20);
			nt.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			nt.setSelected(true);
			nt.setSingleLine(true);

			TextView p = (TextView) Main.M.findViewById(R.id.fac_players);
			p.setText("Players online: "+playerc+"/"+maxplayers);
			p.setTextSize(20);

			TextView m = (TextView) Main.M.findViewById(R.id.fac_money);
			m.setText(money+" $");
			m.setTextSize(15);

			TextView r = (TextView) Main.M.findViewById(R.id.fac_respect);
			r.setText(respect+" R");
			r.setTextSize(15);
			// Errors from here on are shown as a centred "Error:" line in the layout instead, so
			// the header values already set stay filled in.
			try {
				String members = fields[5];
				String spawn = fields[6];
				int baseStatus = Integer.parseInt(fields[7]);
				String zones = "";
				// Rejoins the zone fields with a trailing ";"; the later split drops the empty
				// last piece.
				for (int i = 8; i < fields.length; i++) {
					zones += fields[i] + ";";
				}
				// A spawn field of "f" or "n" means no faction or no faction spawn; both centre a
				// notice and skip members, status and map.
				if (spawn.equals("f")) {
					RelativeLayout l = (RelativeLayout) view.findViewById(R.id.fac_layout);
					TextView t = new TextView(Main.M);
					t.setText("- No faction -");
					t.setTextSize(40);
					t.setTextColor(Color.parseColor("#FFBF00"));
					l.addView(t);
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) t.getLayoutParams();
					lp.addRule(RelativeLayout.CENTER_IN_PARENT);
					t.setLayoutParams(lp);
				} else if (spawn.equals("n")) {
					RelativeLayout l = (RelativeLayout) view.findViewById(R.id.fac_layout);
					TextView t = new TextView(Main.M);
					t.setText("- No faction spawn -");
					t.setTextSize(40);
					t.setTextColor(Color.parseColor("#FFBF00"));
					l.addView(t);
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) t.getLayoutParams();
					lp.addRule(RelativeLayout.CENTER_IN_PARENT);
					t.setLayoutParams(lp);
				} else {
					// Territory is drawn only when the spawn and at least one zone hold a comma;
					// otherwise the no-territory notice appears.
					if (spawn.contains(",") && zones.contains(",")) {
						LinearLayout members_layout = (LinearLayout) view.findViewById(R.id.fac_members);
						members_layout.removeAllViews();
						// One params object is shared by the heading and every member row.
						LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
						lp2.weight = 1;
						lp2.gravity = Gravity.RIGHT;
						lp2.setMargins(0, 2, 10, 0);
						final TextView facM = new TextView(Main.M);
						facM.setText("Faction members online:");
						facM.setTextSize(14);
						facM.setTextColor(Color.parseColor("#FFBF00"));
						members_layout.addView(facM);
						facM.setLayoutParams(lp2);
						// A blank members field still gives one empty row, since split returns a
						// single empty string.
						String[] membs = members.split(",");
						for (String member : membs) {
							TextView member_view = new TextView(Main.M);
							member_view.setTextColor(Color.parseColor("#FFBF00"));
							member_view.setText(member);
							member_view.setTextSize(12);
							members_layout.addView(member_view);
							member_view.setLayoutParams(lp2);
						}
						// 1: base is being raided, 2: flag stolen. What an earlier reply showed is
						// cleared first.
						((TextView) Main.M.findViewById(R.id.fac_status)).setText("");
						Main.M.findViewById(R.id.fac_sbutton).setVisibility(View.GONE);
						if (baseStatus == 1) {
							TextView status = (TextView) Main.M.findViewById(R.id.fac_status);
							status.setText("BEING RAIDED");
							status.setTextColor(Color.RED);
							status.setTextSize(20);

							final View button = Main.M.findViewById(R.id.fac_sbutton);
							button.setVisibility(View.VISIBLE);
							button.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									// money is the value parsed from this reply and is not
									// refreshed on click.
									callSupport(money);
								}
							});
						} else if (baseStatus == 2) {
							TextView status = (TextView) Main.M.findViewById(R.id.fac_status);
							status.setText("FLAG STOLEN");
							status.setTextColor(Color.RED);
							status.setTextSize(20);
						}
						// A non-numeric coordinate throws here and lands in the inner catch.
						BlockPos spawnPos = new BlockPos(Integer.parseInt(spawn.split(",")[0]), Integer.parseInt(spawn.split(",")[1]));
						ArrayList<BlockPos> zoneList = new ArrayList<>();
						for (String zone : zones.split(";")) {
							zoneList.add(new BlockPos(Integer.parseInt(zone.split(",")[0]), Integer.parseInt(zone.split(",")[1])));
						}
						// Shifting right by 4 floors division by 16, negatives included: spawn
						// (37, -5) lies in cell (2, -1).
						BlockPos mainZone = new BlockPos(spawnPos.x >> 4, spawnPos.y >> 4);
						ArrayList<BlockPos> nzones = new ArrayList<>();

						// Zones are rebased so the spawn's cell becomes (0, 0): zones (2,-1) and
						// (3,-1) become (0,0) and (1,0). The match relies on BlockPos equality; if
						// no zone matches, the list stays empty and FacView draws nothing.
						if (zoneList.contains(mainZone)) {
							for (BlockPos pos : zoneList) {
								nzones.add(new BlockPos(pos.x - mainZone.x, pos.y - mainZone.y));
							}
						}
						// Converts the spawn to its offset within its cell. Java % keeps the sign,
						// hence the +16 and second %16 for negatives: 37 gives 5, -1 gives 15 and
						// -16 gives 0.
						spawnPos = new BlockPos((spawnPos.x < 0) ? (spawnPos.x % 16 + 16) % 16 : spawnPos.x % 16, (spawnPos.y < 0) ? (spawnPos.y % 16 + 16) % 16 : spawnPos.y % 16);

						// FacView reads these statics in onDraw, so the invalidate that follows is
						// what makes the map show them.
						FacView.spawn = spawnPos;
						FacView.zones = nzones;
						Main.log("Set spawn and zones!");
						Main.M.findViewById(R.id.fac_view).invalidate();
					} else {
						RelativeLayout l = (RelativeLayout) view.findViewById(R.id.fac_layout);
						TextView t = new TextView(Main.M);
						t.setText("- No faction territory -");
						t.setTextSize(40);
						t.setTextColor(Color.parseColor("#FFBF00"));
						l.addView(t);
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) t.getLayoutParams();
						lp.addRule(RelativeLayout.CENTER_IN_PARENT);
						t.setLayoutParams(lp);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				RelativeLayout l = (RelativeLayout) view.findViewById(R.id.fac_layout);
				TextView t = new TextView(Main.M);
				t.setText("Error: " + e.getMessage());
				t.setTextSize(40);
				t.setTextColor(Color.parseColor("#FFBF00"));
				l.addView(t);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) t.getLayoutParams();
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				t.setLayoutParams(lp);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(Main.M, "Error: "+e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	private void callSupport(final double money) {
		// The same 4000 figure as the quoted cost decides whether a confirm button is offered.
		final boolean hasEnough = money >= 4000.0;
		// Runs on the UI thread so the dialog is built there whichever thread calls this.
		Main.M.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Any showing progress dialog is dismissed first so it does not sit over the
				// support dialog.
				if (Main.M.progDialog != null)
					if (Main.M.progDialog.isShowing())
						Main.M.progDialog.dismiss();
				String msg = "Requests a NPC paratrooper unit to your base location to attack any player nearby. The NPCs follow you and will be friendly to your faction members.\n" +
						"May not be that efficient in underground bases.\n" +
						"Cost: 4000 $\n" +
						(hasEnough ? "" : "\nYou don't have enough money.");
				AlertDialog.Builder dialog = new AlertDialog.Builder(Main.M)
						.setTitle("Call NPC support")
						.setMessage(msg)
						.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
							}
						});
				if (hasEnough) {
					// Without enough money the dialog offers only Cancel; confirming sends request
					// code 7 with no other arguments.
					dialog.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							NetworkManager.reciveInfo(7);
						}
					});
				}
				dialog.show();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_refresh) {
			NetworkManager.reciveInfo(2);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
	}
}
