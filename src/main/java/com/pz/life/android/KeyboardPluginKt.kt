@file:SuppressLint("SuspiciousImport", "StaticFieldLeak")

package com.pz.life.android

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.text.InputType
import android.view.Gravity
import android.view.inputmethod.EditorInfo

/**
 * START and END follow layout direction, so left and right swap in right-to-left layouts.
 */
internal fun TextAlign.toGravity() = when (this) {
  TextAlign.UpperLeft -> Gravity.TOP or Gravity.START
  TextAlign.UpperCenter -> Gravity.TOP or Gravity.CENTER_HORIZONTAL
  TextAlign.UpperRight -> Gravity.TOP or Gravity.END
  TextAlign.MiddleLeft -> Gravity.CENTER_VERTICAL or Gravity.START
  TextAlign.MiddleCenter -> Gravity.CENTER
  TextAlign.MiddleRight -> Gravity.CENTER_VERTICAL or Gravity.END
  TextAlign.LowerLeft -> Gravity.BOTTOM or Gravity.START
  TextAlign.LowerCenter -> Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
  TextAlign.LowerRight -> Gravity.BOTTOM or Gravity.END
}

/**
 * Moves the last two characters to the front. "FF000080" (RRGGBBAA) becomes "#80FF0000"
 * (#AARRGGBB).
 */
internal fun String.toARGB() = "#${takeLast(2)}${dropLast(2)}"

internal fun KeyboardReturnType.toImeOptions(suppressAction: Boolean) = when (this) {
  // With suppressAction, IME_ACTION_NONE hides the action key. Otherwise the keyboard picks its
  // own action.
  KeyboardReturnType.Default -> if (suppressAction) EditorInfo.IME_ACTION_NONE else EditorInfo.IME_ACTION_UNSPECIFIED
  KeyboardReturnType.Send -> EditorInfo.IME_ACTION_SEND
  KeyboardReturnType.Search -> EditorInfo.IME_ACTION_SEARCH
}

internal fun KeyboardType.toInputType(visible: Boolean, multiline: Boolean, noSuggestions: Boolean): Int {
  val inputType = when (this) {
    KeyboardType.Text -> if (multiline) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE else InputType.TYPE_CLASS_TEXT
    KeyboardType.EmailAddress -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
    KeyboardType.Number -> InputType.TYPE_CLASS_NUMBER
    // The visible variation keeps password semantics but shows the typed characters.
    KeyboardType.Password -> InputType.TYPE_CLASS_TEXT or if (visible) InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD else InputType.TYPE_TEXT_VARIATION_PASSWORD
    KeyboardType.NumberPassword -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
  }

  // The no-suggestions flag is added on top of every type, including the number classes.
  return inputType or if (noSuggestions) InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS else 0
}

internal fun FontStyle.toTypeface() = Typeface.defaultFromStyle(
  when (this) {
    FontStyle.Normal -> Typeface.NORMAL
    FontStyle.Bold -> Typeface.BOLD
    FontStyle.Italic -> Typeface.ITALIC
    FontStyle.BoldAndItalic -> Typeface.BOLD_ITALIC
  }
)
