/*
 * Supplies spinner rows from a list of CommonItem, each row showing the item's name and pcode.
 * getView reuses recycled rows through a holder stored in the view tag, so the two TextViews are
 * looked up only when a row is first inflated.
 */
package com.seltezo.ausunandroid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 下拉列表适配器，每项显示名称与编码
 */

public class CommonAdapter extends BaseAdapter {
    // 布局填充器
    private LayoutInflater inflater;
    // 适配器中的数据集
    private List<CommonItem> myList;

    /**
     * Caches a row's two TextViews so recycled rows skip findViewById.
     */
    private class HolderItem {
        public TextView nameView;
        public TextView codeView;
    }

    // 定义构造器
    public CommonAdapter(Context context, List<CommonItem> myList) {
        inflater = LayoutInflater.from(context);
        // The list is kept by reference, so later changes to it appear once the adapter is
        // notified.
        this.myList = myList;
    }

    @Override
    public int getCount() {
        return myList.size();
    }

    @Override
    public Object getItem(int position) {
        return myList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, not a value taken from the item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView nameView;
        TextView codeView;

        // A null convertView means there is no recycled row, so one is inflated and its holder
        // attached.
        if (convertView == null) {
            // 使用自定义的spinneritem作为Layout
            convertView = inflater.inflate(R.layout.spinneritem, null);

            nameView = (TextView) convertView.findViewById(R.id.textViewName);
            codeView = (TextView) convertView.findViewById(R.id.textViewPcode);

            HolderItem holderItem = new HolderItem();
            holderItem.codeView = codeView;
            holderItem.nameView = nameView;
            convertView.setTag(holderItem);
        } else {
            // A recycled row carries the holder set in the branch above; the tag is only set
            // there, so convertView must come from this adapter.
            HolderItem holderItem = (HolderItem) convertView.getTag();
            nameView = holderItem.nameView;
            codeView = holderItem.codeView;
        }

        // Texts are set on every call because a recycled row still shows its previous item.
        CommonItem item = myList.get(position);

        nameView.setText(item.getName());
        codeView.setText(item.getPcode());

        return convertView;
    }

}
