package com.pz.life.android

import android.icu.lang.UCharacter
import android.icu.lang.UProperty
import android.icu.text.BreakIterator

object EmojiUtil {

    private const val VARIATION_SELECTOR_EMOJI = 0xFE0F
    private const val COMBINING_KEYCAP = 0x20E3

    /**
     * True when the text holds nothing but emoji, at least one and at most [maxBigEmojiCount].
     * They are counted as the user sees them: a flag, a family or a skin-toned hand counts once.
     */
    fun shouldRenderBigEmojis(text: String, maxBigEmojiCount: Int): Boolean {
        val characters = BreakIterator.getCharacterInstance().apply { setText(text) }
        var count = 0
        var start = characters.first()
        var end = characters.next()

        while (end != BreakIterator.DONE) {
            if (!isEmoji(text.substring(start, end)) || ++count > maxBigEmojiCount) return false

            start = end
            end = characters.next()
        }

        return count > 0
    }

    /**
     * Digits, '#' and '*' carry the emoji property only for their keycap forms, so a character
     * without emoji presentation counts only with the emoji variation selector or a keycap.
     */
    private fun isEmoji(character: String): Boolean {
        val first = character.codePointAt(0)

        return UCharacter.hasBinaryProperty(first, UProperty.EMOJI_PRESENTATION) ||
            UCharacter.hasBinaryProperty(first, UProperty.EMOJI) &&
            character.codePoints().anyMatch { it == VARIATION_SELECTOR_EMOJI || it == COMBINING_KEYCAP }
    }
}
