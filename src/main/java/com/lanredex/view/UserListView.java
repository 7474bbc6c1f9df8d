/*
 * Lists stored accounts of the UserLogin type and passes the chosen account's user name and
 * password to the callback before closing. Touches outside the panel close it. Deleting a row also
 * deletes that stored login, and when the last row goes, the callback receives two empty strings
 * and the panel closes.
 */
package com.lanredex.view;

import android.content.Context;
import android.widget.ListView;

import com.lanredex.EnumDT;
import com.lanredex.GMInterface;
import com.lanredex.Res;
import com.lanredex.module.dialog.GMDialog;
import com.lanredex.sdk.GMAPI;
import com.lanredex.sdk.Users;

import java.util.List;
import java.util.Map;

public class UserListView extends SDKBaseView {

    private GMInterface.UserListCallback _cb;
    private GMDialog _dialog;
    private GMAPI _gmapi;

    private UserListAdapter _adapter;

    public UserListView(Context mContext, GMInterface.UserListCallback cb) {
        super(mContext, "sdk_userlistview", true, true, true);
        super.show();
        _cb = cb;
        _dialog = new GMDialog(mContext);
        _gmapi = new GMAPI(mContext);
        InitControl();
    }

    /**
     * show has already run in the constructor, so _view contains listviewdata.
     */
    private void InitControl() {
        final Users u = new Users(mContext);
        List<Map<String, String>> list = u.getUserList(EnumDT.ENUserType.UserLogin.index, 10);
        ListView mListView = _view.findViewById(Res.Id(mContext, "listviewdata"));
        _adapter = new UserListAdapter(list, new UserListAdapter.OnClickListener() {
            @Override
            public void onDelClick(int i, Map<String, String> delData) {
                u.deleteUserLogin(delData.get("UserName"));

                // The adapter removes the row before calling onDelClick, so a count of 0 means the
                // list has just become empty.
                if (_adapter.getCount() == 0) {
                    _cb.onSuccess("", "");
                    close();
                }

            }

            @Override
            public void onItemClick(int i, Map<String, String> selectData) {
                _cb.onSuccess(selectData.get("UserName").toString(), selectData.get("Password"));
                close();
            }

        });
        mListView.setAdapter(_adapter);

    }
}
