/*
 * Turns Unity rich-text markup into an Android Spannable, and removes whole link spans that an
 * edit touches. parse walks the input once. It copies plain characters and passes each recognized
 * opening tag to a helper, which appends the tag's content, sets a span on it and returns the
 * index where scanning resumes. Bold content may hold color tags and link content may hold bold
 * tags, so the helpers call one another.
 */
package com.pz.life.android

import android.graphics.Color
import android.graphics.Typeface
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan

object UnityMarkupParser {

    /**
     * Deletes the union of every LinkSpan overlapping the edited range [start, start + count) from
     * a builder made from text, then passes that builder to onLinksEdited; the callback is not
     * called if no link is touched. Example: with links at 2–6 and 8–12, start 5 and count 4 give
     * the range 5–9, which hits both links, so 2–12 is removed, including the unlinked text
     * between them. With count 0, a link is hit only when start lies strictly inside it.
     */
    fun detectEditedLinks(text: CharSequence, start: Int, count: Int, onLinksEdited: (Editable) -> Unit) {
        val ss = SpannableStringBuilder(text)
        val links = ss.getSpans(0, ss.length, LinkSpan::class.java)

        // Range of text that is being edited
        val editStart = start
        val editEnd = start + count
        var lowestStart = Int.MAX_VALUE
        var highestEnd = 0
        var foundLinks = false

        for (span in links) {
            val spanStart = ss.getSpanStart(span)
            val spanEnd = ss.getSpanEnd(span)

            // Check if the edit overlaps with this span at all
            if (editStart < spanEnd && editEnd > spanStart) {
                // Extend removal range to cover this whole span
                if (spanStart < lowestStart) lowestStart = spanStart
                if (spanEnd > highestEnd)   highestEnd = spanEnd
                foundLinks = true
            }
        }

        if (foundLinks) {
            ss.replace(lowestStart, highestEnd, "")
            onLinksEdited(ss)
        }
    }

    fun parse(input: String): Spannable {
        val ss = SpannableStringBuilder()
        var i = 0

        while (i < input.length) {
            when {
                input.startsWith("<b>", i) -> {
                    i = applyBoldSpan(input, ss, i)
                }
                // startsWithTag also requires a '>' later in the input, so the helpers' search for
                // the end of the tag finds one; a "<color=#" with no '>' after it is copied as
                // plain text.
                input.startsWithTag("<color=#", i) -> {
                    i = applyColorSpan(input, ss, i)
                }
                input.startsWithTag("<link=", i) -> {
                    i = applyLinkSpan(input, ss, i)
                }
                else -> {
                    ss.append(input[i])
                    i++
                }
            }
        }

        return ss
    }

    private fun applyBoldSpan(text: String, builder: SpannableStringBuilder, start: Int): Int {
        val contentStart = start + 3
        var contentEnd = text.indexOf("</b>", contentStart) // content ending index
        // Without a closing </b>, only the opening tag is dropped, and the text after it is parsed
        // as ordinary input.
        if (contentEnd == -1) return contentStart

        val spanStart = builder.length
        var i = contentStart

        while (i < contentEnd) {
            if (text.startsWith("<color=#", i)) {
                i = applyColorSpan(text, builder, i, contentEnd)
            } else {
                builder.append(text[i])
                i++
            }
        }

        val spanEnd = builder.length
        if (spanStart != spanEnd) {
            builder.setSpan(
                StyleSpan(Typeface.BOLD),
                spanStart,
                spanEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        return contentEnd + 4 // skip over </b>
    }

    private fun applyColorSpan(
        text: String,
        builder: SpannableStringBuilder,
        start: Int,
        limit: Int = text.length
    ): Int {
        // start + 8 is just past "<color=#"; the substring from start + 7 keeps the '#' that
        // Color.parseColor expects for hex values.
        val colorEnd = text.indexOf('>', start + 8)
        val hexColor = text.substring(start + 7, colorEnd)
        val parsedColor = try {
            Color.parseColor(hexColor.toARGB())
        } catch (e: IllegalArgumentException) {
            // Invalid color
            builder.append(text, start, colorEnd + 1)
            // A color that cannot be parsed leaves the whole opening tag in the output as literal
            // text.
            return colorEnd + 1
        }

        var contentEnd = text.indexOf("</color>", colorEnd + 1)
        // Inside bold, limit is the index of </b>, so the colored text never runs past the end of
        // the bold text.
        if (contentEnd > limit) contentEnd = limit
        if (contentEnd == -1) return start + 17

        val sectionStart = builder.length
        builder.append(text, colorEnd + 1, contentEnd)
        val sectionEnd = builder.length

        if (sectionStart != sectionEnd) {
            builder.setSpan(
                ForegroundColorSpan(parsedColor),
                sectionStart,
                sectionEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // When the content was clipped at limit, there is no </color> to skip, so the caller's
        // loop resumes at limit and stops at its own </b>.
        return if (limit == text.length || contentEnd != limit) contentEnd + 8 else limit
    }
    private fun applyLinkSpan(text: String, builder: SpannableStringBuilder, start: Int): Int {
        // Read the link target between '=' and '>'
        val linkStart = text.indexOf("=", start) + 1
        val linkEnd = text.indexOf(">", linkStart)
        val link = text.substring(linkStart, linkEnd)
        val contentEnd = text.indexOf("</link>", linkEnd)
        if (contentEnd == -1) {
            // Skips "<link=", the target and '>' (6 + length + 1 characters), so only the opening
            // tag is dropped.
            return start + 7 + link.length
        }

        // Read and append contents until </link> is found
        val sectionStart = builder.length
        var i = linkEnd + 1
        while (i < contentEnd) {
            if (text.startsWith("<b>", i)) {
                i = applyBoldSpan(text, builder, i)
            } else {
                builder.append(text[i])
                i++
            }
        }
        val sectionEnd = builder.length
        if (sectionStart != sectionEnd) {
            builder.setSpan(LinkSpan(link), sectionStart, sectionEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        return contentEnd + 7
    }

    private fun String.startsWithTag(tag: String, start: Int): Boolean {
        return startsWith(tag, start) && indexOf('>', start) != -1
    }

    // Turns "#RRGGBBAA" into "#AARRGGBB"; "#RRGGBB" has no alpha and stays as it is
    private fun String.toARGB(): String {
        // For example, "#11223344" becomes "#44112233".
        return if (length == 7) this else "#" + takeLast(2) + drop(1).dropLast(2)
    }
}
