/*
 * Fixes one setup order for every tab, so a subclass overrides only the steps it needs and can
 * rely on the earlier steps having run.
 */
package app.comic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base for the tabs. It inflates getLayoutId() and runs the hooks once the view exists: loaders
 * first, then views, data, listeners and at last loadData. All hooks are empty by default.
 */
public abstract class BaseFragment extends Fragment {

    public abstract int getLayoutId();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The hooks run here rather than in onCreateView, so the view passed to them is already
        // inflated and findViewById works on it.
        super.onViewCreated(view, savedInstanceState);
        initLoader();
        createPresenter();
        initView(view);
        bindViews(view);
        initData();
        setListeners();
        setupListeners();
        setupSearch();
        initEvents();
        initObservers();
        // loadData runs last, so any view, listener or observer it updates has already been set
        // up.
        loadData();
    }

    public void initLoader() {
    }

    public void createPresenter() {
    }

    public void initView(View view) {
    }

    public void bindViews(View view) {
    }

    public void initData() {
    }

    public void setListeners() {
    }

    public void setupListeners() {
    }

    public void setupSearch() {
    }

    public void initEvents() {
    }

    public void initObservers() {
    }

    public void loadData() {
    }
}
