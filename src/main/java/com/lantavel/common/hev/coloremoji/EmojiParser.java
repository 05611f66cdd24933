/*
 * Finds emoji sequences in text with one alternation regex built from EmojiPatternData and marks
 * each match with a span so it renders as an emoji. There are two rendering paths. Font mode wraps
 * matches in ColorEmojiTypefaceSpan using the typeface held by EmojiThemeManager. Image mode asks
 * EmojiThemeManager for a Drawable per matched string and attaches an ImageSpan. CharSequence
 * overloads copy the text into a new SpannableStringBuilder only when something matches, while
 * Editable overloads change the given text in place. EmojiThemeManager must load a font or image
 * resources first; otherwise font mode returns text untouched and image mode leaves matches
 * without spans.
 */
package com.lantavel.common.hev.coloremoji;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.lantavel.common.hev.data.EmojiThemeManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiParser {
	
    private static EmojiParser sInstance;
    /**
     * In the overloads that take a type, 0 selects the font-span path and any other value, not
     * only EMOJI_IMAGE_MODE, selects the image path.
     */
    public static int EMOJI_FONT_MODE = 0;
    public static int EMOJI_IMAGE_MODE = 1;

    public static EmojiParser get() {
        if (sInstance == null) {
            synchronized (EmojiParser.class) {
                if (sInstance == null) {
                    sInstance = new EmojiParser();
                }
            }
        }
        return sInstance;
    }

	private final Pattern mPattern;
    /**
     * Read only by hasEmoji; parsing never consults it.
     */
    private final Pattern mExcludePattern;
    
    /**
     * isUpSDKVersionBoundary compares this with SDK_INT, so the three-argument parseEmoji uses
     * font spans from this level upward.
     */
    private static int SDK_VERSION_BOUNDARY = Build.VERSION_CODES.KITKAT;

    private static final String[] sSkinEmojiCode = {"", "\ud83c\udffb", "\ud83c\udffc", "\ud83c\udffd", "\ud83c\udffe",
            "\ud83c\udfff"};
    private static final String[] sGenderEmojiCode = {"\u200d\u2642\ufe0f", "\u200d\u2640\ufe0f"};
    private static String sEmojiPluginPrefix = "emoji_u";
	
    public Pattern getmPattern() {
		return mPattern;
	}

	/**
	 * The constructor is public, so instances besides the singleton can exist, and each one
	 * compiles both patterns again from the full pattern data.
	 */
	public EmojiParser() {
    	mPattern = buildPattern();
    	mExcludePattern = buildExcludePattern();
    }

    /**
     * Builds the compiled regular expression used for finding smileys.
     */
    private Pattern buildPattern() {
        // Entries are appended unescaped, so each must be a valid regex fragment; alternatives are
        // tried left to right, so an earlier entry that is a prefix of a later one wins at the
        // same position.
        StringBuilder patternString = new StringBuilder();
        patternString.append('(');
        for (String s : EmojiPatternData.sData){
			patternString.append(s);
			patternString.append('|');
		}
        // Overwriting the trailing '|' with ')' closes the group, turning "(a|b|" into "(a|b)".
        patternString.replace(patternString.length() - 1, patternString.length(), ")");

        return Pattern.compile(patternString.toString());
    }
    
    /**
     * Builds the compiled regular expression for the emoji excluded in hasEmoji.
     */    
    private Pattern buildExcludePattern() {
        StringBuilder patternString = new StringBuilder();
        patternString.append('(');
        for (String s : EmojiPatternData.sDataExclude){
			patternString.append(s);
			patternString.append('|');
		}
    	
        patternString.replace(patternString.length() - 1, patternString.length(), ")");

        return Pattern.compile(patternString.toString());
    }
    
    /**
     * Returns the input itself when no font is loaded, when the text is empty or when nothing
     * matches; otherwise it returns a copy with one color-font span per match.
     */
    private CharSequence parseEmojiUpSDK19(CharSequence text, boolean needClean) {
	    if (EmojiThemeManager.getCurrentEmojiFont() == null) {
	        return text;
	    }

	    SpannableStringBuilder builder = null;
	    if (!TextUtils.isEmpty(text)) {
	        Matcher matcher = mPattern.matcher(text);

	        boolean hasFound = matcher.find();
	        if (hasFound) {
	            builder = new SpannableStringBuilder(text);
	            // Removes color spans copied over from the input, so parsing already parsed text
	            // does not stack a second span on each emoji.
	            if (needClean) {
	            	cleanColorEmojiSpans(builder);
	            }
	        }

	        while (hasFound) {
	            ColorEmojiTypefaceSpan span = new ColorEmojiTypefaceSpan(EmojiThemeManager.getCurrentEmojiFont());
	            // With SPAN_INCLUSIVE_EXCLUSIVE, text inserted at the start of a match joins the
	            // span, but text inserted at its end does not.
	            builder.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	            hasFound = matcher.find();
	        }
	    }

	    return builder != null ? builder : text;
	}
    
    /**
     * Spans the editable in place and returns whether any match was found; old color spans are
     * removed first even when nothing matches.
     */
    private boolean parseEmojiUpSDK19(Editable editable) {
    	if (EmojiThemeManager.getCurrentEmojiFont() == null) {
	        return false;
	    }

    	if (TextUtils.isEmpty(editable)) {
    		return false;
    	}
    	
    	cleanColorEmojiSpans(editable);
    	
        Matcher matcher = mPattern.matcher(editable);
        boolean hasFound = matcher.find();
        boolean result = hasFound;

        while (hasFound) {
            ColorEmojiTypefaceSpan span = new ColorEmojiTypefaceSpan(EmojiThemeManager.getCurrentEmojiFont());
            editable.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            hasFound = matcher.find();
        }

        return result;
    }
    
    private void cleanColorEmojiSpans(Spannable spannable) {
    	// Collects spans over the whole length, so every color span in the text is removed, not
    	// only those on current matches.
    	ColorEmojiTypefaceSpan[] oldSpans = spannable.getSpans(0, spannable.length() , ColorEmojiTypefaceSpan.class);
        if (oldSpans != null) {
            for(ColorEmojiTypefaceSpan span : oldSpans) {
                if (span != null)
                	spannable.removeSpan(span);
            }
        }
        
    }
    
    /**
     * Removes only ImageSpan instances; other spans such as typeface spans stay.
     */
    private void cleanImageSpans(Spannable spannable) {
    	ImageSpan[]  oldSpans = spannable.getSpans(0, spannable.length(), ImageSpan.class);
        if (oldSpans != null) {
            for(ImageSpan span : oldSpans) {
                if (span != null)
                	spannable.removeSpan(span);
            }
        }
    }
    
    public boolean isUpSDKVersionBoundary(){
    	// True on KitKat (API 19) and every later level.
    	return SDK_VERSION_BOUNDARY <= Build.VERSION.SDK_INT;
    }
    
    /**
     *
     * @param text the text to be formatted.
     * @return	If text has no patterns of emoji, return text without any changes, or return a new spannableStringBuilder
     * which has emoji span.
     */
    private CharSequence parseEmojiDownSDK19(CharSequence text, boolean needClean, float emojiSize) {
        
    	if (TextUtils.isEmpty(text)) {
    		return text;
    	}
        
        SpannableStringBuilder builder = null;
        Matcher matcher = mPattern.matcher(text);

        boolean hasFound = matcher.find();
        if (hasFound) {
            builder = new SpannableStringBuilder(text);
            
            if (needClean) {
            	cleanImageSpans(builder);
            }
        }

        while (hasFound) {
        	String codePointStr = matcher.group();

            // When no drawable is found, the match keeps its plain characters and the loop moves
            // on to the next match.
            Drawable emojiDrawable = EmojiThemeManager.getEmojiDrawableByCode(codePointStr);

            if (emojiDrawable != null) {
                // A positive size gives square bounds truncated to int, so 20.7f gives 20x20; zero
                // or a negative size falls back to the drawable's intrinsic size.
                if(0 < emojiSize){
                	emojiDrawable.setBounds(0, 0, (int)emojiSize, (int)emojiSize);
                }
                else{
                	emojiDrawable.setBounds(0, 0, emojiDrawable.getIntrinsicWidth(),
                        emojiDrawable.getIntrinsicHeight());
                }

                ImageSpan spans = new ImageSpan(emojiDrawable);
                builder.setSpan(spans, matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            hasFound = matcher.find();
        }

        // be note, return the original text is important
        return builder != null ? builder : text;
    }

    /**
     * Adds image spans within [startIndex, startIndex + length) of the editable in place and
     * returns true when the pattern matched at least once, even if no drawable was found.
     */
    private boolean parseEmojiDownSDK19(Editable editable, boolean needClean, float emojiSize, int startIndex, int length) {
    	// The range must fit inside the text: startIndex 3 with length 5 on a 7-char editable
    	// gives 8 > 7, so it returns false before touching any spans.
    	if(startIndex < 0 || length <= 0 || startIndex + length > editable.length()){
    		return false;
    	}
    	if (needClean) {
    		// Cleaning covers the whole editable even when only a sub-range is parsed, so image
    		// spans outside the range are removed as well.
    		cleanImageSpans(editable);
    	}

        Matcher matcher;
        int startIndexOffset = 0;
        
        if(startIndex == 0 && length == editable.length()){
        	matcher = mPattern.matcher(editable);
        }
        else{
        	startIndexOffset = startIndex;
        	// Matching on a subSequence yields indices relative to startIndex, which the span step
        	// shifts back.
        	matcher = mPattern.matcher(editable.subSequence(startIndex, startIndex + length));
        }

        boolean hasFound = matcher.find();
        if(!hasFound){
        	return false;
        }


        while (hasFound) {
        	String codePointStr = matcher.group();

            Drawable emojiDrawable = EmojiThemeManager.getEmojiDrawableByCode(codePointStr);

            if (emojiDrawable != null) {
                if(0 < emojiSize){
                	emojiDrawable.setBounds(0, 0, (int)emojiSize, (int)emojiSize);
                }
                else{
                	emojiDrawable.setBounds(0, 0, emojiDrawable.getIntrinsicWidth(),
                        emojiDrawable.getIntrinsicHeight());
                }

                ImageSpan spans = new ImageSpan(emojiDrawable);
                // Shifts each match into editable coordinates: with startIndex 4, a match at 2..4
                // in the sub-range becomes a span at 6..8.
                editable.setSpan(spans, startIndexOffset + matcher.start(), startIndexOffset + matcher.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            hasFound = matcher.find();
        }

        return true;
    }

    public boolean hasEmoji(CharSequence text){
    	if (TextUtils.isEmpty(text)) {
    		return false;
    	}
    	Matcher matcher = mPattern.matcher(text);
    	Matcher excludeMatcher = mExcludePattern.matcher(text);
        // The exclude matcher searches the whole text on its own, so any excluded sequence
        // anywhere makes the result false even if a different emoji also appears.
        boolean hasFound = matcher.find() && (!excludeMatcher.find()) ;

        return hasFound;
    }

    /**
     * Chooses the path by the device's SDK level, not by a caller's mode.
     */
    public CharSequence parseEmoji(CharSequence text, boolean needClean, float emojiSize) {
    	if(isUpSDKVersionBoundary()){
    		return parseEmojiUpSDK19(text, needClean);
    	}
    	else {
    		return parseEmojiDownSDK19(text, needClean, emojiSize);
    	}
    }

    public CharSequence parseEmoji(CharSequence text, boolean needClean, float emojiSize, int type) {
        if (type == EMOJI_FONT_MODE) {
            return parseEmojiUpSDK19(text, needClean);
        } else {
            return parseEmojiDownSDK19(text, needClean, emojiSize);
        }
    }

    /**
     * Font mode uses only the editable; needClean, emojiSize, startIndex and length matter only in
     * image mode.
     */
    public boolean parseEmoji(Editable editable, boolean needClean, float emojiSize, int startIndex, int length, int type) {
        if (type == EMOJI_FONT_MODE) {
            return parseEmojiUpSDK19(editable);
        } else {
            return parseEmojiDownSDK19(editable, needClean, emojiSize, startIndex, length);
        }
    }
}
