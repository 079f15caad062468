/*
 * Lists one issue category's posts, choosing the category by the index stored in the fragment's
 * arguments and reading the posts from the static GlobalVariable.issueModelArrayList. newInstance
 * is the only way the index gets in, and the arguments survive re-creation. The global list must
 * already hold that index when the view is built. A tap on a row passes the post through
 * IssuePostDetailsActivity's static field and opens that screen.
 */
package com.beltatra.beltatra.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beltatra.beltatra.IssuePostDetailsActivity;
import com.beltatra.beltatra.R;
import com.beltatra.beltatra.adapter.PostAdapter;
import com.beltatra.beltatra.base.GlobalVariable;
import com.beltatra.beltatra.model.PostModel;

import java.util.ArrayList;

/**
 * One issue category: the posts of GlobalVariable.issueModelArrayList at the position given to
 * newInstance. IssueActivity fills that list before it builds the tabs.
 */
public class OneFragment extends Fragment {
    /**
     * Key under which the category index is stored in the arguments Bundle.
     */
    private static final String ARG_POSITION = "position";

    private ListView post_list;
    PostAdapter postAdapter;
    ArrayList<PostModel> postModelArrayList = new ArrayList<>();

    /**
     * The framework re-creates fragments through this constructor and then restores their
     * arguments, so any state has to travel in the Bundle.
     */
    public OneFragment() {
        // Required empty public constructor
    }

    public static OneFragment newInstance(int position) {
        OneFragment fragment = new OneFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one, container, false);

        // getArguments returns null for an instance built with the bare constructor, so this line
        // throws unless newInstance created the fragment.
        int position = getArguments().getInt(ARG_POSITION);
        // The adapter gets the category's own list rather than a copy; for example, index 2 shows
        // the posts of the third IssueModel, and an index past the end throws
        // IndexOutOfBoundsException.
        postModelArrayList = GlobalVariable.issueModelArrayList.get(position).getPostModelArrayList();

        post_list = view.findViewById(R.id.post_list);
        postAdapter = new PostAdapter(getActivity(), postModelArrayList);
        post_list.setAdapter(postAdapter);
        post_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // IssuePostDetailsActivity reads its post from this static field, so it is set
                // before the detail screen is started.
                IssuePostDetailsActivity.postModel = postModelArrayList.get(position);
                startActivity(new Intent(getActivity(), IssuePostDetailsActivity.class));
                getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });
        return view;
    }
}
