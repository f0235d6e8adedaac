package com.elbevan.app.dictionary;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.elbevan.app.AppTestCase;
import com.elbevan.app.R;
import com.elbevan.app.model.DictionaryTypeInfo;
import com.elbevan.app.ui.dictionary.DictionaryFragment;
import com.elbevan.app.ui.main.MainActivity;
import com.elbevan.app.utils.FastClick;
import com.litesuits.orm.LiteOrm;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;

/** Helpers of the dictionary tab tests (jobs D1–D16). */
abstract class DictionaryTestCase extends AppTestCase {

    /** The dictionary tab, the screen the app opens on, once its channels have loaded. */
    static DictionaryFragment dictionary(MainActivity main) {
        DictionaryFragment dictionary = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DictionaryFragment) dictionary = (DictionaryFragment) f;
        }
        assertNotNull(dictionary);
        DictionaryFragment d = dictionary;
        waitFor(() -> count(d.getView(), R.id.rv_type_list) > 0 && page(d, Fragment.class) != null);
        settle();
        return d;
    }

    /** The channel page of that class (pages stay created side by side). */
    static <T extends Fragment> T page(DictionaryFragment d, Class<T> cls) {
        return page(d, cls, 0);
    }

    /** The n-th channel page of that class, in channel order. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T page(DictionaryFragment d, Class<T> cls, int n) {
        for (Fragment f : d.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.getView() != null && n-- == 0) return (T) f;
        }
        return null;
    }

    /** The news channel page (推荐 = 0, 跑步 = 1) once its rows have loaded. */
    static View newsPage(MainActivity main, int n) {
        View page = page(dictionary(main), com.elbevan.app.ui.dictionary.DictionaryNewsListFragment.class, n).getView();
        waitFor(() -> count(page, R.id.rv_news_list) > 2);
        return page;
    }

    /** The next activity the app started, taken off the queue without creating it. */
    static android.content.Intent started() {
        waitFor(() -> peekNext() != null);
        return org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps the view of that id inside a row. */
    static void tap(View row, int id) {
        View v = id == 0 ? row : row.findViewById(id);
        assertNotNull(v);
        v.performClick();
        settle();
    }
}
