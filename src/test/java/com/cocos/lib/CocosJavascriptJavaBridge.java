package com.cocos.lib;

import java.util.ArrayList;
import java.util.List;

/** The smallest JSB bridge: it keeps each script it is asked to evaluate. */
public class CocosJavascriptJavaBridge {
    public static final List<String> scripts = new ArrayList<>();

    public static Object evalString(String script) {
        scripts.add(script);
        return true;
    }
}
