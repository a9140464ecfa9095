/*
 * Shows the menu layout; the create-ticket button, wired through the layout to
 * onClickCreateTicket, starts CreateTicketActivity with no extras and leaves this screen open.
 */
package com.welmeto.unopointcustsupport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The menu screen; it leads to ticket creation.
 */
public class MainMenuActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_menu);
	}

	public void onClickCreateTicket(View v) {
		startActivity(new Intent(this, CreateTicketActivity.class));
	}
}
