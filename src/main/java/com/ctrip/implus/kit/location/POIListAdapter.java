/*
 * Backs a RecyclerView list of POIs in which rows equal to currentSelected are marked. The caller
 * fills the list with setData and moves the mark with updateSelection. Binding compares each
 * POIInfo with currentSelected and shows the check icon on matches. Row taps reach the
 * POIClickListener with false, while setData can pass its own selection with true, so the listener
 * can tell the two sources apart.
 */
package com.ctrip.implus.kit.location;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ctrip.implus.kit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址POI列表
 */
public class POIListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<POIInfo> poiListInfos;
    private LayoutInflater inflater;
    private POIClickListener poiClickListener;
    /**
     * May be null. When it is null, or equal to no list element, no row shows the check mark.
     */
    public POIInfo currentSelected;

    public POIListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setPoiClickListener(POIClickListener poiClickListener) {
        this.poiClickListener = poiClickListener;
    }

    public void setData(List<POIInfo> data, int selectPosition, boolean isNeedNotifyData, boolean callPOIClickListener) {
        // A null list becomes an empty one, so the later null checks on poiListInfos always pass.
        poiListInfos = data == null ? new ArrayList<POIInfo>() : data;
        if (poiListInfos != null) {
            // An out-of-range index such as -1 clears the selection. For a list of 3 items, index
            // 2 selects the last item and index 3 selects none.
            if (selectPosition >= 0 && selectPosition < poiListInfos.size()) {
                currentSelected = poiListInfos.get(selectPosition);
            } else {
                currentSelected = null;
            }
        } else {
            currentSelected = null;
        }

        if (isNeedNotifyData && poiListInfos != null) {
            notifyDataSetChanged();
        }

        // The listener gets the new selection, which may be null, with true as the flag.
        // setPoiClickListener must have been called before this path is requested.
        if (callPOIClickListener) {
            poiClickListener.onClick(currentSelected, callPOIClickListener);
        }
    }

    /**
     * Does not check that the POI is in the list. A POI that equals no row leaves every row
     * unmarked.
     */
    public void updateSelection(POIInfo select) {
        currentSelected = select;
        notifyDataSetChanged();
    }

    /**
     * Leaves currentSelected unchanged.
     */
    public void clearData() {
        poiListInfos = new ArrayList<POIInfo>();
        notifyDataSetChanged();
    }

    public List<POIInfo> getData(){
        return poiListInfos;
    }

    @Override
    public POIListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.implus_recycle_item_location_poi, parent, false);
        return new POIListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final POIInfo poi = poiListInfos.get(position);
        // Uses POIInfo.equals, so an equal but distinct object also counts as the selected one.
        final boolean isSelected = poi.equals(currentSelected);
        ((POIListViewHolder) holder).onBind(poi, isSelected, poiClickListener);
    }

    @Override
    public int getItemCount() {
        return poiListInfos == null ? 0 : poiListInfos.size();
    }

    static class POIListViewHolder extends RecyclerView.ViewHolder {

        private TextView poiName;
        private TextView poiDetail;
        private ImageView poiSelected;

        public POIListViewHolder(View itemView) {
            super(itemView);
            poiName = (TextView) itemView.findViewById(R.id.poi_name);
            poiDetail = (TextView) itemView.findViewById(R.id.poi_detail);
            poiSelected = (ImageView) itemView.findViewById(R.id.poi_select);
        }


        public void onBind(final POIInfo poi, boolean isSelectd, final POIClickListener listener) {
            poiName.setText(poi.title);
            // Hides the detail line for a null or empty subtitle rather than showing a blank line.
            if (TextUtils.isEmpty(poi.subTitle)) {
                poiDetail.setVisibility(View.GONE);
            } else {
                poiDetail.setText(poi.subTitle);
                poiDetail.setVisibility(View.VISIBLE);
            }
            if (isSelectd) {
                poiSelected.setVisibility(View.VISIBLE);
            } else {
                poiSelected.setVisibility(View.GONE);
            }

            // A new listener is attached on every bind, so a recycled row reports the POI it
            // currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClick(poi, false);
                    }
                }
            });
        }
    }

    public interface POIClickListener {
        /**
         * The flag is true when the call comes from setData and false for a row tap.
         */
        void onClick(POIInfo poiInfo, boolean isSetDataCallOnClickListener);
    }
}
