/*
 * Connects Unity to one native Android EditText and the soft keyboard. Unity calls the public
 * methods to place, style, fill and set up a single lazily created field. Edits, IME actions,
 * backspace on an empty field, and keyboard visibility and height go back to the
 * AndroidInputUtility object through UnitySendMessage. onResume attaches the field to rootView and
 * installs its listeners and the global-layout listener; onPause removes them and saves the focus
 * state so the next onResume can restore it. Settings such as font size, panel scale, big-emoji
 * limits, markup and input pattern are kept in fields, which the watcher, the filters and the size
 * logic read later.
 */
@file:SuppressLint("SuspiciousImport", "StaticFieldLeak")

package com.pz.life.android

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Build
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowInsets
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import com.unity3d.player.UnityPlayer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * As an object, it keeps one shared state for every Unity call. It implements
 * OnGlobalLayoutListener so that it can register itself on rootView's view tree in onResume.
 */
object KeyboardPlugin : UnityPlugin(), ViewTreeObserver.OnGlobalLayoutListener {

    private const val TAG = "AndroidKeyboardPlugin"

    /**
     * Target object name for every UnitySendMessage call here; the constants below are the method
     * names invoked on it.
     */
    private const val ANDROID_INPUT_UTILITY = "AndroidInputUtility"
    private const val ON_TEXT_CHANGED = "OnTextChanged"
    private const val ON_KEYBOARD_VISIBILITY_CHANGED = "OnKeyboardVisibilityChanged"
    private const val ON_KEYBOARD_SIZE_CHANGED = "OnKeyboardSizeChanged"
    private const val ON_VALUE_REJECTED = "OnValueRejected"
    private const val ON_IME_ACTION = "OnImeAction"
    private const val ON_DELETE_BACKWARDS = "OnDeleteBackwards"

    /**
     * Read only when getInputFilters builds the filter list, so a new pattern applies from the
     * next showKeyboard or updateKeyboard.
     */
    private var inputPattern: Regex? = null
    /**
     * Focus state saved by onPause and used by onResume to request focus again.
     */
    private var wasFocused = false
    /**
     * Last computed state; onGlobalLayout compares against it so the visibility message is sent
     * only on a change.
     */
    private var isKeyboardVisible = false
    private const val MIN_KEYBOARD_HEIGHT_RATIO = 0.15f

    // Unity is only notified when the height actually changes
    private var keyboardHeight: Int = 0
        set(value) {
            if (field == value) {
                return
            }

            field = value
            UnityPlayer.UnitySendMessage(
                ANDROID_INPUT_UTILITY,
                ON_KEYBOARD_SIZE_CHANGED,
                "$value"
            )
        }

    /**
     * Built on first access and not attached to any parent until onResume adds it to rootView.
     */
    internal val editText: HighriseEditText by lazy { createEditText() }

    internal var fontSize: Float = 0f
    internal var panelScale: Float = 0f
    internal var maxBigEmojiCount: Int = 0
    internal var bigEmojisFontSize: Float = 0f
    internal var bigEmojis: Boolean = false
    internal var isMarkupEnabled: Boolean = false
    /**
     * Kept up to date by the focus listener set in onResume; afterTextChanged sends text to Unity
     * only while it is true.
     */
    internal var isFocused: Boolean = false
    /**
     * Replaced on every onResume; onPause removes the current instance, so listeners are not
     * stacked across resumes.
     */
    internal var textWatcher: TextWatcher? = null

    private fun createEditText(): HighriseEditText {
        // Starts with no background, no padding and GONE, so nothing shows until showEditText or
        // showKeyboard makes it VISIBLE.
        return HighriseEditText(activity).apply {
            background = null
            setPadding(0, 0, 0, 0)
            visibility = View.GONE
        }
    }

    private fun setEditTextSelectionToEnd() {
        activity.runOnUiThread {
            editText.setSelection(editText.text.length)
        }
    }

