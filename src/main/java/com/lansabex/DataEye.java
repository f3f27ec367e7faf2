/*
 * Passes a game role's login id, name, server and level to DCAccount on the UI thread, so the
 * activity must set context before post is called.
 */
package com.lansabex;

import com.dataeye.DCAccount;

import org.cocos2dx.lib.Cocos2dxActivity;

public class DataEye {

	public static Cocos2dxActivity context = null;

	public static void post(final String roleId, final String roleName,
			final String roleLevel, float zoneId, final String zoneName) {
		context.runOnUiThread(new Runnable() {
			public void run() {
				DCAccount.login(roleId);
				DCAccount.setAccountName(roleName);
				DCAccount.setGameServer(zoneName);
				// A roleLevel that is not a plain integer throws here, after the login, name and
				// server calls have already run.
				DCAccount.setLevel(Integer.parseInt(roleLevel));
			}
		});
	}
}
