/*
 * Builds the detail page for one point of interest. It reloads the point from the application's
 * repository by id, then fills the header image or category icon, title, address, distance, an
 * image strip, contact rows, social buttons, description, schedule and prices, and hides each
 * section whose data is empty. Tapping images opens ImageGallery. Phones, emails and links start
 * dial, mail and browser intents, and social links prefer the installed app and fall back to a
 * browser URL. onCreateView needs its host to be DetallePuntosInteres and the application to be
 * App.
 */
package com.syvinix.civitas.detallepuntosinteres;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.syvinix.canovelles.App;
import com.syvinix.civitas.injection.IncidenciaRepository;
import com.syvinix.civitas.model.PoiCategory;
import com.syvinix.civitas.model.PuntoInteres;
import com.syvinix.civitas.utils.HorizontalEdgeSpacingDecoration;
import com.syvinix.civitascanovelles.R;

public class PuntoInteresDetalleFragment extends Fragment {
	/**
	 * Host activity, set in onCreateView and used as the context for the adapter, the intents, the
	 * package checks and dp conversions.
	 */
	private DetallePuntosInteres activity;
	/**
	 * Read back from the repository in onCreateView; the click handlers read its links only when
	 * tapped.
	 */
	private PuntoInteres poi;
	private HorizontalImageAdapter adapter;
	private LinearLayoutManager layoutManager;
	private RecyclerView imageList;
	private IncidenciaRepository repository;
	private App app;

	/**
	 * Public no-argument constructor the fragment framework needs to recreate this fragment;
	 * newInstance is the way to supply the point.
	 */
	public PuntoInteresDetalleFragment() {}

