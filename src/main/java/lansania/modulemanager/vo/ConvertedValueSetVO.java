/*
 * Holds one frame's converted float values and sequence number; values stay null and the sequence
 * number 0 until set.
 */
package lansania.modulemanager.vo;

// 一帧数据转换后的值
public class ConvertedValueSetVO
{
    private int mSequenceNumber = 0;
    private float[] mValues = null;

    public void setSequenceNumber( int sequenceNumber )
    {
        mSequenceNumber = sequenceNumber;
    }

    public int getSequenceNumber()
    {
        return mSequenceNumber;
    }

    public void setValues( float[] values )
    {
        // Stores the caller's array itself, not a copy, so later edits show through.
        mValues = values;
    }

    public float[] getValues()
    {
        return mValues;
    }
}
