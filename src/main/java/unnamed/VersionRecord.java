/*
 * Pairs a name with its last revision and a changed flag that Registry.recordVersion sets on an
 * increase.
 */
package unnamed;

/**
 * 版本记录结构体
 */
public final class VersionRecord
{
	public String name;   // 标识
	public int revision;  // 版本号（整型）
	public int changed;   // 是否有更新（0=无，1=有）


	/**
	 * 构造函数
	 */
	public VersionRecord(String _n, int _v, int _c)
	{
		name = _n;
		revision = _v;
		changed = _c;
	}
}
