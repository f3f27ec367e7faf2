// Stand-in for the DataEye analytics SDK, which no registry here serves: sends nothing, logs each call.
package com.dataeye;

import android.util.Log;

public class DCAccount {

	public static void login(String accountId) {
		Log.i("DCAccount", "login " + accountId);
	}

	public static void setAccountName(String accountName) {
		Log.i("DCAccount", "setAccountName " + accountName);
	}

	public static void setGameServer(String gameServer) {
		Log.i("DCAccount", "setGameServer " + gameServer);
	}

	public static void setLevel(int level) {
		Log.i("DCAccount", "setLevel " + level);
	}
}
