/*
 * Static one-liners that join two or three parts into a string, remap a float linearly and add
 * RecyclerView or XML parser details to a builder. Others write warnings to the Android log or put
 * four entries into a map. None keep state; the builder helpers change the builder they receive
 * and return its full text.
 */
package app.logutil;

import android.net.Uri;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

// String building and warning log helpers shared across the app
public class LogUtils {

    public static String concatWithInt(String left, int right) {
        return left + right;
    }

    public static String concatWithUri(String left, Uri uri) {
        return left + uri;
    }

    public static String concatWithFragment(String left, Fragment mFragment, String right) {
        return left + mFragment + right;
    }

    public static String concat(String left, String right) {
        return left + right;
    }

    public static StringBuilder newStringBuilder(String param) {
        StringBuilder builder = new StringBuilder();
        builder.append(param);
        return builder;
    }

    /**
     * Linear remap: value 5, offset 1, scale 2 and base 10 give (5 - 1) * 2 + 10 = 18.
     */
    public static float mapValue(float value, float offset, float scale, float base) {
        return (value - offset) * scale + base;
    }

    /**
     * Appends a space, the RecyclerView, its adapter, layout manager and context, then returns the
     * builder's whole text, including whatever it held before.
     */
    public static String appendViewInfo(RecyclerView parent, StringBuilder builder) {
        builder.append(" " + parent + ", adapter:" + parent.getAdapter() + ", layout:" + parent.getLayoutManager() + ", context:" + parent.getContext());
        return builder.toString();
    }

    /**
     * The note argument is the log tag, and the two strings joined together form the message.
     */
    public static void logWarningConcat(String left, String right, String note) {
        Log.w(note, left + right);
    }

    public static void logWarningWithValue(String msg, int value, String note) {
        Log.w(note, msg + value);
    }

    public static void appendAndLogWarning(StringBuilder stringBuilder, String word, String note) {
        stringBuilder.append(word);
        Log.w(note, stringBuilder.toString());
    }

    public static String concatThree(String left, String mid, String right) {
        return left + mid + right;
    }

    /**
     * Each key gets the value listed just before it: first maps to count, second to int1, third to
     * int2 and fourth to int3; a repeated key keeps the later value.
     */
    public static void putFourEntries(int count, HashMap map,
                                     String first, int int1, String second, int int2, String third, int int3, String fourth) {
        map.put(first, count);
        map.put(second, int1);
        map.put(third, int2);
        map.put(fourth, int3);
    }

    public static String appendParserPosition(XmlPullParser parser, StringBuilder builder, String content) {
        builder.append(parser.getPositionDescription());
        builder.append(content);
        return builder.toString();
    }
}
