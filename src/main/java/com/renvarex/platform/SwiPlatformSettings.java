/*
 * Holds the three ids that PlatformInternal.post URL-encodes into every request, so all of them
 * should be set before SwiPlatform.init.
 */
package com.renvarex.platform;

/**
 * The ids that identify the game to the platform.
 */
public class SwiPlatformSettings {
	private String platfromId;
	private String gameId;
	private String channelId;

	public String getPlatfromId() {
		return platfromId;
	}

	public void setPlatfromId(String platfromId) {
		this.platfromId = platfromId;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
}
