/*
 * Holds one player screen's shared state: the activity, its application context, the player
 * config, an event bus, a layer manager, a plugin manager and a service provider. It builds the
 * plugin set from a layout URI and a plugin-config URI. Callers set the plugin creators and the
 * config URI, then call loadPlugins once. Loading runs initDefaults, createLayerManager,
 * setupPlugins and createPlugins in that order, either on the caller's thread or on the event bus
 * executor. The instance subscribes itself to the bus to time plugin creation and to release the
 * layer manager on player destroy.
 */
package com.youku.oneplayer;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.layermanager.ILMLayerManager;
import com.youku.kubus.Event;
import com.youku.kubus.EventBus;
import com.youku.kubus.EventBusBuilder;
import com.youku.kubus.Subscribe;
import com.youku.kubus.ThreadMode;
import com.youku.oneplayer.api.IPlayerService;
import com.youku.oneplayer.api.Plugin;
import com.youku.oneplayer.api.PlayerServiceProvider;
import com.youku.oneplayer.api.PluginCreator;
import com.youku.oneplayer.config.LayerConfigLoader;
import com.youku.oneplayer.config.PluginConfig;
import com.youku.playerservice.NativeConfig;
import com.youku.playerservice.PlayerConfig;

import java.util.Map;
import java.util.concurrent.Future;

/**
 * 1PlayerSDK Plugin 配置管理器
 */
public class PlayerContext {

    /** 全局Context设置 */
    Context context;

    /** Activity设置 */
    private Activity activity;

    /**
     * Created in the constructor; initDefaults only replaces it if null, and setupPlugins adds the
     * activity listener to it.
     */
    private ActivityCallbackManager activityCallbackManager;

    private PlayerConfig playerConfig;

    /**
     * Uptime in milliseconds when loading began; createPlugins logs elapsed time against this
     * baseline.
     */
    long loadStartTime;

    /** 是否已初始化 plugins */
    boolean initialized;

    /** 控件组件的最外层，content view */
    private View contentView;

    /** 加载布局的 Uri */
    Uri layoutUri;

    /** 加载插件配置的 Uri */
    Uri pluginConfigUri;

    /**
     * Volatile because async loading assigns it on an executor thread while getters may read it
     * from other threads.
     */
    volatile ILMLayerManager<ViewGroup> layerManager;
    /**
     * Null until setupPlugins runs; createPlugins does nothing while it is still null.
     */
    PluginManager pluginManager;
    boolean loggable = true;
    private EventBus eventBus;
    private PlayerEventPublisher activityListener;
    /**
     * Each entry is handed to the plugin factory under its key once the plugin manager exists.
     */
    private Map<String, PluginCreator> pluginCreators;
    /**
     * These three timing fields are written only by the background creation-event subscribers
     * below.
     */
    private long lastPluginCreatedTime;
    private long createPluginsStartTime;
    private long createdPluginCount;
    private PlayerServiceProvider serviceProvider;

    /**
     * One bundle per instance, so every caller of getExtras reads and writes the same bundle.
     */
    private Bundle extras = new Bundle();

    public PlayerContext(Activity activity) {
        this(activity, null);
    }

    public PlayerContext(Activity activity, final PlayerConfig playerConfig) {
        this(activity, playerConfig, true);
    }

    /**
     * The event bus is built here rather than during loading, so getEventBus works before
     * loadPlugins is called.
     */
    public PlayerContext(Activity activity, final PlayerConfig playerConfig, boolean loggable) {
        this.activityCallbackManager = new ActivityCallbackManager();
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.playerConfig = playerConfig;
        this.loggable = loggable;
        initEventBus();
    }

    private void initEventBus() {
        eventBus = new EventBusBuilder().loggable(loggable).build();
    }

    /**
     * 同步加载 plugins
     */
    public void loadPlugins() {
        loadPlugins(false);
    }

    /**
     * @param async 是否异步加载plugins
     */
    public void loadPlugins(boolean async) {
        if (async) {
            loadPluginsAsync();
        } else {
            loadPluginsSync();
        }
    }

    private void loadPluginsSync() {
        // Loading is one-shot; the flag is set only after createPlugins returns, at the end of the
        // load.
        if (initialized) {
            throw new IllegalStateException("plugins has been inited, don't reload again");
        }
        loadStartTime = SystemClock.uptimeMillis();
        initialize();
        createPlugins();
        initialized = true;
    }

