/*
 * Base sensor that holds queues of raw and converted value sets, which subclasses fill in
 * handleData. Readers take the queued sets with draining getters that hand each set out only once.
 * The hooks for parsing data and setting per-axis offset and multiplier are empty here and only
 * have effect in subclasses.
 */
package lansania.modulemanager.sensor;

import lansania.modulemanager.vo.ConvertedValueSetVO;
import lansania.modulemanager.vo.ParaDescriptionVO;
import lansania.modulemanager.vo.RawValueSetVO;
import lansania.modulemanager.vo.SensorVO;

import java.util.Vector;

import org.apache.log4j.Logger;

public class Sensor extends SensorVO
{
    private static Logger log = Logger.getLogger("lansania.modulemanager.sensor.Sensor");
    public static int PARAMETER_TYPE_RAW = 0;
    public static int PARAMETER_TYPE_CONVERTED = 1;
    public static int PARAMETER_INDEX_X_AXIS = 0;
    public static int PARAMETER_INDEX_Y_AXIS = 1;
    public static int PARAMETER_INDEX_Z_AXIS = 2;
    
    protected Vector<ConvertedValueSetVO> mConvertedValueSetList=null;
    protected Vector<RawValueSetVO> mRawValueSetList=null;
    protected Vector<ParaDescriptionVO> mParaDescriptionList=null;
    
    /**
     * The lists are created here so that subclasses can append to them right away and getters
     * never see null.
     */
    protected Sensor()
    {
        super();

        mConvertedValueSetList = new Vector<ConvertedValueSetVO>();
        mRawValueSetList = new Vector<RawValueSetVO>();
        mParaDescriptionList = new Vector<ParaDescriptionVO>();
    }
    
    public void handleData( int sequenceNumber, byte[] data )
    {   
        //To be overridden
    }
    
    public void setDataOffset ( int type, int offset )
    {//To be overridden
    }
    
    public void setDataMulti ( int type, float multi )
    {//To be overridden
    }

    /**
     * Copies the first length queued sets into a new Vector, then removes that many from the front
     * while holding the list's lock. Sets appended after the size was read stay queued for the
     * next call. An empty queue yields an empty Vector.
     */
    public Vector<ConvertedValueSetVO> getConvertedValueSet()
    {
        Vector valueSetList = new Vector();

        int length = mConvertedValueSetList.size();
        if( length > 0 )
        {
            for( int i=0; i<length; i++ )
                valueSetList.addElement(mConvertedValueSetList.get(i));
        
            synchronized( mConvertedValueSetList )
            {
                for( int i=0; i< length; i++)
                    mConvertedValueSetList.remove(0);
            }
        }
        
        return valueSetList;
    }
    
    /**
     * Same draining behaviour as getConvertedValueSet, applied to the raw queue.
     */
    public Vector<RawValueSetVO> getRawValueSet()
    {
        Vector valueSetList = new Vector();

        int length = mRawValueSetList.size();
        if( length > 0 )
        {
            for( int i=0; i<length; i++ )
                valueSetList.addElement(mRawValueSetList.get(i));
        
            synchronized( mRawValueSetList )
            {
                for( int i=0; i< length; i++)
                    mRawValueSetList.remove(0);
            }
        }
        
        return valueSetList;
    }
}
