/*
 * Runs ShowRefData on a file of one number per line and checks the numbers its first chart shows.
 */
package lansania.modulemanager.analyse;

import static lansania.modulemanager.TestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class ShowRefDataTest {

	@Test
	public void chartsTheChosenLinesOfANumberFile() throws Exception {
		File file = File.createTempFile("ref", ".txt");
		Files.writeString(file.toPath(), "5\n1.5\n-2.5\n3.5\n4.5\n");
		ShowRefData.main(new String[] { file.getPath(), "1", "3" });
		assertEquals(Arrays.asList(1.5, -2.5, 3.5), values(dataset(0), "Data"));
	}
}
