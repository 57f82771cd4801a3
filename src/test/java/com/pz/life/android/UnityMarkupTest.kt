/*
 * Tests Unity-style link, b and color markup turned into Android spans and back, the detection of
 * edits inside links, and the big-emoji rule. spans() reduces each span to "value start-end" and
 * sorts the results, so the order in which spans were attached does not matter.
 */
package com.pz.life.android

import android.graphics.Typeface
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import com.pz.life.android.EmojiUtil.shouldRenderBigEmojis
import com.pz.life.android.UnityMarkupParser.parse
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UnityMarkupTest {
    private fun spans(s: Spanned) = s.getSpans(0, s.length, Any::class.java).map {
        val v = when (it) {
            is LinkSpan -> it.url
            is StyleSpan -> it.style
            is ForegroundColorSpan -> it.foregroundColor
            else -> it
        }
        "$v ${s.getSpanStart(it)}-${s.getSpanEnd(it)}"
    }.sorted()

    @Test fun parse() {
        val p = parse("a<link=u1><b><color=#FF000080>hi</color></b></link>")
        assertEquals("ahi", p.toString())
        // Markup colors are RRGGBBAA while Android colors are ARGB, so #FF000080 is expected as
        // 0x80FF0000.
        assertEquals(listOf("${0x80FF0000.toInt()} 1-3", "${Typeface.BOLD} 1-3", "u1 1-3"), spans(p))
        // A bad color and a lone "<b" stay as text; an unclosed tag is dropped from the text and
        // gives at most one span.
        for ((m, t) in listOf("<color=#ZZ>hi</color>" to "<color=#ZZ>hi</color>", "a<b" to "a<b",
            "<b>hi" to "hi", "<color=#FF0000FF>hi" to "hi", "<link=u>hi" to "hi", "<link=u><b>hi</link>" to "hi")) {
            val q = parse(m)
            assertEquals(t, q.toString())
            assertTrue(m, spans(q).size <= 1)
        }
        // A close tag that skips an open inner tag keeps its own span and drops the inner one.
        assertEquals(listOf("u 0-2"), spans(parse("<link=u><b>hi</link>")))
        assertEquals(listOf("1 0-2"), spans(parse("<b><color=#FF0000FF>hi</b>")))
    }

    @Test fun roundTrip() {
        for (m in listOf("a<b>b</b>c<color=#00FF00FF>d</color>e<link=x>f</link>g",
            "<b><color=#FF0000FF>hi</color></b>", "<link=u1><b>hi</b></link>",
            "<link=u1><b><color=#FF000080>hi</color></b></link> <b>x</b>",
            "<link=u><b>a<color=#00FF00FF>b</color>c</b>d</link>"))
            assertEquals(m, UnityMarkupBuilder.build(parse(m)))
    }

    @Test fun editedLinks() {
        val s = parse("hi <link=u>bob</link> <link=v>x</link>")
        fun edit(start: Int, count: Int): String? {
            var r: String? = null
            UnityMarkupParser.detectEditedLinks(s, start, count) { r = it.toString() }
            return r
        }
        // The text is "hi bob x", with bob at 3–6 and x at 7–8. Inserting at bob's edges, or
        // changing only the characters beside it, reports nothing.
        assertEquals(listOf(null, null, null, null), listOf(edit(3, 0), edit(6, 0), edit(2, 1), edit(6, 1)))
        // An edit inside a link drops the whole link together with the edited range: (5,3) covers
        // 5–8, which with bob's 3–6 leaves "hi ".
        assertEquals(listOf("hi  x", "hi  x", "hi "), listOf(edit(4, 0), edit(5, 1), edit(5, 3)))
    }

    @Test fun emojiRule() {
        val flag = "\uD83C\uDDEB\uD83C\uDDF7"
        val family = "\uD83D\uDC68\u200D\uD83D\uDC69\u200D\uD83D\uDC67"
        val hand = "\uD83D\uDC4D\uD83C\uDFFD"
        // The flag, family and hand sequences each count as one emoji, so three fit a limit of 3.
        assertTrue(shouldRenderBigEmojis(flag + family + hand, 3))
        assertTrue(shouldRenderBigEmojis("1\uFE0F\u20E3\u2764\uFE0F", 2))
        // Plain characters, a trailing space, a leading letter or a fourth emoji each make the
        // rule false.
        for (t in listOf("", "1", "#", "*", "\u00A9", "$hand ", "a$flag", flag + family + hand + hand))
            assertFalse(t, shouldRenderBigEmojis(t, 3))
    }
}
