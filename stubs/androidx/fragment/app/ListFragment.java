// Stand-in for androidx.fragment.app.ListFragment (AndroidX Fragment library, not served here): the list fragment behaviour re-done on the Fragment stand-in.
package androidx.fragment.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Fragment that shows a list. Its view is either a plain ListView (the default
 * {@link #onCreateView}) or a layout holding a ListView with the id {@code @android:id/list}; a
 * view with the id {@code @android:id/empty}, if present, is shown while the list is empty.
 * Taps on rows arrive at {@link #onListItemClick}.
 */
public class ListFragment extends Fragment {

    private ListAdapter mAdapter;
    private ListView mList;

    private final AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            onListItemClick((ListView) parent, v, position, id);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        list.setId(android.R.id.list);
        return list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ensureList();
    }

    @Override
    public void onDestroyView() {
        mList = null;
        super.onDestroyView();
    }

    /**
     * Called when a row of the list is tapped. Does nothing here.
     */
    public void onListItemClick(ListView l, View v, int position, long id) {
    }

    /**
     * Sets the adapter of the list; it is handed to the ListView as soon as the view exists.
     */
    public void setListAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        if (mList != null) {
            mList.setAdapter(adapter);
        } else if (getView() != null) {
            ensureList();
        }
    }

    public ListAdapter getListAdapter() {
        return mAdapter;
    }

    /**
     * @return the fragment's ListView; the view must have been created
     */
    public ListView getListView() {
        ensureList();
        return mList;
    }

    private void ensureList() {
        if (mList != null) {
            return;
        }
        View root = getView();
        if (root == null) {
            throw new IllegalStateException("Content view not yet created");
        }
        if (root instanceof ListView) {
            mList = (ListView) root;
        } else {
            View list = root.findViewById(android.R.id.list);
            if (!(list instanceof ListView)) {
                throw new RuntimeException(
                        "Your content must have a ListView whose id attribute is 'android.R.id.list'");
            }
            mList = (ListView) list;
            View empty = root.findViewById(android.R.id.empty);
            if (empty != null) {
                mList.setEmptyView(empty);
            }
        }
        mList.setOnItemClickListener(mOnClickListener);
        if (mAdapter != null) {
            mList.setAdapter(mAdapter);
        }
    }
}
