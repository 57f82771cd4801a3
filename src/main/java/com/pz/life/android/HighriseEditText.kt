/*
 * Text field that clears IME_FLAG_NO_ENTER_ACTION after the superclass fills the editor info, so
 * the keyboard may show its action key.
 */
package com.pz.life.android

import android.content.Context
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.EditText

class HighriseEditText(context: Context) : EditText(context) {

  override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
    val ic = super.onCreateInputConnection(outAttrs)
    outAttrs.imeOptions = outAttrs.imeOptions and EditorInfo.IME_FLAG_NO_ENTER_ACTION.inv()
    return ic
  }
}
