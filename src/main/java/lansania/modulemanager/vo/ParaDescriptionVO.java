package lansania.modulemanager.vo;

// 传感器参数的描述
public class ParaDescriptionVO
{
}
