/*
 * A sensor node with an ADIS16201 at sensor index 0 and an ADXL335 at index 1. It splits each
 * incoming packet between the two sensors and passes both the same sequence number.
 */
package lansania.modulemanager.sensor;

import org.apache.log4j.Logger;

public class DigiAnalogCombo extends SensorNode
{
    private static Logger log = Logger.getLogger("lansania.modulemanager.sensor.DigiAnalogCombo");
    public static int NODE_16201_335_VERSION = 14;
    
    public DigiAnalogCombo( int nodeId )
    {
        super();
        
        setVersion( NODE_16201_335_VERSION );
        setNodeId( nodeId );
        Sensor16201 sensor16201 = new Sensor16201(0);
        mSensorList.addElement(sensor16201);
        Sensor335 sensor335 = new Sensor335(1);
        mSensorList.addElement(sensor335);
    }

    public void handleData( byte[] data )
    {
        // Big-endian sequence number from bytes 4 and 5; for example, 0x01 and 0x02 give 258.
        int sequence =  (data[4]&0xFF)*256 + (data[5]&0xFF);
        
        byte[] dataFor16201 = new byte[48];
        byte[] dataFor335 = new byte[36];
        // Six 14-byte blocks start at offset 6, so data needs at least 90 bytes. In block 1, bytes
        // 20..27 go to the 16201 and bytes 28..33 go to the 335.
        for( int i=0; i<6; i++ )
        {
            for( int j=0; j<8; j++ )
            {
                dataFor16201[i*8+j] = data[6+i*14+j];
            }
            
            for( int j=0; j<6; j++ )
            {
                dataFor335[i*6+j] = data[6+i*14+8+j];
            }
        }
        
        mSensorList.get(0).handleData(sequence, dataFor16201);
        mSensorList.get(1).handleData(sequence, dataFor335);
    }
}
