/*
 * Builds a view-group layer manager from a layer config read either from a raw resource in the app
 * or through the content resolver. loadLayerManager turns the URI into a stream and passes it to
 * the layer loader. It then wraps the loader in a manager rooted at a new full-size FrameLayout
 * and loads the configured layers. Config and data-source errors are logged, not thrown.
 */
package com.youku.oneplayer.config;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.layermanager.ILMLayerManager;
import com.alibaba.layermanager.LMViewGroupLayerManager;
import com.alibaba.layermanager.exception.LMLayerConfigException;
import com.alibaba.layermanager.exception.LMLayerDataSourceException;
import com.alibaba.layermanager.load.ILMLoader;
import com.alibaba.layermanager.load.LMLayerLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class LayerConfigLoader {

    Context context;

    /**
     * Defaults to the raw resource default_layer_config in the app package; a non-null argument to
     * loadLayerManager overwrites it, and a later null call reuses the stored value.
     */
    Uri configUri;

    public LayerConfigLoader(Context context) {
        this.context = context;
        this.configUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                        + this.context.getPackageName() + "/raw/default_layer_config");
    }

    public ILMLayerManager<ViewGroup> loadLayerManager(Uri configUri) {
        if (configUri != null) {
            this.configUri = configUri;
        }
        Log.v("PluginConfigLoader", "load config form " + this.configUri.toString());
        InputStream is = null;
        ILMLayerManager<ViewGroup> layerManager = null;
        if(ContentResolver.SCHEME_ANDROID_RESOURCE.equals(this.configUri.getScheme())){
        	List<String> paths = this.configUri.getPathSegments();
        	if(paths != null && paths.size() == 2){
	        	Resources r = this.context.getResources();
	        	// Tries the Java package of the context's class first, then the app package name;
	        	// getIdentifier returns 0 when neither matches.
	        	int id = r.getIdentifier(paths.get(1), paths.get(0), this.context.getClass().getPackage().getName());
	        	if(id == 0){
	        		id = r.getIdentifier(paths.get(1), paths.get(0), this.context.getPackageName());
	        	}
	        	if(id == 0){
	        		Log.e("PluginConfigLoader",this.configUri.toString() + " is missing!");
	        		return null;
	        	} 
	        	is = r.openRawResource(id);
        	}
        }else{
	        final ContentResolver resolver = this.context.getContentResolver();
	        try {
	        is = resolver.openInputStream(this.configUri);
	        } catch (FileNotFoundException e) {
	        	Log.e("PluginConfigLoader","parseFile " + this.configUri.toString() + " FileNotFoundException :" + e.getMessage());
	        }
        }
        try {
            ILMLoader loader = new LMLayerLoader();
            loader.load(is);
            layerManager = new LMViewGroupLayerManager(this.context,loader,
                createRootLayout(context));
            layerManager.setDebugLogEnable(true);
            // If loader.load throws, null is returned; if this call throws, the manager already
            // created above is still returned.
            layerManager.loadLayersByConfig();
        } catch (LMLayerConfigException e) {
            e.printStackTrace();
            Log.e("PluginConfigLoader","loadXmlLayers loader.load " + " LMLayerConfigException: " + e);
        } catch (LMLayerDataSourceException e) {
            Log.e("PluginConfigLoader","loadLayers " + "LMLayerException: " + e);
        }finally{
        	// Runs on every path after the stream was opened, and close failures are ignored.
        	if(is != null){
        		try {
    				is.close();
    			} catch (IOException e) {
    			}
        	}
        }
        return layerManager;
    }

    /**
     * Fills its parent in both directions because it uses MATCH_PARENT for both width and height.
     */
    private ViewGroup createRootLayout(Context context){
        FrameLayout content = new FrameLayout(context);
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        content.setLayoutParams(frameLayoutParams);
        return content;
    }
}
