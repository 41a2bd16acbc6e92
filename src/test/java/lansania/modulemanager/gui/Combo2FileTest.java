/*
 * Replays a 40-frame node 5 log with the arguments 96 and 30. It expects 96 points on each axis,
 * with offsets added to the plain decode.
 */
package lansania.modulemanager.gui;

import static lansania.modulemanager.TestSupport.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class Combo2FileTest {

	@Test
	public void replaysThe16201And335Axes() throws Exception {
		Combo2File.main(new String[] { replayLog(40), "96", "30" });
		// Chart 0 holds the two 16201 axes, and chart 1 holds the three 335 axes.
		assertEquals(96, awaitValues(0, "X", 96, 46.25 + 800).size());
		awaitValues(0, "Y", 96, 92.5);
		awaitValues(1, "X", 96, 100 - 75);
		awaitValues(1, "Y", 96, 200 - 75);
		awaitValues(1, "Z", 96, 300 - 100);
	}
}
