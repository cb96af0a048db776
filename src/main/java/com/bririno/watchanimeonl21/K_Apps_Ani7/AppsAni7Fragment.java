/*
 * Parses the app list JSON held in AppConstants.appsJson and shows it through AppListAdapter. A
 * tap opens the store page for the package of the tapped row.
 */
package com.bririno.watchanimeonl21.K_Apps_Ani7;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.comic.AppConstants;
import app.comic.AppHelper;
import app.comic.AppListAdapter;
import app.comic.BaseFragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bririno.watchanimeonl21.K_Apps_Ani7.model_b.AppItem;
import com.bririno.watchanimeonl21.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps of the remote config's "apps" list; a tap opens the app's store page.
 */
public class AppsAni7Fragment extends BaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.apps_fragment;
    }

    @Override
    public void bindViews(View view) {
        // Gson yields null for an empty or null string, so items falls back to an empty list and
        // the adapter never receives null.
        List<AppItem> apps = new Gson().fromJson(AppConstants.appsJson, new TypeToken<List<AppItem>>() {
        }.getType());
        final List<AppItem> items = apps == null ? new ArrayList<AppItem>() : apps;
        ListView listView = view.findViewById(R.id.lvApps);
        listView.setAdapter(new AppListAdapter(getActivity(), items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // position indexes the same items list that the adapter shows, so the tapped row
                // and the package opened always match.
                AppHelper.getInstance().openStorePage(getActivity(), items.get(position).packageApp);
            }
        });
    }
}
