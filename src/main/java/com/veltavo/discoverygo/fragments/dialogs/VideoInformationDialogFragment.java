/*
 * Shows one video's details in a full-screen dialog and tells the host activity when the dialog is
 * shown and dismissed. newInstance stores the video in the fragment arguments, and onCreateDialog
 * reads it back, inflates the layout and fills whichever text views the layout contains. onStart
 * reports the dialog as shown, then either dismisses it when no video was read or stretches its
 * window to fill the screen. The host activity must implement VideoInformationDialogListener, or
 * attaching throws.
 */
package com.veltavo.discoverygo.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.listeners.content.VideoInformationDialogListener;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.models.enums.TypeEnum;

/**
 * Full screen dialog showing the details of a video.
 */
public class VideoInformationDialogFragment extends DialogFragment {
    private String TAG = CrashlyticsLogger.getTag(getClass());

    /**
     * Read only in onCreateDialog; null when the arguments or their "video" entry are missing,
     * which makes onStart dismiss the dialog.
     */
    private Video mVideo;
    private VideoInformationDialogListener mVideoInformationDialogListener;

    /**
     * Keeping the video in the arguments under "video" lets a recreated fragment read the same
     * video; the key must match the one read in onCreateDialog.
     */
    public static VideoInformationDialogFragment newInstance(Video video) {
        VideoInformationDialogFragment fragment = new VideoInformationDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("video", video);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the listener fails here with a ClassCastException naming
        // that activity, so the problem surfaces on attach rather than later.
        try {
            mVideoInformationDialogListener = (VideoInformationDialogListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IVideoInformationDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            mVideo = args.getParcelable("video");
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);

        // The root is null because the AlertDialog supplies the container for the view through
        // setView.
        View view = inflater.inflate(R.layout.dialog_video_information, null);
        builder.setView(view);

        // With no video, nothing is filled and the dismiss button gets no click handler; onStart
        // closes the dialog in that case.
        if (mVideo != null) {
            ImageButton btnDismiss = view.findViewById(R.id.btn_dismiss);
            btnDismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            TextView txtShowName = view.findViewById(R.id.txt_show_name);
            // Each view is null-checked, so the layout may leave out any of these text views.
            if (txtShowName != null) {
                txtShowName.setText(mVideo.getShow().getName());
                // GONE rather than an empty text, so a missing show name takes no space in the
                // layout.
                txtShowName.setVisibility(mVideo.getShow().getName() != null ? View.VISIBLE : View.GONE);
            }

            TextView txtSeasonEpisodeNumbers = view.findViewById(R.id.txt_season_episode_numbers);
            if (txtSeasonEpisodeNumbers != null) {
                txtSeasonEpisodeNumbers.setText(mVideo.getSeasonEpisodeNumbers());
                txtSeasonEpisodeNumbers.setVisibility(mVideo.getSeasonEpisodeNumbers() != null ? View.VISIBLE : View.GONE);
            }

            TextView txtName = view.findViewById(R.id.txt_video_name);
            if (txtName != null) {
                // Only STUNT videos cap the title at two lines; other types keep whatever limit
                // the layout sets.
                if (mVideo.getTypeEnum() == TypeEnum.STUNT) {
                    txtName.setMaxLines(2);
                }
                txtName.setText(mVideo.getName());
            }

            TextView txtDescription = view.findViewById(R.id.txt_video_description);
            if (txtDescription != null) {
                txtDescription.setText(mVideo.getDescription().getStandard());
            }

            TextView txtMeta = view.findViewById(R.id.txt_video_meta);
            if (txtMeta != null) {
                // The wide details are HTML markup, so they are turned into styled text before
                // display.
                txtMeta.setText(Html.fromHtml(mVideo.getWideDetails(getActivity())));
            }
        }

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reported before the null check, so "shown" is sent even for a dialog that is about to
        // close at once.
        if (mVideoInformationDialogListener != null) {
            mVideoInformationDialogListener.onVideoInformationDialogShown();
        }

        if (mVideo == null) {
            dismiss();
            return;
        }

        // Copies the current window attributes and overrides only the size and margins, so other
        // window settings are kept.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(getDialog().getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.horizontalMargin = 0;
        layoutParams.verticalMargin = 0;
        getDialog().getWindow().setAttributes(layoutParams);
        // The transparent background stops the default dialog frame from showing around the
        // full-screen layout.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mVideoInformationDialogListener != null) {
            mVideoInformationDialogListener.onVideoInformationDialogDismissed();
        }
    }

}
