/*
 * Records a sensor node's version, node ID and current network address, each defaulting to 0; only
 * the node ID can be read back.
 */
package lansania.modulemanager.vo;

// 传感器节点的基本信息
public class SensorNodeVO
{
    private int mVersion = 0;
    private int mNodeId = 0;
    private int mCurrNetworkAddr = 0;

    public void setVersion( int version )
    {
        mVersion = version;
    }

    public void setNodeId( int nodeId )
    {
        mNodeId = nodeId;
    }

    public int getNodeId()
    {
        return mNodeId;
    }

    public void setCurrNetworkAddr( int networkAddr )
    {
        mCurrNetworkAddr = networkAddr;
    }
}
