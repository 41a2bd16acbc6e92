/*
 * Replays a 300-frame log, six samples a frame. Each series is named by its parameter number: "1"
 * for 16201 X and "2" for 16201 Y.
 */
package lansania.modulemanager.gui;

import static lansania.modulemanager.TestSupport.*;

import org.junit.Test;

public class ComboFile1Test {

	@Test
	public void replaysTheChosenParameterSixSamplesAFrame() throws Exception {
		ComboFile1.main(new String[] { replayLog(300), "200", "100" });
		awaitValues(0, "1", 12, 46.25);

		click("16201 Y");
		awaitValues(0, "2", 12, 92.5);
	}
}
