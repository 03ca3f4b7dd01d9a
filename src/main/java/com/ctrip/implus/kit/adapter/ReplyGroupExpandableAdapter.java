/*
 * Supplies an ExpandableListView with fast-reply groups as parents and their scripts as children.
 * Two parallel lists hold the data: groupList and contentTreeList share indexes, and setGroups is
 * the only method that writes either one. Group rows show an arrow, a name and a localized child
 * count, and their background and arrow rotation follow the expanded state. Child rows show the
 * script content. Both row kinds reuse convertView and keep their holders in the view tag.
 */
package com.ctrip.implus.kit.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.lib.network.model.FastReplyContent;
import com.ctrip.implus.lib.network.model.FastReplyGroup;
import com.ctrip.implus.lib.utils.ContextHolder;

import java.util.ArrayList;
import java.util.List;

public class ReplyGroupExpandableAdapter extends BaseExpandableListAdapter {
    private List<FastReplyGroup> groupList = new ArrayList<>();
    /**
     * Index-aligned with groupList. An entry may be null when its group, or that group's script
     * list, is null.
     */
    private List<List<FastReplyContent>> contentTreeList = new ArrayList<>();

    /**
     * Clears both lists together, then refills them. Child lists are taken from the groups, and
     * null groups get a null child list. A null argument leaves both lists empty.
     */
    public void setGroups(List<FastReplyGroup> groups) {
        groupList.clear();
        contentTreeList.clear();
        if (groups != null) {
            groupList.addAll(groups);
            for (FastReplyGroup group : groups) {
                // Adds exactly one entry per group, so the two lists stay the same length and any
                // group index is valid in both.
                contentTreeList.add(group != null ? group.getCustomerScripts() : null);
            }
        }
        notifyDataSetChanged();

    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    /**
     * Treats a null script list for this group as having no children.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return contentTreeList.get(groupPosition) == null ? 0 : contentTreeList.get(groupPosition).size();
    }

    @Override
    public FastReplyGroup getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public FastReplyContent getChild(int groupPosition, int childPosition) {
        // Expects a group whose script list is non-null. getChildrenCount returns 0 for the
        // others, so the list should not ask for their children.
        return contentTreeList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which matches hasStableIds returning false. A child id is
        // unique only within its group.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolderGroup viewHolder;
        // First use inflates the row and caches its views in the tag; a recycled view reuses the
        // cached holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.implus_dialog_fast_reply_select_group, parent, false);
            viewHolder = new ViewHolderGroup();
            viewHolder.ivArrow = (ImageView) convertView.findViewById(R.id.iv_group_arraw);
            viewHolder.tvGroupName = (TextView) convertView.findViewById(R.id.tv_group_title);
            viewHolder.tvNumber = (TextView) convertView.findViewById(R.id.tv_number_tip);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderGroup) convertView.getTag();
        }

        // Expanded rows get the same background that getChildView sets on the parent, and the
        // arrow is left unrotated. Collapsed rows get the other background, and the arrow is
        // turned 270 degrees.
        if (isExpanded) {//true is Expanded or false is not isExpanded
            convertView.setBackgroundColor(Color.parseColor("#F0F2F5"));
            viewHolder.ivArrow.setRotation(0);
        } else {
            convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            viewHolder.ivArrow.setRotation(270);
        }
        // For a null group, the text views keep what the recycled row last showed. The count comes
        // from getChildrenCount, so a group with a null script list shows 0.
        if (groupList.get(groupPosition) != null) {
            viewHolder.tvGroupName.setText(groupList.get(groupPosition).getName());
            viewHolder.tvNumber.setText(String.format(SharkI18NManager.getInstance().getI18NString(ContextHolder.getContext(), R.string.key_implus_some_pair), getChildrenCount(groupPosition)));
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolderChild viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.implus_dialog_fast_reply_select_child, parent, false);
            viewHolder = new ViewHolderChild();
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_child_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderChild) convertView.getTag();
        }
        // The background is set on the parent list itself, not on the child row, and this happens
        // on every child bind.
        parent.setBackgroundColor(Color.parseColor("#F0F2F5"));
        // Both the child list and the item are checked. When either is null, the text is left
        // unchanged.
        if (contentTreeList.get(groupPosition) != null && contentTreeList.get(groupPosition).get(childPosition) != null) {
            String contentStr = contentTreeList.get(groupPosition).get(childPosition).getContent();
            viewHolder.tvContent.setText(contentStr);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child can be selected, so the list reports clicks on all children.
        return true;
    }

    /**
     * Plain inner holders that keep only the view references set once when a row is inflated.
     */
    private class ViewHolderGroup {
        ImageView ivArrow;
        TextView tvGroupName;
        TextView tvNumber;
    }

    private class ViewHolderChild {
        TextView tvContent;
    }
}
