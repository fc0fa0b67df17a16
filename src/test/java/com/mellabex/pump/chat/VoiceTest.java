package com.mellabex.pump.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.mellabex.pump.Phone;
import com.mellabex.pump.R;
import com.mellabex.pump.bean.User;
import com.mellabex.pump.host.Speaker;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

/** Voice messages: hold to record, release to send; the friend's voice is fetched and played on tap. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

	/** The microphone: a steady tone, at about the pace of a real one. */
	static void microphone() {
		// Each read fills n samples with a sawtooth of period 50, from 0 up to 14700, then sleeps
		// 40 ms.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] a, int off, int n, boolean blocking) {
				for (int i = 0; i < n; i++) {
					a[off + i] = (short) (i % 50 * 300);
				}
				try {
					// Without the sleep the file would fill at once, and "held for a while" would
					// mean nothing.
					Thread.sleep(40);
				} catch (InterruptedException e) {
				}
				return n;
			}
		});
	}

	static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
	}

	@Test
	public void holdToRecordSendsTheVoiceAndTheFriendsVoiceIsFetchedAndPlayed() throws Exception {
		String[] f = ChatTest.friends();
		TestActivity main = Phone.launch();
		Phone.login(main, f[0], "123456");
		ChatTest.say(f[1], "说句话");
		ChatActivity chat = ChatTest.openChat(main, f[1]);

		Phone.view(chat, R.id.btn_sound).performClick();
		View voice = Phone.view(chat, R.id.btn_voice);
		assertEquals(View.VISIBLE, voice.getVisibility());
		assertEquals(View.INVISIBLE, Phone.view(chat, R.id.et_sendmessage).getVisibility());
		microphone();
		touch(voice, MotionEvent.ACTION_DOWN);
		assertTrue(Phone.waitFor(() -> ChatActivity.audioFile.length() > 20000, 10000));// held for a while
		touch(voice, MotionEvent.ACTION_UP);
		assertTrue(Phone.waitFor(() -> ChatActivity.msgList.size() == 2, 10000));
		User line = ChatActivity.msgList.get(1);
		assertEquals(2, line.getMsg_type());
		// The line holds the file name. textSound maps that name to the file.
		assertEquals(ChatActivity.fileName, line.getContent());
		// the friend's phone got the voice (flag 2): the server holds what the microphone gave
		JSONObject push = ChatTest.lastPush(f[2]);
		assertEquals("2", push.getString("flag"));
		byte[] sent = ChatTest.get(push.getString("messageContext"));
		byte[] recorded = Files.readAllBytes(ChatActivity.textSound.get(line.getContent()).toPath());
		assertArrayEquals(recorded, sent);// whole: sent once the recorder closed the file

		// the friend answers with a voice: it is fetched, shown, and played on tap
		byte[] pcm = new byte[6000];
		for (int i = 0; i < pcm.length; i++) {
			pcm[i] = (byte) (i * 13);
		}
		ChatTest.post("VoiceAndPicOfCharAction", pcm, "senderId", f[1], "receivingId", ChatTest.myId(), "sendName", "赵六", "type", "2", "pic", "", "v.amr");
		assertTrue(Phone.waitFor(() -> ChatActivity.msgList.size() == 3, 10000));
		String name = ChatActivity.msgList.get(2).getContent();
		assertTrue(Phone.waitFor(() -> ChatActivity.textSound.containsKey(name), 10000));
		assertEquals(2, ChatActivity.msgList.get(2).getMsg_type());
		// Speaker.heard collects what is played. It is reset so that only this tap counts.
		Speaker.heard.reset();
		View row = ChatActivity.mAdapter.getView(2, null, ChatActivity.msgListView);
		row.findViewById(R.id.tv_chatcontent).performClick();
		// More may be played than was sent, so only the first 6000 bytes are compared.
		assertTrue(Phone.waitFor(() -> Speaker.heard.size() >= pcm.length, 10000));
		assertArrayEquals(pcm, Arrays.copyOf(Speaker.heard.toByteArray(), pcm.length));
		// a text line drawn in that row's view plays nothing when tapped
		Speaker.heard.reset();
		// Passing row as convertView checks that a recycled voice row loses its play action.
		ChatActivity.mAdapter.getView(0, row, ChatActivity.msgListView).findViewById(R.id.tv_chatcontent).performClick();
		Phone.run(500);
		assertEquals(0, Speaker.heard.size());

		// a voice of the friend that comes in while recording: the recording goes on and is what is sent
		touch(voice, MotionEvent.ACTION_DOWN);
		ChatTest.post("VoiceAndPicOfCharAction", pcm, "senderId", f[1], "receivingId", ChatTest.myId(), "sendName", "赵六", "type", "2", "pic", "", "w.amr");
		// The friend's voice must be fetched while the button is still held.
		assertTrue(Phone.waitFor(() -> ChatActivity.msgList.size() == 4 && ChatActivity.textSound.containsKey(ChatActivity.msgList.get(3).getContent()), 10000));
		assertTrue(Phone.waitFor(() -> ChatActivity.audioFile.length() > 20000, 10000));
		touch(voice, MotionEvent.ACTION_UP);
		assertTrue(Phone.waitFor(() -> ChatActivity.msgList.size() == 5, 10000));
		// The last push carries this recording, not the friend's w.amr.
		assertArrayEquals(Files.readAllBytes(ChatActivity.textSound.get(ChatActivity.fileName).toPath()), ChatTest.get(ChatTest.lastPush(f[2]).getString("messageContext")));
		// the app keeps voices under /data/data/<package>: leave the host as it was
		ChatActivity.textSound.get(name).delete();
		ChatActivity.textSound.get(ChatActivity.msgList.get(3).getContent()).delete();
		for (File d = new File(ChatActivity.getFilePath()); d.getParentFile() != null; d = d.getParentFile()) {
			d.delete();
		}
	}

	@Test
	public void aVoiceTheServerRefusesIsNotShown() throws Exception {
		Phone.login(Phone.launch(), ChatTest.friends()[0], "123456");
		// A peer the server refuses, so the upload fails.
		ChatActivity chat = ChatTest.chatWith("nobody");
		Phone.view(chat, R.id.btn_sound).performClick();
		microphone();
		View voice = Phone.view(chat, R.id.btn_voice);
		touch(voice, MotionEvent.ACTION_DOWN);
		assertTrue(Phone.waitFor(() -> ChatActivity.audioFile.length() > 0, 10000));
		touch(voice, MotionEvent.ACTION_UP);
		assertTrue(Phone.waitFor(() -> "录音上传未成功,请重新上传".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// The refused voice is not added to the chat.
		assertEquals(0, ChatActivity.msgList.size());
		// a quick tap while the background worker is busy (as while a voice plays): the recording still ends and goes up
		CountDownLatch busy = new CountDownLatch(1);
		// AsyncTask.execute uses the serial executor, so this task holds up later AsyncTasks until
		// busy is counted down.
		AsyncTask.execute(() -> { try { busy.await(); } catch (InterruptedException e) { } });
		touch(voice, MotionEvent.ACTION_DOWN);
		touch(voice, MotionEvent.ACTION_UP);
		// Released only after the UP, so ending the recording must not wait on that executor.
		busy.countDown();
		assertTrue(Phone.waitFor(() -> "录音上传未成功,请重新上传".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// sound again: the text box is back
		Phone.view(chat, R.id.btn_sound).performClick();
		assertEquals(View.GONE, voice.getVisibility());
		assertEquals(View.VISIBLE, Phone.view(chat, R.id.et_sendmessage).getVisibility());
	}
}