    private fun rejectValue(
        sequence: CharSequence,
        start: Int,
        end: Int,
        spanned: Spanned,
        dstart: Int,
        dend: Int,
    ) {
        // Rebuilds the text the field would have held if the edit had gone through: the kept
        // prefix up to dstart, the inserted range, then the kept suffix from dend. For example,
        // with "abcd", dstart 1, dend 3 and inserted "XY", the result is "aXYd".
        val newValue = StringBuilder()
        newValue.append(spanned.subSequence(0, dstart))
        newValue.append(sequence.subSequence(start, end))
        newValue.append(spanned.subSequence(dend, spanned.length))

        UnityPlayer.UnitySendMessage(
            ANDROID_INPUT_UTILITY,
            ON_VALUE_REJECTED,
            newValue.toString()
        )
    }

    private fun getLengthFilter(maxLength: Int): InputFilter {
        return InputFilter { sequence, start, end, spanned, dstart, dend ->

            val keep = maxLength - (spanned.length - (dend - dstart))

            // No room at all: the whole input is dropped and Unity gets the rejected value.
            if (keep <= 0) {
                rejectValue(sequence, start, end, spanned, dstart, dend)

                ""
            } else if (keep >= end - start) {
                // Null tells Android to accept the input unchanged.
                null
            } else {
                // Partial fit: the input is cut to keep chars. With keep 4 and a 6-char paste, the
                // first 4 are kept, and Unity is not told of the cut.
                val nextPosition = start + keep

                // If the cut would end on a high surrogate, that char is dropped too, so a
                // surrogate pair is never split.
                if (Character.isHighSurrogate(sequence[nextPosition - 1])) {
                    // When that surrogate was the only char that fit, nothing is left, so the
                    // input is rejected as a whole.
                    if (nextPosition - 1 == start) {
                        rejectValue(sequence, start, end, spanned, dstart, dend)

                        return@InputFilter ""
                    }

                    sequence.subSequence(start, nextPosition - 1)
                } else {
                    sequence.subSequence(start, nextPosition)
                }
            }
        }
    }

    private fun getInputFilters(maxLength: Int): Array<InputFilter> {
        val list = mutableListOf<InputFilter>()

        // A maxLength of zero or less adds no length limit; with no pattern either, the returned
        // array is empty and input is unfiltered.
        if (maxLength > 0) {
            list.add(getLengthFilter(maxLength))
        }

        val pattern = inputPattern

        if (pattern != null) {
            // Added after the length filter; Android chains filters in array order, so the pattern
            // sees the already truncated input.
            list.add(toInputFilter(pattern))
        }

        return list.toTypedArray()
    }

    private fun toInputFilter(pattern: Regex): InputFilter {
        return InputFilter { sequence, start, end, spanned, dstart, dend ->
            if (pattern.matches(sequence.toString())) {
                sequence
            } else {
                rejectValue(sequence, start, end, spanned, dstart, dend)

                ""
            }
        }
    }

    private fun getInputType(inputType: Int, autoCapitalize: Boolean, multiline: Boolean, hideInput: Boolean): Int {
        // Unity sends the enum position as an int; any out-of-range index falls back to Text. The
        // three helpers below use the same fallback pattern.
        val types = KeyboardType.values()

        val inputTypeKeyboard =
            if (inputType < 0 || inputType >= types.size) {
                KeyboardType.Text
            } else {
                types[inputType]
            }

        return inputTypeKeyboard.toInputType(autoCapitalize, multiline, hideInput)
    }

    private fun getImeOptions(type: Int, suppressAction: Boolean): Int {
        val types = KeyboardReturnType.values()

        val returnTypeKeyboard =
            if (type < 0 || type >= types.size) {
                KeyboardReturnType.Default
            } else {
                types[type]
            }

        // When suppressAction is set (multiline here), Default maps to IME_ACTION_NONE instead of
        // IME_ACTION_UNSPECIFIED.
        return returnTypeKeyboard.toImeOptions(suppressAction)
    }

    private fun getGravity(textStyleIndex: Int): Int {
        val textStyles = TextAlign.values()

        val textStyle =
            if (textStyleIndex < 0 ||
                textStyleIndex >= textStyles.size
            ) {
                TextAlign.UpperLeft
            } else {
                textStyles[textStyleIndex]
            }

        return textStyle.toGravity()
    }

