package lansania.modulemanager.vo;

// 串口消息
public class CommMessageVO
{
}
