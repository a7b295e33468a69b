/*
 * Same behaviour as HashtagSpan but for '@' mentions. A click reads this span's range from the
 * TextView, strips the '@' and opens the WebView activity with the word, and the token is drawn in
 * the primary colour.
 */
package com.syvinix.civitas.notification;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.syvinix.civitas.utils.WebView;
import com.syvinix.civitascanovelles.R;

import java.util.ArrayList;

public class MentionSpan extends ClickableSpan {
  Context context;

  public MentionSpan(Context context) {
    this.context = context;
  }

  @Override
  public void onClick(View tv) {
    Spanned s = (Spanned) ((TextView) tv).getText();
    int start = s.getSpanStart(this);
    int end = s.getSpanEnd(this);
    // For a span over "@plaza", start + 1 skips the '@' and the word is "plaza".
    final String word = s.subSequence(start + 1, end).toString();

    Intent search = new Intent(context, WebView.class);
    ArrayList<String> extras = new ArrayList<>();
    // "2" marks a mention in the EXTRAS list, where HashtagSpan puts "1".
    extras.add("2");
    extras.add(word);
    search.putStringArrayListExtra("EXTRAS", extras);
    context.startActivity(search);
  }

  @Override
  public void updateDrawState(TextPaint ds)// override updateDrawState
  {
    ds.setColor(context.getResources().getColor(R.color.mat_primary));
  }
}
