/*
 * Parses ADXL335 data. Each 36-byte block holds six samples of three little-endian 16-bit axes.
 * Each axis is converted as (raw - DATA_LEVEL_0) * DATA_SCALE * multiplier + offset, values beyond
 * ±DATA_THRESHOLD are zeroed, and the raw and converted sets are queued for the draining getters
 * in Sensor.
 */
package lansania.modulemanager.sensor;

import lansania.modulemanager.vo.ConvertedValueSetVO;
import lansania.modulemanager.vo.RawValueSetVO;

import org.apache.log4j.Logger;

public class Sensor335 extends Sensor
{
    private static Logger log = Logger.getLogger("lansania.modulemanager.sensor.Sensor335");
    
    /**
     * Newly parsed sets are dropped while a queue is at this size, until a getter drains it.
     */
    private static int MAX_VALUESETS_IN_LIST = 100;
    /**
     * Raw count treated as zero; with multiplier 1 and offset 0, raw 6420 converts to 320*3.125 =
     * 1000.
     */
    private static int DATA_LEVEL_0 = 6100;
    private static float DATA_SCALE = 3.125f;
    private static int DATA_THRESHOLD = 5000;
    
    private int mOffsetXAxis = 0;
    private int mOffsetYAxis = 0;
    private int mOffsetZAxis = 0;
    
    private float mMultiXAxis = 1.0f;
    private float mMultiYAxis = 1.0f;
    private float mMultiZAxis = 1.0f;
    
    public Sensor335( int index )
    {
        super();
        
        setIndex(index);
        setModel("ADXL335");
    }
    
    public void handleData( int sequenceNumber, byte[] data )
    {
        RawValueSetVO rawValueSet = new RawValueSetVO();
        ConvertedValueSetVO convertedValueSet = new ConvertedValueSetVO();
        
        rawValueSet.setSequenceNumber(sequenceNumber);
        convertedValueSet.setSequenceNumber(sequenceNumber);
        
        int []rawValues = new int[18];
        float []convertedValues = new float[18];
        for( int i=0; i<6; i++ )
        {
            // The low byte comes first; bytes 0x34 and 0x12 give 0x1234. Outputs are laid out as
            // index 3*sample+axis.
            rawValues[3*i] = (data[6*i+1]&0xff)*256+(data[6*i]&0xff);      //x axis
            rawValues[3*i+1] = (data[6*i+3]&0xff)*256+(data[6*i+2]&0xff);  //y axis
            rawValues[3*i+2] = (data[6*i+5]&0xff)*256+(data[6*i+4]&0xff);  //z axis
        }
        
        for( int i=0; i<6; i++ )
        {
            convertedValues[3*i] = (rawValues[3*i]-DATA_LEVEL_0)*DATA_SCALE*mMultiXAxis + mOffsetXAxis;
            convertedValues[3*i+1] = (rawValues[3*i+1]-DATA_LEVEL_0)*DATA_SCALE*mMultiYAxis + mOffsetYAxis;
            convertedValues[3*i+2] = (rawValues[3*i+2]-DATA_LEVEL_0)*DATA_SCALE*mMultiZAxis + mOffsetZAxis;
        }
        
        //S2: 大于某阈值的数据全变成0
        for( int i=0; i<18; i++ )
        {
            // With multiplier 1 and offset 0, only raw values from 4500 to 7700 survive, since
            // 1600*3.125 = 5000. Raw 0 would give -19062.5 and becomes 0.
            if( convertedValues[i]>DATA_THRESHOLD || convertedValues[i]<-DATA_THRESHOLD )
                convertedValues[i] = 0;
        }
        //S2: end
        
        rawValueSet.setValues(rawValues);
        convertedValueSet.setValues(convertedValues);
        
        if( mRawValueSetList.size()<MAX_VALUESETS_IN_LIST )
            mRawValueSetList.addElement(rawValueSet);
        if( mConvertedValueSetList.size()<MAX_VALUESETS_IN_LIST )
            mConvertedValueSetList.addElement(convertedValueSet);
    }
    
    /**
     * Other type values, including the PARAMETER_TYPE constants if they differ, leave all offsets
     * unchanged.
     */
    public void setDataOffset ( int type, int offset )
    {
        if( type == Sensor.PARAMETER_INDEX_X_AXIS )
        {
            mOffsetXAxis = offset;
        }
        else if( type == Sensor.PARAMETER_INDEX_Y_AXIS )
        {
            mOffsetYAxis = offset;
        }
        else if( type == Sensor.PARAMETER_INDEX_Z_AXIS )
        {
            mOffsetZAxis = offset;
        }
    }
    
    public void setDataMulti ( int type, float multi )
    {
        if( type == Sensor.PARAMETER_INDEX_X_AXIS )
        {
            mMultiXAxis = multi;
        }
        else if( type == Sensor.PARAMETER_INDEX_Y_AXIS )
        {
            mMultiYAxis = multi;
        }
        else if( type == Sensor.PARAMETER_INDEX_Z_AXIS )
        {
            mMultiZAxis = multi;
        }
    }
}
