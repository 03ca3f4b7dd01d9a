/*
 * Lists the device's photo albums and reports the one the user taps to the hosting activity. When
 * the view is created, it builds an empty AlbumAdapter and asks PhotoSelectorDomain to load the
 * albums. The albums arrive through albumListener and replace the adapter's data. A tap marks only
 * that album as checked, refreshes the list and passes the album's name to the activity, which
 * must implement OnAlbumClickListener. One shared instance lives in a static field from
 * newInstance until onDestroy clears it.
 */
package com.ctrip.implus.kit.view.widget.photopicker.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.view.widget.photopicker.adapter.AlbumAdapter;
import com.ctrip.implus.kit.view.widget.photopicker.adapter.AlbumModel;
import com.ctrip.implus.kit.view.widget.photopicker.adapter.PhotoSelectorDomain;
import com.ctrip.implus.lib.utils.ContextHolder;

import java.util.ArrayList;
import java.util.List;

public class AlbumFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ListView lvAblum;
    private AlbumAdapter albumAdapter;
    private PhotoSelectorDomain photoSelectorDomain;
    private OnAlbumClickListener mAlbumClickCallback;
    /**
     * albumAdapter is created before updateAlbum is called, so the adapter exists when this
     * callback delivers the list.
     */
    private OnLocalAlbumListener albumListener = new OnLocalAlbumListener(){
        @Override
        public void onAlbumLoaded(List<AlbumModel> pdc) {
            albumAdapter.update(pdc);
        }
    };;
    /**
     * The activity calls newInstance both to hide this fragment and to swap it back in, so both
     * calls must get the same object.
     */
    private static AlbumFragment albumFragment;

    /**
     * Returns the live instance if there is one; after onDestroy a fresh one is built.
     */
    public static AlbumFragment newInstance() {
        if (albumFragment == null)
            albumFragment = new AlbumFragment();
        return albumFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.implus_fragment_album, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        lvAblum = (ListView) view.findViewById(R.id.lv_album);

        // Uses the context from ContextHolder rather than this fragment's activity, for both the
        // domain and the adapter.
        photoSelectorDomain = PhotoSelectorDomain.getInstance(ContextHolder.getContext());
        albumAdapter = new AlbumAdapter(ContextHolder.getContext(), new ArrayList<>());
        lvAblum.setAdapter(albumAdapter);
        lvAblum.setOnItemClickListener(this);

        //开始加载ui
        photoSelectorDomain.updateAlbum(albumListener);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AlbumModel currentData = (AlbumModel) parent.getItemAtPosition(position);
        // Single selection: walks every item and unchecks all but the tapped one, so tapping
        // position 2 of 5 leaves only item 2 checked.
        for (int i = 0; i < parent.getCount(); i++) {
            AlbumModel data = (AlbumModel) parent.getItemAtPosition(i);
            if (i == position) {
                data.setCheck(true);
            } else {
                data.setCheck(false);
            }
        }
        albumAdapter.notifyDataSetChanged();
        String currentAlbum = currentData.getName();

        // 回调activity 初始化选择的相册文件
        mAlbumClickCallback.onAlbumClick(currentAlbum);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host activity implements
        // OnAlbumClickListener, as PhotoPickerActivity does.
        mAlbumClickCallback = (OnAlbumClickListener) getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared instance so the next newInstance builds a new fragment instead of
        // returning a destroyed one.
        albumFragment = null;
    }

    public interface OnAlbumClickListener {
        /**
         * 点击相册
         *
         * @param albumName 相册名
         */
        void onAlbumClick(String albumName);
    }

    public interface OnLocalAlbumListener {
        /**
         * Receives the loaded album list from PhotoSelectorDomain.
         */
        void onAlbumLoaded(List<AlbumModel> pdc);
    }


}
