/*
 * Drives the message centre under Robolectric: the main screen's me tab opens the message list,
 * tapping a row starts the web screen with that message's link, and a long press deletes a row
 * once the dialog is confirmed. Each test first runs NewsScreens.reset, so earlier tests leave no
 * login or listeners behind. NewsScreens.layout must run before rows are read, because a ListView
 * builds its child rows only when laid out. The messages live on AppTestSupport.server, so the
 * delete is checked both there and on the redrawn list.
 */
package com.drasato.pocket.news;

import static com.drasato.pocket.AppTestSupport.click;
import static com.drasato.pocket.AppTestSupport.follow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.drasato.pocket.AppTestSupport;
import com.drasato.pocket.R;
import com.drasato.pocket.activity.CommonWebViewActivity;
import com.drasato.pocket.activity.MessageListActivity;
import com.drasato.pocket.utils.Constants;
import com.drasato.pocket.utils.UIUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The message centre of this device: list, open a link, long-press delete. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    @Before
    public void setUp() {
        NewsScreens.reset();
    }

    @Test
    public void listOpensLinkAndLongPressDeletes() {
        Activity main = NewsScreens.main();
        click(main, R.id.rb_me);
        click(main, R.id.iv_message);
        // The message icon's click starts MessageListActivity, and follow hands back that started
        // screen.
        MessageListActivity messages = (MessageListActivity) follow(main);
        NewsScreens.layout(messages);
        ListView list = (ListView) messages.findViewById(R.id.lv_list);
        // Rows are read top to bottom from each row's tv_containt; three messages are expected, in
        // this order.
        assertEquals(Arrays.asList("寒假班开始报名", "今晚8点名师直播：如何培养数感", "欢迎使用掌上学堂"), rows(list));
        // Row 1's title comes from the string resource, not from the message text.
        assertEquals(UIUtils.getString(R.string.tv_message_notice),
                ((TextView) list.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());

        // Position and id 1 pick the second row; the tap starts another screen instead of changing
        // the list.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent web = shadowOf(messages).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The URL extra is the test server's base plus the message's path.
        assertEquals(AppTestSupport.server().baseUrl() + "/live/detail?id=L102", web.getStringExtra("URL"));

        // The listener is called directly for row 0, so the first message is the one whose delete
        // is asked.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_confirm_dialog).performClick();
        // another row is long-pressed before the answer arrives; the confirmed row is the one removed
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancle_dialog).performClick();
        AppTestSupport.settle();
        // Three messages minus the confirmed one leave 2 on the server for this client id.
        assertEquals(2, AppTestSupport.server().messageCount(Constants.CLIENTID));
        NewsScreens.layout(messages);
        // The second row's text survives, so the row removed is the confirmed one, not the one
        // pressed last.
        assertEquals(Arrays.asList("今晚8点名师直播：如何培养数感", "欢迎使用掌上学堂"), rows(list));
    }

    /**
     * Only rows the ListView has built as children are read, so the caller must lay the list out
     * first.
     */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_containt)).getText().toString());
        }
        return out;
    }
}