    private fun setContentType(view: EditText, contentTypeIndex: Int) {
        val contentTypes = KeyboardContentType.values()

        val contentType =
            if (contentTypeIndex < 0 ||
                contentTypeIndex >= contentTypes.size
            ) {
                KeyboardContentType.Default
            } else {
                contentTypes[contentTypeIndex]
            }

        // Only these two content types change anything. Because this runs after inputType is
        // assigned, their input class replaces the one from getInputType; all other types leave it
        // as it was.
        if (contentType == KeyboardContentType.PhoneNumber) {
            view.inputType = InputType.TYPE_CLASS_PHONE
            view.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_YES
            view.setAutofillHints("phoneNumber")
        } else if (contentType == KeyboardContentType.OneTimePassword) {
            view.inputType = InputType.TYPE_CLASS_NUMBER
            view.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_YES
            view.setAutofillHints("smsOTPCode")
        }
    }

    private fun getFontStyle(fontStyleIndex: Int): FontStyle {
        val fontStyles = FontStyle.values()

        return if (fontStyleIndex < 0 ||
            fontStyleIndex >= fontStyles.size
        ) {
            FontStyle.Normal
        } else {
            fontStyles[fontStyleIndex]
        }
    }

    override fun onGlobalLayout() {
        val visibleDisplayFrame: Rect = Rect().also {
            rootView.getWindowVisibleDisplayFrame(it)
        }

        val isKeyboardVisiblePrevious = isKeyboardVisible

        // On API 35 and newer, visibility comes straight from the IME window insets; a missing
        // insets object counts as hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            isKeyboardVisible = rootView.rootWindowInsets?.isVisible(WindowInsets.Type.ime()) ?: false
        } else {
            // Older versions: a large enough gap below the visible frame is taken as the keyboard
            val rootViewHeight = rootView.height

            val newKeyboardHeight = (rootViewHeight - visibleDisplayFrame.bottom).coerceAtLeast(0)
            // Example: root height 2000 and visible bottom 1200 give an 800 px gap, which is over
            // 2000 × 0.15 = 300, so the keyboard counts as visible; a 100 px gap counts as hidden.
            isKeyboardVisible = newKeyboardHeight > rootViewHeight * MIN_KEYBOARD_HEIGHT_RATIO
        }

        if (isKeyboardVisiblePrevious != isKeyboardVisible) {
            UnityPlayer.UnitySendMessage(
                ANDROID_INPUT_UTILITY,
                ON_KEYBOARD_VISIBILITY_CHANGED,
                "$isKeyboardVisible"
            )
        }

