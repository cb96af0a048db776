/*
 * Lists the file names in the app's external downloads folder as plain text rows, sorted.
 */
package com.bririno.watchanimeonl21.E_download_Ani7;

import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.comic.BaseFragment;

import com.bririno.watchanimeonl21.R;

import java.io.File;
import java.util.Arrays;

/**
 * The chapters saved in the app's download folder, by name; an empty folder shows a message.
 */
public class DownloadAni7Fragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.download_fragment;
    }

    @Override
    public void bindViews(View view) {
        File folder = getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // getExternalFilesDir gives null when shared storage is unavailable, and list() gives null
        // on an I/O error; both fall through to the empty message.
        String[] chapters = folder == null ? null : folder.list();
        if (chapters == null || chapters.length == 0) {
            view.findViewById(R.id.tvEmpty).setVisibility(View.VISIBLE);
            return;
        }
        // Sorted as strings, so "Chapter 10" comes before "Chapter 2".
        Arrays.sort(chapters);
        ListView listView = view.findViewById(R.id.lvDownload);
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, chapters));
    }
}
