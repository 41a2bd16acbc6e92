/*
 * Plots live sensor data received through a serial port as two line charts, one for each of the
 * first two sensors of the selected node, redrawn on a fixed period. main parses the arguments and
 * connects the CommController singleton on the given port, with the CommManager as receiver, and
 * only then builds the frame. Each timer tick hands updateDataset and a frame repack to the Swing
 * event thread. updateDataset reads the CommManager node list and appends each converted value set
 * as one column per sequence number, dropping the oldest columns past mLength. The refresh and
 * node buttons share the static mNodeIndex with updateDataset to choose which node is plotted.
 */
package lansania.modulemanager.gui;

import lansania.modulemanager.CommManager;
import lansania.modulemanager.sensor.Sensor;
import lansania.modulemanager.sensor.SensorNode;
import lansania.modulemanager.vo.ConvertedValueSetVO;
import lansania.serial.moduleinterface.CommController;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.ApplicationFrame;
import org.jfree.ui.RefineryUtilities;

// time graph for 16201 and 334
public class Combo3 extends ApplicationFrame
{
    /**
     * Assigned by main after construction; each timer tick repacks the frame through this
     * reference.
     */
    static Combo3 mThisChart;

    // update chart cyclically
    private Timer mTimer = new Timer();
    /**
     * Scheduled in the constructor with mPeriod as first delay and interval. The non-daemon Timer
     * thread keeps the JVM running.
     */
    private UpdateTimerTask mTimerTask = new UpdateTimerTask();

    // the time interval to update, in millisecond
    private static int mPeriod = 250;
    
    // the length to display in chart
    private static int mLength = 200;
    
    // chart dataset
    private static DefaultCategoryDataset mDataset1 = new DefaultCategoryDataset();
    /**
     * The first chart shows rows X and Y and the second shows X, Y and Z. Each column is one
     * sequence number, kept oldest first.
     */
    private static DefaultCategoryDataset mDataset2 = new DefaultCategoryDataset();
    
    // chart
    private static JFreeChart mChart1;
    /**
     * Null during the first dataset fill from createChart, hence the null checks around
     * notification in updateDataset.
     */
    private static JFreeChart mChart2;

    private static boolean mStop = false;

    private static JButton mButtonRefresh; 
    private static JButton mButtonNode1; 
    private static JButton mButtonNode2; 
    private static JButton mButtonNode3; 
    private static JTextField mTextField;

    private static int mCount = 0;

    // Sensor node index
    private static int mNodeIndex = 0;

    // Constructor
    public Combo3(String title) 
    {
        // The panel, and with it both charts, exists before the timer starts, so the first tick
        // finds them built.
        super(title);
        // this is where to change the panel
        setContentPane(createDemoPanel());

        // set UI update timer task
        mTimer.schedule(mTimerTask, mPeriod, mPeriod);
    }

    /**
     * Populates the datasets before the charts exist, then binds each chart to its shared static
     * dataset so later additions show up.
     */
    private static void createChart()
    {
        // the first update to chart
        updateDataset();

        // just add a category to maintain a dataset for your application
        mChart1 = ChartFactory.createLineChart(
                "加速度采样曲线(16201)",      // chart title
                "sequence",       // domain axis label
                "value",          // range axis label
                mDataset1,        // data
                PlotOrientation.VERTICAL,    // orientation
                true,              // include legend
                true,
                false
                );

        // set a custom background for the chart
        mChart1.setBackgroundPaint(Color.white);

        // just add a category to maintain a dataset for your application
        mChart2 = ChartFactory.createLineChart(
                "加速度采样曲线(334)",      // chart title
                "sequence",       // domain axis label
                "value",          // range axis label
                mDataset2,        // data
                PlotOrientation.VERTICAL,    // orientation
                true,              // include legend
                true,
                false
                );

        // set a custom background for the chart
        mChart2.setBackgroundPaint(Color.white);
    }

