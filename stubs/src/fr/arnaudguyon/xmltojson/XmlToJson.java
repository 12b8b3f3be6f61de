// Stand-in for XmlToJson (fr.arnaudguyon:xmltojson): converts an XML document to a JSONObject. Attributes become keys,
// an element's text goes under "content" (or is the value itself when the element has nothing else), and repeated
// children of one name become a JSONArray, as does any child whose path (e.g. "/resources/string") is forced a list.
package fr.arnaudguyon.xmltojson;

import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class XmlToJson {
    private static final String CONTENT = "content";

    private final JSONObject json;

    private XmlToJson(JSONObject json) {
        this.json = json;
    }

    public JSONObject toJson() {
        return json;
    }

    public static class Builder {
        private final String xml;
        private final Set<String> forcedLists = new HashSet<>();

        public Builder(String xml) {
            this.xml = xml;
        }

        public Builder forceList(String path) {
            forcedLists.add(path);
            return this;
        }

        public XmlToJson build() {
            JSONObject root = new JSONObject();
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new StringReader(xml));
                int event = parser.getEventType();
                while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) {
                    event = parser.next();
                }
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    root.put(name, toValue(parser, "/" + name));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return new XmlToJson(root);
        }

        /** Reads the element the parser is on, up to its end tag. */
        private Object toValue(XmlPullParser parser, String path) throws Exception {
            JSONObject object = new JSONObject();
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                object.put(parser.getAttributeName(i), parser.getAttributeValue(i));
            }
            Map<String, List<Object>> children = new LinkedHashMap<>();
            StringBuilder text = new StringBuilder();
            boolean hasText = false;
            int event;
            while ((event = parser.next()) != XmlPullParser.END_TAG) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    Object child = toValue(parser, path + "/" + name);
                    List<Object> same = children.get(name);
                    if (same == null) {
                        same = new ArrayList<>();
                        children.put(name, same);
                    }
                    same.add(child);
                } else if (event == XmlPullParser.TEXT) {
                    text.append(parser.getText());
                    hasText = true;
                }
            }
            for (Map.Entry<String, List<Object>> entry : children.entrySet()) {
                List<Object> same = entry.getValue();
                if (same.size() > 1 || forcedLists.contains(path + "/" + entry.getKey())) {
                    object.put(entry.getKey(), new JSONArray(same));
                } else {
                    object.put(entry.getKey(), same.get(0));
                }
            }
            String content = text.toString();
            if (!children.isEmpty() && content.trim().isEmpty()) {
                hasText = false;
            }
            if (object.length() == 0) {
                return hasText ? content : object;
            }
            if (hasText) {
                object.put(CONTENT, content);
            }
            return object;
        }
    }
}
