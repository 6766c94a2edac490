/*
 * Applies emoji spans to a Spannable, then redraws the showing view once no span reports isBusy.
 * Text whose span starts at a SpanUtils.SpanMarker is left alone. Without markers,
 * SpanUtils.applySpans covers the whole text; otherwise only spans from SpanFinder that don't
 * start at a marker are laid out. refreshWhenIdle then polls every 20 ms before resetting an
 * AXEmojiEditText's text or invalidating any other view.
 */
package emoji.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.Spannable;
import android.view.View;

import emoji.finder.SpanFinder;
import emoji.spans.SpanHandler;
import emoji.spans.SpanInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class SpanRefresher implements SpanHandler {

    private boolean isIdle(final List<SpanInfo> infos) {
        for (int i = 0; i < infos.size(); i++) {
            if (infos.get(i).span.isBusy())
                return false;
        }
        return true;
    }

    // Polls every 20 ms until all spans are idle, then redraws the target view.
    private void refreshWhenIdle(final View target, final List<SpanInfo> spans) {
        // If the spans are already idle on entry, nothing is scheduled.
        if (!isIdle(spans)) {
            target.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isIdle(spans)) {
                        target.postDelayed(this, 20);
                    } else if (target instanceof com.aghajari.emojiview.view.AXEmojiEditText) {
                        try {
                            int start = ((com.aghajari.emojiview.view.AXEmojiEditText) target).getSelectionStart();
                            int end = ((com.aghajari.emojiview.view.AXEmojiEditText) target).getSelectionEnd();
                            ((com.aghajari.emojiview.view.AXEmojiEditText) target).setText(((com.aghajari.emojiview.view.AXEmojiEditText) target).getText());
                            ((com.aghajari.emojiview.view.AXEmojiEditText) target).setSelection(start, end);
                        } catch (
                                Exception e) {
                            target.invalidate();
                        }
                    } else {
                        target.postInvalidate();
                    }
                }
            }, 20);
        }
    }

    @Override
    public void drawSpans(final Context context, final View target, Spannable output, float heightSize, Paint.FontMetrics metrics) {
        if (output.length() == 0) return;

        SpanFinder finder = SpanFinder.getInstance();
        SpanUtils.SpanMarker[] markers = output.getSpans(0, output.length(), SpanUtils.SpanMarker.class);
        List<Integer> customs = new ArrayList<>(markers.length);
        for (SpanUtils.SpanMarker marker : markers) {
            customs.add(output.getSpanStart(marker));
        }

        List<SpanInfo> list = null;
        if (customs.size() == 0) {
            // With no markers, list stays null, so the spans are searched again below.
            SpanUtils.applySpans(output, metrics, (int) heightSize, false);
        } else {

            list = finder.findSpans(output);
            for (int i = 0; i < list.size(); i++) {
                SpanInfo info = list.get(i);
                if (!customs.contains(info.start)) {
                    List<SpanUtils.SpanPosition> tmp = SpanUtils.computeSpans(info.span.getText(), metrics, (int) heightSize, false, null);
                    // Positions are relative to the span's text; shift them into the output.
                    for (SpanUtils.SpanPosition position : tmp) {
                        // Example: a span found at offset 10 whose text yields a position 2..4 is
                        // set at 12..14, unless 12 is a marker offset or the position is empty.
                        int start = position.start + info.start;
                        position.start += info.start;
                        position.end += info.start;
                        if (!customs.contains(start) && position.start != position.end) {
                            output.setSpan(position.span, position.start, position.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
        }

        if (target != null) {
            // The finder runs again only when no list was built above.
            refreshWhenIdle(target, list == null ? finder.findSpans(output) : list);
        }
    }
}
