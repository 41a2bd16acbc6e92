package lansania.modulemanager.gui;

import static lansania.modulemanager.TestSupport.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class ComboFile16201YShortDisplayTest {

	@Test
	public void filtersAnUpdateLongerThanTheDisplay() throws Exception {
		// a 250 ms update reads 8 frames, more than the 5 points shown
		ComboFile16201Y.main(new String[] { replayLog(40), "5", "250" });
		// The filtered chart still holds exactly the 5 points.
		assertEquals(5, awaitValues(1, "Y", 5, 92.5).size());
	}
}
