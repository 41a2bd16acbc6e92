/*
 * Starts Combo3 live on a pty pair, sends two node 5 frames and expects two points on each 16201
 * and 335 axis.
 */
package lansania.modulemanager.gui;

import static lansania.modulemanager.TestSupport.*;

import org.junit.Test;

public class Combo3Test {

	@Test
	public void chartsTheTwo16201AndThree335Axes() throws Exception {
		String[] pty = startLive(Combo3::main, "50", "100");
		watchCharts();

		write(pty[1], frame(nodeData(5, 1)), frame(nodeData(5, 2)));
		// Only the 16201 X axis is shifted, by +998; the other axes show the plain decode.
		awaitValues(0, "X", 2, 46.25 + 998);
		awaitValues(0, "Y", 2, 92.5);
		awaitValues(1, "X", 2, 100);
		awaitValues(1, "Y", 2, 200);
		awaitValues(1, "Z", 2, 300);
	}
}