    private void loadPluginsAsync() {
        if (initialized) {
            throw new IllegalStateException("plugins has been inited, don't reload again");
        }
        loadStartTime = SystemClock.uptimeMillis();
        // Defaults and precondition checks run on the caller's thread, so a missing activity
        // throws straight to the caller. The layer and plugin work then runs on the bus executor.
        initDefaults();
        final Future<?> future = eventBus.getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                createLayerManager();
                setupPlugins();
                createPlugins();
                initialized = true;
            }
        }, layerManager);
        // A second task blocks on the future so that an exception thrown by the load task is
        // logged instead of staying inside the future.
        eventBus.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // 等待异步加载结束
                try {
                    future.get();
                } catch (Exception e) {
                    Log.e("PlayerContext", "load plugins failed", e);
                }
            }
        });
    }

    /**
     * 初始化配置管理器
     */
    private void initialize() {
        // The order matters: setupPlugins registers creators on the plugin manager that it
        // creates, and createPlugins then needs that manager.
        initDefaults();
        createLayerManager();
        setupPlugins();
    }

    private void initDefaults() {
        // Only null fields get defaults, so values already present are kept.
        if (activityCallbackManager == null) {
            activityCallbackManager = new ActivityCallbackManager();
        }
        if (serviceProvider == null) {
            serviceProvider = new DefaultPlayerServiceProvider();
        }
        checkPreconditions();
    }

    public ILMLayerManager getLayerManager() {
        return layerManager;
    }

    public PlayerConfig getPlayerConfig() {
        return playerConfig;
    }

    public void setPlayerConfig(PlayerConfig playerConfig) {
        this.playerConfig = playerConfig;
    }

    public ViewGroup getRootContainer() {
        // Returns null until createLayerManager has run, for example while an async load is still
        // in progress.
        if (layerManager != null) {
            return layerManager.getRootUIContainer();
        } else {
            return null;
        }
    }

    public View setContentView(View contentView) {
        // Returns the same view it was given, so a call can be chained inline.
        this.contentView = contentView;
        return contentView;
    }

    public NativeConfig getNativeConfig() {
        return nativeConfig;
    }

    public void setNativeConfig(NativeConfig nativeConfig) {
        this.nativeConfig = nativeConfig;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    private NativeConfig nativeConfig;

    private void createLayerManager() {
        // The loader gets the application context, and the layer tree is read from layoutUri.
        LayerConfigLoader layerConfigLoader = new LayerConfigLoader(this.context);
        layerManager = layerConfigLoader.loadLayerManager(layoutUri);
    }

    private void createPlugins() {
        if (pluginManager != null) {
            // Plugin configs are read from pluginConfigUri first, and the real plugin instances
            // are created only after that. The elapsed time is logged after each of the two steps.
            pluginManager.loadPluginConfig(pluginConfigUri);
            Log.v("PlayerContext",
                  "loadPluginConfig cost loadTime " + (SystemClock.uptimeMillis() - loadStartTime) + " ms in " + Thread.currentThread());
            pluginManager.createRealPlugin();
            Log.v("PlayerContext",
                  "initPluginsFromConfig cost loadTime " + (SystemClock.uptimeMillis() - loadStartTime) + " ms in "
                          + Thread.currentThread());
        }
    }

    final void setupPlugins() {
        // Each call builds a fresh plugin manager and publisher; the publisher forwards activity
        // lifecycle callbacks onto the event bus.
        pluginManager = new PluginManager(this);
        activityListener = new PlayerEventPublisher(eventBus);

        if (activityCallbackManager != null) {
            activityCallbackManager.addActivityLifeCycleListener(activityListener);
        }
        // Registering here lets the @Subscribe methods below receive creation and destroy
        // notifications.
        eventBus.register(this);
        registerPluginCreators();
    }

    private void registerPluginCreators() {
        // A null or empty map registers nothing, so the factory keeps its own creators.
        if (pluginCreators != null && pluginCreators.size() > 0) {
            for (Map.Entry<String, PluginCreator> entry : pluginCreators.entrySet()) {
                pluginManager.getPluginFactory().setPluginCreator(entry.getKey(), entry.getValue());
            }
        }
    }

    public ActivityCallbackManager getActivityCallbackManager() {
        return activityCallbackManager;
    }

    /**
     * Priority 0 and POSTING mode, so this runs on the posting thread. It removes and releases all
     * layers, clears sticky events, and then unregisters so no later events reach this instance.
     */
    @Subscribe(eventType = "kubus://player/notification/on_player_destroy", priority = 0, threadMode = ThreadMode.POSTING)
    public void onDestroy(Event event) {
        layerManager.removeAllLayers();
        layerManager.release();
        eventBus.removeAllStickyEvents();
        eventBus.unregister(this);
    }

    /**
     * Sets the per-plugin baseline and resets the counter that onPluginCreated increments.
     */
    @Subscribe(eventType = "kubus://player/notification/on_plugins_create_begin", priority = 2, threadMode = ThreadMode.BACKGROUND)
    public void onPluginCreateBegin(Event event) {
        createPluginsStartTime = SystemClock.uptimeMillis();
        lastPluginCreatedTime = createPluginsStartTime;
        createdPluginCount = 0;
    }

    @Subscribe(eventType = "kubus://player/notification/on_plugins_create_finish", priority = 2, threadMode = ThreadMode.BACKGROUND)
    public void onPluginCreateFinish(Event event) {
        // Logs the total time since the begin event, padded to six digits.
        if (loggable) {
            Log.v("PlayerContext",
                  String.format("cost %6d ms for create plugins", (SystemClock.uptimeMillis() - createPluginsStartTime)));
        }
    }

    /**
     * Expects event data to be a map with "plugin" and "config" entries. A null plugin throws,
     * naming the config when one is present, and so does a plugin whose name is empty.
     */
    @Subscribe(eventType = "kubus://player/notification/on_plugin_created", priority = 1, threadMode = ThreadMode.BACKGROUND)
    public void onPluginCreated(Event event) {
        if (event != null && event.data != null) {
            Map<String, Object> paramMap = (Map<String, Object>) event.data;
            if (paramMap != null) {
                Plugin plugin = (Plugin) paramMap.get("plugin");
                PluginConfig pluginConfig = (PluginConfig) paramMap.get("config");
                if (plugin == null && pluginConfig == null) {
                    throw new IllegalStateException("plugin create failed, plugin and config is null");
                } else if (plugin == null && pluginConfig != null) {
                    throw new IllegalStateException("plugin [" + pluginConfig.getName() + "] create failed, plugin is null");
                } else if (TextUtils.isEmpty(plugin.getName())) {
                    throw new IllegalStateException("must be some thing wrong, the plugin has no name");
                } else {
                    // Example: a first plugin named "a", created 40 ms after the begin event, logs
                    // "cost    40 ms for create plugin [ 0:a] ". The post-increment means the next
                    // plugin is numbered 1.
                    if (loggable) {
                        Log.v("PlayerContext", String.format("cost %5d ms for create plugin [%2d:%s] ",
                                                                        (SystemClock.uptimeMillis() - lastPluginCreatedTime), createdPluginCount++,
                                                                        plugin.getName()));
                    }
                    // Moves the baseline forward so each log shows the time since the previous
                    // plugin, not since the start.
                    lastPluginCreatedTime = SystemClock.uptimeMillis();
                }
            }
        }
    }

    public PlayerEventPublisher getActivityListener() {
        return activityListener;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Context getContext() {
        return context;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * setup the pluginCreators for plugins before loadPlugins, this method can not called after loadPlugins
     */
    public void setPluginCreators(Map<String, PluginCreator> pluginCreators) {
        // Creators are copied into the factory during setupPlugins, so a map set after loading
        // would never be used.
        if (initialized) {
            throw new IllegalStateException("setPluginCreators only can be called before loadPlugins!!!");
        }
        this.pluginCreators = pluginCreators;
    }

    private boolean checkPreconditions() {
        // Each check throws IllegalStateException with its message instead of returning false.
        checkNotNull(activity, "mActivity should not be null");
        checkNotNull(activityCallbackManager, "mActivityCallbackManager should not be null");
        return false;
    }

    private void checkNotNull(Object reference, String errorMessage) {
        if (reference == null) {
            throw new IllegalStateException(errorMessage);
        }
    }

    public void setPluginConfigUri(Uri pluginConfigUri) {
        this.pluginConfigUri = pluginConfigUri;
    }

    public IPlayerService getService(String clazz) {
        // In this class the provider is assigned only in initDefaults, so this lookup relies on
        // loadPlugins having started.
        return serviceProvider.getService(clazz);
    }

    public void setService(String keyClass, IPlayerService serviceClazz) {
        // Delegates to the same provider as getService, so a service stored here is returned for
        // the same key.
        serviceProvider.setService(keyClass, serviceClazz);
    }

    public Bundle getExtras() {
        return extras;
    }

    private PluginCreator defaultPluginCreator;

    public void setDefaultPluginCreator(PluginCreator defaultPluginCreator) {
        // Only stored here; getDefaultPluginCreator returns it as set, or null if never set.
        this.defaultPluginCreator = defaultPluginCreator;
    }

    public PluginCreator getDefaultPluginCreator() {
        return defaultPluginCreator;
    }
}
