/*
 * Turns a log payload into text and writes it to android.util.Log at one of five levels. The five
 * level methods pass the payload to printObject, which picks a layout by runtime type: a string as
 * is, a collection as an indexed list, a map as key/value lines, anything else as one description.
 * describeObject renders each element, key and value, and printLog adds an optional caller
 * position before writing. logJson re-indents JSON text and sends it through the Info path; a
 * parse failure goes through the Error path instead.
 */
package com.talvetra.game.video.sdk.log;

import android.util.Log;

import com.talletra.sdk.utils.StringUtils;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Formats strings, collections, maps and plain objects, then writes them to android.util.Log.
 * Output happens only while MoMoLog.DEBUG is true.
 */
class LogPrinter {

    /**
     * Chooses which android.util.Log method printLog calls.
     */
    private enum LogLevel {
        Verbose, Debug, Info, Warn, Error
    }

    //日志输出开关
    private static boolean enabled = false;

    /**
     * describeObject prints a field only when its type name equals one of these, ignoring case. A
     * String field is printed, but boxed types such as java.lang.Integer are not.
     */
    private static final String[] primitiveTypeNames = new String[]{"int",
            "java.lang.String",
            "boolean",
            "char", "float",
            "double",
            "long",
            "short", "byte"};

    /**
     * While false, printLog adds no position prefix and never reads the caller argument.
     */
    private boolean showPosition = false;

    public void debug(String tag, StackTraceElement caller, Object object) {
        printObject(LogLevel.Debug, tag, caller, object);
    }

    public void error(String tag, StackTraceElement caller, Object object) {
        printObject(LogLevel.Error, tag, caller, object);
    }

    public void warn(String tag, StackTraceElement caller, Object object) {
        printObject(LogLevel.Warn, tag, caller, object);
    }

    public void info(String tag, StackTraceElement caller, Object object) {
        printObject(LogLevel.Info, tag, caller, object);
    }

    public void verbose(String tag, StackTraceElement caller, Object object) {
        printObject(LogLevel.Verbose, tag, caller, object);
    }

    /**
     * Returns before parsing when MoMoLog.DEBUG is off, so disabled logging skips the JSON work.
     */
    public void logJson(String tag, StackTraceElement caller, String json) {

        if (!MoMoLog.DEBUG) {
            return;
        }

        int ident = 4;

        if (StringUtils.isEmpty(json)) return;

        try {
            // The first character picks the parser. Text starting with anything else, such as
            // leading whitespace, logs nothing.
            if (json.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(json);
                // The argument 4 is the number of spaces of indentation per nesting level.
                String jsonStr = jsonObject.toString(ident);
                info(tag, caller, jsonStr);
            } else if (json.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(json);
                String jsonStr = jsonArray.toString(ident);
                info(tag, caller, jsonStr);
            }
        } catch (JSONException e) {
            // The exception reaches printObject's last branch and is printed through its own
            // toString.
            error(tag, caller, e);
        }
    }

    /**
     * 打印日志
     */
    private void printObject(LogLevel type, String tag, StackTraceElement caller, Object object) {

        // A null top-level payload logs nothing, while a null element inside a collection or map
        // prints as "null".
        if (object == null) {
            return;
        }
        if (object instanceof String) {
            String arg = (String) object;
            printLog(type, tag, caller, arg);
            return;
        } else if (object instanceof Collection<?>) {
            String targetStr = "[\n";
            Collection<?> collectionObj = (Collection<?>) object;
            // An empty collection skips this block and falls out of the method, so nothing is
            // logged.
            if (!collectionObj.isEmpty()) {
                int index = 0;
                for (Object item : collectionObj) {
                    String itemStr = "[%d]:%s%s";
                    // index++ runs before the ternary, so index already counts the current item
                    // and every item but the last gets a comma. For a size of 2, item 0 makes
                    // index 1 (1<2, comma) and item 1 makes index 2 (no comma).
                    targetStr = targetStr.concat(String.format(itemStr, index++, describeObject(item), (index < collectionObj.size()) ? ",\n" : "\n"));
                }
                printLog(type, tag, caller, targetStr.concat("\n]"));
                return;
            }
        } else if (object instanceof Map<?, ?>) {
            // An empty map still logs " {\n}". Entries follow the map's own iteration order.
            String targetStr = " {\n";
            Map<?, ?> collectionObj = (Map<?, ?>) object;
            for (Object key : collectionObj.keySet()) {
                String itemStr = "[%s = %s]\n";
                Object value = collectionObj.get(key);
                targetStr = targetStr.concat(String.format(itemStr, describeObject(key), describeObject(value)));
            }
            printLog(type, tag, caller, targetStr.concat("}"));
            return;
        } else {
            printLog(type, tag, caller, describeObject(object));
        }
    }

