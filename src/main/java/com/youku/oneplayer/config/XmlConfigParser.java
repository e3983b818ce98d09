/*
 * Reads plugin settings from an XML file, found as a raw resource or through the content resolver,
 * into a map keyed by plugin name. parseConfig opens the stream and runs a pull-parser loop. Start
 * tags fill instance fields for the current plugin, and each closing plugin tag turns them into a
 * PluginConfig and resets them. The parser holds state in fields between events. The map is never
 * cleared, so repeated calls add to the same map.
 */
package com.youku.oneplayer.config;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;
import android.util.Xml;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlConfigParser {

    private static String TAG = "ConfigXmlParser";
    private String pluginName = "";
    /**
     * True between an opening plugin tag and its close, so that param tags outside a plugin are
     * ignored.
     */
    private boolean insidePlugin = false;

    private boolean enabled = false;
    private boolean lazyLoad = false;
    private String level = "0";
    private String className = "";
    private String paramName = "";
    private String initLevel = "0";
    private String layer = "";
    /**
     * LinkedHashMap keeps plugins in document order; a repeated name replaces the earlier config
     * but keeps the earlier position.
     */
    private HashMap<String, PluginConfig> plugins = new LinkedHashMap<String, PluginConfig>(20);

    public HashMap<String, PluginConfig> getPlugins() {
        return plugins;
    }

    public void parseConfig(Context context, Uri configUri) {
        if (configUri == null)
            return;
    	Log.v(TAG, "load config form " + configUri.toString());
        InputStream is = null;
        if(ContentResolver.SCHEME_ANDROID_RESOURCE.equals(configUri.getScheme())){
        	List<String> paths = configUri.getPathSegments();
        	// Only two-segment paths such as /raw/name are resolved, first under the context
        	// class's package, then under the app package; other paths leave the stream null and
        	// nothing is parsed.
        	if(paths != null && paths.size() == 2){
	        	Resources r = context.getResources();
	        	int id = r.getIdentifier(paths.get(1), paths.get(0), context.getClass().getPackage().getName());
	        	if(id == 0){
	        		id = r.getIdentifier(paths.get(1), paths.get(0), context.getPackageName());
	        	}
	        	if(id == 0){
	        		Log.e(TAG, configUri.toString() + " is missing!");
	        		return;
	        	} 
	        	is = r.openRawResource(id);
        	}
        }else{
	        final ContentResolver resolver = context.getContentResolver();
	        try {
	            is = resolver.openInputStream(configUri);
	        } catch (FileNotFoundException e) {
	        	Log.e(TAG,"parseFile " + configUri.toString() + " FileNotFoundException :" + e.getMessage());
	        }
        }
        try {
            if (is != null) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(is, "UTF-8");
                parseDocument(parser);
            }
        } catch (XmlPullParserException e) {
        	Log.e(TAG,"parseFile " + configUri.toString() + " XmlPullParserException :" + e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private void parseDocument(XmlPullParser parser) {
        // Starting at -1 makes the first pass only advance the parser past START_DOCUMENT to the
        // first real event.
        int eventType = -1;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                parseStartTag(parser);
            } else if (eventType == XmlPullParser.END_TAG) {
                parseEndTag(parser);
            }
            try {
                eventType = parser.next();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }

    }

    private void parseStartTag(XmlPullParser parser) {
        String tagName = parser.getName();
        if (tagName.equals("plugin")) {
            insidePlugin = true;
            pluginName = parser.getAttributeValue(null, "name");
        } else if (insidePlugin && tagName.equals("param")) {
            paramName = parser.getAttributeValue(null, "name");
            // minor_level is another name for level and major_level for initlevel, so whichever of
            // each pair appears last inside the plugin wins.
            if(paramName.equals("initlevel")){
            	initLevel = parser.getAttributeValue(null, "value");
            }else if(paramName.equals("class")){
            	className = parser.getAttributeValue(null, "value");
            }else if(paramName.equals("enable")){
            	enabled = "true".equals(parser.getAttributeValue(null, "value"));
            }else if(paramName.equals("layer")){
            	layer = parser.getAttributeValue(null, "value");
            }else if(paramName.equals("level")){
            	level = parser.getAttributeValue(null, "value");
            }else if(paramName.equals("minor_level")){
            	level = parser.getAttributeValue(null, "value");
            }else if(paramName.equals("major_level")){
            	initLevel = parser.getAttributeValue(null, "value");
            }else if(paramName.equals("lazy_load")) {
                lazyLoad = "true".equals(parser.getAttributeValue(null, "value"));
            }
        }

    }

    private void parseEndTag(XmlPullParser parser) {
        String tagName = parser.getName();
        if (tagName.equals("plugin")) {
            PluginConfig info = new PluginConfig();
            info.setEnabled(enabled);
            // Levels stay strings until here, so a plugin with no level params gets 0 for both; a
            // non-numeric value makes Integer.parseInt throw NumberFormatException, which
            // parseConfig does not catch.
            info.setInitLevel(Integer.parseInt(initLevel));
            info.setLevel(Integer.parseInt(level));
            info.setLayer(layer);
            info.setName(pluginName);
            info.setLazyLoad(lazyLoad);
            plugins.put(pluginName, info);
            // Resets the fields so the next plugin starts from defaults instead of inheriting this
            // plugin's params.
            initValue();
        }
    }

    private void initValue() {
        pluginName = "";
        className = "";
        insidePlugin = false;
        enabled = false;
        layer = "";
        level = "0";
        initLevel = "0";
        paramName = "";
        lazyLoad = false;
    }
}
