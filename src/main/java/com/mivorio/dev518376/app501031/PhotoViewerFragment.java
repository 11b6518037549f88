/*
 * Builds one viewer page from its arguments. newInstance puts the strings and the caption flag in
 * a Bundle. onCreateView inflates the page, fills in the title and caption, and loads the photo
 * through a PhotoViewerHelper. setCaptionVisible writes the flag back into the arguments, so the
 * caption state outlives a recreated fragment. The helper is a plain field, so a recreated page
 * builds a new one from its activity.
 */
package com.mivorio.dev518376.app501031;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the viewer: the photo with its title and its caption. Everything but the helper is
 * kept in the arguments, so the pager can recreate the page after a restart.
 */
public class PhotoViewerFragment extends Fragment {
    private PhotoViewerHelper helper;
    private TextView captionView;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption, boolean captionVisible, PhotoViewerHelper helper) {
        Bundle args = new Bundle();
        args.putString("assetPath", assetPath);
        args.putString("title", title);
        args.putString("caption", caption);
        args.putBoolean("captionVisible", captionVisible);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        fragment.helper = helper;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_page, container, false);
        ImageView photo = view.findViewById(R.id.photo);
        // A long press on the photo opens the activity's context menu (share, set as wallpaper).
        registerForContextMenu(photo);
        ((TextView) view.findViewById(R.id.title)).setText(getArguments().getString("title"));
        captionView = view.findViewById(R.id.caption);
        captionView.setText(getArguments().getString("caption"));
        // This call is forced because the stored flag and the requested one are equal here, and an
        // unforced call would return before touching the new view.
        setCaptionVisible(getArguments().getBoolean("captionVisible"), true);
        if (helper == null) {
            helper = PhotoViewerHelper.from(getActivity());
        }
        helper.load(getArguments().getString("assetPath"), photo);
        return view;
    }

    /** Shows or hides the caption when the state changes, or always when forced. */
    public void setCaptionVisible(boolean show, boolean force) {
        // Example: with true stored, show true and force false return at once; show false stores
        // false and hides the caption.
        if (!force && show == getArguments().getBoolean("captionVisible")) {
            return;
        }
        getArguments().putBoolean("captionVisible", show);
        // Before onCreateView the view is null, so only the flag is stored, and onCreateView
        // applies it later.
        if (captionView != null) {
            captionView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
