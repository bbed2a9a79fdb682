/*
 * Route path strings under the "/app/" prefix, giving "/app/wifi" and "/app/bt".
 */
package download.hprt.com.hprtdownload.ui.app;

/**
 * 各装饰器进行标注的path属性
 *
 *
 */
public class RouteHub {

    public static final String app = "/app/";
    public static final String wifi =app + "wifi";
    public static final String bluetooth =app + "bt";
}
