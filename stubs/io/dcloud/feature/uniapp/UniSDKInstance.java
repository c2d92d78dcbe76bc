// Stand-in for the uni-app host: one page. It creates the components registered in the app's
// src/main/assets/dcloud_uniplugins.json and hands each event that they fire to the page.
package io.dcloud.feature.uniapp;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONPath;

import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

public class UniSDKInstance {

    private final Context context;
    private final BiConsumer<String, Map<String, Object>> page;

    public UniSDKInstance(Context context, BiConsumer<String, Map<String, Object>> page) {
        this.context = context;
        this.page = page;
    }

    public Context getContext() {
        return context;
    }

    public void fireEvent(String type, Map<String, Object> params) {
        page.accept(type, params);
    }

    /** Creates the component registered under this name, as the host does for a page's tag. */
    public UniComponent<?> createComponent(String name) throws Exception {
        Object registration = JSON.parse(Files.readString(Path.of("src/main/assets/dcloud_uniplugins.json")));
        List<?> classes = (List<?>) JSONPath.eval(registration,
                "$.nativePlugins[*].plugins[?(@.type=='component' && @.name=='" + name + "')].class");
        return (UniComponent<?>) Class.forName((String) classes.get(0))
                .getConstructor(UniSDKInstance.class, AbsVContainer.class, AbsComponentData.class)
                .newInstance(this, null, null);
    }
}
