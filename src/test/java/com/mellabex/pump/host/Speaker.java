package com.mellabex.pump.host;

import android.media.AudioTrack;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/** Host setup, the phone's speaker: Robolectric's AudioTrack, which also hears 16-bit samples (big-endian here). */
@Implements(AudioTrack.class)
public class Speaker extends ShadowAudioTrack {
	/**
	 * Static, so it collects the samples of every track written in this process.
	 */
	public static final ByteArrayOutputStream heard = new ByteArrayOutputStream();

	@Implementation
	protected int native_write_short(short[] a, int off, int n, int format, boolean blocking) {
		for (int i = off; i < off + n; i++) {
			// The high byte goes first, then the low byte; write keeps only the low 8 bits of the
			// int, so 0x1234 gives 0x12 then 0x34.
			heard.write(a[i] >> 8);
			heard.write(a[i]);
		}
		// Reports all n samples as written.
		return n;
	}
}