    private <T> String describeObject(T object) {
        // A null item, key or value is printed as "null".
        if (object == null) {
            return "null";
        }
        // Only objects whose toString is the default "ClassName@hash" form are expanded by
        // reflection; others use their own toString.
        if (object.toString().startsWith(object.getClass().getName() + "@")) {
            StringBuilder builder = new StringBuilder(object.getClass().getSimpleName() + "{");
            // getDeclaredFields lists only this class's own fields, static ones included, and none
            // inherited from superclasses.
            Field[] fields = object.getClass().getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                for (String fieldTypeName : primitiveTypeNames) {
                    if (field.getType().getName().equalsIgnoreCase(fieldTypeName)) {
                        Object fieldstr = null;
                        try {
                            fieldstr = field.get(object);
                        } catch (IllegalAccessException e) {
                            // An IllegalAccessException becomes the printed value. Any other
                            // Throwable leaves the value null, so it prints as "null".
                            fieldstr = e;
                        } catch (Throwable e) {
                            //ignore
                        }
                        builder.append(String.format("%s=%s, ", field.getName(), ((fieldstr == null) ? "null" : fieldstr.toString())));
                        break;
                    }
                }
            }
            // With no such field, "Foo{" becomes "Foo{}".
            if (builder.charAt(builder.length() - 1) == '{') {
                return builder.append("}").toString();
            }
            // Replaces the comma of the trailing ", " with "}" and keeps the space. "Foo{a=1, b=x,
            // " becomes "Foo{a=1, b=x} ".
            return builder.replace(builder.length() - 2, builder.length() - 1, "}").toString();
        } else {
            return object.toString();
        }
    }

    /**
     * 显示日志
     */
    private void printLog(LogPrinter.LogLevel type, String tag, StackTraceElement caller, String s) {
        String caller_pos = "";
        if (showPosition) {
            caller_pos = "日志所在位置:" + formatPosition(caller) + "\n";
        }

        // This is the only DEBUG check on the level-method path, so formatting, including
        // reflection, still runs when output is off.
        if (MoMoLog.DEBUG) {
            switch (type) {
                case Info:
                    Log.i(tag, caller_pos + "日志内容:" + s);
                    break;
                case Debug:
                    Log.d(tag, caller_pos + "日志内容:" + s);
                    break;
                case Error:
                    Log.e(tag, caller_pos + "日志内容:" + s);
                    break;
                case Warn:
                    Log.w(tag, caller_pos + "日志内容:" + s);
                    break;
                case Verbose:
                    Log.v(tag, caller_pos + "日志内容:" + s);
                    break;
            }
        }
    }

    /**
     * 格式化位置信息
     */
    private String formatPosition(StackTraceElement caller) {
        String className = caller.getClassName();
        // Drops the package: "com.a.B" becomes "B", and a nested "com.a.B$C" becomes "B$C".
        className = className.substring(className.lastIndexOf(".") + 1);

        String methodName = caller.getMethodName();

        // StackTraceElement reports a negative number when the line is unknown, and it is printed
        // as is.
        int line = caller.getLineNumber();

        return "类名:" + className + ";" + "方法名:" + methodName + ";" + "所在行数:" + line;
    }
}
