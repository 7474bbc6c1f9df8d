/*
 * Checks that EventLogs records role and login state and writes analytics events, read back from
 * the log lines Robolectric captured under the AppEventsLogger tag. Each test waits for the SDK
 * start and builds EventLogs on a game activity. Role events store the server, role id, name and
 * level in AppData and in the current user's row. The logged messages are compared, in order, with
 * an expected list.
 */
package com.lanredex.sdk;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.lanredex.AppData;
import com.lanredex.EnumDT.ENUserType;
import com.lanredex.SdkTestCase;
import com.rennonix.ynsngame.ekiplay.MainActivity;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class EventLogsTest extends SdkTestCase {

    private EventLogs logs() {
        startSdk();
        return EventLogs.init(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    private static List<String> events() {
        // Keeps only the message text of each AppEventsLogger line, in the order the lines were
        // written.
        return ShadowLog.getLogsForTag("AppEventsLogger").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    private static String role() {
        AppData data = AppData.init();
        // Joins the four role values AppData holds; for example, after InGame("2", "1066", "Hero",
        // 12) this gives "2|1066|Hero|12".
        return data.get("ServerId") + "|" + data.get("RoleId") + "|" + data.get("RoleName") + "|" + data.get("RoleLevel");
    }

    @Test
    public void roleEventsStoreTheRoleAndLogIt() {
        EventLogs logs = logs();
        ContentValues user = new ContentValues();
        user.put("UserId", 20002);
        user.put("UserKey", "ekey01");
        user.put("UserName", "roleplayer01");
        user.put("RegType", 1003);
        // A current user is saved first so InGame has a row to write the role into;
        // getCurrentLogin("") reads that row back.
        Users.init().Save(user);

        logs.InGame("2", "1066", "Hero", 12);
        Map<String, String> saved = Users.init().getCurrentLogin("");
        assertEquals("Hero|12", saved.get("RoleName") + "|" + saved.get("RoleLevel"));
        assertEquals("2|1066|Hero|12", role());
        logs.LevelUp("3", "1067", "Hero2", 13);
        assertEquals("3|1067|Hero2|13", role());
        logs.Complete_Teaching("4", "1068", "Hero3", 14);
        assertEquals("4|1068|Hero3|14", role());

        // The three role events differ in name and extras: In_Game carries valueToSum 1.0, and the
        // tutorial completion adds fb_success=1.
        assertEquals(List.of(
                "event=In_Game valueToSum=1.0 params={RoleId=1066, RoleName=Hero, ServerId=2, fb_level=12}",
                "event=fb_mobile_level_achieved params={RoleId=1067, RoleName=Hero2, ServerId=3, fb_level=13}",
                "event=fb_mobile_tutorial_completion params={RoleId=1068, RoleName=Hero3, ServerId=4, fb_level=14, fb_success=1}"),
                events());
    }

    @Test
    public void accountEventsAreNamedByUserTypeAndOpenMainIsLoggedOnce() {
        EventLogs logs = logs();
        logs.OpenGMMainActivity();
        // Called twice but logged once; the GMAnalysis_OpenGMMainActivity flag in AppData, checked
        // at the end, records that it ran.
        logs.OpenGMMainActivity();
        logs.ExitApp("2", "1066", "Hero", 12);
        // Login and Register run for each ENUserType. The ids show each type's string form: 1003
        // for Platform, 1 for Facebook, 1001 for Guest and 1007 for Wechat.
        for (ENUserType type : ENUserType.values()) {
            logs.Login(type, "u" + type);
            logs.Register(type, "u" + type);
        }
        // Logs a purchase with its amount, currency and product id, which becomes fb_content_id.
        logs.Payment(new BigDecimal("1.99"), "USD", "elf_gp_ekiplay60");

        assertEquals(List.of(
                "event=OpenMain params={}",
                "event=Exit_Game valueToSum=1.0 params={RoleId=1066, RoleName=Hero, ServerId=2, fb_level=12}",
                "event=Platform_Login params={UserId=u1003}",
                "event=fb_mobile_complete_registration params={UserId=u1003, fb_registration_method=Platform}",
                "event=Facebook_Login params={UserId=u1}",
                "event=fb_mobile_complete_registration params={UserId=u1, fb_registration_method=Facebook}",
                "event=Guest_Login params={UserId=u1001}",
                "event=fb_mobile_complete_registration params={UserId=u1001, fb_registration_method=Guest}",
                "event=Wechat_Login params={UserId=u1007}",
                "event=fb_mobile_complete_registration params={UserId=u1007, fb_registration_method=Wechat}",
                "event=fb_mobile_purchase amount=1.99 currency=USD"
                        + " params={fb_content_id=elf_gp_ekiplay60, fb_content_type=product, fb_currency=USD}"),
                events());
        assertEquals("1", AppData.init().get("GMAnalysis_OpenGMMainActivity"));
    }
}
