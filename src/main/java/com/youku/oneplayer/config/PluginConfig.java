/*
 * A plain holder filled through setters. Each setter stores its value unchanged with no checks, so
 * fields stay null, false or 0 until set.
 */
package com.youku.oneplayer.config;

/**
 * One plugin entry read by XmlConfigParser.
 */
public class PluginConfig {
    private String name;
    private boolean enabled;
    private boolean lazyLoad;
    private int level;
    private int initLevel;
    private String layer;

    public void setName(String name) {
        this.name = name;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLazyLoad(boolean lazyLoad) {
        this.lazyLoad = lazyLoad;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setInitLevel(int initLevel) {
        this.initLevel = initLevel;
    }

    public void setLayer(String layer) {
        this.layer = layer;
    }
}
