/*
 * Makes a '#' token in a notification text clickable and draws it in the primary colour. On click
 * it reads its own span range back from the TextView and drops the leading character. It then
 * opens the WebView activity with a string list under EXTRAS holding "1" and then the word.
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

/** A clickable hashtag within a notification text. */
public class HashtagSpan extends ClickableSpan {
  Context context;

  public HashtagSpan(Context context) {
    this.context = context;
  }

  @Override
  public void onClick(View tv) {
    final Spanned s = (Spanned) ((TextView) tv).getText();
    final int start = s.getSpanStart(this);
    final int end = s.getSpanEnd(this);
    // start + 1 skips the '#', so a span over "#fiesta" yields "fiesta".
    final String word = s.subSequence(start + 1, end).toString();
    Intent search = new Intent(context, WebView.class);

    ArrayList<String> extras = new ArrayList<>();
    extras.add("1");
    extras.add(word);
    search.putStringArrayListExtra("EXTRAS", extras);

    context.startActivity(search);
  }

  @Override
  public void updateDrawState(TextPaint ds) // override updateDrawState
  {
    ds.setColor(context.getResources().getColor(R.color.mat_primary));
  }
}
