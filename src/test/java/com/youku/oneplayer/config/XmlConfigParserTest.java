/*
 * Checks that XmlConfigParser turns a plugins XML file into PluginConfig objects, one per plugin
 * element, keyed by the plugin's name in document order. The test writes the XML into the app's
 * files directory and hands the parser a file URI. It then reads PluginConfig's private fields by
 * reflection and compares them with the param values.
 */
package com.youku.oneplayer.config;

import android.net.Uri;

import apps.qinqinxiong.com.qqxopera.App;
import apps.qinqinxiong.com.qqxopera.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class XmlConfigParserTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /** PluginConfig has no getters (nothing in the build reads one); its fields are read directly. */
    private static Object field(PluginConfig config, String name) throws Exception {
        // getDeclaredField throws NoSuchFieldException when a field is renamed, so a rename fails
        // this test instead of passing silently.
        Field field = PluginConfig.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(config);
    }

    @Test
    public void eachPluginElementBecomesAConfigKeyedByItsName() throws Exception {
        File xml = new File(App.getInstance().getFilesDir(), "plugins.xml");
        Files.write(xml.toPath(), ("<plugins>"
                + "<plugin name=\"player_ad\"><param name=\"enable\" value=\"true\"/><param name=\"level\" value=\"3\"/>"
                + "<param name=\"initlevel\" value=\"2\"/><param name=\"layer\" value=\"ad\"/><param name=\"lazy_load\" value=\"true\"/></plugin>"
                + "<plugin name=\"player_top\"><param name=\"enable\" value=\"yes\"/><param name=\"minor_level\" value=\"7\"/></plugin>"
                + "</plugins>").getBytes(StandardCharsets.UTF_8));
        XmlConfigParser parser = new XmlConfigParser();
        parser.parseConfig(App.getInstance(), Uri.fromFile(xml));

        // The key list is compared with an ordered list, so the map must keep the order of the
        // plugin elements; an unordered map could fail here even with every entry right.
        assertEquals(Arrays.asList("player_ad", "player_top"), new ArrayList<>(parser.getPlugins().keySet()));
        PluginConfig ad = parser.getPlugins().get("player_ad");
        // The ad plugin sets every param, so each field takes its given value: true for enable and
        // lazy_load, 3 for level, 2 for initlevel and ad for layer.
        assertEquals(Arrays.asList("player_ad", true, true, 3, 2, "ad"), Arrays.asList(field(ad, "name"), field(ad, "enabled"),
                field(ad, "lazyLoad"), field(ad, "level"), field(ad, "initLevel"), field(ad, "layer")));
        PluginConfig top = parser.getPlugins().get("player_top");
        // The top plugin shows the defaults and parse rules. An enable value of yes gives false,
        // so it is not read as true. The missing lazy_load, initlevel and layer give false, 0 and
        // an empty string, and minor_level 7 ends up in level.
        assertEquals(Arrays.asList("player_top", false, false, 7, 0, ""), Arrays.asList(field(top, "name"), field(top, "enabled"),
                field(top, "lazyLoad"), field(top, "level"), field(top, "initLevel"), field(top, "layer")));
    }
}