        // A hidden keyboard always reports height 0; a visible one uses the IME bottom inset or
        // the same gap as above, floored at 0.
        val newKeyboardHeight = if (isKeyboardVisible) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                rootView.rootWindowInsets?.getInsets(WindowInsets.Type.ime())?.bottom ?: 0
            } else {
                val rootViewHeight = rootView.height
                (rootViewHeight - visibleDisplayFrame.bottom).coerceAtLeast(0)
            }
        } else {
            0
        }

        // Goes through the setter, so Unity gets a size message only when the value differs.
        keyboardHeight = newKeyboardHeight
    }

    internal fun onPause() {
        // Saved before the field is detached, because removing it from the window can clear its
        // focus.
        wasFocused = isFocused

        // All three removals are needed so the next onResume, which adds a new watcher and
        // listener and re-adds the view, leaves no duplicates.
        editText.removeTextChangedListener(textWatcher)
        rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        rootView.removeView(editText)
    }

    internal fun onResume() {
        // Resets the height so a stale value from before the pause is not kept; if it was nonzero,
        // Unity gets "0".
        keyboardHeight = 0

        // addView fails on a view that still has a parent, so the field is detached from any
        // parent first.
        if (editText.parent != null) {
            (editText.parent as ViewGroup).removeView(editText)
        }

        rootView.addView(editText)

        // Only search, go, send and done are forwarded and consumed; any other action returns
        // false so the field handles it as usual.
        editText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_GO ||
                actionId == EditorInfo.IME_ACTION_SEND ||
                actionId == EditorInfo.IME_ACTION_DONE
            ) {
                UnityPlayer.UnitySendMessage(
                    ANDROID_INPUT_UTILITY,
                    ON_IME_ACTION,
                    actionId.toString()
                )

                true
            } else {
                false
            }
        }

        // Returns true, consuming the event, only for a DEL key-down on an empty field, which
        // becomes OnDeleteBackwards. Every other key goes on to the field.
        editText.setOnKeyListener { _, _, event ->
            (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DEL &&
                    editText.editableText.toString().isEmpty()).also {
                if (it) {
                    UnityPlayer.UnitySendMessage(
                        ANDROID_INPUT_UTILITY,
                        ON_DELETE_BACKWARDS,
                        ""
                    )
                }
            }
        }

        editText.onFocusChangeListener = OnFocusChangeListener { _, hasFocus ->
            this@KeyboardPlugin.isFocused = hasFocus
        }

        textWatcher = object : TextWatcher {

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
                // Link detection only runs when markup is on.
                if (!isMarkupEnabled) return

                val editable = editText.text
                // The callback swaps in new text with the watcher detached, so the replacement
                // does not run this watcher again or send OnTextChanged.
                UnityMarkupParser.detectEditedLinks(editable, start, count) { newText ->
                    editText.removeTextChangedListener(textWatcher)
                    editText.setText(newText)
                    setEditTextSelectionToEnd()
                    editText.addTextChangedListener(textWatcher)
                }
            }

            override fun afterTextChanged(s: Editable?) {
                // Edits made while the field is unfocused are not sent to Unity.
                if (isFocused) {
                    // Posted, so the text is read on a later main-loop pass after this edit has
                    // finished.
                    editText.post {
                        val text = editText.editableText.toString()

                        updateTextSize(text)

                        // With markup on, Unity gets the editable rebuilt as markup rather than
                        // the plain string.
                        val modifiedText = if (isMarkupEnabled) {
                            UnityMarkupBuilder.build(editText.editableText)
                        } else text

                        UnityPlayer.UnitySendMessage(
                            ANDROID_INPUT_UTILITY,
                            ON_TEXT_CHANGED,
                            modifiedText
                        )
                    }
                }
            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}
        }

        editText.addTextChangedListener(textWatcher)

        rootView.viewTreeObserver.addOnGlobalLayoutListener(this)

        // Restores focus only if the field had it at the last onPause.
        if (wasFocused) {
            editText.requestFocus()
        }
    }

    internal fun updateTextSize(text: String) {
        lifecycleScope.launch {
            // Does nothing when big emojis are off, leaving the size as it is.
            if (bigEmojis) {
                val isBigEmojis = EmojiUtil.shouldRenderBigEmojis(text, maxBigEmojiCount)

                val textSize = if (isBigEmojis) bigEmojisFontSize else fontSize
                // Example: fontSize 20 and panelScale 1.5 give 30 px; if the text qualifies as big
                // emojis, bigEmojisFontSize is used in place of 20.
                val scaledFontSize = textSize * panelScale

                withContext(Dispatchers.Main) {
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledFontSize)
                }
            }
        }
    }

    /**
     * Fetched from the activity on every access rather than stored.
     */
    internal val inputMethodManager: InputMethodManager
        get() = activity.getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager

    internal suspend fun parseUnityMarkup(text: String): CharSequence {
        // Parsing runs on the Default dispatcher; with markup off, the text is returned as is.
        return if (isMarkupEnabled) withContext(Dispatchers.Default) {
            UnityMarkupParser.parse(text)
        } else text
    }

    fun hideEditText() {
        activity.runOnUiThread {
            // Only hides the view; focus and the soft keyboard are left alone.
            editText.visibility = View.GONE
        }
    }

    fun hideKeyboard() {
        activity.runOnUiThread {
            // Clearing focus also sets isFocused to false through the focus listener, so later
            // edits stop reaching Unity.
            editText.clearFocus()

            inputMethodManager.hideSoftInputFromWindow(
                editText.windowToken,
                0
            )
        }
    }

    fun showEditText(
        text: String,
        x: Float,
        y: Float,
        width: Float,
        height: Float,
        fontSize: Float,
        panelScale: Float,
        rgba: String,
        textStyle: Int,
        bigEmojis: Boolean,
    ) {
        // Stored so updateTextSize can scale big-emoji sizes later from the same values.
        this@KeyboardPlugin.fontSize = fontSize
        this@KeyboardPlugin.panelScale = panelScale
        this@KeyboardPlugin.bigEmojis = bigEmojis

        lifecycleScope.launch(Dispatchers.Main) {
            editText.run {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize * panelScale)
                setTextColor(Color.parseColor(rgba.toARGB()))
                typeface = getFontStyle(textStyle).toTypeface()
                // The call suspends while markup is parsed off the main thread, then sets the text
                // back on Main.
                setText(parseUnityMarkup(text))
            }

            updateEditTextRect(x, y, width, height)
            setEditTextSelectionToEnd()

            // Posted, so the field becomes visible and takes focus on a later pass, after text,
            // style and rect are set. The keyboard itself is shown only by showKeyboard.
            editText.post {
                editText.visibility = View.VISIBLE
                editText.requestFocus()
            }
        }
    }

    fun showKeyboard(
        inputType: Int,
        returnType: Int,
        contentTypeIndex: Int,
        enableAutoCapitalize: Boolean,
        maxLength: Int,
        allowMultipleLines: Boolean,
        textAligment: Int,
        hideInput: Boolean,
    ) {
        // Does nothing for an activity that is finishing or destroyed.
        if (activity.isFinishing || activity.isDestroyed) return

        activity.runOnUiThread {
            editText.apply {
                setSingleLine(!allowMultipleLines)
                imeOptions = getImeOptions(returnType, allowMultipleLines)
                this.inputType = getInputType(
                    inputType,
                    enableAutoCapitalize,
                    allowMultipleLines,
                    hideInput
                )
                gravity = getGravity(textAligment)
                // Rebuilt from the current maxLength and inputPattern on every call.
                filters = getInputFilters(maxLength)

                // Runs last so that phone and one-time-password types override the input type set
                // above.
                setContentType(
                    editText,
                    contentTypeIndex
                )
            }

            // showSoftInput needs a field in a window. If not attached yet, the same steps wait
            // for the attach event, and that listener removes itself so it runs once.
            if (editText.isAttachedToWindow) {
                editText.visibility = View.VISIBLE
                editText.requestFocus()

                inputMethodManager.showSoftInput(
                    editText,
                    InputMethodManager.SHOW_IMPLICIT
                )
            } else {
                editText.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {

                    override fun onViewAttachedToWindow(view: View) {
                        editText.removeOnAttachStateChangeListener(this)
                        editText.visibility = View.VISIBLE
                        editText.requestFocus()

                        inputMethodManager.showSoftInput(
                            editText,
                            InputMethodManager.SHOW_IMPLICIT
                        )
                    }

                    override fun onViewDetachedFromWindow(v: View) {}
                })
            }
        }
    }

    fun updateBigEmojiParameters(
        maxBigEmojiCount: Int,
        bigEmojisFontSize: Float,
    ) {
        // Not applied on its own; takes effect at the next updateTextSize, which runs after a
        // focused edit.
        this@KeyboardPlugin.maxBigEmojiCount = maxBigEmojiCount
        this@KeyboardPlugin.bigEmojisFontSize = bigEmojisFontSize
    }

    fun updateEditTextColor(rgba: String) {
        activity.runOnUiThread {
            editText.setTextColor(Color.parseColor(rgba.toARGB()))
        }
    }

    fun updateEditTextFontSize(
        fontSize: Float,
        panelScale: Float,
    ) {
        activity.runOnUiThread {
            // Stored as well, so later big-emoji resizing uses the new scale.
            this@KeyboardPlugin.fontSize = fontSize
            this@KeyboardPlugin.panelScale = panelScale

            editText.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                fontSize * panelScale
            )
        }
    }

    fun updateEditTextRect(
        x: Float,
        y: Float,
        width: Float,
        height: Float,
    ) {
        activity.runOnUiThread {
            val lp: ViewGroup.LayoutParams = editText.layoutParams

            (lp as FrameLayout.LayoutParams).run {
                this.width = width.toInt()
                this.height = height.toInt()

                this.leftMargin = x.toInt()
                // Example: root width 1080, x 100 and width 500 give a right margin of 1080 - 600
                // = 480.
                this.rightMargin = rootView.width - (x + width).toInt()
                this.topMargin = y.toInt()
            }

            // Assigning the params back is what makes the view take the new size and margins.
            editText.layoutParams = lp
        }
    }

    fun updateEditableText(text: String) {
        lifecycleScope.launch {
            withContext(Dispatchers.Main) {
                // setText runs the text watcher, so a focused field also sends OnTextChanged with
                // the new text.
                editText.setText(parseUnityMarkup(text))
                setEditTextSelectionToEnd()
            }
        }
    }

    fun updateInputPattern(pattern: String?) {
        // A null pattern clears the filter; an invalid pattern makes the Regex constructor throw
        // here.
        this@KeyboardPlugin.inputPattern = if (pattern == null) null else Regex(pattern)
    }

    fun updateKeyboard(
        inputType: Int,
        returnType: Int,
        contentTypeIndex: Int,
        enableAutoCapitalize: Boolean,
        maxLength: Int,
        allowMultipleLines: Boolean,
        textAligment: Int,
        hideInput: Boolean,
    ) {
        // Same setup as showKeyboard, but it neither shows the field nor requests focus or the
        // keyboard; it only moves the cursor to the end.
        if (activity.isFinishing || activity.isDestroyed) return

        activity.runOnUiThread {
            editText.apply {
                setSingleLine(!allowMultipleLines)
                imeOptions = getImeOptions(returnType, allowMultipleLines)
                this.inputType = getInputType(
                    inputType,
                    enableAutoCapitalize,
                    allowMultipleLines,
                    hideInput
                )
                gravity = getGravity(textAligment)
                filters = getInputFilters(maxLength)

                setContentType(
                    editText,
                    contentTypeIndex
                )

                setEditTextSelectionToEnd()
            }
        }
    }

    fun updateMarkup(isMarkupEnabled: Boolean) {
        // Read by the text watcher and by parseUnityMarkup on their next use.
        this@KeyboardPlugin.isMarkupEnabled = isMarkupEnabled
    }
}

