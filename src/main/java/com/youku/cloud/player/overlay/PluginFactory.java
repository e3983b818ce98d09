/*
 * Maps plugin config names to the overlay plugin classes the player builds. getPluginRegistry
 * binds six names to one shared factory instance, and create switches on the same names to build a
 * new plugin from the given context and config on each call. An unrecognized name yields null, so
 * the names in both places must match.
 */
package com.youku.cloud.player.overlay;

import com.youku.oneplayer.PlayerContext;
import com.youku.oneplayer.api.Plugin;
import com.youku.oneplayer.api.PluginCreator;
import com.youku.oneplayer.config.PluginConfig;

import java.util.HashMap;

public class PluginFactory implements PluginCreator {
	/**
	 * Private, so instances come only from getPluginRegistry.
	 */
	private PluginFactory() {
	}

	@Override
	public Plugin create(PlayerContext playerContext, PluginConfig config) {
		switch (config.getName()) {
		case "player_small_control":
			return new SmallControlPlugin(playerContext, config);

		case "player_water_mark":
			return new WaterMarkPlugin(playerContext, config);

		case "advertisement":
			return new AdCountPlugin(playerContext, config);

		case "advertisement_pause":
			return new PauseAdPlugin(playerContext, config);

		case "player_top":
			return new TopPlugin(playerContext, config);

		case "no_playing_plugin":
			return new NoPlayingPlugin(playerContext, config);

		default:
			return null;
		}
	}

	public static HashMap<String, PluginCreator> getPluginRegistry() {
		PluginFactory instance = new PluginFactory();
		HashMap<String, PluginCreator> registry = new HashMap<String, PluginCreator>();
		registry.put("player_small_control", instance);
		registry.put("player_water_mark", instance);
		registry.put("advertisement", instance);
		registry.put("advertisement_pause", instance);
		registry.put("player_top", instance);
		registry.put("no_playing_plugin", instance);
		return registry;
	}
}
