// Stand-in for ShareSDK's QQ platform: only its name is used, to hide it from the share sheet.
package cn.sharesdk.tencent.qq;

public class QQ {
	public static final String NAME = "QQ";
}
