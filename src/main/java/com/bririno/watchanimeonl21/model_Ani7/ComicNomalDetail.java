/*
 * A detail-screen model filled field by field; pageSize is kept as text, and a detail with no
 * chapters keeps an empty comicChaps list.
 */
package com.bririno.watchanimeonl21.model_Ani7;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The detail of one comic with its chapters, newest first. comicChaps is never null.
 */
public class ComicNomalDetail implements Serializable {
    public String comicUrlContent;
    public String comicName;
    public String comicDescription;
    public String comicUrlThumbnail;
    public String pageSize;
    public List<ComicNomalDetailChap> comicChaps = new ArrayList<>();
}
