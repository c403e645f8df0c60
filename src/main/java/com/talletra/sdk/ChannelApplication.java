/*
 * An Application that hands its lifecycle to a proxy object. In attachBaseContext it installs
 * MultiDex, looks up a class name through SDKTools.getMetaData, and instantiates that class as an
 * IApplicationListener. It then forwards attach, create and configuration changes to that
 * listener. If no name is set or loading fails, the listener stays null and every forward is
 * skipped.
 */
package com.talletra.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;

import com.talletra.sdk.utils.SDKTools;

public class ChannelApplication extends Application {
    private IApplicationListener listener; /**代理Application的回调*/

    private static final String PROXY_NAME = "U8_APPLICATION_PROXY_NAME";

    private static final String DEFAULT_PKG_NAME = "com.talletra.sdk";

    @Override
    public void onCreate() {
        super.onCreate();
        if (listener != null) {
            listener.onProxyCreate();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed before the proxy class is loaded, so classes outside the main dex can be found
        // by Class.forName.
        MultiDex.install(this);
        listener = initProxyApplication(base);/**解析application的扩展类名称*/
        if (listener != null) {
            listener.onProxyAttachBaseContext(base);
        }
        else
        {
            System.out.println("attachBaseContext listener 为空====");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (listener != null) {
            listener.onProxyConfigurationChanged(newConfig);
        }
    }

    /**
     * A name starting with a dot is expanded against com.talletra.sdk, so .Foo becomes
     * com.talletra.sdk.Foo. The class needs a no-argument constructor that newInstance can reach.
     * Load and instantiation errors are printed and yield null.
     */
    private IApplicationListener initProxyApplication(Context context) {
        IApplicationListener app = null;
        String proxyAppName = SDKTools.getMetaData(context,PROXY_NAME);
        System.out.println("111=====proxyAppName = " +proxyAppName);
        if (proxyAppName != null && !SDKTools.isNullOrEmpty(proxyAppName)) {
            if(proxyAppName.startsWith(".")){
                proxyAppName = DEFAULT_PKG_NAME + proxyAppName;
                System.out.println("1122=====");
            }

            try {
                Class<?> clazz= Class.forName(proxyAppName);
                System.out.println("1122=3====");
                app = (IApplicationListener) clazz.newInstance();
            } catch (ClassNotFoundException e) {
                System.out.println("1122===d==");
                e.printStackTrace();
            } catch (InstantiationException e) {
                System.out.println("1122==e===");
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                System.out.println("1122===f==");
                e.printStackTrace();
            }

        }
        else
        {
            System.out.println("111=====");
        }
        return app;
    }
}
