/*
 * Base sensor node that owns an ordered list of sensors. Subclasses fill the list and override
 * handleData to route packets; getSensor looks sensors up by list position.
 */
package lansania.modulemanager.sensor;

import lansania.modulemanager.vo.SensorNodeVO;

import java.util.Vector;

import org.apache.log4j.Logger;

public class SensorNode extends SensorNodeVO
{
    private static Logger log = Logger.getLogger("lansania.modulemanager.sensor.SensorNode");
    
    protected Vector<Sensor> mSensorList=null;
    
    protected SensorNode()
    {
        super();
        
        mSensorList = new Vector<Sensor>();
    }
    
    public void handleData( byte[] data )
    {   
        //To be overridden
    }
    
    /**
     * type is a list position; a position at or beyond the list size returns null, so callers such
     * as updateDataset must check for null.
     */
    public Sensor getSensor(int type)
    {
        if( mSensorList.size()==0 || mSensorList.size()<type+1 )
            return null;
        else
            return mSensorList.get(type);
    }
}
