/*
 * An EditText whose paste handling swaps a lone pasted object replacement character for the
 * clipboard's text and then re-sets the content as plain editable text; on Android N and later it
 * also turns off suggestions.
 */
package com.selrorex.onemms.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.selrorex.onemms.util.OsUtil;

/**
 * A plain EditText that doesn't need any character formatting
 */
public class PlainTextEditText extends EditText {
	public PlainTextEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
    public boolean onTextContextMenuItem(int id) {
        boolean consumed;
        if (id == android.R.id.paste) {
            // The selection start from before the paste is kept so the size of the pasted range
            // can be measured afterwards.
            int startSelection = getSelectionStart();
            consumed = super.onTextContextMenuItem(id);
            CharSequence text = getText();
            int selectionStart = getSelectionStart();
            int selectionEnd = getSelectionEnd();
            // A single object replacement character '\uFFFC' was pasted; replace it with the clipboard text.
            if (selectionStart - startSelection == 1 && text.charAt(selectionStart - 1) == '\uFFFC') {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = clipboard.getPrimaryClip();
                if (clipData != null) {
                    // Only the first clip item is used, and coerceToText turns non-text items into
                    // text.
                    ClipData.Item clipItem = clipData.getItemAt(0);
                    StringBuilder builder = new StringBuilder(text);
                    String itemText = clipItem.coerceToText(getContext()).toString();
                    builder.replace(startSelection, selectionStart, itemText);
                    text = builder.toString();
                    selectionStart = startSelection + itemText.length();
                    selectionEnd = selectionStart;
                }
            }
            // Setting a String drops any spans the paste added, so only plain characters remain.
            setText(text.toString(), BufferType.EDITABLE);
            // After a replacement the caret sits just past the inserted text; otherwise it stays
            // where the paste left it.
            setSelection(selectionStart, selectionEnd);
        } else {
            consumed = super.onTextContextMenuItem(id);
        }
        return consumed;
    }
	
	@Override
    public boolean isSuggestionsEnabled() {
        // From N on, suggestions are always off; older versions keep the default.
        if (OsUtil.isAtLeastN()) {
            return false;
        }
        return super.isSuggestionsEnabled();
    }
}
