/*
 * Stand-in for the NAVER billing SDK's PG: the payment gateways, each holding its store plugin.
 */
package jp.naver.common.android.billing;

public enum PG {
    GOOGLE;

    private Object plugin;

    public Object getPlugin() {
        return plugin;
    }

    public void setPlugin(Object plugin) {
        this.plugin = plugin;
    }
}
