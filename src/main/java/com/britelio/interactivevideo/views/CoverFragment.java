/*
 * Shows the project's images in a horizontal list so the user can pick a video cover, and forwards
 * each pick and the confirm press to the hosting activity. The host must implement
 * CoverFragmentInteractionListener, which onAttach enforces. A pick flows from CoverItemAdapter's
 * click callback into onItemClickListener, which records the position and passes the chosen
 * ImageInfo to onCoverChange. The image list is the project's own list object, so the positions
 * reported here index straight into project.imageList.
 */
package com.britelio.interactivevideo.views;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.britelio.BritelioProject;
import com.britelio.R;
import com.britelio.SEM;
import com.britelio.framemanager.ImageInfo;
import com.britelio.interactivevideo.views.textutils.TextResizerLayoutCallback;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link CoverFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class CoverFragment extends Fragment implements CoverItemAdapter.ItemClickListener{

    private static final String TAG = "CoverFragment";

    private List<ImageInfo> images;
    /**
     * Position of the last chosen cover, starting at 0. The host reuses this fragment instance
     * when it switches back, and each newly built adapter is given this value, so the earlier
     * choice stays highlighted.
     */
    private int currentSelection;

    private CoverFragmentInteractionListener mListener;

    public CoverFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_choose_cover,container,false);
        TextView selectCover = (TextView) root.findViewById(R.id.textView_selectCover);
        Button confirmButton = (Button) root.findViewById(R.id.button_confirm_cover);
        RecyclerView picsRecyclerView = (RecyclerView) root.findViewById(R.id.cover_recycler);

        selectCover.setTypeface(SEM.appFont);
        confirmButton.setTypeface(SEM.appFont);

        // The resizer needs the activity as its context; if the fragment is not attached, the
        // label keeps its normal size.
        if (getActivity() != null) {
            confirmButton.getViewTreeObserver().addOnGlobalLayoutListener(
                    new TextResizerLayoutCallback(getActivity(), confirmButton, getString(R.string.confirm)));
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mListener is null once the fragment is detached, so a late click is ignored
                // instead of crashing.
                if (mListener != null){
                    mListener.onConfirmCover();
                }
            }
        });

        picsRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false);
        picsRecyclerView.setLayoutManager(layoutManager);
        // disables brief flash when refreshing recyclerView
        ((SimpleItemAnimator) picsRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        BritelioProject project = SEM.getInstance().getProject();
        // This assigns a reference to the project's list, so the rows and project.imageList share
        // the same order.
        images = project.imageList;
        CoverItemAdapter adapter = new CoverItemAdapter(images, this, currentSelection);
        picsRecyclerView.setAdapter(adapter);


        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time, so a host without the callbacks is caught before any click
        // happens.
        if (context instanceof CoverFragmentInteractionListener) {
            mListener = (CoverFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnBritelioZoneInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the old activity after it detaches.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface CoverFragmentInteractionListener {

        void onConfirmCover();
        void onCoverChange(ImageInfo cover, int pos);
    }

    @Override
    public void onItemClickListener(int pos) {
        Log.d(TAG, "Cover selected at: " + pos);
        // Example: tapping the fourth thumbnail gives pos 3, which is stored here and sent along
        // with images.get(3). This call relies on the fragment being attached, because mListener
        // is only set between onAttach and onDetach.
        currentSelection = pos;
        mListener.onCoverChange(images.get(pos), pos);
    }

}
