/*
 * Turns a list of log arguments into indented text, keeping strings as they are and rendering
 * other objects as pretty-printed JSON.
 */
package com.velvino.logging;

import com.velvino.utils.GsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFormatter {
    public static  String format(Object... args){
        // With no arguments, a fixed placeholder message is returned instead of an empty string.
        if(args.length < 1){
            return "it has not parmas!!!";
        }
        StringBuilder stringBuilder = new StringBuilder();
        // Each argument becomes one line, indented by two spaces and ended by a newline.
        for(Object arg:args){
            stringBuilder.append("  ");
            stringBuilder.append(stringify(arg));
            stringBuilder.append("\n");
        }
        return stringBuilder.toString();
    }
    private static String stringify(final Object object) {
        StringBuilder stringBuilder = new StringBuilder();
        if (object instanceof String) {
            stringBuilder.append(object.toString());
        } else {
            // Every non-String argument, null included, goes through GsonUtils serialization
            // first.
            stringBuilder.append(prettyPrint(GsonUtils.getInstance().toJson(object)));
        }
        return stringBuilder.toString();
    }
    /**
     * 将JSON字符串转换成易于阅读的格式
     *
     * @param string JSON字符串
     * @return 转换结果
     */
    private static String prettyPrint(final String string) {
        String message = string;
        try {
            String trimmedStr = string.trim();
            // Only text starting with { or [ is reparsed and re-indented by two spaces; anything
            // else, or text that fails to parse, is returned unchanged.
            if (trimmedStr.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(trimmedStr);
                message = jsonObject.toString(2);
            }
            if (trimmedStr.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(trimmedStr);
                message = jsonArray.toString(2);
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return message;
    }
}
