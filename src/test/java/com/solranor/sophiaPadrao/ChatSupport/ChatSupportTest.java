/*
 * Tests the chat support screens on top of a signed-in session: the chat list
 * (GetChatsController), the channel picker (GetChannelsController) and a single chat
 * (GetMessagesController). All three are fed by the server and share the chats and the
 * chat-service token through AppSession. The helpers read rows by asking the adapter for fresh
 * views, so rows off screen count too. They wait on the main looper with idleUntil, or with
 * pollUntil in one-second steps so the periodic polls can fire. The tests cover list contents and
 * search, creating and archiving a chat, paging, polling, dropping stale poll replies, an expired
 * token, an unreachable service, notification routing, and ChatHelper's grouping and merging.
 */
package com.solranor.sophiaPadrao.ChatSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prima.AngloMedio.R;
import com.solranor.AppTest;
import com.solranor.sophia.beans.ChatSupport.ChatBeans;
import com.solranor.sophia.beans.ChatSupport.ChatMessagesBeans;
import com.solranor.sophia.beans.DadosAlunos;
import com.solranor.sophia.chat.ChatHelper;
import com.solranor.sophia.menu.AppSession;
import com.solranor.sophiaPadrao.Avisos;
import com.solranor.sophiaPadrao.ChatSupport.GetChannels.Controller.GetChannelsController;
import com.solranor.sophiaPadrao.ChatSupport.GetChats.Controller.GetChatsController;
import com.solranor.sophiaPadrao.ChatSupport.GetMessages.Controller.GetMessagesController;
import com.solranor.sophiaPadrao.View.Login;
import com.solranor.sophiaPadrao.View.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ChatSupportTest extends AppTest {

    /** Maria signed in with Pedro chosen; the screen Login opens for him. */
    private static Login pedro() {
        // The Login returned here already has the first student tapped; callers use next to get
        // the screen it opens.
        return choosePedro(signIn("maria", "1234"));
    }

    private static Login choosePedro(Login login) {
        // The student list appears only after sign-in has finished.
        idleUntil(() -> login.findViewById(R.id.ll_alunos).getVisibility() == View.VISIBLE);
        ((ListView) login.findViewById(R.id.lv_alunos)).performItemClick(null, 0, 0);
        return login;
    }

    private static GetMessagesController openSecretaria(GetChatsController list) {
        ((ListView) list.findViewById(R.id.lv_chats)).performItemClick(null, 1, 1);
        // Position 1 of the list is Secretaria, as the first test shows.
        GetMessagesController chat = next(list, GetMessagesController.class);
        // The first page fills 12 rows, day separators included.
        idleUntil(() -> messages(chat).size() == 12);
        return chat;
    }

    /** Pedro's chat list, once its chats have loaded. */
    private static GetChatsController pedrosChats() {
        pedro();
        // A null intent is enough to launch the list directly, since it reads the chosen student
        // from the session.
        return loaded(launch(GetChatsController.class, null));
    }

    private static <T extends Activity> T loaded(T screen) {
        // Any row with a channel name means the list has loaded.
        idleUntil(() -> texts(screen, R.id.tvChannelName).size() > 0);
        return screen;
    }

    /** The text of each row of the screen's list. */
    private static List<String> texts(Activity screen, int id) {
        ListView list = screen.findViewById(R.id.lv_chats);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter, so every position is read whatever the
            // scroll position is.
            texts.add(((TextView) row(screen, i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static View row(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.lv_chats);
        // Passing null as convertView makes the adapter inflate a new view rather than reuse one.
        return list.getAdapter().getView(position, null, list);
    }

    private static List<String> messages(Activity screen) {
        return texts(screen, R.id.tvChatMessage);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void send(GetMessagesController screen, String text) {
        type(screen, R.id.etMessage, text);
        screen.findViewById(R.id.btSendMessage).performClick();
    }

    private static boolean dialogSays(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only a dialog that is showing counts, so a dismissed dialog with the same message cannot
        // satisfy a wait.
        return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
    }

    /** Waits for a dialog with the message, and taps its button. */
    private static void answer(Activity screen, int message, int button) {
        idleUntil(() -> dialogSays(screen.getString(message)));
        // The button is looked up on the latest dialog, which the wait above has just confirmed
        // shows the message.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // One millisecond of looper time lets the click's posted effects run.
        idleFor(1);
    }

    /** Runs the main looper a second of its time at a go until the condition holds. */
    private static void pollUntil(BooleanSupplier condition) {
        idleUntil(() -> {
            // Every check first moves the looper clock a second forward, so timed polls come due
            // between checks.
            idleFor(1000);
            return condition.getAsBoolean();
        });
    }

    @Test
    public void theMenuOpensTheChatListSignedInToTheChatService() {
        Avisos avisos = next(pedro(), Avisos.class);
        avisos.findViewById(R.id.bt_menu).performClick();
        idleFor(500);
        avisos.findViewById(R.id.menu_chat_support).performClick();
        idleFor(500);
        GetChatsController list = loaded(next(avisos, GetChatsController.class));

        // Opening the chat list signs in to the chat service, which leaves a non-empty token in
        // the session.
        assertNotEquals("", AppSession.getInstance().getToken());
        DadosAlunos student = AppSession.getInstance().getLogin().getAlunos().get(0);
        // The first student's course, period and campus fields arrive filled from the session
        // data.
        assertEquals("EF2 M 1", student.getCourses() + " " + student.getPeriods() + " " + student.getCampus());
        assertEquals(Arrays.asList("Financeiro", "Secretaria"), texts(list, R.id.tvChannelName));
        assertEquals(Arrays.asList("O vencimento é no dia 10.", "Bom fim de semana!"), texts(list, R.id.tvLastMessage));
        assertEquals("01/12/2026 09:01", texts(list, R.id.tvDateChat).get(0));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.ivUserRead).getVisibility());
        // The read mark shows on the first chat's row and is hidden on the second's.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.ivUserRead).getVisibility());

        // The menu opened and closed again leaves the search and the list usable.
        list.findViewById(R.id.bt_menu).performClick();
        idleFor(500);
        list.findViewById(R.id.bt_menu).performClick();
        idleFor(500);
        assertTrue(list.findViewById(R.id.et_pesquisa).isEnabled());
        assertTrue(list.findViewById(R.id.lv_chats).isEnabled());
        // The search matches more than channel names, because "boleto" is in neither name, and it
        // leaves one chat.
        type(list, R.id.et_pesquisa, "boleto");
        idleUntil(() -> texts(list, R.id.tvChannelName).equals(Collections.singletonList("Financeiro")));

        // llChangeStatus opens the archived chats in a new list screen.
        list.findViewById(R.id.llChangeStatus).performClick();
        GetChatsController archived = loaded(next(list, GetChatsController.class));
        assertEquals(Collections.singletonList("Coordenação pedagógica"), texts(archived, R.id.tvChannelName));
    }

    @Test
    public void aChannelOpensANewChatThatItsFirstMessageCreatesAndArchiveRemoves() {
        GetChatsController list = pedrosChats();
        list.findViewById(R.id.bt_add).performClick();
        GetChannelsController channels = loaded(next(list, GetChannelsController.class));
        assertEquals(Arrays.asList("Secretaria", "Financeiro", "Coordenação pedagógica"), texts(channels, R.id.tvChannelName));
        type(channels, R.id.et_pesquisa, "coord");
        idleUntil(() -> texts(channels, R.id.tvChannelName).size() == 1);
        ((ListView) channels.findViewById(R.id.lv_chats)).performItemClick(null, 0, 0);
        GetMessagesController chat = next(channels, GetMessagesController.class);
        // A chat opened from a channel starts with chatID -1, since no chat exists until its first
        // message is sent.
        assertEquals(-1, chat.getIntent().getIntExtra("chatID", 0));

        send(chat, "");
        // The negative button dismisses the warning about an empty message.
        answer(chat, R.string.chatSupport_chatMessage_sendMessage_Empty, DialogInterface.BUTTON_NEGATIVE);
        send(chat, "Quero marcar uma conversa.");
        idleUntil(() -> messages(chat).contains("Quero marcar uma conversa."));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.bt_archive).getVisibility());
        list.onRefresh();
        // After the refresh the new chat has joined the list, at the top.
        idleUntil(() -> texts(list, R.id.tvChannelName).size() == 3);
        assertEquals("Coordenação pedagógica", texts(list, R.id.tvChannelName).get(0));

        chat.findViewById(R.id.bt_archive).performClick();
        answer(chat, R.string.chatSupport_archiveChat_Dialog, DialogInterface.BUTTON_POSITIVE);
        idleUntil(chat::isFinishing);
        // Archiving takes the new chat out of the session, leaving the two chats from before.
        assertEquals(2, AppSession.getInstance().getChats().size());
        list.onRefresh();
        idleUntil(() -> texts(list, R.id.tvChannelName).equals(Arrays.asList("Financeiro", "Secretaria")));
    }

    @Test
    public void aChatShowsItsDaysPagesOlderMessagesAndPolls() {
        GetChatsController list = pedrosChats();
        GetMessagesController chat = openSecretaria(list);
        // Messages are grouped by day, with a "dd/MM" separator row before each day's first
        // message.
        assertEquals(Arrays.asList("03/11", "Obrigada, mando pela agenda.", "04/11"), messages(chat).subList(0, 3));

        ListView rows = chat.findViewById(R.id.lv_chats);
        rows.setSelection(0);
        idleFor(100);
        // Calling the scroll callback in the idle state with the top row selected asks for the
        // previous page.
        chat.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idleUntil(() -> messages(chat).size() == 14);
        assertEquals("Bom dia! O Pedro pode sair mais cedo na sexta?", messages(chat).get(1));
        // The older page adds two rows, and because it continues a day already shown, that day's
        // separator is not repeated.
        assertEquals(1, Collections.frequency(messages(chat), "03/11"));
        // The paging spinner in the top row hides once the page has arrived.
        assertEquals(View.GONE, row(chat, 0).findViewById(R.id.pbPaginating).getVisibility());

        // An empty send only warns: the chat, open on a second screen too, still shows what that
        // one sends, on its next poll, as does the chat list.
        send(chat, " ");
        answer(chat, R.string.chatSupport_chatMessage_sendMessage_Empty, DialogInterface.BUTTON_NEGATIVE);
        // A second screen opened with the same intent shows the same chat.
        GetMessagesController other = launch(GetMessagesController.class, chat.getIntent());
        idleUntil(() -> messages(other).size() == 12);
        send(other, "Até amanhã.");
        // The message sent now is stamped today, so today's separator row comes before it.
        String today = new SimpleDateFormat("dd/MM").format(new Date());
        // The rows after the first 14 must be exactly today's separator and the other screen's
        // message, delivered by this screen's own poll.
        pollUntil(() -> messages(chat).subList(14, messages(chat).size()).equals(Arrays.asList(today, "Até amanhã.")));
        pollUntil(() -> texts(list, R.id.tvLastMessage).get(0).equals("Até amanhã."));
    }

    @Test
    public void aPollAnsweredMidSendOrAfterItsScreenClosedIsDropped() throws Exception {
        GetMessagesController chat = openSecretaria(pedrosChats());
        // The screen is built through an ActivityController so the test can pause, stop and
        // destroy it later.
        ActivityController<GetMessagesController> closing = Robolectric.buildActivity(GetMessagesController.class, chat.getIntent()).setup();
        GetMessagesController other = closing.get();
        idleUntil(() -> messages(other).size() == 12);
        send(other, "Até amanhã.");
        idleUntil(() -> messages(other).contains("Até amanhã."));

        // Both screens poll; their replies wait on the main looper while one sends and the other closes.
        AtomicInteger answered = requests("getMessagesUpdate", RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_FINISHED);
        // Five seconds of looper time make both chat screens send a poll.
        idleFor(5000);
        // The network work runs off the main looper, so the test sleeps in real time, up to 500
        // rounds of 10 ms, until both polls are answered.
        for (int i = 0; answered.get() < 2; i++) {
            assertTrue(i < 500);
            Thread.sleep(10);
        }
        // The send happens while poll replies are pending, and the second screen is destroyed
        // before they arrive.
        send(chat, "Obrigado.");
        closing.pause().stop().destroy();
        // This counter rises for each poll queued from here on.
        AtomicInteger polls = requests("getMessagesUpdate", RequestQueue.RequestEvent.REQUEST_QUEUED);
        idleUntil(() -> messages(chat).contains("Obrigado."));
        // The message from the closed screen shows only once, so the pending replies added
        // nothing.
        assertEquals(1, Collections.frequency(messages(chat), "Até amanhã."));

        // 5 s on, the open chat and the chat list poll; the closed screen does not.
        idleFor(5000);
        // Two polls in the next 5 s means the open chat and the chat list still poll and the
        // destroyed screen does not.
        assertEquals(2, polls.get());
    }

    @Test
    public void anExpiredChatTokenSignsInAgainOnTheListAndClosesTheOtherScreens() {
        GetChatsController list = pedrosChats();
        // Replacing the token with an invalid one forces the expired-token path on the next call.
        AppSession.getInstance().setToken("vencido");
        list.onRefresh();
        answer(list, R.string.chatSupport_token_expired, DialogInterface.BUTTON_NEGATIVE);
        // On the list, dismissing the dialog signs in again and stores a fresh token longer than
        // the invalid one.
        idleUntil(() -> AppSession.getInstance().getToken().length() > 10);

        GetMessagesController chat = openSecretaria(list);
        AppSession.getInstance().setToken("vencido");
        send(chat, "Olá");
        answer(chat, R.string.chatSupport_token_expired, DialogInterface.BUTTON_NEGATIVE);
        // On a chat screen the same dialog closes the screen and empties the token instead.
        assertTrue(chat.isFinishing());
        assertEquals("", AppSession.getInstance().getToken());

        list.findViewById(R.id.bt_add).performClick();
        GetChannelsController channels = next(list, GetChannelsController.class);
        // The channel picker opened after that shows the dialog too and closes.
        answer(channels, R.string.chatSupport_token_expired, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(channels.isFinishing());
    }

    @Test
    public void aPollTheServiceDoesNotAnswerIsReportedAsMinus999() throws Exception {
        GetMessagesController chat = openSecretaria(pedrosChats());
        // With the server stopped, the poll fails and the error dialog adds the code MU-999 to the
        // connection message. The finally block restarts the server so later tests can reach it.
        server.stop();
        try {
            pollUntil(() -> dialogSays(chat.getString(R.string.chatSupport_chatMessage_getMessage_ErrorConnection) + " MU-999"));
        } finally {
            server.start(StandInServer.PORT);
        }
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void aChatNotificationOpensItsChatOrSaysItIsNotFound() {
        // The notification payload names a section and a chat id that the student has.
        Splash splash = launch(Splash.class, new Intent().putExtra("data", "{\"section\":6,\"chatId\":12}"));
        // Idling 1600 ms lets the splash hand over to Login.
        idleFor(1600);
        Login login = choosePedro(submit(next(splash, Login.class), "maria", "1234"));
        GetChatsController list = loaded(next(login, GetChatsController.class));
        // In the sw600dp layout the list screen fills ll_menu with the side menu.
        assertTrue(((ViewGroup) list.findViewById(R.id.ll_menu)).getChildCount() > 0);
        // The list then opens the notified chat by itself.
        GetMessagesController chat = next(list, GetMessagesController.class);
        idleUntil(() -> messages(chat).size() == 12);

        // Still signed in, a notification of a chat Pedro does not have.
        splash = launch(Splash.class, new Intent().putExtra("data", "{\"section\":6,\"chatId\":99}"));
        idleFor(1600);
        GetChatsController other = loaded(next(choosePedro(next(splash, Login.class)), GetChatsController.class));
        answer(other, R.string.infoDialogNotificacaoAlunoNaoEncontrado, DialogInterface.BUTTON_POSITIVE);
        // The unknown chat only raises the not-found dialog: the pending notification is cleared
        // and no screen is started.
        assertFalse(AppSession.getInstance().hasPendingNotification());
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void anUpdateOnTheSameDayAddsNoSeparatorAndMergedChatsKeepTheRest() {
        Gson gson = new Gson();
        // With false, grouping starts from the empty list and puts a separator row, id -1 with a
        // "dd/MM" message, before each day.
        ArrayList<ChatMessagesBeans> shown = ChatHelper.groupMessagesByDate(new ArrayList<>(), gson.fromJson(
                "[{'id':1,'created_at':'2026-11-03 08:00:00'}]", new TypeToken<ArrayList<ChatMessagesBeans>>() { }.getType()), false);
        // With true, grouping continues the list already shown: id 2 falls on the same day and
        // gets no separator, while id 3 starts a new day and gets one.
        ArrayList<ChatMessagesBeans> updated = ChatHelper.groupMessagesByDate(shown, gson.fromJson(
                "[{'id':2,'created_at':'2026-11-03 09:00:00'},{'id':3,'created_at':'2026-11-04 07:00:00'}]",
                new TypeToken<ArrayList<ChatMessagesBeans>>() { }.getType()), true);
        List<String> rows = new ArrayList<>();
        for (ChatMessagesBeans message : updated) {
            rows.add(message.getId() + " " + message.getMessage());
        }
        assertEquals(Arrays.asList("-1 03/11", "1 null", "2 null", "-1 04/11", "3 null"), rows);

        Type chats = new TypeToken<ArrayList<ChatBeans>>() { }.getType();
        AppSession.getInstance().setChats(gson.fromJson("[{'chat':{'id':1},'last_message':{}},{'chat':{'id':2},'last_message':{}}]", chats));
        // Merging the update for chat 2 puts it first with mobile_user_read set to 1 and keeps
        // chat 1 from the session, which still holds two chats.
        ArrayList<ChatBeans> merged = ChatHelper.mergeChats(gson.fromJson("[{'chat':{'id':2},'last_message':{}}]", chats), 2);
        assertEquals(2, merged.get(0).getChat().getId());
        assertEquals(1, merged.get(0).getLast_message().getMobile_user_read());
        assertEquals(1, merged.get(1).getChat().getId());
        assertEquals(2, AppSession.getInstance().getChats().size());
    }
}
