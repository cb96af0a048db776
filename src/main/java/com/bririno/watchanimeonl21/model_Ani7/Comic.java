/*
 * Parsers and tests fill the public fields directly; any field that a source does not provide
 * stays null.
 */
package com.bririno.watchanimeonl21.model_Ani7;

import java.io.Serializable;

/**
 * One comic or anime of a list, as the list parsers fill it. It travels to the detail screen in a
 * Bundle, so it stays Serializable.
 */
public class Comic implements Serializable {
    public String comicName;
    public String comicUrlContent;
    public String comicUrlThumbnail;
    public String comicDesc;
    public String comicDescView;
    public String comicDescTimeUpdate;
    public String comicDescAuthor;
    public String comicChap;
    public String comicChapUrl;
}
