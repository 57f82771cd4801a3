package com.pz.life.android

import android.text.Spannable
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan

/**
 * A builder object for creating Unity markup from a Spannable
 * that contains various spans (styles, colors, and links).
 *
 * This class processes the spans within a Spannable to
 * convert them into a formatted markup string suitable for
 * Unity's rich text format.
 */
object UnityMarkupBuilder {
	/**
	 * Calculates the offset for a given span position
	 * based on the cumulative lengths of deeper nested spans.
	 *
	 * @param position The position in the Spannable.
	 * @param offsets A mutable map containing span offsets.
	 * @return The calculated offset for the specified position.
	 */
	private fun calculateOffset(position: Int, offsets: MutableMap<Any, Int>): Int {
		// Sums the tag lengths recorded at positions before this one, giving how far the position
		// has moved in the markup. For example, offsets {0: 3} with position 5 gives 3, while {5:
		// 3} with position 5 gives 0.
		var offset = 0
		
		for ((innerStart, innerLength) in offsets) {
			if (innerStart is Int && innerStart >= position) continue
			
			offset += innerLength
		}
		
		return offset
	}
	
	/**
	 * Records a tag of the given length inserted at a position, so that every
	 * later position moves by that length.
	 *
	 * @param position The position in the Spannable.
	 * @param length The length of the inserted tag.
	 * @param offsets A mutable map containing span offsets.
	 */
	private fun updateOffset(position: Int, length: Int, offsets: MutableMap<Any, Int>) {
		offsets[position] = (offsets[position] ?: 0) + length
	}
	
	/**
	 * Builds Unity markup from the provided Spannable
	 * by processing its spans.
	 *
	 * This method sorts the spans in descending order to ensure correct
	 * insertion of styles and handles various types of spans.
	 *
	 * @param spannable The Spannable containing the formatted text.
	 * @return A string representing the Unity markup of the
	 * input Spannable.
	 */
	fun build(spannable: Spannable): String {
		// Processed from the last start backwards, so inserted tags sit only at or after the
		// positions of spans still to come.
		val spans = spannable.getSpans(0, spannable.length, Any::class.java)
			.sortedByDescending { spannable.getSpanStart(it) }
		
		val markup = StringBuilder(spannable)
		val offsets = mutableMapOf<Any, Int>()
		
		for (span in spans) {
			// Offsets map plain-text positions to positions in markup, which already holds tags
			// inserted for later-starting spans.
			val start = spannable.getSpanStart(span) + calculateOffset(spannable.getSpanStart(span), offsets)
			val end = spannable.getSpanEnd(span) + calculateOffset(spannable.getSpanEnd(span), offsets)
			
			// Spans of other types add no tags and no offset.
			when (span) {
				is StyleSpan -> {
					markup.insert(start, "<b>")
					// end + 3 skips the opening tag just inserted. Every StyleSpan becomes bold,
					// whatever its style.
					markup.insert(end + 3, "</b>")
					
					updateOffset(start, 3, offsets)
					// A closing tag moves the span's own end too, so that an enclosing span closes
					// after it: it is recorded one position before.
					updateOffset(spannable.getSpanEnd(span) - 1, 4, offsets)
				}
				is ForegroundColorSpan -> {
					// For example, 0x80FF0000 formats as #80FF0000 and becomes #FF000080.
					val color = String.format("#%08X", span.foregroundColor)
					// Android-specific format is AARRGGBB,
					// Unity-specific format is RRGGBBAA.
					val converted = color.substring(3) + color.substring(1, 3)
					
					markup.insert(start, "<color=#$converted>")
					// 17 is the length of the opening tag: "<color=" (7) + "#RRGGBBAA" (9) + ">"
					// (1).
					markup.insert(end + 17, "</color>")
					
					updateOffset(start, 17, offsets)
					updateOffset(spannable.getSpanEnd(span) - 1, 8, offsets)
				}
				is LinkSpan -> {
					markup.insert(start, "<link=${span.url}>")
					// "<link=" and ">" add 7 characters on top of the url length.
					markup.insert(end + 7 + span.url.length, "</link>")
					
					updateOffset(start, 7 + span.url.length, offsets)
					updateOffset(spannable.getSpanEnd(span) - 1, 7, offsets)
				}
			}
		}
		
		// Ensure proper closing of tags.
		return markup.toString()
			.replace("</b></color>", "</color></b>")
			.replace("</link></color></b>", "</color></b></link>")
	}
}
