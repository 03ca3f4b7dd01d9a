/*
 * Shows photos in a grid, from one album or from the recent photos when the album name is empty,
 * and lets the user check them. It reads its settings from PhotoPickerActivity's static fields and
 * records checks in the shared PhotoPickerActivity.selected list, so photos picked in another
 * album show as checked when this one loads. Photos arrive from PhotoSelectorDomain through
 * reccentListener. The send button turns selected into original paths and hands them to the host
 * activity, which must implement OnSendSelectedListener. Like AlbumFragment, one instance is kept
 * in a static field until onDestroy.
 */
package com.ctrip.implus.kit.view.widget.photopicker.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.view.widget.photopicker.adapter.PhotoModel;
import com.ctrip.implus.kit.view.widget.photopicker.adapter.PhotoSelectorAdapter;
import com.ctrip.implus.kit.view.widget.photopicker.adapter.PhotoSelectorDomain;
import com.ctrip.implus.lib.utils.ContextHolder;

import java.util.ArrayList;
import java.util.List;

public class PhotoSelectFragment extends Fragment {

    private PhotoSelectorAdapter photoAdapter;
    private OnSendSelectedListener mSendCallback;
    private PhotoSelectorDomain photoSelectorDomain;
    private static PhotoSelectFragment selectedFragment;

    private GridView gvPhotos;
    private Button sendBtn;
    private String album;

    /**
     * Returns the live instance if there is one, else a new one, and sets arguments on it carrying
     * the album name; an empty name means recent photos.
     */
    public static PhotoSelectFragment newInstance(String album_name) {
        Bundle bundle = new Bundle();
        if (selectedFragment == null)
            selectedFragment = new PhotoSelectFragment();
        bundle.putString(PhotoPickerActivity.ALBUM_NAME, album_name);
        selectedFragment.setArguments(bundle);
        return selectedFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.implus_fragment_photo_selected, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments are read only here, so the album shown is the one set before this view was
        // created.
        album = getArguments().getString(PhotoPickerActivity.ALBUM_NAME);

        gvPhotos = (GridView) FindViewUtils.findView(view, R.id.gv_photos_ar);
        sendBtn = (Button) FindViewUtils.findView(view, R.id.selected_send_btn);

        gvPhotos.setNumColumns(PhotoPickerActivity.mColumnNum);
        // The adapter starts empty and gets the screen width, the check listener and the selection
        // limit; reccentListener fills it later.
        photoAdapter = new PhotoSelectorAdapter(ContextHolder.getContext(), new ArrayList<>(), DensityUtils.getScreenWidth(), itemCheckedListener,
                null, null, PhotoPickerActivity.mLimitNum);
        gvPhotos.setAdapter(photoAdapter);
        photoSelectorDomain = PhotoSelectorDomain.getInstance(ContextHolder.getContext());
        // Both branches report to reccentListener, so recent photos and album photos load the same
        // way.
        if (TextUtils.isEmpty(album))
            photoSelectorDomain.getReccent( reccentListener);
        else
            photoSelectorDomain.getAlbum(album, reccentListener);
        if (getActivity() != null) {
            TextView mTitleView = (TextView) getActivity().findViewById(R.id.tv_title);
            // The activity's title becomes the album name, or the localized recent-photos title
            // when the name is empty; the tip below puts mLimitNum into the format string, e.g. 3.
            mTitleView.setText(TextUtils.isEmpty(album) ? SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_latest_photo) : album);
            getActivity().findViewById(R.id.tv_limit_tip).setVisibility(View.VISIBLE);
            ((TextView) getActivity().findViewById(R.id.tv_limit_tip)).setText(String.format(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_select_image_limit_tip), PhotoPickerActivity.mLimitNum));

        }
        // Restores the button state from the shared selection, so two photos picked in another
        // album show as OK(2) on arrival.
        if (PhotoPickerActivity.selected.isEmpty()) {
            sendBtn.setEnabled(false);
        } else {
            sendBtn.setEnabled(true);
            sendBtn.setText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_ok) + "(" + PhotoPickerActivity.selected.size() + ")");
        }

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> img_path = new ArrayList<>();

                // Paths are sent in the order the photos were checked, since each check appends to
                // selected.
                for (PhotoModel imageModel : PhotoPickerActivity.selected) {
                    img_path.add(imageModel.getOriginalPath());
                }
                mSendCallback.onSendSelected(img_path);

            }
        });
    }

    private OnLocalReccentListener reccentListener=new OnLocalReccentListener(){
        @Override
        public void onPhotoLoaded(List<PhotoModel> pdc) {
            // With the camera option on, a blank PhotoModel goes in at index 0, shifting every
            // photo one place.
            if (PhotoPickerActivity.mShowCamera)
                pdc.add(0, new PhotoModel());
            // Marks loaded photos that are already selected; matching uses PhotoModel's equals,
            // and indexOf marks only the first match.
            for (PhotoModel imageModel : PhotoPickerActivity.selected) {
                if (pdc.contains(imageModel)) {
                    int indexInPhotos = pdc.indexOf(imageModel);
                    pdc.get(indexInPhotos).setChecked(true);
                }
            }
            photoAdapter.update(pdc);
            // Scrolls back to the top because the grid content was just replaced.
            gvPhotos.smoothScrollToPosition(0);
        }
    };;

    SelectPhotoItemView.onPhotoItemCheckedListener itemCheckedListener =
            new SelectPhotoItemView.onPhotoItemCheckedListener() {

                @Override
                public void onCheckedChanged(PhotoModel photoModel, CompoundButton buttonView, boolean isChecked) {
                    // Checking appends to the shared list and unchecking removes from it; the
                    // label then shows the count, e.g. OK(3), and falls back to plain OK with the
                    // button disabled once the list is empty.
                    if (isChecked) {
                        PhotoPickerActivity.selected.add(photoModel);
                        sendBtn.setEnabled(true);
                    } else {
                        PhotoPickerActivity.selected.remove(photoModel);
                    }
                    String ok = SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_ok);
                    sendBtn.setText(ok + "(" + PhotoPickerActivity.selected.size() + ")");
                    if (PhotoPickerActivity.selected.isEmpty()) {
                        sendBtn.setEnabled(false);
                        sendBtn.setText(ok);
                    }
                }
            };
    SelectPhotoItemView.onItemClickListener onItemClickListener = new SelectPhotoItemView.onItemClickListener() {
        @Override
        public void onItemClick(int position) {
        }
    };


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host activity implements
        // OnSendSelectedListener, as PhotoPickerActivity does.
        mSendCallback = (OnSendSelectedListener) getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared instance so the next newInstance builds a new fragment.
        selectedFragment = null;
    }

    public interface OnSendSelectedListener {
        void onSendSelected(ArrayList<String> img_path);
    }

    public interface OnLocalReccentListener{
        /**
         * The list it receives is changed in place, by the camera cell and the checked marks,
         * before it reaches the adapter.
         */
        void onPhotoLoaded(List<PhotoModel> pdc);
    }
}
