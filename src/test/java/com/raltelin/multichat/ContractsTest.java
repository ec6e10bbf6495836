/*
 * Offers two contracts before launch, passes the first screens and expects the plan list. Each
 * plan, picked by its row, opens a screen with the failure text and only a Back button, which
 * returns to the list. Backing out of the list must kill the process.
 */
package com.raltelin.multichat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.raltelin.multichat.ui.ContractActivity;
import com.raltelin.multichat.ui.ContractListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/**
 * The contracts that the server offers when the session opens: each chosen one is asked for, and
 * as the stand-in bills nothing, each comes back unpaid with only a way back; leaving the list quits.
 */
@RunWith(RobolectricTestRunner.class)
public class ContractsTest {
	@Test
	public void eachOfferedContractIsAskedForAndComesBackUnpaid() throws Exception {
		AppHost app = new AppHost(null);
		try {
			app.server.offerContract("Monthly plan: 30 days");
			app.server.offerContract("Weekly plan: 7 days");
			app.launch();
			app.click(R.id.btnAceptar);
			assertTrue(app.pump(() -> app.top() instanceof ContractListActivity, 20000));
			app.click(R.id.entendido);
			assertEquals("Choose a plan\nMonthly plan: 30 days\nWeekly plan: 7 days\n", app.screen());
			for (String plan : new String[] { "Monthly plan: 30 days", "Weekly plan: 7 days" }) {
				ListView list = (ListView) app.top().findViewById(R.id.contractList);
				// Row 0 holds the monthly plan and row 1 the weekly one, the order asserted above.
				list.getChildAt(plan.startsWith("Monthly") ? 0 : 1).findViewById(R.id.contract_summary).performClick();
				assertTrue(app.pump(() -> app.top() instanceof ContractActivity && app.screen().contains("Back"), 10000));
				assertEquals(plan + "\nThe payment could not be made.\nBack\n", app.screen());
				assertEquals(View.GONE, app.top().findViewById(R.id.btn_continue).getVisibility());
				app.click(R.id.btn_back);
				assertTrue(app.top() instanceof ContractListActivity);
			}
			app.back();
			// Leaving the list ends the process instead of returning to an earlier screen.
			assertTrue(app.pump(() -> ShadowProcess.wasKilled(android.os.Process.myPid()), 10000));
		} finally {
			app.stop();
		}
	}
}
