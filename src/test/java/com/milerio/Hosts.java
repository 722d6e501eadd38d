package com.milerio;

/** Bundle lines as the JS side writes them. */
public class Hosts {
    /** A bundle line calling Module.method with the given JSON arguments. */
    public static String call(String method, String... jsonArgs) {
        return "{\"call\":\"" + method + "\",\"args\":[" + String.join(",", jsonArgs) + "]}";
    }
}
