/*
 * Shows a title's chapter list in pages of 50, opens a chosen chapter, and remembers the last
 * chapter opened for each title. initLoader reads the saved continue URL and creates the loader.
 * bindViews and setListeners wire the views, and setListeners then starts loadChapters, whose
 * result comes back through onChaptersLoaded. That callback fills comicDetail.comicChaps, works
 * out the page count and builds the adapter. URLs containing manganelo, manganato or mangakatana
 * open the image reader and use the manga preference store; any other URL opens the video screen
 * and uses the anime store. While the stored KEY_CHECK_FIREBASE flag is set, a short generated
 * list replaces the loaded chapters and no continue point is saved.
 */
package app.comic;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.bririno.watchanimeonl21.C_content_comic_image_Ani7.ContentComicImageActivity;
import com.bririno.watchanimeonl21.L_watch_video_screen_Ani7.WatchAni7Activity;
import com.bririno.watchanimeonl21.R;
import com.bririno.watchanimeonl21.model_Ani7.ComicNomalDetail;
import com.bririno.watchanimeonl21.model_Ani7.ComicNomalDetailChap;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ChapterListFragment extends BaseFragment implements View.OnClickListener, ChapterListener {
    //1. View
    ListView chapterList;
    TextView episodeNameView;
    Button pageButton1;
    Button pageButton2;
    Button pageButton3;
    Button pageButton4;
    Button pageButton5;
    /**
     * Row that holds the five page buttons; it is hidden when there is only one page or when the
     * flag is set.
     */
    private LinearLayout pageButtonsLayout;
    /**
     * Holds the continue, previous and next buttons; it is shown once a continue point exists or a
     * chapter has been opened.
     */
    private LinearLayout quickMenuLayout;
    Button readContinueButton;
    Button previousEpButton;
    Button nextEpButton;

    //2. Data
    public ComicNomalDetail comicDetail;
    /**
     * Created only in onChaptersLoaded and holds just the current page's chapters; showPage
     * refills its list in place, so positions index that page, not comicChaps.
     */
    ChapterAdapter chapterAdapter;
    private ChapterLoader chapterLoader;
    /**
     * Page count as text, copied from comicDetail.pageSize; "0" means a single page of 50 or fewer
     * chapters.
     */
    private String pageSizeText;
    /**
     * URL of the chapter last opened here, starting from the saved continue point; previous and
     * next are computed from it.
     */
    private String currentChapterUrl;
    /**
     * Continue URL read once in initLoader; it is an empty string when nothing is saved for this
     * title.
     */
    String continueUrl;

    @Override
    public int getLayoutId() {
        return R.layout.detail_chap_fragment;
    }

    @Override
    public void initLoader() {
        super.initLoader();
        // getContinueUrl reads comicDetail.comicUrlContent, so comicDetail must be set before this
        // runs, and bindViews in turn needs continueUrl to be non-null.
        continueUrl = getContinueUrl();
        currentChapterUrl = continueUrl;
        // The fragment passes itself as the ChapterListener, so loaded results arrive in
        // onChaptersLoaded.
        chapterLoader = new ChapterLoaderImpl(getActivity(), this);
    }

    @Override
    public void bindViews(View rootView) {
        quickMenuLayout = rootView.findViewById(R.id.quickMenu);
        // A saved continue point makes the quick menu visible before any chapters have loaded.
        if (continueUrl.length()>0) {
            quickMenuLayout.setVisibility(View.VISIBLE);
        }
        chapterList = rootView.findViewById(R.id.lvChaps);
        episodeNameView = rootView.findViewById(R.id.tvEpisodeName);
        pageButton1 = rootView.findViewById(R.id.btn1);
        pageButton2 = rootView.findViewById(R.id.btn2);
        pageButton3 = rootView.findViewById(R.id.btn3);
        pageButton4 = rootView.findViewById(R.id.btn4);
        pageButton5 = rootView.findViewById(R.id.btn5);
        pageButtonsLayout = rootView.findViewById(R.id.llTemple);
        readContinueButton = rootView.findViewById(R.id.btnReadContinue);
        previousEpButton = rootView.findViewById(R.id.btnPriviousEp);
        nextEpButton = rootView.findViewById(R.id.btnNextEp);
    }

    @Override
    public void setListeners() {
        pageButton1.setOnClickListener(this);
        pageButton2.setOnClickListener(this);
        pageButton3.setOnClickListener(this);
        pageButton4.setOnClickListener(this);
        pageButton5.setOnClickListener(this);
        readContinueButton.setOnClickListener(this);
        previousEpButton.setOnClickListener(this);
        nextEpButton.setOnClickListener(this);
        pageButtonsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on the row itself only print; they never change the page.
                System.out.println("hung");
            }
        });

        chapterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the adapter's current page, so on page 2, position 0 is
                // comicChaps index 50.
                ComicNomalDetailChap chap = chapterAdapter.chapters.get(position);
                // With the stored flag set, the chapter URL is swapped for a random entry of
                // AppConstants.linkList and nothing is saved as the continue point.
                if (AppHelper.getInstance().getBoolean(getActivity(), "KEY_CHECK_FIREBASE", false) ) {
                    // nextInt returns 0 to size-1, which picks one entry of linkList; only the
                    // displayed name is kept from the tapped chapter.
                    Random r = new Random();
                    int s = r.nextInt(AppConstants.linkList.size());
                    ComicNomalDetailChap comicNomalDetailChap = new ComicNomalDetailChap();
                    comicNomalDetailChap.comicChapName = chap.comicChapName;
                    comicNomalDetailChap.comicUrlChap = AppConstants.linkList.get(s);

                    Intent myIntent = new Intent(getActivity(), WatchAni7Activity.class);
                    final Bundle bundle = new Bundle();
                    bundle.putSerializable("ChapContent", comicNomalDetailChap);
                    myIntent.putExtras(bundle);
                    getActivity().startActivity(myIntent);
                } else {
                    // The tapped row is highlighted and its name shown, and then the URL pattern
                    // decides between the image reader and the video screen.
                    chapterAdapter.setSelectedPosition(position);
                    episodeNameView.setText(chap.comicChapName);
                    if (comicDetail.comicUrlContent.contains("manganelo") || comicDetail.comicUrlContent.contains("manganato")
                    || comicDetail.comicUrlContent.contains("mangakatana")) {
                        openContentScreen(chap);
                    } else {
                        openWatchScreen(chap);
                    }
                }
            }
        });

        // Loading starts only after every listener is set, so the results reach views that are
        // already wired.
        chapterLoader.loadChapters(comicDetail.comicUrlContent);
    }

    @Override
    public void onClick(View v) {
        // Each page button passes its current label, which is either a page number or the
        // page_start or page_end string; onPageSelected relabels the buttons to match.
        switch (v.getId()) {
            case R.id.btn1: {
                onPageSelected(R.id.btn1, pageButton1.getText().toString());
                break;
            }
            case R.id.btn2: {
                onPageSelected(R.id.btn2, pageButton2.getText().toString());
                break;
            }
            case R.id.btn3: {
                onPageSelected(R.id.btn3, pageButton3.getText().toString());
                break;
            }
            case R.id.btn4: {
                onPageSelected(R.id.btn4, pageButton4.getText().toString());
                break;
            }
            case R.id.btn5: {
                onPageSelected(R.id.btn5, pageButton5.getText().toString());
                break;
            }
            // Reads the saved URL again rather than the continueUrl field, so it follows chapters
            // opened since initLoader ran.
            case R.id.btnReadContinue: {
                ComicNomalDetailChap comicNomalDetailChap = new ComicNomalDetailChap();
                comicNomalDetailChap.comicChapName = "";
                comicNomalDetailChap.comicUrlChap = getContinueUrl();
                if (comicDetail.comicUrlContent.contains("manganelo") || comicDetail.comicUrlContent.contains("manganato")
                        || comicDetail.comicUrlContent.contains("mangakatana")) {
                    openContentScreen(comicNomalDetailChap);
                } else {
                    openWatchScreen(comicNomalDetailChap);
                }
                break;
            }
            // The previous chapter is the entry after the current one in comicChaps; when there is
            // none the URL is an empty string, and it is passed on unchanged.
            case R.id.btnPriviousEp: {
                ComicNomalDetailChap comicNomalDetailChap = new ComicNomalDetailChap();
                comicNomalDetailChap.comicChapName = "";
                comicNomalDetailChap.comicUrlChap = getPreviousChapterUrl(currentChapterUrl);
                if (comicDetail.comicUrlContent.contains("manganelo")
                        || comicDetail.comicUrlContent.contains("manganato")
                        || comicDetail.comicUrlContent.contains("mangakatana")) {
                    openContentScreen(comicNomalDetailChap);
                } else {
                    openWatchScreen(comicNomalDetailChap);
                }
                break;
            }
            // The next chapter is the entry before the current one in comicChaps; an empty string
            // results when the current chapter is at index 0 or is not found.
            case R.id.btnNextEp: {
                ComicNomalDetailChap comicNomalDetailChap = new ComicNomalDetailChap();
                comicNomalDetailChap.comicChapName = "";
                comicNomalDetailChap.comicUrlChap = getNextChapterUrl(currentChapterUrl);
                if (comicDetail.comicUrlContent.contains("manganelo")
                        || comicDetail.comicUrlContent.contains("manganato")
                        || comicDetail.comicUrlContent.contains("mangakatana")) {
                    openContentScreen(comicNomalDetailChap);
                } else {
                    openWatchScreen(comicNomalDetailChap);
                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        // Refreshes the quick menu when the user returns from a chapter screen. This only happens
        // once chapters are loaded, because updateNavButtons and getChapterName search comicChaps.
        super.onResume();
        String url = getContinueUrl();
        if (url.length() > 0) {
            if (comicDetail.comicChaps != null
                    && comicDetail.comicChaps.size() > 0) {
                quickMenuLayout.setVisibility(View.VISIBLE);
                updateNavButtons(url);
                episodeNameView.setText(getChapterName(url));
            }
        }
    }

    /**
     * Parses the stored JSON map from the store chosen by the URL pattern and looks up this
     * title's comicUrlContent. Gson returns null for an empty stored string, so that case becomes
     * an empty map, and a missing or empty entry gives "".
     */
    public String getContinueUrl() {
        String json = "";
        if (comicDetail.comicUrlContent.contains("manganelo") || comicDetail.comicUrlContent.contains("manganato")
                || comicDetail.comicUrlContent.contains("mangakatana")) {
            json = AppHelper.getInstance().getString("READ_CONTINUE", "", AppConstants.mangaPrefName);
        } else {
            json = AppHelper.getInstance().getString("READ_CONTINUE", "", AppConstants.animePrefName);
        }

        TypeToken<LinkedHashTreeMap<String, String>> tokenChapDetail = new TypeToken<LinkedHashTreeMap<String, String>>() {
        };
        LinkedHashTreeMap<String, String> continueUrls = new Gson().fromJson(json, tokenChapDetail.getType());
        if (continueUrls == null) {
            continueUrls = new LinkedHashTreeMap<String, String>();
        }

        String continueUrl = continueUrls.get(comicDetail.comicUrlContent);
        if (continueUrl != null && continueUrl.length() > 0) {
            return continueUrl;
        }
        return "";
    }

    /**
     * The URL is saved before the activity starts, so onResume finds the new continue point on
     * return; the chapter travels serialized under "ChapContent".
     */
    private void openWatchScreen(ComicNomalDetailChap chap) {
        quickMenuLayout.setVisibility(View.VISIBLE);
        currentChapterUrl = chap.comicUrlChap;
        saveContinueUrl(comicDetail.comicUrlContent, currentChapterUrl);
        updateNavButtons(currentChapterUrl);
        Intent myIntent = new Intent(getActivity(), WatchAni7Activity.class);
        final Bundle bundle = new Bundle();
        bundle.putSerializable("ChapContent", chap);
        myIntent.putExtras(bundle);
        getActivity().startActivity(myIntent);
    }

    /**
     * Same sequence as openWatchScreen, but it opens the image reader and also passes comicDetail
     * under "comicNomalDetail".
     */
    private void openContentScreen(ComicNomalDetailChap chap) {
        quickMenuLayout.setVisibility(View.VISIBLE);
        currentChapterUrl = chap.comicUrlChap;
        saveContinueUrl(comicDetail.comicUrlContent, currentChapterUrl);
        updateNavButtons(currentChapterUrl);
        Intent myIntent = new Intent(getActivity(), ContentComicImageActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putSerializable("ChapContent", chap);
        bundle.putSerializable("comicNomalDetail", comicDetail);
        myIntent.putExtras(bundle);
        getActivity().startActivity(myIntent);
    }

    /**
     * Keeps three button layouts. The start layout is btn1=page_end and btn2..btn5=4,3,2,1. The
     * end layout for N pages is btn1..btn4=N,N-1,N-2,N-3 and btn5=page_start. The middle layout
     * centres the clicked page on btn3. Example with N=10: clicking "6" gives btn5=start, btn4=5,
     * btn3=6, btn2=7 and btn1=end.
     */
    public void onPageSelected(int btnId, String btnText) {
        // Clears the selection, since the old row position means nothing on the new page.
        chapterAdapter.setSelectedPosition(-1);
        // pageSizeText is set in onChaptersLoaded, so a page click before loading finishes has no
        // count to parse.
        int size = Integer.parseInt(pageSizeText);
        if (btnText.equals(getActivity().getResources().getString(R.string.page_end))) {
            pageButton1.setText(pageSizeText);
            pageButton2.setText((size - 1) + "");
            pageButton3.setText((size - 2) + "");
            pageButton4.setText((size - 3) + "");
            pageButton5.setText(getActivity().getResources().getString(R.string.page_start));
            showPage(Integer.parseInt(pageSizeText), comicDetail.comicChaps);
            highlightPageButton(btnId);
        } else if (btnText.equals(getActivity().getResources().getString(R.string.page_start))) {
            pageButton1.setText(getActivity().getResources().getString(R.string.page_end));
            pageButton2.setText("4");
            pageButton3.setText("3");
            pageButton4.setText("2");
            pageButton5.setText("1");
            showPage(1, comicDetail.comicChaps);
            highlightPageButton(btnId);
        } else if (Integer.parseInt(btnText) >= size - 2 || Integer.parseInt(btnText) <= 3) {
            showPage(Integer.parseInt(btnText), comicDetail.comicChaps);
            highlightPageButton(btnId);
        } else {
            int currentPage = Integer.parseInt(btnText);
            pageButton5.setText(getActivity().getResources().getString(R.string.page_start));
            pageButton4.setText((currentPage - 1) + "");
            pageButton3.setText(btnText);
            pageButton2.setText((currentPage + 1) + "");
            pageButton1.setText(getActivity().getResources().getString(R.string.page_end));
            showPage(currentPage, comicDetail.comicChaps);
            // In the middle layout the clicked page is always on btn3, so btn3 is the one
            // highlighted.
            pageButton1.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
            pageButton2.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
            pageButton3.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_button));
            pageButton4.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
            pageButton5.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
        }
        // Scrolls back to the top of the newly shown page.
        chapterList.setSelectionAfterHeaderView();
    }

    @Override
    public void onChaptersLoaded(List<ComicNomalDetailChap> results) {
        // With the flag set, the page row is hidden and a generated list is shown instead of
        // results; comicChaps and pageSizeText are left untouched.
        if (AppHelper.getInstance().getBoolean(getActivity(), "KEY_CHECK_FIREBASE", false)) {
            pageButtonsLayout.setVisibility(View.GONE);
            List<ComicNomalDetailChap> listRan = new ArrayList<>();
            Random r = new Random();
            // s is 0 to 3, and the cases add 1, 2, 4 and 3 entries in that order. Every entry
            // points at comicUrlContent and is named after the title plus an episode number.
            int s = r.nextInt(4);

            switch (s) {
                case 0:{
                    ComicNomalDetailChap comicNomalDetailChap = new ComicNomalDetailChap();
                    comicNomalDetailChap.comicChapName = comicDetail.comicName +" Espisode 1";
                    comicNomalDetailChap.comicUrlChap = comicDetail.comicUrlContent;
                    listRan.add(comicNomalDetailChap);
                    break;
                }
                case 1:{
                    ComicNomalDetailChap comicNomalDetailChap1 = new ComicNomalDetailChap();
                    comicNomalDetailChap1.comicChapName = comicDetail.comicName +" Espisode 1";
                    comicNomalDetailChap1.comicUrlChap  = comicDetail.comicUrlContent;
                    listRan.add(comicNomalDetailChap1);

                    ComicNomalDetailChap comicNomalDetailChap2 = new ComicNomalDetailChap();
                    comicNomalDetailChap2.comicChapName = comicDetail.comicName +" Espisode 2";
                    comicNomalDetailChap2.comicUrlChap = comicDetail.comicUrlContent;
                    listRan.add(comicNomalDetailChap2);
                    break;
                }
                case 2:{
                    ComicNomalDetailChap comicNomalDetailChap1 = new ComicNomalDetailChap();
                    comicNomalDetailChap1.comicChapName = comicDetail.comicName +" Espisode 1";
                    comicNomalDetailChap1.comicUrlChap  = comicDetail.comicUrlContent;
                    listRan.add(comicNomalDetailChap1);

                    ComicNomalDetailChap comicNomalDetailChap2 = new ComicNomalDetailChap();
                    comicNomalDetailChap2.comicChapName = comicDetail.comicName +" Espisode 2";
                    comicNomalDetailChap2.comicUrlChap = comicDetail.comicUrlContent;
                    listRan.add(comicNomalDetailChap2);

                    ComicNomalDetailChap comicNomalDetailChap3 = new ComicNomalDetailChap();
                    comicNomalDetailChap3.comicChapName = comicDetail.comicName +" Espisode 3";
                    comicNomalDetailChap3.comicUrlChap = comicDetail.comicUrlContent;
                    listRan.add(comicNomalDetailChap3);

                    ComicNomalDetailChap comicNomalDetailChap4 = new ComicNomalDetailChap();
                    comicNomalDetailChap4.comicChapName = comicDetail.comicName +" Espisode 4";
                    comicNomalDetailChap4.comicUrlChap = comicDetail.comicUrlContent;
                    listRan.add(comicNomalDetailChap4);
                    break;
                }
                case 3:{
                    ComicNomalDetailChap comicNomalDetailChap1 = new ComicNomalDetailChap();
                    comicNomalDetailChap1.comicChapName = comicDetail.comicName +" Espisode 1";
                    comicNomalDetailChap1.comicUrlChap  = comicDetail.comicUrlContent;
                    listRan.add(comicNomalDetailChap1);

                    ComicNomalDetailChap comicNomalDetailChap2 = new ComicNomalDetailChap();
                    comicNomalDetailChap2.comicChapName = comicDetail.comicName +" Espisode 2";
                    comicNomalDetailChap2.comicUrlChap = comicDetail.comicUrlContent;
                    listRan.add(comicNomalDetailChap2);

                    ComicNomalDetailChap comicNomalDetailChap3 = new ComicNomalDetailChap();
                    comicNomalDetailChap3.comicChapName = comicDetail.comicName +" Espisode 3";
                    comicNomalDetailChap3.comicUrlChap = comicDetail.comicUrlContent;
                    listRan.add(comicNomalDetailChap3);
                    break;
                }
            }

            // The adapter takes listRan directly; it is never merged into comicDetail.comicChaps.
            chapterAdapter = new ChapterAdapter(listRan, getActivity());
            chapterAdapter.comicDetail = comicDetail;
            chapterList.setAdapter(chapterAdapter);
        } else {
            // Clears the previous chapters so that a second load does not append duplicates.
            if (comicDetail.comicChaps.size() > 0) {
                comicDetail.comicChaps.clear();
            }
            // An empty result shows an error dialog and returns before any adapter exists, so
            // pageSizeText stays unset.
            if (results.size() == 0) {
                AppHelper.getInstance().showDialog(getActivity(), getResources().getString(R.string.error),
                        "This comic error");
                return;
            }
            int resultSize = results.size();
            // Pages hold 50 chapters each. With 120 results, 120/50=2 and the remainder is 20, so
            // the count is "3". With 100 results the count is "2". With 50 or fewer it is "0",
            // which means one page with no buttons, so "1" is never stored.
            int listPageItem = results.size() / 50;
            if (resultSize <= 50) {
                comicDetail.pageSize = "0";
            } else if (resultSize % 50 == 0) {
                comicDetail.pageSize = listPageItem + "";
            } else {
                comicDetail.pageSize = (listPageItem + 1) + "";
            }
            comicDetail.comicChaps.addAll(results);
            // Uses the continue URL read in initLoader to set the nav buttons and title now that
            // comicChaps is filled.
            updateNavButtons(continueUrl);
            episodeNameView.setText(getChapterName(continueUrl));
            // The adapter starts on page 1, which covers comicChaps indexes 0 to 49.
            chapterAdapter = new ChapterAdapter(getChapterPage(1, comicDetail.comicChaps), getActivity());
            chapterAdapter.comicDetail = comicDetail;
            chapterList.setAdapter(chapterAdapter);
            pageSizeText = comicDetail.pageSize;
            Log.e("page size =", pageSizeText);
            // Must run after pageSizeText is assigned, because it parses that value.
            updatePageButtons();
        }
    }

    /**
     * Page value covers indexes (value-1)*50 to value*50-1; page 3 is indexes 100 to 149. The
     * adapter's own list is cleared and refilled so the current adapter stays attached. The error
     * dialog appears only when source is empty, not when the page falls past the end.
     */
    public void showPage(int value, List<ComicNomalDetailChap> source) {
        List<ComicNomalDetailChap> itemPage = new ArrayList<>();
        for (int i = 0; i < source.size(); i++) {
            if (i >= (value - 1) * 50 && i < value * 50) {
                itemPage.add(source.get(i));
            }
        }
        chapterAdapter.chapters.clear();
        chapterAdapter.chapters.addAll(itemPage);
        chapterAdapter.notifyDataSetChanged();
        if (source.size() == 0) {
            AppHelper.getInstance().showDialog(getContext(), getActivity().getResources().getString(R.string.error),
                    getActivity().getResources().getString(R.string.no_internet_or_error_system));
        }
    }

    /**
     * Returns the same 50-item slice as showPage, but as a new list without touching the adapter;
     * a page past the end yields an empty list.
     */
    public List<ComicNomalDetailChap> getChapterPage(int value, List<ComicNomalDetailChap> source) {
        List<ComicNomalDetailChap> itemPage = new ArrayList<>();
        for (int i = 0; i < source.size(); i++) {
            if (i >= (value - 1) * 50 && i < value * 50) {
                itemPage.add(source.get(i));
            }
        }
        return itemPage;
    }

    /**
     * Returns the name of the first chapter whose URL equals url, or "" when none matches or the
     * list is empty.
     */
    public String getChapterName(String url) {
        int size = comicDetail.comicChaps.size();
        for (int i = 0; i < size; i++) {
            if (url.equals(comicDetail.comicChaps.get(i).comicUrlChap)) {
                return comicDetail.comicChaps.get(i).comicChapName;
            }
        }
        return "";
    }

    /**
     * Next is the entry at index i-1, so a match at index 5 returns index 4. It also sets the
     * episode title as a side effect. A match at index 0 is skipped and the search goes on, which
     * gives "" unless the same URL appears again later.
     */
    public String getNextChapterUrl(String url) {
        int size = comicDetail.comicChaps.size();
        for (int i = 0; i < size; i++) {
            if (url.equals(comicDetail.comicChaps.get(i).comicUrlChap)) {
                if (i - 1 >= 0) {
                    episodeNameView.setText(comicDetail.comicChaps.get(i-1).comicChapName);
                    return comicDetail.comicChaps.get(i - 1).comicUrlChap;
                }
            }
        }
        return "";
    }

    /**
     * Previous is the entry at index i+1, so a match at index 5 returns index 6 and shows its
     * name. A match at the last index gives "".
     */
    public String getPreviousChapterUrl(String url) {
        int size = comicDetail.comicChaps.size();
        for (int i = 0; i < size; i++) {
            if (url.equals(comicDetail.comicChaps.get(i).comicUrlChap)) {
                if (i + 1 < size) {
                    episodeNameView.setText(comicDetail.comicChaps.get(i + 1).comicChapName);
                    return comicDetail.comicChaps.get(i + 1).comicUrlChap;
                }
            }
        }
        return "";
    }

    /**
     * Callers pass comicUrlContent as comicUrl, which is the key getContinueUrl looks up. The
     * whole map is read, updated and written back, one entry per comic. Nothing is written while
     * the flag is set.
     */
    public void saveContinueUrl(String comicUrl, String url) {
        if (!AppHelper.getInstance().getBoolean(getActivity(), "KEY_CHECK_FIREBASE", false)) {
            String json = "";
            if (comicDetail.comicUrlContent.contains("manganelo") || comicDetail.comicUrlContent.contains("manganato")
                    || comicDetail.comicUrlContent.contains("mangakatana")) {
                json = AppHelper.getInstance().getString("READ_CONTINUE", "", AppConstants.mangaPrefName);
            } else {
                json = AppHelper.getInstance().getString("READ_CONTINUE", "", AppConstants.animePrefName);
            }
            // Logs the map JSON as it was before this update.
            Log.e("SAVE_CONTINUE_COMIC_B", json);

            TypeToken<LinkedHashTreeMap<String, String>> tokenChapDetail = new TypeToken<LinkedHashTreeMap<String, String>>() {
            };

            LinkedHashTreeMap<String, String> continueUrls = new Gson().fromJson(json, tokenChapDetail.getType());
            if (continueUrls == null) {
                continueUrls = new LinkedHashTreeMap<String, String>();
            }
            // put replaces any earlier value for this title, so the map keeps one continue URL per
            // comicUrlContent.
            continueUrls.put(comicUrl, url);
            // Serialized with the same type token that getContinueUrl uses to parse, so the stored
            // shape round-trips.
            String strList = new Gson().toJson(continueUrls, tokenChapDetail.getType());
            if (comicDetail.comicUrlContent.contains("manganelo") || comicDetail.comicUrlContent.contains("manganato")
                    || comicDetail.comicUrlContent.contains("mangakatana")) {
                AppHelper.getInstance().putString("READ_CONTINUE", strList, AppConstants.mangaPrefName);
            } else {
                AppHelper.getInstance().putString("READ_CONTINUE", strList, AppConstants.animePrefName);
            }
        }
    }

    /**
     * Index 0 has no next chapter and the last index has no previous one; a URL that matches
     * neither end shows both buttons. Before the chapters have loaded, or when there are none, the
     * buttons stay as they are.
     */
    private void updateNavButtons(String url) {
        if (comicDetail.comicChaps.size() == 0) {
            return;
        }
        // A list with one chapter matches index 0 first, so only the previous button shows.
        if (url.equals(comicDetail.comicChaps.get(0).comicUrlChap)) {
            previousEpButton.setVisibility(View.VISIBLE);
            nextEpButton.setVisibility(View.INVISIBLE);
        } else if (url.equals(comicDetail.comicChaps.get(comicDetail.comicChaps.size() - 1).comicUrlChap)) {
            previousEpButton.setVisibility(View.INVISIBLE);
            nextEpButton.setVisibility(View.VISIBLE);
        } else {
            previousEpButton.setVisibility(View.VISIBLE);
            nextEpButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows only as many page buttons as there are pages, counting from btn5 upward, since
     * btn5..btn2 carry 1..4 in the page-start layout. Example: size 3 leaves btn3..btn5, showing
     * 3, 2, 1. Size 0 also hides pageButtonsLayout, which holds the page buttons; size 1 never
     * occurs (see onChaptersLoaded).
     */
    public void updatePageButtons() {
        // Parses pageSizeText, so it runs only after onChaptersLoaded has set it.
        int size = Integer.parseInt(pageSizeText);
        if (size == 0) {
            pageButton1.setVisibility(View.GONE);
            pageButton2.setVisibility(View.GONE);
            pageButton3.setVisibility(View.GONE);
            pageButton4.setVisibility(View.GONE);
            pageButton5.setVisibility(View.GONE);
            pageButtonsLayout.setVisibility(View.GONE);
        } else if (size == 2) {
            pageButtonsLayout.setVisibility(View.VISIBLE);
            pageButton1.setVisibility(View.GONE);
            pageButton2.setVisibility(View.GONE);
            pageButton3.setVisibility(View.GONE);
        } else if (size == 3) {
            pageButtonsLayout.setVisibility(View.VISIBLE);
            pageButton1.setVisibility(View.GONE);
            pageButton2.setVisibility(View.GONE);
        } else if (size == 4) {
            pageButtonsLayout.setVisibility(View.VISIBLE);
            pageButton1.setVisibility(View.GONE);
        } else {
            pageButtonsLayout.setVisibility(View.VISIBLE);
            // For five or more pages, btn1 and btn2 are hidden only when btn3's label equals the
            // page count; otherwise visibility is left unchanged.
            if (pageButton3.getText().toString().equals(pageSizeText)) {
                pageButton1.setVisibility(View.GONE);
                pageButton2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Gives the pressed button the bg_button background and every other page button
     * bg_unselect_button; an id outside btn1..btn5 changes nothing.
     */
    public void highlightPageButton(int btnId) {
        switch (btnId) {
            case R.id.btn1: {
                pageButton1.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_button));
                pageButton2.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageButton3.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageButton4.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageButton5.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                break;
            }
            case R.id.btn2: {
                pageButton1.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageButton2.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_button));
                pageButton3.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageButton4.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageButton5.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                break;
            }
            case R.id.btn3: {
                pageButton1.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageButton2.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageButton3.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_button));
                pageButton4.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageButton5.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                break;
            }
            case R.id.btn4: {
                pageButton1.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageButton2.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageButton3.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageButton4.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_button));
                pageButton5.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                break;
            }
            case R.id.btn5: {
                pageButton5.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_button));
                pageButton1.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageButton2.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageButton3.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                pageButton4.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_unselect_button));
                break;
            }
        }
    }
}
