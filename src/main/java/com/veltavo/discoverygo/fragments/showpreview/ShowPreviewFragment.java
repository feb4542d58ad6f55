/*
 * Shows a show's name and description from a Show passed in the fragment arguments. onCreate
 * restores the show and raises a tracked error view if the arguments or the show are missing.
 * onCreateDelegateView inflates the layout and fills two text views, and onDestroyView drops those
 * view references.
 */
package com.veltavo.discoverygo.fragments.showpreview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.fragments.BaseContentFragment;
import com.veltavo.discoverygo.models.api.Show;

public class ShowPreviewFragment extends BaseContentFragment {
    /**
     * Key shared by newInstance and onCreate for the parcelled show.
     */
    public static final String BUNDLE_PREVIEW_SHOW = "bundle_preview_show";

    public static ShowPreviewFragment newInstance(Show show) {
        ShowPreviewFragment fragment = new ShowPreviewFragment();

        Bundle args = new Bundle();

        args.putParcelable(BUNDLE_PREVIEW_SHOW, show);

        fragment.setArguments(args);
        return fragment;
    }

    private TextView mShowPreviewNameText;
    private TextView mShowPreviewDescriptionText;

    private Show mShow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args == null) {
            showAndTrackErrorView(ErrorCode.VIDEO_PLAYER_ERROR,
                    "No arguments provided to show preview fragment");
            return;
        }

        mShow = args.getParcelable(BUNDLE_PREVIEW_SHOW);

        // No return is needed since nothing follows, but onCreateDelegateView reads mShow without
        // a null check and so depends on it being present.
        if (mShow == null) {
            showAndTrackErrorView(ErrorCode.VIDEO_PLAYER_ERROR,
                    "Show bundle is null");
        }
    }

    @Override
    public View onCreateDelegateView(LayoutInflater inflater,
                                     @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without attaching to the container; the view is returned to the caller to
        // place.
        View view = inflater.inflate(R.layout.fragment_show_preview_metadata, container, false);

        mShowPreviewNameText = (TextView) view.findViewById(R.id.txt_show_preview_name);
        mShowPreviewDescriptionText = (TextView) view.findViewById(R.id.txt_show_preview_desc);

        // populate information of show
        String showName = mShow.getName();
        mShowPreviewNameText.setText(showName);

        String desc = mShow.getDescription();
        mShowPreviewDescriptionText.setText(desc);

        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // View references are released because the fragment instance can outlive its view, for
        // example while on the back stack.
        mShowPreviewNameText = null;
        mShowPreviewDescriptionText = null;
    }
}
