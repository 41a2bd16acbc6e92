package lansania.modulemanager.analyse;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.io.BufferedReader;
import java.io.FileReader;

import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.ApplicationFrame;
import org.jfree.ui.RefineryUtilities;

/**
 * A line chart showing one comma-separated column of a text file.
 * 
 */
public class ShowTestData extends ApplicationFrame {
	// Log4j logger definition
	private static Logger log = Logger.getLogger(ShowTestData.class.getName());
	static ShowTestData mThisChart;
	private static BufferedReader mReader = null; // data file
	private static String mFilename = null;
	private static int mStartLine = 1;
	private static int mLength = 200;
	private static int mField = 0; // field to show up;
	private static DefaultCategoryDataset mDataset1 = new DefaultCategoryDataset();
	private static JFreeChart mChart1;
	private static int mEndOfFileFlag = 0;
	private static int mRecNumbers = 0;
	

	/**
	 * Creates a new demo.
	 * 
	 * @param title
	 *            the frame title.
	 */
	public ShowTestData(String title) {
		super(title);
		setContentPane(createDemoPanel());
	}

	// *****************************************************************************
	// INITIALIZATION SECTION
	// *****************************************************************************

	/**
	 * Reads the data and creates the chart.
	 */
	private static void createChart() {

		// The file is read once, up to mLength values, then closed.
		updateDataset();
		try {
			mReader.close();
		} catch (Exception ex) {
		}
		mChart1 = ChartFactory.createLineChart("加速度采样曲线", "sequence", "value",
				mDataset1, PlotOrientation.VERTICAL, true, true, false);
		mChart1.setBackgroundPaint(Color.white);

	}

	// readlines and put into dataset.
	private static void updateDataset() {
		// skip the lines, plus one more;
		for (int j = 0; j < mStartLine+1; j++) {
			try {
				if (mReader.readLine() == null)
					return;
			} catch (Exception e) {
				log.error("error in reading startup lines: " + e);
				return;
			}
		}

		// mChart1 is still null during the first call from createChart, so notification is only
		// toggled on later calls.
		if (mChart1 != null)
			mChart1.setNotify(false); // stop notification; faster;
		for (int i = 0; i < mLength; i++) {
			try {
				String strLine = mReader.readLine();
				if (strLine == null) {
					mEndOfFileFlag = 1;
					return;
				}
				// mField is a zero-based column; a missing column or non-number is logged and that
				// line left out of the chart.
				String[] items = strLine.split(",");

				// update the latest data
				synchronized (mDataset1) {
					// The category key is the offset within the window, not the file line.
					mDataset1.addValue(Float.parseFloat(items[mField]), "Data", Integer
							.toString(i));
				}

			} catch (Exception e) {
				log.error("line " + Integer.toString(mStartLine + i) + ":" + e);
			}
		}
		if (mChart1 != null) {
			mChart1.setNotify(true); // redraw if necessary
			mChart1.fireChartChanged();
		}
	}

	/**
	 * Creates a panel for the demo.
	 * 
	 * @return A panel.
	 */
	public static JPanel createDemoPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(1, 1));
		createChart();
		ChartPanel tempPanel = new ChartPanel(mChart1);
		tempPanel.setPreferredSize(new Dimension(800, 600));
		tempPanel.setMouseZoomable(true, false);
		panel.add(tempPanel);
		return panel;
	}

	// ****************************************************************************
	// MAIN SECTION
	// ****************************************************************************
	/**
	 * Starting point of the demo application.
	 * 
	 * @param args
	 *            the command line arguments.
	 */
	public static void main(String[] args) {

		if (args.length < 1) {
			System.out
					.println("Usage: java lansania.modulemanager.analyse.ShowTestData <文件名称> [<起始行数>][<显示行数>] [<参数位置>]");
			return;
		}

		if (args.length > 1) {

			int start;
			try {
				start = Integer.parseInt(args[1]);
			} catch (Exception e) {
				start = 1;
			}

			mStartLine = start;

		}

		if (args.length > 2) {
			int length;
			try {
				length = Integer.parseInt(args[2]);
			} catch (Exception e) {
				// A non-numeric length falls back to 200; zero or negative plots nothing.
				length = 200;
			}
			mLength = length;

		}
		if (args.length > 3) {
			int field;
			try {
				field = Integer.parseInt(args[3]);
			} catch (Exception e) {
				// A non-numeric field falls back to column 0.
				field = 0;
			}
			mField = field;

		}

		// open the data file
		try {

			mFilename = args[0];
			// Must be open before the frame is built, since the constructor reads the file.
			mReader = new BufferedReader(new FileReader(mFilename));
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}

		mThisChart = new ShowTestData("Reference data: start="
				+ mStartLine + ";length=" + mLength + ";Channel=" + mField);
		mThisChart.pack();
		RefineryUtilities.centerFrameOnScreen(mThisChart);
		mThisChart.setVisible(true);

	}

}
