/*
 * Binds a list of PointOfInterest notifications to two row layouts, chosen by whether the item's
 * image url is empty. Both rows show a title, a year-aware date and a description whose hashtags
 * and mentions become clickable spans built by linkify and findTokens. Image rows also load their
 * picture through ImageLoader and drive a progress spinner from the loader's callbacks. The list
 * is held by reference and replaced through setItems, which does not notify, so the owner must
 * call notifyDataSetChanged afterwards.
 */
package com.syvinix.civitas.notification;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.syvinix.canovelles.App;
import com.syvinix.civitas.model.PointOfInterest;
import com.syvinix.civitas.utils.DateFormatter;
import com.syvinix.civitascanovelles.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/** An adapter for a list of notifications. */
public class NotificationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private Context context;
  private List<PointOfInterest> items;
  private BitmapFactory.Options decodeOptions;

  public NotificationsAdapter(final Context context, List<PointOfInterest> notifications) {
    this.context = context;
    this.items = notifications;

    ((App) ((AppCompatActivity) context).getApplication()).getRepository();

    decodeOptions = new BitmapFactory.Options();
    decodeOptions.inMutable = true;
    decodeOptions.inSampleSize = 2;
  }

  /**
   * Only swaps the reference; NotificationsFragment.showNotifications calls notifyDataSetChanged
   * right after.
   */
  public void setItems (List<PointOfInterest> notifications) {
    this.items = notifications;
  }

  @Override
  public long getItemId(int position) {
    return items.get(position).getId();
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  /**
   * Pick the desired view type:
   * 0 for an item without image, 1 for an item with image.
   */
  @Override
  public int getItemViewType(int position) {
    // An empty image url selects the text-only layout. getImageUrl must not return null.
    if (items.get(position).getImageUrl().isEmpty()) {
      return 0;
    } else {
      return 1;
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
    // Any type other than 0 gets the image layout, which matches the 0 and 1 returned by
    // getItemViewType.
    if (viewType != 0) {
      final View view = LayoutInflater.from(context)
              .inflate(R.layout.list_notificaciones_item, viewGroup, false);
      return new ImageItemViewHolder(view);
    } else {
      View view = LayoutInflater.from(context)
              .inflate(R.layout.list_notificaciones_no_image_item, viewGroup, false);
      return new TextItemViewHolder(view);
    }
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
    final PointOfInterest item = items.get(position);

    // Uses the same empty-url test as getItemViewType, so each cast below matches the holder type
    // that onCreateViewHolder created for this position.
    if (item.getImageUrl().isEmpty()) {
      TextItemViewHolder holder = (TextItemViewHolder) viewHolder;
      Configuration config = context.getResources().getConfiguration();
      final Locale locale = config.locale;

      holder.title.setText(item.getTitle());
      SpannableString ss = linkify(item.getDescription());
      // Without LinkMovementMethod, taps would not reach the HashtagSpan and MentionSpan objects
      // set on the text.
      holder.body.setMovementMethod(LinkMovementMethod.getInstance());
      holder.body.setText(ss);

      Calendar mCalendar = Calendar.getInstance();
      int currentYear = mCalendar.get(Calendar.YEAR);
      // The item's year is found by formatting the timestamp with "yyyy" and parsing it back, so
      // it can be compared with the current calendar year.
      int dispYear = Integer.parseInt(
              DateFormatter.formatTimestamp(locale, item.getTimestamp(), "yyyy"));

      // An item from the current year shows only day and month ("dd MMMM"); any other year also
      // gets ", yyyy" appended.
      String dateToDisplay = (currentYear != dispYear) ?
              DateFormatter.formatTimestamp(locale, item.getTimestamp(), "dd MMMM, yyyy") :
              DateFormatter.formatTimestamp(locale, item.getTimestamp(), "dd MMMM");
      holder.date.setText(dateToDisplay);

    } else {
      final ImageItemViewHolder holder = (ImageItemViewHolder) viewHolder;
      Configuration config = context.getResources().getConfiguration();
      final Locale locale = config.locale;

      holder.title.setText(item.getTitle());
      SpannableString ss = linkify(item.getDescription());
      holder.body.setMovementMethod(LinkMovementMethod.getInstance());
      holder.body.setText(ss);

      Calendar mCalendar = Calendar.getInstance();
      int currentYear = mCalendar.get(Calendar.YEAR);
      int dispYear = Integer.parseInt(
              DateFormatter.formatTimestamp(locale, item.getTimestamp(), "yyyy"));

      String dateToDisplay = (currentYear != dispYear) ?
              DateFormatter.formatTimestamp(locale, item.getTimestamp(), "dd MMMM, yyyy") :
              DateFormatter.formatTimestamp(locale, item.getTimestamp(), "dd MMMM");
      holder.date.setText(dateToDisplay);

      // The url is read again from items at this position, which is the same item bound above.
      ImageLoader.getInstance().displayImage(
              items.get(position).getImageUrl(), holder.image, new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
          holder.imageProgress.setVisibility(View.VISIBLE);
          // Clears the previous bitmap because a recycled holder may still show another item's
          // image while this one loads.
          holder.image.setImageBitmap(null);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
          holder.imageProgress.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
          // The spinner is hidden on completion only when a bitmap actually arrived; failure and
          // cancellation hide it unconditionally.
          if (loadedImage != null) {
            holder.imageProgress.setVisibility(View.GONE);
          }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
          holder.imageProgress.setVisibility(View.GONE);
        }
      });
    }
  }

  // Makes hashtags and user mentions in the text clickable
  private SpannableString linkify(String txt) {
    // Hashtags and mentions are searched separately; each token stops at the first non-word
    // character, so tokens of the two kinds never overlap.
    ArrayList<int[]> hashtags = findTokens(txt, '#');
    ArrayList<int[]> mentions = findTokens(txt, '@');

    // Create span, which enables us to do spans over the text view
    final SpannableString ss = new SpannableString(txt);

    // Loop thru the hastag array
    for (int i = 0; i < hashtags.size(); i++) {
      // Get the array of two places
      final int[] coords = hashtags.get(i);
      // First coordinate
      final int startPos = coords[0];
      // Second coordinate
      final int endPos = coords[1];

      // Create the clickable object
      ClickableSpan clickableSpan = new HashtagSpan(context);

      // Set the span
      ss.setSpan(clickableSpan, startPos, endPos, 0);
    }

    // Mentions get a MentionSpan over the same kind of [start, end) range as the hashtag loop
    // above.
    for (int i = 0; i < mentions.size(); i++) {
      final int[] coords = mentions.get(i);
      final int startPos = coords[0];
      final int endPos = coords[1];

      ClickableSpan clickableSpan = new MentionSpan(context);

      ss.setSpan(clickableSpan, startPos, endPos, 0);
    }

    return ss;
  }

  // Finds the start and end positions of the words that begin with the given character
  public ArrayList<int[]> findTokens(String text, char type) {
    ArrayList<int[]> result = new ArrayList<>();

    // The char is concatenated as literal text ahead of \w+, so at least one word character must
    // follow it; a lone '#' or '@' gives no token. \w here covers only ASCII letters, digits and
    // underscore, so an accented letter ends the token. For "Visit #fiesta@plaza", '#' yields [6,
    // 13) and '@' yields [13, 19).
    Matcher m = Pattern.compile(type + "\\w+").matcher(text);

    while (m.find()) {
      result.add(new int[]{m.start(), m.end()});
    }
    return result;
  }
}
