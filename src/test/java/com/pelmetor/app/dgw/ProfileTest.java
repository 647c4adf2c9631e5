/*
 * Tests tab 我 through MineTabBase, each signing in with its own phone number. One checks the
 * header and the questionnaire link. The other fills every profile field through its dialogs,
 * picks an avatar, saves, and compares the account the server holds.
 */
package com.pelmetor.app.dgw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.codbking.widget.view.WheelView;
import com.google.gson.JsonObject;
import com.pelmetor.app.dgw.fragment.WebViewFragment;
import com.pelmetor.app.dgw.fragment.mine.MineFragment;

import org.junit.Test;

/** Tab 我: the user's header, the questionnaire, and the profile editor with its avatar. */
public class ProfileTest extends MineTabBase {

    @Test
    public void tabShowsUserAndOpensQuestionnaire() {
        openTab3("13900001301");
        assertEquals("测试用户", ((TextView) tab3.findViewById(R.id.title)).getText().toString());
        assertEquals("13900001301", ((TextView) tab3.findViewById(R.id.text)).getText().toString());
        assertTrue(find(tab3, "调查问卷").isShown());
        tap(tab3, "调查问卷");
        WebViewFragment page = opened(WebViewFragment.class);
        // The questionnaire page is loaded with the signed-in user's id as uid.
        assertTrue(shadowOf(page.getView().<WebView>findViewById(R.id.webview)).getLastLoadedUrl()
                .endsWith("api/basic/questionnaire?uid=" + me.getId()));
    }

    @Test
    public void editProfileWithAvatar() throws Exception {
        openTab3("13900001302");
        // The view with id root at the top of the tab opens the profile editor.
        tab3.findViewById(R.id.root).performClick();
        MineFragment mine = opened(MineFragment.class);
        View v = mine.getView();
        this.<EditText>field(v, "姓名").setText("李四");
        field(v, "性别").performClick();
        tap(dialog(), "女");
        TextView birth = field(v, "出生年月");
        birth.performClick();
        View picker = dialog();
        WheelView year = (WheelView) find(picker, view -> view instanceof WheelView);
        // Moves the year wheel 25 items back from where it stands; the saved birthday is later
        // compared with birth's shown text, so the test does not depend on today's date.
        year.setCurrentItem(year.getCurrentItem() - 25);
        tap(picker, "确定");
        field(v, "学历").performClick();
        tap(dialog(), "大专");
        field(v, "工作年限").performClick();
        tap(dialog(), "3年");

        field(v, "头像").performClick();
        // The file the picker handed back must already be gone once its result is delivered.
        assertFalse(pick(mine).exists());

        tap(v, "保存");
        assertEquals("保存成功", tip(true));
        JsonObject user = server();
        assertEquals("李四", user.get("username").getAsString());
        assertEquals("女", user.get("sex").getAsString());
        // The server stores the birthday as the shown text followed by midnight.
        assertEquals(birth.getText() + " 00:00:00", user.get("birthday").getAsString());
        assertEquals("大专", user.get("educationName").getAsString());
        // The choice 3年 is stored as 3.
        assertEquals("3", user.get("workinglife").getAsString());
        assertTrue(user.get("iconUrl").getAsString().contains("/upload/"));
        // tab 我 follows the saved profile; the tip closes the editor after 2 s
        assertTrue(Host.waitFor(() -> "李四".equals(((TextView) tab3.findViewById(R.id.title)).getText().toString())));
        // Advances time by 2000 ms so the tip's delayed close of the editor runs.
        Host.pass(2000);
        assertTrue(mine.getActivity().isFinishing());
    }
}
