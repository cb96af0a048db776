/*
 * A Gson model; the field names must match the JSON keys exactly as spelled.
 */
package com.bririno.watchanimeonl21.K_Apps_Ani7.model_b;

/**
 * One entry of the remote config's "apps" list.
 */
public class AppItem {
    public String nameApp;
    public String descApp;
    public String urlThumnailApp;
    public String packageApp;
}
