/*
 * Stores a sensor's index and model string through setters; the model stays null until set.
 */
package lansania.modulemanager.vo;

// 传感器的基本信息：在节点中的序号和型号
public class SensorVO
{
    private int mIndex = 0;
    private String mModel = null;

    public void setIndex( int index )
    {
        mIndex = index;
    }

    public void setModel( String model )
    {
        mModel = model;
    }
}
