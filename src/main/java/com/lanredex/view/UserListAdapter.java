/*
 * Adapts a list of account maps into rows, each showing its UserName entry beside a delete button.
 * Every row stores its position as a keyed tag on both controls, so the adapter itself can act as
 * the single click handler and tell which row and control were tapped. A delete removes the map
 * from the backing list before the listener is told. mContext comes from the first parent passed
 * to getView, so clicks depend on getView having run.
 */
package com.lanredex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanredex.Res;

import java.util.List;
import java.util.Map;

public class UserListAdapter extends BaseAdapter implements View.OnClickListener {

    private List<Map<String, String>> _data;
    private Context mContext;
    private OnClickListener _onClick;

    public UserListAdapter(List<Map<String, String>> _data, OnClickListener onClickListener) {
        // The list is stored by reference, so deletions here also change the caller's list.
        this._data = _data;
        this._onClick = onClickListener;
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == Res.Id(mContext, "btnDel")) {
            // The tag holds the position set in getView; notifyDataSetChanged rebinds the rows, so
            // later rows get their shifted positions.
            int i = (int) v.getTag(Res.Id(mContext, "btnDel"));
            Map<String, String> delData = _data.get(i);
            _data.remove(i);
            notifyDataSetChanged();

            // The listener runs after the removal: deleting row 1 of 3 leaves getCount() at 2 when
            // onDelClick runs.
            _onClick.onDelClick(i, delData);
        } else if (v.getId() == Res.Id(mContext, "txtitemusername")) {

            int i = (int) v.getTag(Res.Id(mContext, "txtitemusername"));
            Map<String, String> selectData = _data.get(i);
            _onClick.onItemClick(i, selectData);
        }

    }

    @Override
    public View getView(int i, View contentView, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;

        if (mContext == null)
            mContext = viewGroup.getContext();

        // Only new rows are inflated and get their controls cached, while recycled rows reuse the
        // holder but still get fresh tags, listeners and text below.
        if (contentView == null) {
            contentView = LayoutInflater.from(viewGroup.getContext()).inflate(Res.layout(mContext, "sdk_userlistitem"), null);
            viewHolder = new ViewHolder();
            viewHolder.mTv = contentView.findViewById(Res.Id(mContext, "txtitemusername"));
            viewHolder.mBtn = contentView.findViewById(Res.Id(mContext, "btnDel"));

            contentView.setTag(viewHolder);
        }

        viewHolder = (ViewHolder) contentView.getTag();

        viewHolder.mBtn.setTag(Res.Id(mContext, "btnDel"), i);
        viewHolder.mBtn.setOnClickListener(this);

        viewHolder.mTv.setTag(Res.Id(mContext, "txtitemusername"), i);
        viewHolder.mTv.setOnClickListener(this);

        // Each map needs a UserName entry, because toString is called on it.
        viewHolder.mTv.setText(_data.get(i).get("UserName").toString());

        return contentView;
    }

    static class ViewHolder {
        TextView mTv;
        ImageButton mBtn;
    }

    @Override
    public int getCount() {
        return _data == null ? 0 : _data.size();
    }

    @Override
    public Object getItem(int i) {
        return _data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids shift after a delete.
        return i;
    }

    public interface OnClickListener {
        public void onDelClick(int i, Map<String, String> delData);
        public void onItemClick(int i, Map<String, String> selectData);
    }
}
