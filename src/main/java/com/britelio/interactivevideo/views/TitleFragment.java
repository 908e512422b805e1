/*
 * Collects the video title and offers a way to change the cover, reporting both to the host
 * through TitleFragmentInteractionListener. The done button trims the typed text, then either
 * shows an alert for an empty title or passes the trimmed title to doneClicked. The change-cover
 * button asks the host to switch to the cover picker. The host must implement the listener, which
 * onAttach enforces, and clicks are dropped while the fragment is detached.
 */
package com.britelio.interactivevideo.views;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.britelio.R;
import com.britelio.SEM;
import com.britelio.interactivevideo.views.textutils.TextResizerLayoutCallback;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link TitleFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class TitleFragment extends Fragment {

    private TitleFragmentInteractionListener mListener;

    public TitleFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters on the layout's root element are not
        // applied and the view is not attached here.
        View root = inflater.inflate(R.layout.fragment_choose_title, null);
        // Final so the done handler can read the text when it is clicked rather than when the view
        // is built.
        final EditText titleEditText = (EditText)root.findViewById(R.id.cover_title_EditText);
        Button changeCover = (Button)root.findViewById(R.id.button_change_cover);
        Button done = (Button)root.findViewById(R.id.button_done);
        titleEditText.setTypeface(SEM.appFont);
        changeCover.setTypeface(SEM.appFont);
        done.setTypeface(SEM.appFont);
        // Resizing is skipped when there is no activity to pass as the context.
        if (getActivity() != null) {
            changeCover.getViewTreeObserver().addOnGlobalLayoutListener(
                    new TextResizerLayoutCallback(getActivity(), changeCover, getString(R.string.change_cover)));
            done.getViewTreeObserver().addOnGlobalLayoutListener(
                    new TextResizerLayoutCallback(getActivity(), done, getString(R.string.done)));
        }
        changeCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                mListener.changeCoverClicked();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener!= null){
                    // Trimming first means input like "   " becomes "" and is rejected, and " Song
                    // " is passed on as "Song".
                    String title = titleEditText.getText().toString().trim();
                    if (title.isEmpty()) {
                        showAlertDialog(getString(R.string.error_empty_title));
                    } else {
                        mListener.doneClicked(title);
                    }

                }
            }
        });



        return root;
    }

    private void showAlertDialog(String msg) {
        // Built on the hosting activity. The positive button has no listener, so pressing OK just
        // closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.attention);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.ok, null);
        AlertDialog dialog  = builder.create();
        dialog.show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws at attach time, so a host missing the callbacks fails at once rather than on the
        // first click.
        if (context instanceof TitleFragmentInteractionListener) {
            mListener = (TitleFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnBritelioZoneInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no reference to the detached activity is kept, which is why both click
        // handlers check for null.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface TitleFragmentInteractionListener {

        void changeCoverClicked();
        void doneClicked(String title);
    }
}
