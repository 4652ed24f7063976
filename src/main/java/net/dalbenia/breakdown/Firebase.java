/*
 * Receives Firebase registration token refreshes and forwards the new token through
 * NetworkManager, but only while a login token exists; otherwise only a debug log line is written.
 */
package net.dalbenia.breakdown;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import net.dalbenia.breakdown.network.NetworkManager;

public class Firebase extends FirebaseInstanceIdService {

	@Override
	public void onTokenRefresh() {
		//Getting registration token
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();

		Log.d("mcb", "Refreshed token");
		if (Main.getLoginToken() != null) {
			NetworkManager.sendFCMToken(refreshedToken);
		}
	}
}
