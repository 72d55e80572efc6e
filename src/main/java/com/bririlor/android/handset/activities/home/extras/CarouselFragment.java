/*
 * Shows a grid of identities and opens a learner screen for the tapped one. newInstance puts the
 * list and an image base URL into the arguments, and onCreate reads them back, preferring saved
 * state. onSaveInstanceState writes the same keys so the list survives recreation. afterViews
 * binds a CarouselGridAdapter to that same list object, which setListViewContent later edits in
 * place.
 */
package com.bririlor.android.handset.activities.home.extras;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.bririlor.android.handset.R;
import com.bririlor.android.handset.activities.learners.LearnerActivity_;
import com.bririlor.android.handset.vo.user.IdentityVO;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.carousel_fragment)
public class CarouselFragment extends Fragment {

    private ArrayList<IdentityVO> listViewContent;
    private String remoteURL;

    public void setListViewContent(final ArrayList<IdentityVO> listViewContent) {
        // The adapter holds this exact list, so it is refilled in place rather than replaced. This
        // must run after afterViews, because the grid and its adapter are null before then.
        this.listViewContent.clear();
        this.listViewContent.addAll(listViewContent);

        ((ArrayAdapter<IdentityVO>) this.carousel_gridview.getAdapter()).notifyDataSetChanged();
    }

    public static final String CONTENT = "content";

    public static final String REMOTEURL = "remoteURL";

    public static final CarouselFragment newInstance(ArrayList<IdentityVO> listViewContent, String remoteURL) {
        CarouselFragment frag = new CarouselFragment_();
        Bundle bundle = new Bundle(4);

        // content
        bundle.putParcelableArrayList(CONTENT, listViewContent);
        bundle.putString(REMOTEURL, remoteURL);
        frag.setArguments(bundle);
        return frag;
    }

    public static final String EXTRA_POSITION = "position";

    @ViewById(R.id.carousel_gridview)
    protected GridView carousel_gridview;

    /**
     * Mandatory Empty Constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public CarouselFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over the arguments, so content set through setListViewContent is kept
        // across recreation.
        if (savedInstanceState != null) {
            listViewContent = savedInstanceState.getParcelableArrayList(CONTENT);
            remoteURL = savedInstanceState.getString(REMOTEURL);
        } else {
            listViewContent = getArguments().getParcelableArrayList(CONTENT);
            remoteURL = getArguments().getString(REMOTEURL);
        }
        // Ensures a non-null list, so the adapter and setListViewContent never see null.
        if (listViewContent == null) {
            // no content has been passed back in
            listViewContent = new ArrayList<IdentityVO>();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelableArrayList(CONTENT, listViewContent);
        outState.putString(REMOTEURL, remoteURL);
    }

    @AfterViews
    public void afterViews() {

        this.carousel_gridview.setAdapter(new CarouselGridAdapter(getActivity(), R.layout.item_carousel_learner,
                listViewContent, remoteURL));

    }

    @ItemClick(R.id.carousel_gridview)
    protected void iClick(int localPosition) {
        // The identity at the tapped position goes out under the "identity" key. Positions match
        // listViewContent indexes because the adapter reads the same list.
        startActivityForResult(new Intent(this.getActivity(), LearnerActivity_.class)
            .putExtra("identity", listViewContent.get(localPosition)), 4);
    }
}
