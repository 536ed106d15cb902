package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses one metadata tag of an article and reports it to an IMetaHandler.
 */
public class MetaParser {
    // name = "value" | 'value' | value
    private static final Pattern ATTRIBUTE = Pattern
            .compile("([^\\s=]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|(\\S+))");

    private IMetaHandler handler;

    public void setHandler(IMetaHandler handler) {
        this.handler = handler;
    }

    /**
     * Takes a whole tag, '<' to '>': "</tag>" gives endTag, "<tag a=..>" gives startTag, and
     * "<tag a=.. />" gives startTag followed by endTag.
     */
    public void parse(String tag) {
        String body = tag.substring(1, tag.length() - 1).trim();
        if (body.startsWith("/")) {
            handler.endTag(body.substring(1).trim());
            return;
        }
        boolean empty = body.endsWith("/");
        if (empty)
            body = body.substring(0, body.length() - 1);
        String[] parts = body.split("\\s+", 2);
        HashMap<String, String> attributes = new HashMap<String, String>();
        if (parts.length > 1) {
            Matcher m = ATTRIBUTE.matcher(parts[1]);
            while (m.find()) {
                String value = m.group(2) != null ? m.group(2)
                        : m.group(3) != null ? m.group(3) : m.group(4);
                attributes.put(m.group(1), value);
            }
        }
        handler.startTag(parts[0], attributes);
        if (empty)
            handler.endTag(parts[0]);
    }
}