	/**
	 * Only the point's id goes in the arguments, so that a fragment the system recreates reads the
	 * point again in onCreateView.
	 */
	public static PuntoInteresDetalleFragment newInstance(PuntoInteres poi) {
		PuntoInteresDetalleFragment fragment = new PuntoInteresDetalleFragment();
		Bundle args = new Bundle();
		args.putInt("idPuntoInteresSub", poi.getId());
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.detalle_punto_interes, container, false);
		// Both casts throw ClassCastException if the host activity or the application is of
		// another type.
		activity = (DetallePuntosInteres) getActivity();
		app = (App) activity.getApplication();
		repository = app.getRepository();
		// The point shown is the repository's copy for the stored id, not the object given to
		// newInstance.
		poi = repository.getPuntoInteres(getArguments().getInt("idPuntoInteresSub"));
		ImageView imageView = view.findViewById(R.id.pis_detalle_img);
		TextView fontAwesome = view.findViewById(R.id.pis_detalle_fa);
		// With no main image, the header shows the parent category's icon glyph on the category
		// colour in place of a picture.
		if (poi.getMainImage().isEmpty()) {
			imageView.setVisibility(View.GONE);
			fontAwesome.setVisibility(View.VISIBLE);
			PoiCategory category = repository.getPoiCategory(poi.getParentId());
			if (!category.getColor().isEmpty()) {
				// Color.parseColor takes forms such as #RRGGBB or #AARRGGBB and throws
				// IllegalArgumentException on a string it cannot read.
				fontAwesome.setBackgroundColor(Color.parseColor(category.getColor()));
			}
			if (!category.getIcon().isEmpty()) {
				// The category icon is the name of a string resource in the app package, resolved
				// at run time to its id and set as the text.
				fontAwesome.setText(getResources().getIdentifier(category.getIcon(), "string", "com.syvinix.civitascanovelles"));
			}
		} else {
			ImageLoader.getInstance().displayImage(poi.getMainImage(), imageView);
			imageView.setVisibility(View.VISIBLE);
			fontAwesome.setVisibility(View.GONE);
			// Tapping the main image opens the gallery positioned on the main image, with the
			// point's image list as its data.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,ImageGallery.class);
					intent.putExtra("mainImageVP",poi.getMainImage());
					intent.putExtra("dataImagesVP",poi.getImages().toArray(new String[poi.getImages().size()]));
					intent.putExtra("actualImageVP", poi.getMainImage());
					activity.startActivity(intent);
				}
			});
		}
		TextView title = view.findViewById(R.id.pis_detalle_title);
		title.setText(poi.getTitle());
		TextView address = view.findViewById(R.id.pis_detalle_address);
		address.setText(poi.getAddress());
		TextView distance = view.findViewById(R.id.pis_detalle_distance);
		// Without a known current location the distance line is hidden instead of showing a value.
		if (app.getCurrentLocation() == null) {
			distance.setVisibility(View.GONE);
		} else {
			distance.setText(poi.getDistanceTo(app.getCurrentLocation()));
		}
		imageList = view.findViewById(R.id.horizontal_scrollview);
		// The horizontal strip is built only when the point has extra images; otherwise the whole
		// strip is hidden.
		if (!poi.getImages().isEmpty()) {
			layoutManager = new LinearLayoutManager(activity);
			layoutManager.setOrientation(LinearLayout.HORIZONTAL);
			imageList.setLayoutManager(layoutManager);
			imageList.addItemDecoration(new HorizontalEdgeSpacingDecoration(10,15));
			adapter = new HorizontalImageAdapter(activity,poi.getImages(), poi.getMainImage());
			imageList.setAdapter(adapter);
		} else {
			imageList.setVisibility(View.GONE);
		}
		final LinearLayout layoutContact = view.findViewById(R.id.layout_contact);
		// The contact block is hidden only when all eight contact fields are empty; otherwise each
		// row below decides its own visibility.
		if (poi.getPhones().isEmpty() && poi.getEmails().isEmpty() && poi.getWeb().isEmpty() && poi.getFacebook().isEmpty()
		   && poi.getTwitter().isEmpty() && poi.getInstagram().isEmpty() && poi.getTripadvisor().isEmpty() && poi.getBooking().isEmpty())
		{
			layoutContact.setVisibility(View.GONE);
		} else {
			final LinearLayout layoutPhones = view.findViewById(R.id.layout_phones);
			if (poi.getPhones().isEmpty()) {
				layoutPhones.setVisibility(View.GONE);
			} else {
				LinearLayout layoutPhonesText = view.findViewById(R.id.layout_phones_text);
				// One TextView is created per phone number and appended to the phones column.
				for (int i = 0; i < poi.getPhones().size(); i++) {
					final String phone = poi.getPhones().get(i);
					TextView text = new TextView(activity);
					// The first entry gets 3dp below it and each later one 5dp above it, so with
					// two phones the gap between them is 3 + 5 = 8dp.
					if (i > 0) {
						text.setPadding(0, (int) app.dpToPixels(5, activity), 0, 0);
					} else {
						text.setPadding(0, 0, 0, (int) app.dpToPixels(3, activity));
					}
					text.setText(phone);
					text.setMaxLines(1);
					text.setEllipsize(TextUtils.TruncateAt.END);
					text.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								Intent intent = new Intent();
								// ACTION_DIAL opens the dialler with the number filled in; the
								// user still has to place the call.
								intent.setAction(Intent.ACTION_DIAL);
								intent.setData(Uri.parse("tel:" + phone));
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								Toast.makeText(getActivity(), getString(R.string.pis_no_activity), Toast.LENGTH_SHORT).show();
							}
						}
					});
					layoutPhonesText.addView(text);
				}
			}
			final LinearLayout layoutMails = view.findViewById(R.id.layout_mails);
			if (poi.getEmails().isEmpty()) {
				layoutMails.setVisibility(View.GONE);
			} else {
				LinearLayout layoutMailsText = view.findViewById(R.id.layout_mails_text);
				// Emails follow the same row pattern as phones: one single-line, end-ellipsized
				// TextView each, with the same padding rule.
				for (int i = 0; i < poi.getEmails().size(); i++) {
					final String mail = poi.getEmails().get(i);
					TextView text = new TextView(activity);
					if (i > 0) {
						text.setPadding(0, (int) app.dpToPixels(5, activity), 0, 0);
					} else {
						text.setPadding(0, 0, 0, (int) app.dpToPixels(3, activity));
					}
					text.setText(mail);
					text.setMaxLines(1);
					text.setEllipsize(TextUtils.TruncateAt.END);
					text.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// ACTION_SENDTO with a mailto: URI lets only mail apps answer,
								// addressed to this one email.
								Intent intent = new Intent(Intent.ACTION_SENDTO);
								intent.setData(Uri.parse("mailto:" + mail));
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								Toast.makeText(getActivity(), getString(R.string.pis_no_activity), Toast.LENGTH_SHORT).show();
							}
						}
					});
					layoutMailsText.addView(text);
				}
			}
			LinearLayout layoutWeb = view.findViewById(R.id.layout_web);
			if (poi.getWeb().isEmpty()) {
				layoutWeb.setVisibility(View.GONE);
			} else {
				TextView web;
				web = view.findViewById(R.id.pis_detalle_web);
				SpannableString content = new SpannableString(poi.getWeb());
				// The whole web address is underlined, with span flags 0.
				content.setSpan(new UnderlineSpan(),0,content.length(),0);
				web.setText(content);
				web.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							String url = poi.getWeb();

							if (!url.startsWith("https://") && !url.startsWith("http://")) {
								url = "http://" + url;
							}

							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(getActivity(), getString(R.string.pis_no_activity), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			LinearLayout layoutTripadvisor = view.findViewById(R.id.layout_tripadvisor);
			if (poi.getTripadvisor().isEmpty()) {
				layoutTripadvisor.setVisibility(View.GONE);
			} else {
				TextView ta;
				ta = view.findViewById(R.id.pis_detalle_tripadvisor);
				// Only the click target is set here; the TripAdvisor row's text comes from the
				// layout.
				ta.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							String url = poi.getTripadvisor();

							if (!url.startsWith("https://") && !url.startsWith("http://")) {
								url = "http://" + url;
							}

							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(getActivity(), getString(R.string.pis_no_activity), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			LinearLayout layoutBooking = view.findViewById(R.id.layout_booking);
			if (poi.getBooking().isEmpty()) {
				layoutBooking.setVisibility(View.GONE);
			} else {
				TextView book;
				book = view.findViewById(R.id.pis_detalle_booking);
				// The booking link follows the same scheme rule and no-app toast as the web and
				// TripAdvisor links.
				book.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							String url = poi.getBooking();

							if (!url.startsWith("https://") && !url.startsWith("http://")) {
								url = "http://" + url;
							}

							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(getActivity(), getString(R.string.pis_no_activity), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			LinearLayout layoutSocial = view.findViewById(R.id.layout_social);
			// The social row is hidden only when Facebook, Twitter and Instagram are all empty.
			if (poi.getFacebook().isEmpty() && poi.getTwitter().isEmpty() && poi.getInstagram().isEmpty()) {
				layoutSocial.setVisibility((View.GONE));
			} else {
				// Weight 6 is for a lone visible button and weight 3 for each of a pair; when all
				// three are set, no branch below matches and the buttons keep the layout's own
				// parameters.
				final LinearLayout.LayoutParams columnParams3 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 3.0f);
				final LinearLayout.LayoutParams columnParams6 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 6.0f);
				LinearLayout facebook = view.findViewById(R.id.pis_detalle_facebook);
				LinearLayout twitter = view.findViewById(R.id.pis_detalle_twitter);
				LinearLayout instagram = view.findViewById(R.id.pis_detalle_instagram);
				facebook.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Uri fb = Uri.parse(poi.getFacebook());
						Intent fbIntent;
						try {
							// Open the page inside the Facebook app when it is installed and enabled
							if (activity.getPackageManager().getApplicationInfo("com.facebook.katana", 0).enabled) {
								// The app deep link wraps the stored page address as its href
								// parameter.
								fb = Uri.parse("fb://facewebmodal/f?href=" + poi.getFacebook());
							}
							fbIntent = new Intent(Intent.ACTION_VIEW, fb);
						} catch (PackageManager.NameNotFoundException e) {
							String url = poi.getFacebook();
							if (!url.startsWith("https://") && !url.startsWith("http://")) {
								url = "http://" + url;
							}
							fbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						}
						startActivity(fbIntent);
					}
				});
				twitter.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent tIntent;
						// The user name is the last path segment; String.split drops trailing
						// empty strings, so "host/name/" still gives "name".
						String[] parts = poi.getTwitter().split("/");
						final String userName = parts[parts.length - 1];
						try {
							if (userName.isEmpty()) {
								// An empty user name goes to the browser fallback by throwing the
								// same exception the package check throws.
								throw new PackageManager.NameNotFoundException();
							}
							// Used only as an installed check: getPackageInfo throws
							// NameNotFoundException when the Twitter app is absent.
							activity.getPackageManager().getPackageInfo("com.twitter.android", 0);
							tIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + userName));
						} catch (PackageManager.NameNotFoundException e) {
							String url = poi.getTwitter();
							if (!url.startsWith("https://") && !url.startsWith("http://")) {
								url = "http://" + url;
							}
							tIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						}
						startActivity(tIntent);
					}
				});
				instagram.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent instaIntent;
						String[] parts = poi.getInstagram().split("/");
						final String userName = parts[parts.length - 1];
						try {
							if (userName.isEmpty()) {
								throw new PackageManager.NameNotFoundException();
							}
							activity.getPackageManager().getPackageInfo("com.instagram.android", 0);
							instaIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/" + userName));
							// Setting the package makes only the Instagram app handle this profile
							// URL.
							instaIntent.setPackage("com.instagram.android");
						} catch (PackageManager.NameNotFoundException e) {
							String url = poi.getInstagram();
							if (!url.startsWith("https://") && !url.startsWith("http://")) {
								url = "http://" + url;
							}
							instaIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						}
						startActivity(instaIntent);
					}
				});
				// A single visible social button takes the whole row, two share it
				if (!poi.getFacebook().isEmpty() && poi.getTwitter().isEmpty() && poi.getInstagram().isEmpty()) {
					facebook.setLayoutParams(columnParams6);
					twitter.setVisibility(View.GONE);
					instagram.setVisibility(View.GONE);
				} else if (!poi.getFacebook().isEmpty() && !poi.getTwitter().isEmpty() && poi.getInstagram().isEmpty()) {
					facebook.setLayoutParams(columnParams3);
					twitter.setLayoutParams(columnParams3);
					instagram.setVisibility(View.GONE);
				} else if (!poi.getFacebook().isEmpty() && poi.getTwitter().isEmpty() && !poi.getInstagram().isEmpty()) {
					facebook.setLayoutParams(columnParams3);
					twitter.setVisibility(View.GONE);
					instagram.setLayoutParams(columnParams3);
				} else if (poi.getFacebook().isEmpty() && !poi.getTwitter().isEmpty() && !poi.getInstagram().isEmpty()) {
					facebook.setVisibility(View.GONE);
					twitter.setLayoutParams(columnParams3);
					instagram.setLayoutParams(columnParams3);
				} else if (poi.getFacebook().isEmpty() && !poi.getTwitter().isEmpty() && poi.getInstagram().isEmpty()) {
					facebook.setVisibility(View.GONE);
					twitter.setLayoutParams(columnParams6);
					instagram.setVisibility(View.GONE);
				} else if (poi.getFacebook().isEmpty() && poi.getTwitter().isEmpty() && !poi.getInstagram().isEmpty()) {
					facebook.setVisibility(View.GONE);
					twitter.setVisibility(View.GONE);
					instagram.setLayoutParams(columnParams6);
				}
			}
		}
		// Description, schedule and prices each show their text, or hide their whole section when
		// the text is empty.
		LinearLayout layoutDescription = view.findViewById(R.id.layout_descprition);
		if (!poi.getDescription().isEmpty()) {
			TextView description = view.findViewById(R.id.pis_detalle_description);
			description.setText(poi.getDescription());
		} else {
			layoutDescription.setVisibility(View.GONE);
		}
		LinearLayout layoutHorario = view.findViewById(R.id.layout_horario);
		if (!poi.getSchedule().isEmpty()) {
			TextView horario = view.findViewById(R.id.pis_detalle_horario);
			horario.setText(poi.getSchedule());
		} else {
			layoutHorario.setVisibility(View.GONE);
		}
		LinearLayout layoutPrecios = view.findViewById(R.id.layout_precios);
		if (!poi.getPrices().isEmpty()) {
			TextView precios = view.findViewById(R.id.pis_detalle_precios);
			precios.setText(poi.getPrices());
		} else {
			layoutPrecios.setVisibility(View.GONE);
		}
		// All sections are filled or hidden by now, so the returned view needs no further setup.
		return view;
	}
}
