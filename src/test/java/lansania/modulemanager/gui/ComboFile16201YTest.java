/*
 * Replays a 40-frame node 5 log and expects the 16201 Y axis with 96 points in both charts.
 */
package lansania.modulemanager.gui;

import static lansania.modulemanager.TestSupport.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class ComboFile16201YTest {

	@Test
	public void replays16201YAndItsFilteredCurve() throws Exception {
		ComboFile16201Y.main(new String[] { replayLog(40), "96", "30" });
		assertEquals(96, awaitValues(0, "Y", 96, 92.5).size());
		// Chart 1 is the filtered curve. A constant 92.5 passes through the filter unchanged.
		assertEquals(96, awaitValues(1, "Y", 96, 92.5).size());
	}
}
