/*
 * Starts ComboTest335 live, sends two node 5 frames and expects the plain 335 X on chart 0 and 335
 * Y on chart 1.
 */
package lansania.modulemanager.gui;

import static lansania.modulemanager.TestSupport.*;

import org.junit.Test;

public class ComboTest335Test {

	@Test
	public void chartsX335AndY335() throws Exception {
		String[] pty = startLive(ComboTest335::main, "50", "100");
		watchCharts();

		write(pty[1], frame(nodeData(5, 1)), frame(nodeData(5, 2)));
		awaitValues(0, "X", 2, 100);
		awaitValues(1, "Y", 2, 200);
	}
}
