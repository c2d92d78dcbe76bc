// Stand-in for the uni-app host: the callback that a page hands to a component method.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    /**
     * Only invokeAndKeepAlive is declared here; the host's UniJSCallback also has invoke, which
     * calls back once.
     */
    void invokeAndKeepAlive(Object data);
}
