/*
 * Starts Combo4 live, then uses its buttons to choose node 6 and then the 335 Z parameter. After
 * each choice a new frame must appear on the single chart with that node's and parameter's value.
 */
package lansania.modulemanager.gui;

import static lansania.modulemanager.TestSupport.*;
import static org.junit.Assert.*;

import org.junit.Test;

import lansania.modulemanager.CommManager;

public class Combo4Test {

	@Test
	public void chartsTheNodeAndParameterChosenWithTheButtons() throws Exception {
		String[] pty = startLive(Combo4::main, "50", "100");
		watchCharts();

		// Node 6's frame has raw x acceleration 200 and 335 z 6228, so its values differ from node
		// 5's.
		write(pty[1], frame(nodeData(5, 1)), frame(nodeData(6, 1, 40, 200, 200, 50, 60, 6132, 6164, 6228)));
		// Before any choice is made, the chart shows node 5's 16201 X, the plain 46.25.
		awaitValues(0, "Data", 1, 46.25);
		await(() -> CommManager.getManager().getNodeList().size() == 2);
		// The node buttons are enabled only after refresh, once both nodes are known.
		click("refresh");
		assertTrue(button("5").isEnabled() && button("6").isEnabled());

		click("6");
		write(pty[1], frame(nodeData(6, 2, 40, 200, 200, 50, 60, 6132, 6164, 6228)));
		// A raw 200 is twice the 100 that decodes to 46.25, which gives 92.5.
		awaitValues(0, "Data", 1, 92.5);
		click("335 Z");
		write(pty[1], frame(nodeData(6, 3, 40, 200, 200, 50, 60, 6132, 6164, 6228)));
		// In nodeData, 6132 decodes to 100 and 6196 to 300, so 32 counts are 100. The raw 6228
		// therefore gives 400.
		awaitValues(0, "Data", 1, 400);
	}
}
