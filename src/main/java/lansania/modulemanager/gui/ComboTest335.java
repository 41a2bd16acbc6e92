/*
 * A live charting window for X and Y acceleration values read from the second sensor of a chosen
 * sensor node. main parses the arguments, connects the serial controller to the CommManager and
 * opens the frame. The constructor builds the chart panel and then starts a Timer. Each tick posts
 * updateDataset onto the Swing event thread. That call drains new converted value sets from the
 * selected node, appends them to two static datasets keyed by sequence number, and trims them to
 * mLength columns. The refresh and node buttons change which node mNodeIndex points at.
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

public class ComboTest335 extends ApplicationFrame
{
    /**
     * The single frame created by main; the timer task calls pack on it, so it must be assigned
     * before the first tick runs.
     */
    static ComboTest335 mThisChart;
    private Timer mTimer = new Timer();
    private UpdateTimerTask mTimerTask = new UpdateTimerTask();
    /**
     * Initial delay and period in milliseconds for the timer; main may replace it, but only before
     * the constructor schedules the task.
     */
    private static int mPeriod = 250;
    /**
     * Maximum number of sequence columns kept per dataset; the oldest columns are dropped first.
     */
    private static int mLength = 200;
    /**
     * Holds the series "X" for the first chart; mDataset2 holds series "Y" for the second chart,
     * both with column keys made from sequence numbers.
     */
    private static DefaultCategoryDataset mDataset1 = new DefaultCategoryDataset();
    private static DefaultCategoryDataset mDataset2 = new DefaultCategoryDataset();
    private static JFreeChart mChart1;
    private static JFreeChart mChart2;
    private static boolean mStop = false;
    
    private static JButton mButtonRefresh;
    private static JButton mButtonNode1;
    private static JButton mButtonNode2;
    private static JButton mButtonNode3;
    private static JTextField mTextField;
    
    private static int mCount = 0;
    /**
     * Position in the CommManager node list, not a node id; node buttons set it to 0, 1 or 2, and
     * updateDataset resets it to 0 when the list has shrunk below it.
     */
    private static int mNodeIndex = 0;
    
    /**
     * The panel, and with it the charts, is built before the timer is scheduled, so the first tick
     * finds both charts in place.
     */
    public ComboTest335( final String title ) {
        super(title);
        setContentPane(createDemoPanel());
        mTimer.schedule(mTimerTask, mPeriod, mPeriod);
    }
    
    /**
     * Called while both charts are still null, so the first updateDataset skips the notify
     * toggling. The charts are bound to the static datasets, so later dataset changes redraw them.
     */
    private static void createChart()
    {
        updateDataset();

        mChart1 = ChartFactory.createLineChart("加速度采样曲线(335 X)", "sequence", "value", mDataset1, PlotOrientation.VERTICAL, true, true, false);
        mChart1.setBackgroundPaint(Color.white);
        mChart2 = ChartFactory.createLineChart("加速度采样曲线(335 Y)", "sequence", "value", mDataset2, PlotOrientation.VERTICAL, true, true, false);
        mChart2.setBackgroundPaint(Color.white);
    }
    
    /**
     * Returns without change when there are no nodes, the node lacks a second sensor, or no new
     * sets arrived since the last call.
     */
    private static void updateDataset()
    {
        Vector nodeList = CommManager.getManager().getNodeList();
        if( nodeList.size() == 0 ) return;
        if( mNodeIndex >= nodeList.size() ) mNodeIndex = 0;
        
        // Index 1 is the second sensor of the node; for a DigiAnalogCombo node this is its
        // Sensor335.
        Sensor sensor = ((SensorNode)(nodeList.get(mNodeIndex))).getSensor(1);
        if( sensor == null ) return;
        
        // Draining call: each returned set is removed from the sensor, so it is plotted once and
        // then gone from the sensor's list.
        Vector convertedValueSet = sensor.getConvertedValueSet();
        if( convertedValueSet.size() ==0 ) return;

        // Notification is paused so that each add and remove below does not trigger its own
        // redraw; a single fireChartChanged follows the loop.
        if (mChart1 != null) mChart1.setNotify(false);
        if (mChart2 != null) mChart2.setNotify(false);
        
        for( int index=0; index<convertedValueSet.size(); index++ )
        {
            ConvertedValueSetVO valueset = (ConvertedValueSetVO)convertedValueSet.get(index);
            // With the Sensor335 layout (index 3*sample+axis), values[0] and values[1] are X and Y
            // of the first of six samples; the other five samples are not plotted.
            float[] values = valueset.getValues();
            
            // addValue on DefaultCategoryDataset acts like setValue, so a repeated sequence number
            // overwrites that column instead of adding a new one.
            String column = String.valueOf(valueset.getSequenceNumber());
            mDataset1.addValue(values[0], "X", column);
            mDataset2.addValue(values[1], "Y", column);
            // Removing column 0 drops the earliest inserted column; e.g. with mLength 200 and 201
            // columns, one column is removed. If mLength is zero or negative, every column is
            // removed.
            while(mDataset1.getColumnCount()>mLength)
            {
                mDataset1.removeColumn(0);
            }
            
            while(mDataset2.getColumnCount()>mLength)
            {
                mDataset2.removeColumn(0);
            }
        }
        // The null check matters on the first call from createChart, when the charts do not exist
        // yet.
        if (mChart1 != null) 
        {
            mChart1.setNotify(true);
            mChart1.fireChartChanged();
        }
        if (mChart2 != null) 
        {
            mChart2.setNotify(true);
            mChart2.fireChartChanged();
        }            
    }
    
    /**
     * Three grid rows: two charts and a control row. Because it calls createChart, it replaces the
     * static chart references each time it runs.
     */
    public static JPanel createDemoPanel()
    {
        JPanel jpanel = new JPanel();
        jpanel.setLayout(new GridLayout(3,1));
        createChart();
        ChartPanel chartPanel1 = new ChartPanel(mChart1);
        chartPanel1.setPreferredSize(new Dimension(800, 300));
        // Turns on drag-to-zoom; false means the zoom rectangle is drawn as an outline only.
        chartPanel1.setMouseZoomable(true, false);
        ChartPanel chartPanel2 = new ChartPanel(mChart2);
        chartPanel2.setPreferredSize(new Dimension(800, 300));
        chartPanel2.setMouseZoomable(true, false);
        jpanel.add(chartPanel1);
        jpanel.add(chartPanel2);
       JPanel jpanel2 = new JPanel();
       mTextField = new JTextField();
       mButtonRefresh = new JButton("refresh");
       // Labels the node buttons with the ids of the first three nodes and disables the unused
       // ones; with more than three nodes, only the first three can be chosen. The node buttons
       // are referenced here before they are created, which works because this code runs only on a
       // click.
       mButtonRefresh.addActionListener(
               new ActionListener() {
                   public void actionPerformed(ActionEvent e){
                       Vector nodeList = CommManager.getManager().getNodeList();
                       if( nodeList.size() == 0 ) 
                       {
                           mButtonNode1.setText("   ");
                           mButtonNode2.setText("   ");
                           mButtonNode3.setText("   ");
                           mButtonNode1.setEnabled(false);
                           mButtonNode2.setEnabled(false);
                           mButtonNode3.setEnabled(false);
                           // With no nodes, the index is reset so that a later node list starts at
                           // its first entry.
                           mNodeIndex = 0;
                       }
                       else if( nodeList.size() == 1 )
                       {
                           mButtonNode1.setText( Integer.toString(((SensorNode)(nodeList.get(0))).getNodeId()) );
                           mButtonNode2.setText("   ");
                           mButtonNode3.setText("   ");
                           mButtonNode1.setEnabled(true);
                           mButtonNode2.setEnabled(false);
                           mButtonNode3.setEnabled(false);
                       }
                       else if( nodeList.size() == 2 )
                       {
                           mButtonNode1.setText( Integer.toString(((SensorNode)(nodeList.get(0))).getNodeId()) );
                           mButtonNode2.setText( Integer.toString(((SensorNode)(nodeList.get(1))).getNodeId()) );
                           mButtonNode3.setText("   ");
                           mButtonNode1.setEnabled(true);
                           mButtonNode2.setEnabled(true);
                           mButtonNode3.setEnabled(false);
                       }
                       else
                       {
                           mButtonNode1.setText( Integer.toString(((SensorNode)(nodeList.get(0))).getNodeId()) );
                           mButtonNode2.setText( Integer.toString(((SensorNode)(nodeList.get(1))).getNodeId()) );
                           mButtonNode3.setText( Integer.toString(((SensorNode)(nodeList.get(2))).getNodeId()) );
                           mButtonNode1.setEnabled(true);
                           mButtonNode2.setEnabled(true);
                           mButtonNode3.setEnabled(true);
                       }
                   }
               });
       mButtonNode1 = new JButton("    ");
       mButtonNode2 = new JButton("    ");
       mButtonNode3 = new JButton("    ");
       // Each node button selects a list position and clears both datasets, so the next tick
       // starts fresh curves from the newly selected node.
       mButtonNode1.addActionListener(
               new ActionListener() {
                   public void actionPerformed(ActionEvent e){
                       mNodeIndex = 0;
                       mDataset1.clear(); mDataset2.clear(); // 换节点时清掉旧节点的曲线
                   }
               });
       mButtonNode2.addActionListener(
               new ActionListener() {
                   public void actionPerformed(ActionEvent e){
                       mNodeIndex = 1;
                       mDataset1.clear(); mDataset2.clear();
                   }
               });
       mButtonNode3.addActionListener(
               new ActionListener() {
                   public void actionPerformed(ActionEvent e){
                       mNodeIndex = 2;
                       mDataset1.clear(); mDataset2.clear();
                   }
               });
       jpanel2.add(mButtonRefresh);
       jpanel2.add(mButtonNode1);
       jpanel2.add(mButtonNode2);
       jpanel2.add(mButtonNode3);
       jpanel2.add(mTextField);
       jpanel.add(jpanel2);
       
        return jpanel;
    }
    
    /**
     * Arguments are the port name, an optional column count and an optional period; an unparsable
     * count becomes 50 and an unparsable period becomes 200.
     */
    public static void main( final String[] args )
    {
        if( args.length < 1 )
        {
            System.out.println("Usage: java lansania.modulemanager.CommManager <COM port name> [<disp data length>][<update period>] ");
            return;
        }
        
        if( args.length > 1 )
        {
            int length;
            try
            {
                length = Integer.parseInt(args[1]);
            }
            catch( Exception e )
            {
                length=50;
            }
            mLength = length;
        }

        if( args.length > 2 )
        {
            int period;
            try
            {
                period = Integer.parseInt(args[2]);
            }
            catch( Exception e )
            {
                period=200;
            }
            // For example, "abc" gives 200 ms, while "0" or "-5" leaves the default of 250 ms.
            if (period > 0) mPeriod = period; // the timer takes positive periods only
        }
        
        CommManager manager = CommManager.getManager();

        try
        {
            // A failed connection prints the trace and exits with status 1 before any window is
            // shown.
            CommController.getController().connect(args[0], manager);
        }
        catch( Exception e )
        {
            e.printStackTrace();
            System.exit(1);
        }
        
        System.out.println("init success.");
        mThisChart = new ComboTest335("ADC data");
        mThisChart.pack();
        RefineryUtilities.centerFrameOnScreen(mThisChart);
        mThisChart.setVisible(true);
    }

    private class UpdateTimerTask extends TimerTask
    {
        /**
         * Runs on the Timer thread and only hands work to the event thread, where the datasets are
         * changed and the frame is re-packed to its preferred size.
         */
        public void run()
        {
            // update on the event thread, which paints the charts
            SwingUtilities.invokeLater(new Runnable() { public void run() {
            updateDataset();
            mThisChart.pack();
            }});
        }  
    }
}
