// Stand-in for ShareSDK's SinaWeibo platform: only its name is used, to hide it from the share sheet.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
