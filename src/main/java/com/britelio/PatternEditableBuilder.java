/*
 * Colours every match of the added patterns in a text view's text and makes it tappable, handing
 * the matched text to that pattern's listener on a tap. addPattern calls chain and only collect
 * patterns; into does the work once, on the text the view holds at that moment.
 */
package com.britelio;

import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes the parts of a text view's text that match patterns coloured and tappable.
 */
public class PatternEditableBuilder {

    public interface SpannableClickedListener {
        void onSpanClicked(String text);
    }

    private static class SpannablePattern {
        final Pattern pattern;
        final int color;
        final SpannableClickedListener listener;

        SpannablePattern(Pattern pattern, int color, SpannableClickedListener listener) {
            this.pattern = pattern;
            this.color = color;
            this.listener = listener;
        }
    }

    private final List<SpannablePattern> patterns = new ArrayList<>();

    public PatternEditableBuilder addPattern(Pattern pattern, int color, SpannableClickedListener listener) {
        patterns.add(new SpannablePattern(pattern, color, listener));
        return this;
    }

    public void into(TextView textView) {
        SpannableString text = new SpannableString(textView.getText());
        // Patterns are applied in the order added, each over the whole text, so overlapping
        // matches of different patterns both get spans.
        for (final SpannablePattern spannable : patterns) {
            Matcher matcher = spannable.pattern.matcher(text);
            while (matcher.find()) {
                // Captured per match, so a tap reports this match's text and not the last one
                // found.
                final String match = matcher.group();
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        spannable.listener.onSpanClicked(match);
                    }

                    @Override
                    public void updateDrawState(TextPaint paint) {
                        paint.setColor(spannable.color);
                    }
                }, matcher.start(), matcher.end(), 0);
            }
        }
        textView.setText(text);
        // Without the link movement method the view would not pass taps on to the clickable spans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
