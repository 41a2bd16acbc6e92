/*
 * Starts ComboTest16201 live with nodes 20 and 21. After refresh and a click on node 21, the X
 * chart must hold node 21's values alone.
 */
package lansania.modulemanager.gui;

import static lansania.modulemanager.TestSupport.*;
import static org.junit.Assert.*;

import org.junit.Test;

import lansania.modulemanager.CommManager;

public class ComboTest16201Test {

	@Test
	public void chartsX16201AndY16201OfTheNodeChosenWithTheButtons() throws Exception {
		String[] pty = startLive(ComboTest16201::main, "50", "100");
		watchCharts();

		write(pty[1], frame(nodeData(20, 1)), frame(nodeData(20, 2)), frame(nodeData(21, 1)));
		// Node 20's offsets give 46.25 + 981 on X and 92.5 + 47 on Y.
		awaitValues(0, "X", 2, 46.25 + 981);
		awaitValues(1, "Y", 2, 92.5 + 47);

		await(() -> CommManager.getManager().getNodeList().size() == 2);
		click("refresh");
		assertTrue(button("20").isEnabled() && button("21").isEnabled());
		// After refresh, the node buttons are enabled, and the button labelled "   " stays
		// disabled.
		assertFalse(button("   ").isEnabled());
		click("21");
		write(pty[1], frame(nodeData(21, 3)));
		// the chart shows node 21 alone: its frames 1 and 3
		assertEquals(2, awaitValues(0, "X", 2, 46.25 + 962).size());
	}
}
