/*
 * Chat tests run a full round trip. The chat helper posts a teacher's message to the server's
 * sendChatMsg endpoint, hands the server's recorded push payload to PushMessageReceiverTest.push,
 * and waits until the recent-conversation table has the sender. kept reads the message table
 * directly, and shown reads the chat list view with timestamps removed, so each test can compare
 * storage, read state and screen. PushMessageReceiver.ehList is static and outlives a test, so it
 * is cleared after each one.
 */
package cn.m1204k.android.hdxxt.activity.chat;

import static cn.m1204k.android.hdxxt.push.PushMessageReceiverTest.notifications;
import static cn.m1204k.android.hdxxt.push.PushMessageReceiverTest.opens;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.m1204k.android.hdxxt.HomeTestBase;
import cn.m1204k.android.hdxxt.R;
import cn.m1204k.android.hdxxt.activity.HDHomeAct;
import cn.m1204k.android.hdxxt.app.XxtApplication;
import cn.m1204k.android.hdxxt.beans.MsgBean;
import cn.m1204k.android.hdxxt.beans.RecentBean;
import cn.m1204k.android.hdxxt.push.PushMessageReceiver;
import cn.m1204k.android.hdxxt.push.PushMessageReceiverTest;

public class ChatActivityTest extends HomeTestBase {

    @Before
    public void sound() {
        // Runs the push-receiver tests' own sound setup before each test.
        PushMessageReceiverTest.sound();
    }

    @After
    public void closeChats() {
        // The list is static, so an open chat left registered would receive the next test's
        // pushes.
        PushMessageReceiver.ehList.clear(); // the chats these tests leave open
    }

    /** A teacher sends the user (the parent of 2001) a chat message through the server, which pushes it to the phone. */
    private void chat(String from, int type, String content) throws Exception {
        // Sender type 1 writes to user 2001 of type 0. The content is URL-encoded as UTF-8 so
        // Chinese text and full URLs arrive intact.
        String q = "userid=" + from + "&usertype=1&toid=2001&tousertype=0&type=" + type + "&content=" + URLEncoder.encode(content, "UTF-8");
        try (InputStream in = new URL(server.url() + "/hdxxt/MobileAp/sendChatMsg.do?" + q).openStream()) {
            // Reading the response to its end makes sure the server has recorded the chat before
            // the push payload is read.
            while (in.read() >= 0) {
            }
        }
        // The server's last chat entry carries the push body in "message", which is delivered as
        // if it came from the push service.
        PushMessageReceiverTest.push(last("chats").getString("message"));
        // Each chat call waits until the receiver has stored the conversation under the sender id,
        // so later assertions see it.
        waitFor(() -> XxtApplication.getInstance().getRecentDB().isExist(from));
    }

    /** content:isnew of the messages kept with {@code other}. */
    private static List<String> kept(String other) {
        List<String> out = new ArrayList<>();
        for (MsgBean m : XxtApplication.getInstance().getMessageDB().getMessageList(other)) {
            // Everything up to the last slash is removed, so server.url() +
            // "/files/avatar_1001.png" with isnew 1 becomes "avatar_1001.png:1".
            out.add(m.getContent().replaceAll("^http.*/", "") + ":" + m.getIsnew());
        }
        return out;
    }

    private static List<String> shown(ChatActivity c) {
        List<String> out = new ArrayList<>();
        for (String r : rows((ListView) c.findViewById(R.id.chat_listview))) {
            // Removes a leading "yyyy-MM-dd HH:mm" stamp and its " | " separator. An image row
            // carries no text and so becomes "".
            out.add(r.replaceAll("^\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d( \\| )?", ""));
        }
        return out;
    }

