package com.fentetro.laio.config;

import com.fentetro.sdk.widget.base.Event;

public class Config {
    /**
     * 标题栏返回按钮，id 为 0
     */
    public static final Event abBack = new Event(0, "返回");

    /**
     * The school's server; a setting, so that it can be pointed at another machine.
     */
    public static String serverHost = "127.0.0.1";
    public static int serverPort = 8899;
}
