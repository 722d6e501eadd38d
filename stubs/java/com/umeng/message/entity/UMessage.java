// Stand-in for the Umeng push SDK's message (a push service): what the push server delivers.
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {
    public String title;
    public String text;
    public Map<String, String> extra;
}
