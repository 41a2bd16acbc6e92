package lansania.modulemanager.gui;

import static lansania.modulemanager.TestSupport.*;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class ComboTest335Test {

	@Test
	public void chartsX335AndY335() throws Exception {
		String[] pty = ptyPair();
		ByteArrayOutputStream out = captureOut();
		start(() -> ComboTest335.main(new String[] { pty[0], "50", "100" }));
		await(() -> out.toString().contains("init success."));

		write(pty[1], frame(nodeData(5, 1)), frame(nodeData(5, 2)));
		awaitValues(0, "X", 2, 100);
		awaitValues(1, "Y", 2, 200);
	}
}
