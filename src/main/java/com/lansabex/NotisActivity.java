/*
 * Game activity that, on creation, hands itself to Notis and DataEye as their shared static
 * context.
 */
package com.lansabex;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

public class NotisActivity extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Notis.context = this;
		DataEye.context = this;
	}
}
