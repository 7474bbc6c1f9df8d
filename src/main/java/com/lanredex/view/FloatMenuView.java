/*
 * Shows the floating menu panel, where AppConfig flags switch each entry on or off. Each enabled
 * entry gets a click handler, and each disabled one has its layout set to GONE. The constructor
 * passes the layout name to SDKBaseView, shows the view and loads the configuration, and only then
 * does BtnEvent run. The web, user and customer service entries build a URL from a configured
 * address plus query parameters for the current login, game, system, language and channel, then
 * open it in a browser or an SDKBrowserView. Closing the panel, alone or together with all views,
 * shows the floating menu button again before the base close runs.
 */
package com.lanredex.view;

import android.content.Context;
import android.view.View;

import com.lanredex.AppConfig;
import com.lanredex.AppData;
import com.lanredex.comm;
import com.lanredex.module.FloatMenuButton;
import com.lanredex.sdk.GMAPI;
import com.lanredex.sdk.Users;

import java.util.Map;

//悬浮窗
public class FloatMenuView extends SDKBaseView {
    /**
     * Configuration that BtnEvent reads to decide which entries appear and to build their URLs.
     */
    private AppConfig _appConfig;
    private AppData _appData;

    public FloatMenuView(Context mContext) {
        super(mContext, "sdk_floatmenuview", false, false, true);
        super.show();

        // _appConfig has to be set before BtnEvent, because BtnEvent reads its flags right away.
        _appConfig = new AppConfig(mContext);
        _appData = new AppData(mContext);

        BtnEvent();
    }

    private void BtnEvent() {
        // Only the value 1 turns an entry on. Any other value hides that entry's layout.
        if (_appConfig.getOpenFloatMenu_Web() == 1) {
            setOnClick("btnWeb", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = _appConfig.getOpenFloatMenu_WebURL();
                    // If the configured URL is empty, the tap does nothing.
                    if (url.length() != 0) {
                        Map<String, String> user = Users.init().getCurrentLogin("");
                        // The language code comes from the current configuration locale and is
                        // sent as the Lang parameter.
                        String Lang = mContext.getResources().getConfiguration().locale.getLanguage();
                        if (Lang == null) {
                            Lang = "en";
                        }
                        // A ? is added only when the URL has none, and every parameter then starts
                        // with &. So a bare address a/b becomes a/b?&TypeId=..., while an address
                        // that already has a query just gets the parameters appended.
                        if (url.indexOf("?") == -1) {
                            url += "?";
                        }
                        // Map.get returns null for a missing key, and concatenation writes that as
                        // null in the URL.
                        url += "&TypeId=" + user.get("RegType");
                        url += "&GameId=" + _appConfig.getGameId();
                        url += "&SystemId=" + _appConfig.getSystemId();
                        url += "&UserKey=" + user.get("UserKey");
                        url += "&Lang=" + Lang;
                        url += "&ChannelId=" + _appConfig.get("ChannelId");
                        url += "&isHeader=0";
                        // Adding the current time in milliseconds makes each generated URL
                        // different.
                        url += "&_t=" + System.currentTimeMillis();

                        comm.OpenMethodBrowser(mContext, url);
                    }
                }
            });
        } else {
            getLinearLayout("layout_Home").setVisibility(View.GONE);
        }

        if (_appConfig.getOpenFloatMenu_User() == 1) {
            setOnClick("btnUserManage", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String Lang = mContext.getResources().getConfiguration().locale.getLanguage();
                    if (Lang == null) {
                        Lang = "en";
                    }
                    // The user page is the configured user domain followed by /Main. Unlike the
                    // other entries, it opens in an SDKBrowserView rather than through
                    // comm.OpenMethodBrowser.
                    String url = String.format("%s/Main", _appConfig.getAppUserDomain());
                    Map<String, String> user = Users.init().getCurrentLogin("");
                    if (url.indexOf("?") == -1) {
                        url += "?";
                    }
                    url += "&TypeId=" + user.get("RegType");

                    url += "&GameId=" + _appConfig.getGameId();
                    url += "&SystemId=" + _appConfig.getSystemId();
                    // Only this entry sends AdsId, and it is always 0.
                    url += "&AdsId=0";
                    url += "&UserKey=" + user.get("UserKey");
                    url += "&Lang=" + Lang;
                    url += "&ChannelId=" + _appConfig.get("ChannelId");
                    url += "&isHeader=0";
                    url += "&_t=" + System.currentTimeMillis();

                    if (url.length() != 0) {
                        new SDKBrowserView(mContext, url);
                    }
                }
            });
        } else {
            getLinearLayout("layout_User").setVisibility(View.GONE);
        }

        if (_appConfig.getOpenFloatMenu_Payment() == 1) {
            setOnClick("btnPayment", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GMAPI gmapi = new GMAPI(mContext);
                    // The payment URL comes entirely from GMAPI. If it returns an empty string,
                    // the tap has no effect.
                    String url = gmapi.BuildPayUrl_FloatMenuCall();
                    if (url.length() != 0) {
                        comm.OpenMethodBrowser(mContext, url);
                    }
                }
            });
        } else {
            getLinearLayout("layout_Payment").setVisibility(View.GONE);
        }

        if (_appConfig.getOpenFloatMenu_CustomerService() == 1) {
            setOnClick("btnCustomerService", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = _appConfig.getOpenFloatMenu_CustomerServiceURL();
                    if (url.length() != 0) {
                        // Addresses that contain facebook.com open exactly as configured. All
                        // other addresses get the same parameters as the web entry.
                        if (url.contains("facebook.com") == false) {
                            Map<String, String> user = Users.init().getCurrentLogin("");
                            String Lang = mContext.getResources().getConfiguration().locale.getLanguage();
                            if (Lang == null) {
                                Lang = "en";
                            }
                            if (url.indexOf("?") == -1) {
                                url += "?";
                            }
                            url += "&TypeId=" + user.get("RegType");
                            url += "&GameId=" + _appConfig.getGameId();
                            url += "&SystemId=" + _appConfig.getSystemId();
                            url += "&UserKey=" + user.get("UserKey");
                            url += "&Lang=" + Lang;
                            url += "&ChannelId=" + _appConfig.get("ChannelId");
                            url += "&isHeader=0";
                            url += "&_t=" + System.currentTimeMillis();
                        }
                        comm.OpenMethodBrowser(mContext, url);
                    }
                }
            });
        } else {
            getLinearLayout("layout_CSC").setVisibility(View.GONE);
        }
        if (_appConfig.getOpenFloatMenu_FBGroup() == 1) {
            setOnClick("btnFacebookGroups", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = _appConfig.getOpenFloatMenu_FBGroupURL();
                    if (url.length() != 0) {
                        // The group URL opens exactly as configured, with no parameters added.
                        comm.OpenMethodBrowser(mContext, url);
                    }
                }
            });
        } else {
            getLinearLayout("layout_FBGroups").setVisibility(View.GONE);
        }
    }

    @Override
    protected void close() {
        // Showing the floating button before the base close brings it back whenever this panel
        // closes.
        FloatMenuButton.init(mContext).show();
        super.close();
    }

    @Override
    protected void closeAll() {
        // Works the same way as close, so closing every view also brings the button back.
        FloatMenuButton.init(mContext).show();
        super.closeAll();
    }


}
