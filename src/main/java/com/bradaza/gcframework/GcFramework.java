package com.bradaza.gcframework;

/**
 * The channel framework's entry point for the game: the configured channel id.
 */
public class GcFramework {
	/**
	 * The single instance is created eagerly when the class loads.
	 */
	private static final GcFramework instance = new GcFramework();
	private String channelId;

	public static GcFramework getInstance() {
		return instance;
	}

	/**
	 * The channel id that GCApplication read from the manifest, or null when none is set.
	 */
	public String sdkGetChannelId() {
		return channelId;
	}

	/**
	 * This is package-private, so only classes in this package can set the id.
	 */
	void setChannelId(String id) {
		channelId = id;
	}
}