    // this is where you should change in order to update the chart dataset
    private static void updateDataset()
    {
        // Re-read on every call, so node list changes take effect on the next tick.
        Vector list = CommManager.getManager().getNodeList();

        if(list.size() == 0) return;
        // A selected index past the end resets to the first node; for example, index 2 with a
        // single listed node becomes 0.
        if(mNodeIndex >= list.size()) mNodeIndex = 0;

        Sensor s = ((SensorNode)list.get(mNodeIndex)).getSensor(0);
        // A missing or empty first sensor ends the call, leaving the second chart unchanged for
        // this tick.
        if(s == null) return;

        Vector values = s.getConvertedValueSet(); 
        if(values.size() == 0) return;
        
        // Suspends redraws during the batch of additions; one fireChartChanged below replaces many
        // per-value redraws.
        if(mChart1 != null) mChart1.setNotify(false);

        for(int i=0; i<values.size(); i++)
        {
            ConvertedValueSetVO cvs = (ConvertedValueSetVO)values.get(i);
            float[] v = cvs.getValues();
            String n = Integer.toString(cvs.getSequenceNumber());

            // One column per value set, keyed by its sequence number alone, so each array needs at
            // least two values. X is raised by 998 and Y is plotted as received; a repeated
            // sequence number replaces its existing column's value.
            mDataset1.addValue(v[0]+998, "X", n);
            mDataset1.addValue(v[1], "Y", n);

            // With mLength 200, adding the 201st column drops column 0, the oldest.
            while( mDataset1.getColumnCount() > mLength ) 
                mDataset1.removeColumn(0);
        }

        if(mChart1 != null) 
        {
            mChart1.setNotify(true);
            mChart1.fireChartChanged();
        }

        // The second sensor of the same node feeds the second chart.
        Sensor s2 = ((SensorNode)list.get(mNodeIndex)).getSensor(1);
        if(s2 == null) return;

        Vector values2 = s2.getConvertedValueSet(); 
        if(values2.size() == 0) return;
        
        if(mChart2 != null) mChart2.setNotify(false);

        for(int i=0; i<values2.size(); i++)
        {
            ConvertedValueSetVO cvs = (ConvertedValueSetVO)values2.get(i);
            float[] v = cvs.getValues();
            String n = Integer.toString(cvs.getSequenceNumber());

            // Sensor 1 plots the first three values of each set unshifted, so each array needs at
            // least three values.
            mDataset2.addValue(v[0], "X", n);
            mDataset2.addValue(v[1], "Y", n);
            mDataset2.addValue(v[2], "Z", n);

            while( mDataset2.getColumnCount() > mLength ) 
                mDataset2.removeColumn(0);
        }

        if(mChart2 != null) 
        {
            mChart2.setNotify(true);
            mChart2.fireChartChanged();
        }

    }

