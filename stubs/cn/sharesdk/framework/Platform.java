// Stand-in for ShareSDK's platform: the share goes to Android's own chooser.
package cn.sharesdk.framework;

public class Platform {
}
