/*
 * Holds one frame's raw integer values and sequence number; both only have setters, so nothing
 * here reads them back.
 */
package lansania.modulemanager.vo;

// 一帧数据的原始值
public class RawValueSetVO
{
    private int mSequenceNumber = 0;
    private int[] mValues = null;

    public void setSequenceNumber( int sequenceNumber )
    {
        mSequenceNumber = sequenceNumber;
    }

    public void setValues( int[] values )
    {
        mValues = values;
    }
}
