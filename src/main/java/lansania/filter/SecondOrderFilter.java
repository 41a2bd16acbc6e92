/*
 * Smooths a sample array with a second-order recurrence whose coefficients come from a frequency,
 * a sample interval and a damping ratio; the multi-pass method feeds each pass's output into the
 * next pass.
 */
package lansania.filter;

// 二阶滤波
// 几个参数：
//         频率——决定滤波程度
//         采样间隔
//         zeta——振动系数，一般为0.7；
// 以上三个参数都要求状态量的单位是国际单位。
// 结果返回一个数组

public class SecondOrderFilter {
	static double pi=3.1415926535;
	public double[]   SecondOrder(double[] input,double fraq,double samplerate,double zeta)
	{
		int size=input.length;
		double []result=new double[size];
		double wn=2*pi*fraq;
		double a=zeta*wn*samplerate;
		double b=wn*wn*samplerate*samplerate;
		// A constant input x stays x: (d·x − x + b·x)/c reduces to x because c = d − 1 + b.
		double c=1+2*a+b;
		double d=2*(1+a);
		// The first two outputs copy the inputs, so input needs at least two samples.
		result[0]=input[0];
		result[1]=input[1];
		for(int i=2;i<size;i++)
		{
			result[i]=d*result[i-1]-result[i-2]+b*input[i];
			result[i]=result[i]/c;
		}
		return result;
	}
	// 多阶滤波
	public double[] MultiSecondOrder(double[] input,double fraq,double samplerate,double zeta,int orders)
	{
		int size=input.length;
		double []result=new double[size];
		double[] inter=input;
		for(int i=0;i<orders;i++)
		{
			result=SecondOrder(inter,fraq,samplerate,zeta);
			inter=result;
		}
		return result;
	}
}
