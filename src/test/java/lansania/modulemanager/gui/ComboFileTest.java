/*
 * Replays a 300-frame log and checks the raw chart and the filtered chart for 16201 X, series "1",
 * and then for 335 Z, series "5".
 */
package lansania.modulemanager.gui;

import static lansania.modulemanager.TestSupport.*;

import org.junit.Test;

public class ComboFileTest {

	@Test
	public void replaysTheChosenParameterAndItsFilteredCurve() throws Exception {
		ComboFile.main(new String[] { replayLog(300), "200", "100" });
		awaitValues(0, "1", 12, 46.25);
		awaitValues(1, "1", 12, 46.25);

		click("335 Z");
		awaitValues(0, "5", 12, 300);
		awaitValues(1, "5", 12, 300);
	}
}
