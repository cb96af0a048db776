/*
 * Adds the show flag to AppItem; it is a string, so only the text "true" counts.
 */
package com.bririno.watchanimeonl21.model_Ani7;

import com.bririno.watchanimeonl21.K_Apps_Ani7.model_b.AppItem;

/**
 * The app the remote config invites users to install (its "invite_install_other_app" entry). It
 * is shown only when show is "true".
 */
public class AdsApp extends AppItem {
    public String show;
}