/**
 * START and END follow the layout direction, so left and right swap in right-to-left layouts.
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
 * Moves the last two chars to the front, so an RRGGBBAA string such as "FF000080" becomes
 * "#80FF0000", the AARRGGBB form that Color.parseColor reads.
 */
internal fun String.toARGB() = "#${takeLast(2)}${dropLast(2)}"

internal fun KeyboardReturnType.toImeOptions(suppressAction: Boolean) = when (this) {
  KeyboardReturnType.Default -> if (suppressAction) EditorInfo.IME_ACTION_NONE else EditorInfo.IME_ACTION_UNSPECIFIED
  KeyboardReturnType.Send -> EditorInfo.IME_ACTION_SEND
  KeyboardReturnType.Search -> EditorInfo.IME_ACTION_SEARCH
}

/**
 * The first flag only matters for Password (visible or hidden variation) and the second only for
 * Text (multi-line). The third adds no-suggestions to every type.
 */
internal fun KeyboardType.toInputType(visible: Boolean, multiline: Boolean, noSuggestions: Boolean): Int {
  val inputType = when (this) {
    KeyboardType.Text -> if (multiline) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE else InputType.TYPE_CLASS_TEXT
    KeyboardType.EmailAddress -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
    KeyboardType.Number -> InputType.TYPE_CLASS_NUMBER
    KeyboardType.Password -> InputType.TYPE_CLASS_TEXT or if (visible) InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD else InputType.TYPE_TEXT_VARIATION_PASSWORD
    KeyboardType.NumberPassword -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
  }

  return inputType or if (noSuggestions) InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS else 0
}

/**
 * Uses the default typeface family; only the style changes.
 */
internal fun FontStyle.toTypeface() = Typeface.defaultFromStyle(
  when (this) {
    FontStyle.Normal -> Typeface.NORMAL
    FontStyle.Bold -> Typeface.BOLD
    FontStyle.Italic -> Typeface.ITALIC
    FontStyle.BoldAndItalic -> Typeface.BOLD_ITALIC
  }
)