    // return the panel for UI update into mainFrame
    public static JPanel createDemoPanel() 
    {
        JPanel panel = new JPanel();
        // Three equal rows: two charts and the control strip.
        panel.setLayout( new GridLayout(3, 1) );
        
        // Must precede the chart panels, which wrap mChart1 and mChart2.
        createChart();

        ChartPanel chartPanel1 = new ChartPanel(mChart1);
        chartPanel1.setPreferredSize(new java.awt.Dimension(800, 300));
        // Mouse-drag zooming is on, with an unfilled zoom rectangle.
        chartPanel1.setMouseZoomable(true, false);

        ChartPanel chartPanel2 = new ChartPanel(mChart2);
        chartPanel2.setPreferredSize(new java.awt.Dimension(800, 300));
        chartPanel2.setMouseZoomable(true, false);

        panel.add(chartPanel1);
        panel.add(chartPanel2);

        // set the third panel
        JPanel panel3 = new JPanel();

        mTextField = new JTextField();

        mButtonRefresh = new JButton("refresh");
        mButtonRefresh.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Shows the ids of the first three listed nodes on the buttons and enables
                    // only those with a node behind them. Only an empty list resets mNodeIndex;
                    // updateDataset corrects other out-of-range indexes.
                    Vector list = CommManager.getManager().getNodeList();

                    if(list.size() == 0)
                    {
                        mButtonNode1.setText("   ");
                        mButtonNode2.setText("   ");
                        mButtonNode3.setText("   ");
                        mButtonNode1.setEnabled(false);
                        mButtonNode2.setEnabled(false);
                        mButtonNode3.setEnabled(false);
                        mNodeIndex = 0;
                    }
                    else if(list.size() == 1)
                    {
                        mButtonNode1.setText(Integer.toString(((SensorNode)list.get(0)).getNodeId()));
                        mButtonNode2.setText("   ");
                        mButtonNode3.setText("   ");
                        mButtonNode1.setEnabled(true);
                        mButtonNode2.setEnabled(false);
                        mButtonNode3.setEnabled(false);
                    }
                    else if(list.size() == 2)
                    {
                        mButtonNode1.setText(Integer.toString(((SensorNode)list.get(0)).getNodeId()));
                        mButtonNode2.setText(Integer.toString(((SensorNode)list.get(1)).getNodeId()));
                        mButtonNode3.setText("   ");
                        mButtonNode1.setEnabled(true);
                        mButtonNode2.setEnabled(true);
                        mButtonNode3.setEnabled(false);
                    }
                    else
                    {
                        mButtonNode1.setText(Integer.toString(((SensorNode)list.get(0)).getNodeId()));
                        mButtonNode2.setText(Integer.toString(((SensorNode)list.get(1)).getNodeId()));
                        mButtonNode3.setText(Integer.toString(((SensorNode)list.get(2)).getNodeId()));
                        mButtonNode1.setEnabled(true);
                        mButtonNode2.setEnabled(true);
                        mButtonNode3.setEnabled(true);
                    }
                }
            }
        );

        // Built after the refresh listener is attached, which only reads them when clicked. They
        // start enabled and blank until refresh runs.
        mButtonNode1 = new JButton("    ");
        mButtonNode2 = new JButton("    ");
        mButtonNode3 = new JButton("    ");

        mButtonNode1.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    mNodeIndex = 0;
                    mDataset1.clear(); mDataset2.clear(); // 换节点时清掉旧节点的曲线
                }
            }
        );

        mButtonNode2.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Only the shared index changes; cleared datasets make the next tick redraw
                    // from this node alone.
                    mNodeIndex = 1;
                    mDataset1.clear(); mDataset2.clear();
                }
            }
        );

        mButtonNode3.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    mNodeIndex = 2;
                    mDataset1.clear(); mDataset2.clear();
                }
            }
        );

        panel3.add(mButtonRefresh);
        panel3.add(mButtonNode1);
        panel3.add(mButtonNode2);
        panel3.add(mButtonNode3);
        panel3.add(mTextField);

        panel.add(panel3);

        return panel;
    }

    /**
     * Starting point for the demonstration application.
     *
     * @param args  COM port name, optional display length and update period.
     */
    public static void main(String[] args) 
    {
        // With no port argument, prints usage and returns before connecting.
        if(args.length < 1)
        {
            System.out.println("Usage: java lansania.modulemanager.CommManager <COM port name> [<disp data length>][<update period>] ");
            return;            
        }

        if(args.length > 1)
        {
            int data = 50;

            try
            {
                // An unparsable length falls back to 50; parsed values are used without a range
                // check.
                data = Integer.parseInt(args[1]);
            }
            catch(Exception ex)
            {
            }

            mLength = data;            
        }

        if(args.length > 2)
        {
            int data = 200;

            try
            {
                // An unparsable period becomes 200, and a non-positive one keeps the 250 ms
                // default.
                data = Integer.parseInt(args[2]);
            }
            catch(Exception ex)
            {
            }

            if (data > 0) mPeriod = data; // the timer takes positive periods only
        }

        // Kept so the same singleton can be handed to connect below and later read by
        // updateDataset through getManager.
        CommManager manager = CommManager.getManager();

        try
        {
            // the comm manager receives the data from the comm controller
            CommController.getController().connect(args[0], manager);
        }
        catch(Exception ex)
        {
            // Any exception from connect prints its trace and exits with status 1 before a window
            // is built.
            ex.printStackTrace();
            System.exit(1);
        }

        System.out.println("init success.");

        mThisChart = new Combo3("ADC data");
        // Sizes the frame to the two 800x300 chart panels plus the control strip.
        mThisChart.pack();
        RefineryUtilities.centerFrameOnScreen(mThisChart);
        mThisChart.setVisible(true);
    }

    /**
     * display chart updater
     */
    private class UpdateTimerTask extends TimerTask
    {
        /**
         * run, update chart dataset
         */
        public void run()
        {
            // update on the event thread, which paints the charts
            SwingUtilities.invokeLater(new Runnable() { public void run() {
            // Executes on the event thread once posted by the timer thread; the repack keeps the
            // frame sized to its content.
            updateDataset();
            mThisChart.pack();
            }});
        }
    }
}
