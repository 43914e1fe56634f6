// Stand-in for ShareSDK's ShortMessage platform: only its name is used, to hide it from the share sheet.
package cn.sharesdk.system.text;

public class ShortMessage {
	public static final String NAME = "ShortMessage";
}
