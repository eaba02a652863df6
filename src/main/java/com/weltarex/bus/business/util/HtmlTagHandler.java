package com.weltarex.bus.business.util;

import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import org.xml.sax.XMLReader;

import java.lang.reflect.Field;

/**
 * Styles the text inside one custom tag, e.g. {@code <myfont color='#999999' size='36'>}: the
 * colour, and the size in pixels. Html hands a tag handler no attributes, so they are read from
 * the parser's element being opened.
 */
public class HtmlTagHandler implements Html.TagHandler {

    private final String tagName;
    private int start;
    private String color;
    private String size;

    public HtmlTagHandler(String tagName) {
        this.tagName = tagName;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (!tag.equalsIgnoreCase(tagName)) {
            return;
        }
        if (opening) {
            start = output.length();
            color = attribute(xmlReader, "color");
            size = attribute(xmlReader, "size");
            return;
        }
        int end = output.length();
        if (color != null) {
            output.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (size != null) {
            output.setSpan(new AbsoluteSizeSpan(Integer.parseInt(size)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static String attribute(XMLReader reader, String name) {
        try {
            Object element = field(reader, "theNewElement");
            Object atts = field(element, "theAtts");
            String[] data = (String[]) field(atts, "data");
            int length = (Integer) field(atts, "length");
            for (int i = 0; i < length; i++) {
                if (name.equals(data[i * 5 + 1])) {
                    return data[i * 5 + 4];
                }
            }
        } catch (Exception e) {
            // no attributes to read: the text keeps its style
        }
        return null;
    }

    private static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
