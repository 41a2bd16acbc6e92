/*
 * Runs ShowTestData on a small CSV in DataWriter's layout and checks that its first chart holds
 * one column from the chosen rows.
 */
package lansania.modulemanager.analyse;

import static lansania.modulemanager.TestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class ShowTestDataTest {

	@Test
	public void chartsOneColumnOfTheChosenRowsOfADataWriterCsv() throws Exception {
		File csv = File.createTempFile("test", ".csv");
		Files.writeString(csv.toPath(), "16201_x_acc, 16201_y_acc, 16201_x_inc,recNo\n"
				+ "1,2,3,1.1\n4,5,6,1.2\n7,8,9,1.3\n10,11,12,1.4\n");
		ShowTestData.main(new String[] { csv.getPath(), "1", "2", "2" });
		// 6 and 9 come from column 2 (16201_x_inc, counting from 0) of the second and third data
		// rows.
		assertEquals(Arrays.asList(6.0, 9.0), values(dataset(0), "Data"));
	}
}
