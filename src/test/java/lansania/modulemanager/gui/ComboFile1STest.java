/*
 * Replays a 300-frame log, one sample a frame, and checks the chart before and after the 335 Z
 * button is clicked.
 */
package lansania.modulemanager.gui;

import static lansania.modulemanager.TestSupport.*;

import org.junit.Test;

public class ComboFile1STest {

	@Test
	public void replaysTheChosenParameterOneSampleAFrame() throws Exception {
		ComboFile1S.main(new String[] { replayLog(300), "200", "100" });
		awaitValues(0, "Data", 2, 46.25);

		click("335 Z");
		awaitValues(0, "Data", 2, 300);
	}
}
