/*
 * Shows a registration form that checks the typed user name and passwords locally, then registers
 * the account through GMAPI and, on success, closes the form and hands the name and password to
 * the caller's RegisterCallback. The privacy checkbox must be ticked before anything else is
 * checked, and tapping the agreement text opens the privacy view.
 */
package com.lanredex.view;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanredex.GMInterface;
import com.lanredex.Res;
import com.lanredex.module.dialog.GMDialog;
import com.lanredex.sdk.GMAPI;
import com.lanredex.tools.Comm_NetWork;

/**
 * @Note:   注册界面
 */
public class RegView extends SDKBaseView {

    private GMInterface.RegisterCallback _cb;
    private GMDialog _dialog;
    private  GMAPI _gmapi;

    public RegView(Context mContext, GMInterface.RegisterCallback cb) {
        super(mContext, "sdk_regview",true,true,true);
        super.show();
        this._cb = cb;
        this._dialog = new GMDialog(mContext);
        this._gmapi=new GMAPI(mContext);
        BtnEvent();
    }

    private void BtnEvent() {
        // Kept final so the click listener can read the checkbox state at the time of each click.
        final CheckBox cbAgree=(CheckBox) _view.findViewById(Res.Id(mContext,"cbAgree"));
        setOnClick("btnUserLogin", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!cbAgree.isChecked())
                {
                    GMDialog.init(mContext).tip(Res.getString(mContext, "sdk_pleaseagreeprivacy"));
                    return;
                }

                final String UserName = getEditText("txtusername").getText().toString();
                final String Password = getEditText("txtpassword").getText().toString();
                final String Password1 = getEditText("txtpassword1").getText().toString();

                // matches tests the whole string: 6 to 32 characters with no whitespace, so
                // "abcdef" passes while "abc def" and "abc" fail.
                if (!UserName.matches("[^\\s]{6,32}")) {
                    _dialog.tip(Res.getString(mContext, "sdk_tip_UserName"));
                    return;
                }
                if (!Password.matches("[^\\s]{6,32}")) {
                    _dialog.tip(Res.getString(mContext, "sdk_tip_Password"));
                    return;
                }
                // The confirmation must equal the password exactly, case included.
                if(!Password.equals(Password1))
                {
                    _dialog.tip(Res.getString(mContext, "sdk_tip_PasswordVerify"));
                    return;
                }

                // The network is checked only after all local checks pass, so input errors are
                // reported even while offline.
                if (!Comm_NetWork.isNetworkConnected(mContext)) {
                    _dialog.tip(Res.getString(mContext, "sdk_networkError"));
                    return;
                }
                _dialog.loading(mContext.getString(Res.string(mContext, "sdk_registering")));
                _gmapi.Register(UserName, Password, new GMInterface.onResult() {
                    @Override
                    public void onSuccess(Object Data) {
                        _dialog.loadingClose();
                        // The form closes before the caller is told, so the callback runs with the
                        // form already gone.
                        close();
                        _cb.onSuccess(UserName, Password);
                    }

                    @Override
                    public void onError(int code, String Msg) {
                        _dialog.loadingClose();
                        _dialog.task(Msg);
                    }
                });
            }
        });

        TextView txtAgree=(TextView)_view.findViewById(Res.Id(mContext,"txtAgree"));
        txtAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Agree does nothing, so agreeing in the privacy view does not tick cbAgree.
                new PrivacyView(mContext,new GMInterface.PrivacyCallback() {
                    @Override
                    public void Agree() {

                    }
                });
            }
        });

    }

}