    @Test
    public void chatIsKeptListedShownAndAnswered() throws Exception {
        HDHomeAct home = logInB("13900000001", false);
        chat("1001", 1, "明天带水彩笔");
        chat("1001", 2, server.url() + "/files/avatar_1001.png");
        // Both arrivals are stored unread, with isnew 1, in the order they came.
        assertEquals(Arrays.asList("明天带水彩笔:1", "avatar_1001.png:1"), kept("1001"));
        // The recent entry keeps only the latest message, and an image message is summarised as
        // [图片].
        assertEquals("[图片]", XxtApplication.getInstance().getRecentDB().getRecent("1001").getNewmsg());

        RecentActivity r = open(RecentActivity.class, tile(home, 0, R.id.home_meun4));
        ListView list = r.findViewById(R.id.recont_list_listview);
        // The system-messages row comes first, so the conversation is at position 1.
        assertEquals(Arrays.asList("系统消息 | 暂无系统消息", "王丽 | [图片] "), rows(list));
        shadowOf(list).performItemClick(1);
        ChatActivity c = next(r, ChatActivity.class);
        assertEquals(Arrays.asList("明天带水彩笔", ""), shown(c));
        // Opening the conversation marks every stored message in it as read.
        assertEquals(Arrays.asList("明天带水彩笔:0", "avatar_1001.png:0"), kept("1001"));

        ((EditText) c.findViewById(R.id.msg_et)).setText("收到，谢谢老师");
        c.findViewById(R.id.send_bt).performClick();
        waitFor(() -> last("chats").optString("message").contains("收到，谢谢老师"));
        JSONObject sent = new JSONObject(last("chats").getString("message"));
        // The outgoing push is tagged for the teacher's userid_1_1001 and names user 2001 as its
        // sender.
        assertEquals("userid_1_1001 2001 收到，谢谢老师", last("chats").getString("tag") + " " + sent.getString("fromid") + " " + sent.getString("content"));
        // while the chat is open a new message shows in it, with no notification
        chat("1001", 1, "不客气");
        assertEquals(Arrays.asList("明天带水彩笔", "", "收到，谢谢老师", "不客气"), shown(c));
        // Only the two messages sent before the chat opened raised notifications. The third went
        // straight into the open chat.
        assertEquals(2, notifications().size());

        ((ListView) c.findViewById(R.id.chat_listview)).performItemClick(null, 1, 1);
        ImgShowActivity img = next(c, ImgShowActivity.class);
        ImageView picture = img.findViewById(R.id.image);
        waitFor(() -> picture.getDrawable() != null);
    }

    @Test
    public void eachConversationKeepsItsOwnUnreadAndNotification() throws Exception {
        logInB("13900000001", false);
        chat("1001", 1, "王老师的话");
        chat("1002", 1, "李老师的话");
        // notifications() is keyed by message text. Each notification's intent names the
        // conversation it belongs to.
        Intent fromWang = opens(notifications().get("王老师的话"));
        assertEquals("1001", fromWang.getStringExtra("fromid"));
        assertEquals("1002", opens(notifications().get("李老师的话")).getStringExtra("fromid"));

        ChatActivity c = Robolectric.buildActivity(ChatActivity.class, fromWang).setup().get();
        assertEquals(Arrays.asList("王老师的话"), shown(c));
        // Opening one conversation clears only its own unread flag, and the other conversation
        // stays unread.
        assertEquals(Arrays.asList("王老师的话:0"), kept("1001"));
        assertEquals(Arrays.asList("李老师的话:1"), kept("1002"));
    }

    @Test
    public void theNextUserOnThePhoneSeesOnlyHisOwnMessages() throws Exception {
        // First user on the phone: a teacher, who writes to a parent other than the user who logs
        // in next.
        logInB("13800000001", true);
        // the teacher writes to 李小红's parent from the class's address book (StuInfoActivity)
        RecentBean li = new RecentBean();
        li.setId("2002");
        li.setName("李小红");
        Intent open = new Intent(XxtApplication.getInstance(), ChatActivity.class);
        open.putExtra("recent", li);
        ActivityController<ChatActivity> t = Robolectric.buildActivity(ChatActivity.class, open).setup();
        ((EditText) t.get().findViewById(R.id.msg_et)).setText("只给李小红家长的话");
        t.get().findViewById(R.id.send_bt).performClick();
        waitFor(() -> last("chats") != null);
        // Destroying the chat and clearing the saved login lets a different account log in on the
        // same phone.
        t.pause().stop().destroy();
        XxtApplication.getInstance().getmSpUtil().setLogin(false);

        logInB("13900000001", false);
        chat("1001", 1, "给张小明家长的话");
        Intent toChat = opens(notifications().get("给张小明家长的话"));
        // The second user's chat with the same teacher shows only the message addressed to them,
        // not the teacher's earlier outgoing chat.
        assertEquals(Arrays.asList("给张小明家长的话"), shown(Robolectric.buildActivity(ChatActivity.class, toChat).setup().get()));
    }
}
