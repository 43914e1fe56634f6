// Stand-in for ShareSDK's platform: the share goes to Android's own chooser, named here.
package cn.sharesdk.framework;

public class Platform {
	private final String name;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
