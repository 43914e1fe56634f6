// Stand-in for ShareSDK's WechatFavorite platform: only its name is used, to hide it from the share sheet.
package cn.sharesdk.wechat.favorite;

public class WechatFavorite {
	public static final String NAME = "WechatFavorite";
}
