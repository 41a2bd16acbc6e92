/*
 * Parses ADIS16201 data. Each 48-byte block holds six samples of four channels, two 14-bit and two
 * 12-bit. The channels are sign-extended and scaled, values outside ±DATA_THRESHOLD are zeroed,
 * and a raw set and a converted set are queued for the draining getters in Sensor. Offsets and
 * multipliers apply only to the two 14-bit channels.
 */
package lansania.modulemanager.sensor;

import lansania.modulemanager.vo.ConvertedValueSetVO;
import lansania.modulemanager.vo.RawValueSetVO;

import org.apache.log4j.Logger;

public class Sensor16201 extends Sensor
{
    private static Logger log = Logger.getLogger("lansania.modulemanager.sensor.Sensor16201");
    
    /**
     * Once a queue holds this many sets, newly parsed sets are dropped, not the old ones, until a
     * getter drains the queue.
     */
    private static int MAX_VALUESETS_IN_LIST = 100;
    private static int DATA_THRESHOLD = 5000;
    
    private int mOffsetXAxis = 0;
    private int mOffsetYAxis = 0;
    
    private float mMultiXAxis = 1.0f;
    private float mMultiYAxis = 1.0f;
    
    
    public Sensor16201( int index )
    {
        super();
        
        setIndex(index);
        setModel("ADIS16201");
    }
    
    /**
     * Output arrays are laid out as index 4*sample+channel; for example, sample 2, channel 1 is
     * index 9.
     */
    public void handleData( int sequenceNumber, byte[] data )
    {
        RawValueSetVO rawValueSet = new RawValueSetVO();
        ConvertedValueSetVO convertedValueSet = new ConvertedValueSetVO();
        
        rawValueSet.setSequenceNumber(sequenceNumber);
        convertedValueSet.setSequenceNumber(sequenceNumber);
        
        int []rawValues = new int[24];
        float []convertedValues = new float[24];
        for( int i=0; i<6; i++ )
        {
            // The masks keep 6 high bits plus 8 low bits for the 14-bit channels and 4 plus 8 for
            // the 12-bit channels, so any flag bits above them are ignored.
            rawValues[4*i] = (data[8*i]&0x3f)*256+(data[8*i+1]&0xff);                   //x axis (14 bits)
            rawValues[4*i+1] = (data[8*i+2]&0x3f)*256+(data[8*i+3]&0xff);       //y axis (14 bits)
            rawValues[4*i+2] = (data[8*i+4]&0x0f)*256 + (data[8*i+5]&0xff); //12 bits
            rawValues[4*i+3] = (data[8*i+6]&0x0f)*256 + (data[8*i+7]&0xff); //12 bits
        }
        
        for( int i=0; i<6; i++ )
        {
            //S1: 正负分开
            if( rawValues[4*i]>0x2000 )
            {
                convertedValues[4*i] = (rawValues[4*i] -0x4000)*0.4625f*mMultiXAxis + mOffsetXAxis;
            }
            else
            {
                convertedValues[4*i] = rawValues[4*i]*0.4625f*mMultiXAxis + mOffsetXAxis;
            }
            
            if( rawValues[4*i+1]>0x2000 )
            {
                convertedValues[4*i+1] = -(0x4000 -rawValues[4*i+1]) *0.4625f*mMultiYAxis + mOffsetYAxis;
            }
            else
            {
                convertedValues[4*i+1] = rawValues[4*i+1]*0.4625f*mMultiYAxis + mOffsetYAxis;
            }
            
            // The 12-bit channels are sign-extended the same way at 0x0800 and scaled by 0.1 with
            // no offset or multiplier; for example, raw 0xFFF gives -0.1.
            if( rawValues[4*i+2]>0x0800 )
            {
                convertedValues[4*i+2] = -( 0x1000 - rawValues[4*i+2])*0.1f ;
            }
            else
            {
                convertedValues[4*i+2] = rawValues[4*i+2]*0.1f;
            }
            
            if( rawValues[4*i+3]>0x0800 )
            {
                convertedValues[4*i+3] = -( 0x1000 - rawValues[4*i+3])*0.1f ;
            }
            else
            {
                convertedValues[4*i+3] = rawValues[4*i+3]*0.1f;
            }
            //S1: end
        }
        
        //S2: 大于某阈值的数据全变成0
        for( int i=0; i<24; i++ )
        {
            // With multiplier 1 and offset 0, the 14-bit channels stay within about ±3789, so
            // zeroing here only happens once the multiplier or offset pushes a value past 5000.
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
     * type is compared with the PARAMETER_INDEX values; Z and any other value are ignored because
     * this sensor has no third axis setting.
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
    }
}
