/*
 * Runs EmoticonParser on the same text under three service ids and checks how many image and link
 * spans each result holds. It also checks where link spans start and end. Separately, it checks
 * ChatWindowActivity's auto-delete cut-off string against the system clock. The spans and link
 * helpers read the spans off the returned Spanned.
 */
package com.raltelin.multichat.ui;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;

import com.raltelin.multichat.util.EmoticonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the chat window's jobs rest on: emoticon sets and links, the auto-delete cut-off. */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {
	@Test
	public void emoticonsFollowTheServiceSetAndStandAlone() {
		EmoticonParser parser = EmoticonParser.getInstance(RuntimeEnvironment.getApplication());
		// ";;)", ">:D<" and ":)" stand alone, while "a:)b" is joined to letters and must get no
		// image; the address supplies the one link.
		String text = ";;) >:D< a:)b :) www.example.org";
		// Yahoo (2) knows all three standalone symbols; Facebook (3) only :); Twitter (5) none.
		assertEquals(3, spans(parser.applyEmoticonsAndLinks(text, (byte) 2, null), ImageSpan.class));
		assertEquals(1, spans(parser.applyEmoticonsAndLinks(text, (byte) 3, null), ImageSpan.class));
		assertEquals(0, spans(parser.applyEmoticonsAndLinks(text, (byte) 5, null), ImageSpan.class));
		// The link is still found for Twitter, which gets no emoticons at all.
		assertEquals(1, spans(parser.applyEmoticonsAndLinks(text, (byte) 5, null), ClickableSpan.class));
	}

	@Test
	public void aLinkEndsAtPunctuationAndKeepsItsQuery() {
		EmoticonParser parser = EmoticonParser.getInstance(RuntimeEnvironment.getApplication());
		// The trailing semicolon is left out of the link; in the second call the angle brackets
		// stay outside while the path and query stay inside.
		assertEquals("www.example.org", link(parser.applyEmoticonsAndLinks("see www.example.org; ok", (byte) 5, null)));
		assertEquals("http://example.org/a?b=1", link(parser.applyEmoticonsAndLinks("<http://example.org/a?b=1>", (byte) 5, null)));
	}

	private static String link(Spanned text) {
		ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
		// Exactly one link is required, so link() fails the test when it finds none or several.
		assertEquals(1, links.length);
		return text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString();
	}

	@Test
	public void autoDeleteCutOffIsTwentySecondsAgoInTheStoredForm() {
		SimpleDateFormat stored = new SimpleDateFormat("yyyy,MM,dd,HH,mm,ss", Locale.US);
		// The activity is constructed directly, without Robolectric's lifecycle, because only the
		// timestamp helper is used.
		String cutOff = new ChatWindowActivity().timestampMinus20s();
		// The stored form joins the fields with commas; for example, a clock reading 10:00:30
		// gives a cut-off ending in 10,00,10.
		String expected = stored.format(new Date(System.currentTimeMillis() - 20000));
		// One second may pass between the two readings.
		if (!cutOff.equals(expected))
			assertEquals(stored.format(new Date(System.currentTimeMillis() - 21000)), cutOff);
	}

	private static int spans(Spanned text, Class<?> type) {
		// Counts spans of the given type over the whole text.
		return text.getSpans(0, text.length(), type).length;
	}
}
