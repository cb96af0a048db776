/*
 * Travels as the "ChapContent" extra to the reading and watch screens.
 */
package com.bririno.watchanimeonl21.model_Ani7;

import java.io.Serializable;

/**
 * One chapter or episode: its name and the url of its page.
 */
public class ComicNomalDetailChap implements Serializable {
    public String comicChapName;
    public String comicUrlChap;
}
